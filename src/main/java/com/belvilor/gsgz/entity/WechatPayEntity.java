/*
 * Gson target for a payment order's pay_info object; PayInfoBean's fields take their JSON key
 * names, and timestamp is kept as a string.
 */
package com.belvilor.gsgz.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The server's WeChat order, read by Gson; pay_info holds the fields of the WeChat PayReq.
 */
public class WechatPayEntity {

    /**
     * Null when the order has no pay_info key.
     */
    private PayInfoBean pay_info;

    public PayInfoBean getPay_info() {
        return pay_info;
    }

    public static class PayInfoBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and SerializedName maps it to
         * the JSON key package.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
