package com.belvilor.gsgz;

import android.app.Activity;

import com.belvilor.gsgz.entity.PayEntity;
import com.belvilor.gsgz.entity.WechatPayEntity;
import com.belvilor.gsgz.payment.PaymentSDKManager;
import com.google.gson.Gson;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

/**
 * Native end of the payment channel. "pay" takes pay_type (1 Alipay, 2 WeChat) with the server's
 * order: pay_info is the Alipay order string, or the WeChat order object.
 */
public class PayWrapper implements MethodChannel.MethodCallHandler {

    public PayWrapper(BinaryMessenger messenger, String channelName) {
        new MethodChannel(messenger, channelName, JSONMethodCodec.INSTANCE).setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (!"pay".equals(call.method)) {
            result.notImplemented();
            return;
        }
        JSONObject arguments = (JSONObject) call.arguments;
        int payType = arguments.optInt("pay_type");
        Activity activity = SingDuelApp.getSingDuelApp().getCurrentActivity();
        PaymentSDKManager manager = PaymentSDKManager.getInstance();
        if (payType == 1) {
            // Alipay's result status is the answer.
            manager.setCallBackSeccess(new PaymentSDKManager.CallBackSeccess() {
                @Override
                public void seccessCallBack(String resultStatus) {
                    result.success(resultStatus);
                }
            });
            manager.paymentProduct(activity, new Gson().fromJson(arguments.toString(), PayEntity.class), payType);
        } else if (payType == 2) {
            // WeChat reports the outcome to its callback activity; Dart is answered once it is sent.
            WechatPayEntity entity = new Gson().fromJson(arguments.toString(), WechatPayEntity.class);
            manager.paymentProduct(activity, entity.getPay_info(), payType);
            result.success(null);
        } else {
            result.error("pay_type", "unknown pay_type " + payType, null);
        }
    }
}
