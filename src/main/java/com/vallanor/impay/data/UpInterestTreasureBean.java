/*
 * Models a header-and-body response whose body is only a list of product rows.
 * UpInterestTreasureBean holds a RespHeadEntity and a RespBeanEntity, and RespBeanEntity holds a
 * list of DataEntity. Each class is filled through its default constructor and plain setters, with
 * no validation or conversion, so every value is kept exactly as given and any field not set reads
 * as null. Every DataEntity field is a String, including the yields, amounts and counts, so any
 * arithmetic or ordering needs the caller to parse them first.
 */
package com.vallanor.impay.data;

import java.util.List;

/**
 * The header and body references start null and are replaced whole by their setters; nothing links
 * a header to a body.
 */
public class UpInterestTreasureBean {private RespHeadEntity respHead;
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
     * Matches the header type in UpInterestBean field for field, but it is a separate nested
     * class, so an instance of one cannot be assigned to a field of the other.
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
     * Unlike the body in UpInterestBean there is no page object, and the list passed to setData is
     * stored as the same reference rather than a copy, so later changes to it are visible through
     * getData.
     */
    public static class RespBeanEntity {
        private List<DataEntity> data;

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        public List<DataEntity> getData() {
            return data;
        }

        /**
         * Holds eleven string fields. Because yearYield and investTotalCount are strings here but
         * a double and an int in the rows of UpInterestBean, values cannot move between the two
         * row types without conversion, and a missing value is null here instead of 0.
         */
        public static class DataEntity {
            private String yearYield;
            private String productCode;
            private String bizCode;
            private String yesterdayYield;
            private String productAscription; 
            private String investAmount;
            private String investTotalCount;
            private String productName;
            private String totalYield;
            private String freezeAmount;
            private String yield;


            public void setYearYield(String yearYield) {
                this.yearYield = yearYield;
            }

            public void setProductCode(String productCode) {
                this.productCode = productCode;
            }

            public void setYesterdayYield(String yesterdayYield) {
                this.yesterdayYield = yesterdayYield;
            }

            public void setFreezeAmount(String freezeAmount) {
                this.freezeAmount = freezeAmount;
            }

            public void setYield(String yield) {
                this.yield = yield;
            }

            public void setProductAscription(String productAscription) {
                this.productAscription = productAscription;
            }

            public void setBizCode(String bizCode) {
                this.bizCode = bizCode;
            }

            public void setInvestAmount(String investAmount) {
                this.investAmount = investAmount;
            }

            public void setInvestTotalCount(String investTotalCount) {
                this.investTotalCount = investTotalCount;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setTotalYield(String totalYield) {
                this.totalYield = totalYield;
            }

            /**
             * The getters return the stored strings unchanged, so comparing two yields as strings
             * orders them by character: "10.5" comes before "9.2".
             */
            public String getYearYield() {
                return yearYield;
            }

            public String getProductCode() {
                return productCode;
            }

            public String getYesterdayYield() {
                return yesterdayYield;
            }

            public String getFreezeAmount() {
                return freezeAmount;
            }

            public String getYield() {
                return yield;
            }

            public String getProductAscription() {
                return productAscription;
            }


            public String getBizCode() {
                return bizCode;
            }

            public String getInvestAmount() {
                return investAmount;
            }

            public String getInvestTotalCount() {
                return investTotalCount;
            }

            public String getProductName() {
                return productName;
            }

            public String getTotalYield() {
                return totalYield;
            }
        }
    }

}
