package com.belvilor.gsgz;

import com.belvilor.gsgz.pkrtc.common.CommonUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Native end of the common channel: getIMEI for the current activity.
 */
public class CommonWrapper implements MethodChannel.MethodCallHandler {

    public CommonWrapper(BinaryMessenger messenger, String channelName) {
        new MethodChannel(messenger, channelName, JSONMethodCodec.INSTANCE).setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getIMEI".equals(call.method)) {
            // null once the permission is asked for, "" when it cannot be read.
            result.success(CommonUtil.getIMEI(SingDuelApp.getSingDuelApp().getCurrentActivity()));
        } else {
            result.notImplemented();
        }
    }
}
