/*
 * Holds the Alipay order string in pay_info, which PaymentSDKManager hands to its payment thread,
 * plus an integer pay state.
 */
package com.belvilor.gsgz.entity;

public class PayEntity {

    private String pay_info;
    private int pay_state;

    public String getPay_info() {
        return pay_info;
    }

    public void setPay_info(String pay_info) {
        this.pay_info = pay_info;
    }

    public int getPay_state() {
        return pay_state;
    }

    public void setPay_state(int pay_state) {
        this.pay_state = pay_state;
    }
}
