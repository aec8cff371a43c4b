/*
 * Models a response made of a header and a body. UpInterestBean holds one RespHeadEntity, with a
 * message, a code and transaction details, and one RespBeanEntity, which carries a PageEntity and
 * a list of DataEntity product rows. Every class has only the default constructor and plain
 * setters and getters, so each object is filled one field at a time and any reference not yet set
 * reads as null. The numeric fields in DataEntity are primitives, so they read as 0 until set.
 */
package com.vallanor.impay.data;

import java.util.List;

/**
 * Both references start null, so a caller reading getRespHead().getCode() must handle a header
 * that was never set.
 */
public class UpInterestBean {
      private RespHeadEntity respHead;
    private RespBeanEntity respBean;

    public void setRespHead(RespHeadEntity respHead) {
        this.respHead = respHead;
    }

    public void setRespBean(RespBeanEntity respBean) {
        this.respBean = respBean;
    }

    public RespHeadEntity getRespHead() {
        return respHead;
    }

    public RespBeanEntity getRespBean() {
        return respBean;
    }

    /**
     * Every header field is a string, including the date and the time, so any parsing or
     * comparison of code, transDate or transTime is left to the caller.
     */
    public static class RespHeadEntity {
        private String message;
        private String code;
        private String transLog;
        private String application;
        private String transDate;
        private String transTime;
        private String phone;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setTransLog(String transLog) {
            this.transLog = transLog;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setTransDate(String transDate) {
            this.transDate = transDate;
        }

        public void setTransTime(String transTime) {
            this.transTime = transTime;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }

        public String getTransLog() {
            return transLog;
        }

        public String getApplication() {
            return application;
        }

        public String getTransDate() {
            return transDate;
        }

        public String getTransTime() {
            return transTime;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * setData stores the given list reference itself, so later changes the caller makes through
     * that reference show up in getData.
     */
    public static class RespBeanEntity {

        private PageEntity page;
        private List<DataEntity> data;

        public void setPage(PageEntity page) {
            this.page = page;
        }

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        public PageEntity getPage() {
            return page;
        }

        public List<DataEntity> getData() {
            return data;
        }

        /**
         * Declares no fields or methods, so getPage can only tell whether a page object was set,
         * not give any paging values.
         */
        public static class PageEntity {
        }


        /**
         * Unlike the row type in UpInterestTreasureBean, yearYield is a double and
         * investTotalCount is an int here, so a row that never received them reports 0.0 and 0
         * rather than null.
         */
        public static class DataEntity {
            private double yearYield;
            private String productCode;
            private String bizCode;
            private String productAscription;
            private int investTotalCount;
            private String productName;


            public void setYearYield(double yearYield) {
                this.yearYield = yearYield;
            }

            public void setProductCode(String productCode) {
                this.productCode = productCode;
            }

            public void setProductAscription(String productAscription) {
                this.productAscription = productAscription;
            }

            public void setBizCode(String bizCode) {
                this.bizCode = bizCode;
            }

            public void setInvestTotalCount(int investTotalCount) {
                this.investTotalCount = investTotalCount;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public double getYearYield() {
                return yearYield;
            }

            public String getProductCode() {
                return productCode;
            }

            public String getProductAscription() {
                return productAscription;
            }


            public String getBizCode() {
                return bizCode;
            }

            public int getInvestTotalCount() {
                return investTotalCount;
            }

            public String getProductName() {
                return productName;
            }


        }
    }
}
