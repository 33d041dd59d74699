/*
 * Receives RTC engine events and passes the ones it handles to the UI thread: join results go to
 * PKAliRtcEngine, and uplink network quality goes to the PKRTCChannel singleton. Errors are
 * ignored, and leave results go only to the superclass.
 */
package com.belvilor.gsgz.pkrtc.common;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.belvilor.gsgz.pkrtc.PKAliRtcEngine;
import com.belvilor.gsgz.pkrtc.PKRTCChannel;

import org.webrtc.ali.ThreadUtils;

/**
 * rtc引擎回调
 */
public class PKAliRtcEngineEventListener extends AliRtcEngineEventListener {

    @Override
    public void onOccurError(int error, String msg) {
    }

    @Override
    public void onJoinChannelResult(final int result, final String channel, final int elapsed) {
        super.onJoinChannelResult(result, channel, elapsed);
        // The result is handed to PKAliRtcEngine on the UI thread. The parameters are final so the
        // Runnable can capture them.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PKAliRtcEngine.getInstance().onJoinChannelResult(result, channel, elapsed);
            }
        });
    }

    @Override
    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
        super.onLeaveChannelResult(result, stats);

    }

    @Override
    public void onNetworkQualityChanged(final String uid, final AliRtcEngine.AliRtcNetworkQuality upQuality, final AliRtcEngine.AliRtcNetworkQuality downQuality) {
        super.onNetworkQualityChanged(uid, upQuality, downQuality);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = uid;
                    // A null or empty uid becomes the placeholder "{{currentUser}}", the same id
                    // the probe test below reports under.
                    if (userId == null || userId.length() < 1) {
                        userId = "{{currentUser}}";
                    }
                    // Only the upQuality value is forwarded, and downQuality is not used here. Any
                    // exception, such as one from a null quality, is swallowed inside the
                    // UI-thread task.
                    final int up = upQuality.getValue();
                    // getInstance(null) is checked before use, so no update is sent when it
                    // returns null.
                    if (PKRTCChannel.getInstance(null) != null) {
                        PKRTCChannel.getInstance(null).neworkStateChange(userId, up);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onNetworkQualityProbeTest(final AliRtcEngine.AliRtcNetworkQuality quality) {
        super.onNetworkQualityProbeTest(quality);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The probe result is reported under the same placeholder id, with exceptions
                    // swallowed as in the handler above.
                    final int up = quality.getValue();
                    if (PKRTCChannel.getInstance(null) != null) {
                        PKRTCChannel.getInstance(null).neworkStateChange("{{currentUser}}", up);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
