/*
 * Mutable serializable bean of nineteen fields: eighteen strings and one nested Content object.
 * Each field has a plain getter and setter with no checks, and Content is built the same way
 * around ten fields of string, int and boolean type. No field is tied to another: ugid, user_gid
 * and Content.userGid are separate values, as are token, tokenId, Content.userToken and
 * Content.verifyToken, so setting one never updates another. toString prints the outer fields it
 * lists and hands userinfo to Content.toString.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

import java.io.Serializable;

public class JsModel implements  Serializable {

    private String url_title;
    private String type;
    private String title;
    private String desc;
    private String imageUrl;
    private String link;
    /**
     * need_back, need_permission and debug are typed String, not boolean, so any yes/no reading of
     * them is a text comparison made by callers, and null means the value was never set.
     */
    private String need_back;
    private String need_permission;
    private String ugid;
    private String debug;
    private String token;
    private String picType;
    private String user_gid;
    /**
     * userinfo is null until setUserinfo is called; getUserinfo then returns that same Content
     * reference, so changes made through it show up in this model.
     */
    private Content userinfo;
    private String tips;
    private String customerID;
    private String tokenId;
    private String val;
    private String url;

    public String getCustomerID() {
        return customerID;
    }

    public String getDebug() {
        return debug;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getNeed_back() {
        return need_back;
    }

    public String getNeed_permission() {
        return need_permission;
    }

    public String getPicType() {
        return picType;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUgid() {
        return ugid;
    }

    public String getUser_gid() {
        return user_gid;
    }

    public Content getUserinfo() {
        return userinfo;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getVal() {
        return val;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_title() {
        return url_title;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNeed_back(String need_back) {
        this.need_back = need_back;
    }

    public void setNeed_permission(String need_permission) {
        this.need_permission = need_permission;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUgid(String ugid) {
        this.ugid = ugid;
    }

    public void setUrl_title(String url_title) {
        this.url_title = url_title;
    }

    public void setUser_gid(String user_gid) {
        this.user_gid = user_gid;
    }

    public void setUserinfo(Content userinfo) {
        this.userinfo = userinfo;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Each string is wrapped in single quotes but userinfo is not, because it prints
     * Content.toString output or the bare word null. debug is printed third, after type, not in
     * declaration order.
     */
    @Override
    public String toString() {
        return "JsModel{" +
                "url_title='" + url_title + '\'' +
                ", type='" + type + '\'' +
                ", debug='" + debug + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", link='" + link + '\'' +
                ", need_back='" + need_back + '\'' +
                ", need_permission='" + need_permission + '\'' +
                ", ugid='" + ugid + '\'' +
                ", token='" + token + '\'' +
                ", picType='" + picType + '\'' +
                ", user_gid='" + user_gid + '\'' +
                ", userinfo=" + userinfo +
                ", tips='" + tips + '\'' +
                ", customerID='" + customerID + '\'' +
                '}';
    }

    /**
     * Content is an inner, non-static class, so Java code must create it through an enclosing
     * JsModel instance, for example model.new Content().
     */
    public class Content {
        /**
         * Int and boolean values print without quotes, e.g. userId=0, while strings get quotes,
         * e.g. userGid='null' when unset.
         */
        @Override
        public String toString() {
            return "Content{" +
                    "userToken='" + userToken + '\'' +
                    ", userId=" + userId +
                    ", userGid='" + userGid + '\'' +
                    ", userStatus=" + userStatus +
                    ", wechatGid='" + wechatGid + '\'' +
                    ", homePageGuide=" + homePageGuide +
                    ", freezeStatus=" + freezeStatus +
                    ", verifyToken='" + verifyToken + '\'' +
                    ", invited=" + invited +
                    ", unionId='" + unionId + '\'' +
                    '}';
        }

        /**
         * The int and boolean fields default to 0 and false, so an unset userId, userStatus,
         * freezeStatus, homePageGuide or invited reads the same as an explicit 0 or false.
         */
        private String userToken;
        private int userId;
        private String userGid;
        private int userStatus;
        private String wechatGid;
        private boolean homePageGuide;
        private int freezeStatus;
        private String verifyToken;
        private boolean invited;
        private String unionId;

        public int getFreezeStatus() {
            return freezeStatus;
        }

        public String getUnionId() {
            return unionId;
        }

        public String getUserGid() {
            return userGid;
        }

        public int getUserId() {
            return userId;
        }

        public int getUserStatus() {
            return userStatus;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getVerifyToken() {
            return verifyToken;
        }

        public String getWechatGid() {
            return wechatGid;
        }

        /**
         * The boolean getters use the is prefix, so JavaBeans-style tools expose them as the
         * properties homePageGuide and invited.
         */
        public boolean isHomePageGuide() {
            return homePageGuide;
        }

        public boolean isInvited() {
            return invited;
        }

        public void setFreezeStatus(int freezeStatus) {
            this.freezeStatus = freezeStatus;
        }

        public void setHomePageGuide(boolean homePageGuide) {
            this.homePageGuide = homePageGuide;
        }

        public void setInvited(boolean invited) {
            this.invited = invited;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        public void setUserGid(String userGid) {
            this.userGid = userGid;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserStatus(int userStatus) {
            this.userStatus = userStatus;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setVerifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
        }

        public void setWechatGid(String wechatGid) {
            this.wechatGid = wechatGid;
        }
    }
}
