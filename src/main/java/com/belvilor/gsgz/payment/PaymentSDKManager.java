/*
 * Starts Alipay or WeChat payments from prepared order data and reports the Alipay outcome back.
 * initPaymentData must run first to create and register the WeChat API object. For Alipay,
 * paymentProduct starts a PayThread that blocks on the SDK call and then posts the raw result to a
 * Handler. The Handler parses the result and passes its status to the registered callback. The
 * WeChat path only sends the request, and no result comes back through this class.
 */
package com.belvilor.gsgz.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.belvilor.gsgz.entity.PayEntity;
import com.belvilor.gsgz.entity.WechatPayEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PaymentSDKManager {
    public PaymentSDKManager() {
    }

    private static class PaymentSDKManageHolder {
        private static final PaymentSDKManager INSTANCE = new PaymentSDKManager();

    }

    public static final PaymentSDKManager getInstance() {
        return PaymentSDKManager.PaymentSDKManageHolder.INSTANCE;
    }

    /**
     * Message code used between PayThread and mHandler to mark an Alipay result.
     */
    private final int SDK_PAY_FLAG = 1;
    private IWXAPI wxApi;
    private CallBackSeccess callBackSeccess;
    private Activity mActivity;


    public void initPaymentData(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * @param payType  1 支付宝  2 微信
     */
    public void paymentProduct(Context context, Object infoMode, int payType) {
        mActivity = (Activity) context;
        if (payType == 1) {
            new PayThread(((PayEntity) infoMode).getPay_info(), mActivity).start();
        } else if (payType == 2) {
            PayReq request = new PayReq();
            WechatPayEntity.PayInfoBean payInfoBean = (WechatPayEntity.PayInfoBean) infoMode;
            request.prepayId = payInfoBean.getPrepayid();
            request.partnerId =  payInfoBean.getPartnerid();
            request.nonceStr =  payInfoBean.getNoncestr();
            // The numeric timestamp is converted to its decimal text before being set on the
            // request.
            request.timeStamp = payInfoBean.getTimestamp() +"";
            request.packageValue =  payInfoBean.getPackageX();
            request.appId =  payInfoBean.getAppid();
            request.sign =  payInfoBean.getSign();
            wxApi.sendReq(request);
        }
    }


    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that first
     * builds the singleton, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.w("PaymentSDKManager","resultInfo =========》 " + payResult.getResult());
                    String resultStatus = payResult.getResultStatus();
                    Log.w("PaymentSDKManager","resultStatus =========》 " + resultStatus);
                    // The callback receives the result status string; if no callback is set, the
                    // result is only logged.
                    if (callBackSeccess != null){
                        callBackSeccess.seccessCallBack(resultStatus);
                    }
                    break;
                default:
                    break;
            }
        };
    };


    public void setCallBackSeccess(CallBackSeccess callBackSeccess) {
        this.callBackSeccess = callBackSeccess;
    }


    public interface CallBackSeccess {
        public void seccessCallBack(String resultStatus);
    }


    private class PayThread extends Thread {

        private String tradeNo;
        private Activity mActivity;
        private Map<String, String> result;

        public PayThread(String tradeNo, Activity activity) {
            this.tradeNo = tradeNo;
            mActivity = activity;
        }

        @Override
        public void run() {
            super.run();

            Log.w("","tradeNo = "+tradeNo);

            PayTask alipay = new PayTask(mActivity);
            // pay blocks until the Alipay flow finishes, which is why it runs on this separate
            // thread.
            String payResult = alipay.pay(tradeNo,true);

            Log.w("PaymentSDKManager","result =========》 " + payResult.toString());

            // The result crosses back to mHandler's thread as a message tagged SDK_PAY_FLAG.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = payResult;
            mHandler.sendMessage(msg);

        }

    }


}
