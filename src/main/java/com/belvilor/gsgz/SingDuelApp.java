/*
 * Application subclass that serves as a process-wide holder. onCreate publishes the instance
 * through a static field, generates a random session code, forwards foreground and background
 * switches to the RTC engine and starts a long-running service. Other classes reach it through
 * getSingDuelApp to get or set the payment wrapper and binary messenger, so those getters return
 * null until onCreate has run and the setters have been called.
 */
package com.belvilor.gsgz;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alivc.rtc.AppFrontBackHelper;
import com.heytap.msp.push.HeytapPushManager;
import com.belvilor.gsgz.payment.PaymentSDKManager;
import com.belvilor.gsgz.pkrtc.PKAliRtcEngine;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.BinaryMessenger;

public class SingDuelApp extends FlutterApplication {

    private static SingDuelApp singDuelApp;
    private PayWrapper payWrapper;
    private String codeStr = "pk-rtc-";
    private BinaryMessenger binaryMessenger;

    @Override
    public void onCreate() {
        super.onCreate();

        mcontext = getApplicationContext();
        singDuelApp = this;

        // Push initialisation is skipped when the device manufacturer string equals the one
        // checked here.
        if (!"Xiaomi".equals(Build.MANUFACTURER)){
            HeytapPushManager.init(SingDuelApp.this, true);
        }

        // Math.random() lies in [0,1), so the result is in 100000..999999; for example, 0.5 gives
        // (4.5+1)*100000 = 550000, and codeStr becomes "pk-rtc-550000".
        int resultInt = (int)((Math.random() * 9 + 1) * 100000);
        codeStr += resultInt;

        //应用监听前后台切换管理:
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.bindApplication(SingDuelApp.this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                Log.d("AppFrontBackHelper","<----应用切到前台处理----->");
                PKAliRtcEngine.getInstance().enterForground();
            }

            @Override
            public void onBack() {
                Log.d("AppFrontBackHelper","<----应用切到后台处理----->");
                PKAliRtcEngine.getInstance().enterBackground();
            }
        });

        try {
            intLiveService = new Intent(SingDuelApp.this, LiveService.class);
            // From API 26 on, the service is started as a foreground service; any exception from
            // starting it is only printed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mcontext.startForegroundService(intLiveService);
            }
            else{
                mcontext.startService(intLiveService);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public static SingDuelApp getSingDuelApp() {
        return singDuelApp;
    }

    public PayWrapper getPayWrapper() {
        return payWrapper;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public void setPayWrapper(PayWrapper payWrapper) {
        this.payWrapper = payWrapper;
    }

    Intent intLiveService;
    static boolean hasInit = false;
    /**
     * Initialises payment data at most once per process using the static flag; it relies on
     * onCreate having already set the instance.
     */
    public static void setUpPaymentSDKMananger(){
        if (!hasInit){
            hasInit = true;
            PaymentSDKManager.getInstance().initPaymentData(getSingDuelApp());
        }
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    public void setBinaryMessenger(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    static Context mcontext;
}
