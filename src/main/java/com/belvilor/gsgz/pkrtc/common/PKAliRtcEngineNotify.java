/*
 * Receives the RTC engine's callbacks and passes them on to the app's singletons. Audio route
 * changes and extension messages go to PKPlayer. Remote users going online or offline are reported
 * to PKRTCChannel on the UI thread. Accompaniment playback states update PKAliRtcAcommpany's
 * config, and the channel is then told to refresh. Audio focus gains may restart the RLEngine
 * sound engine. Each override calls super before doing its own work.
 */
package com.belvilor.gsgz.pkrtc.common;

import android.media.AudioManager;
import android.util.Log;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;
import com.rl.sound.extract.sound.RLEngine;
import com.belvilor.gsgz.pkrtc.PKAliRtcAcommpany;
import com.belvilor.gsgz.pkrtc.PKRTCChannel;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

import org.webrtc.ali.ThreadUtils;

public class PKAliRtcEngineNotify extends AliRtcEngineNotify {
    /**
     * Stays false until the first focus gain and is never reset, so only that first gain is
     * skipped.
     */
    private boolean isRequest = false;

    @Override
    public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType newAudioRoute) {
        super.onAudioRouteChanged(newAudioRoute);
        // The new route is forwarded to PKPlayer unchanged.
        PKPlayer.getInstance().onAudioRouteChanged(newAudioRoute);
    }

    @Override
    public void onMediaExtensionMsgReceived(String uid, byte[] data) {
        super.onMediaExtensionMsgReceived(uid, data);
        // The sender uid and raw bytes are forwarded to PKPlayer without being parsed here.
        PKPlayer.getInstance().onMediaExtensionMsgReceived(uid, data);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        super.onAudioFocusChange(focusChange);
        Log.d("changeListener", "<---onAudioFocusChange--->" + focusChange);
        // All three GAIN variants restart the engine through requestEngine. The three LOSS
        // variants, and any other value, only produce the log line above.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: //得到音频焦点
                requestEngine();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: //暂时得到音频焦点
                requestEngine();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: //暂时得到音频焦点，可降低音量
                requestEngine();
                break;
            case AudioManager.AUDIOFOCUS_LOSS: //焦点丢失
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: //焦点暂时丢失
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: //焦点暂时丢失，可降低音量继续播放
                break;
        }
    }

    // 第一次获得焦点时只做标记，之后若播放器不在播放状态(1)则重启引擎
    private void requestEngine() {
        // Example: the first GAIN only sets the flag. A later GAIN_TRANSIENT while getOboeState()
        // returns 0 ends the engine and then starts it again.
        if (isRequest) {
            if (PKPlayer.getInstance().getOboeState() != 1) {
                // The engine is ended before it is started, so the restart begins from a stopped
                // engine.
                RLEngine.getInstance().endEngine();
                RLEngine.getInstance().startEngine(false);
            }
        } else {
            isRequest = true;
        }
    }


    // 在主线程上通知网络状态变化
    @Override
    public void onRemoteUserOnLineNotify(final String uid, int elapsed) {
        super.onRemoteUserOnLineNotify(uid, elapsed);
        // The channel call is posted to the UI thread, so it runs after this callback returns.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uidv = uid;
                    // A null or empty uid is replaced by the fixed placeholder text, so the
                    // channel never receives an empty id.
                    if (uidv == null || uidv.length() < 1) {
                        uidv = "{{currentUser}}";
                    }
                    // If there is no channel instance, the event is dropped. Any exception thrown
                    // inside is swallowed silently.
                    if (PKRTCChannel.getInstance(null) != null) {
                        // State code 0 marks the user as online. The offline callback below sends
                        // 5.
                        PKRTCChannel.getInstance(null).neworkStateChange(uidv, 0);
                    }
                } catch (Exception exception) {
                }
            }
        });
    }


    @Override
    public void onRemoteUserOffLineNotify(final String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {
        super.onRemoteUserOffLineNotify(uid, reason);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uidv = uid;
                    if (uidv == null || uidv.length() < 1) {
                        uidv = "{{currentUser}}";
                    }
                    if (PKRTCChannel.getInstance(null) != null) {
                        // State code 5 marks the user as offline. The catch below discards any
                        // failure.
                        PKRTCChannel.getInstance(null).neworkStateChange(uidv, 5);
                    }
                } catch (Exception exception) {
                }
            }
        });
    }


    @Override
    public void onAudioPlayingStateChanged(AliRtcEngine.AliRtcAudioPlayingStateCode playState, AliRtcEngine.AliRtcAudioPlayingErrorCode error) {
        super.onAudioPlayingStateChanged(playState, error);//伴奏
        // Started or resumed maps to 1, paused to 2, and stopped, ended or failed to 3. Buffering
        // and its end only toggle the loading flag. Any other state leaves the config untouched.
        if (playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingStarted || playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingResumed) {
            PKAliRtcAcommpany.getInstance().config.setState(1);
        } else if (playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingPaused) {
            PKAliRtcAcommpany.getInstance().config.setState(2);
        } else if ((playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingStopped) || (playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingEnded) || (playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingFailed)) {
            PKAliRtcAcommpany.getInstance().config.setState(3);
        } else if (playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingBuffering) {
            PKAliRtcAcommpany.getInstance().config.setLoading(true);
        } else if (playState == AliRtcEngine.AliRtcAudioPlayingStateCode.AliRtcAudioPlayingBufferingEnd) {
            PKAliRtcAcommpany.getInstance().config.setLoading(false);
        }
        // The channel is notified after every callback, whichever branch ran, including when no
        // branch matched.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PKRTCChannel.getInstance(null) != null) {
                    PKRTCChannel.getInstance(null).notifiAcommpanyInfoChange();
                }
            }
        });
    }

}
