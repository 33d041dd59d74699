/*
 * Keeps one shared AliRtcEngine and rebuilds it on request. proAliRtcEngine tears down any
 * existing engine, gives up audio focus, then builds a singing or a talking engine depending on
 * the mode string. Both builders create the engine from a JSON config, register the volume
 * observer and apply the shared settings in initCommonEngine. The singing builder also sets up 48
 * kHz mono external audio in and out and mic-only muting. resetSing and resetTalk reapply those
 * mute states to an engine passed in by the caller.
 */
package com.belvilor.gsgz.pkrtc.factory;

import com.alivc.rtc.AliRtcEngine;
import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.http.ApiServiceImpl;
import com.belvilor.gsgz.pkrtc.PKAliRtcEngine;
import com.belvilor.gsgz.pkrtc.common.PKAliRtcEngineEventListener;
import com.belvilor.gsgz.pkrtc.common.PKAliRtcEngineNotify;
import com.belvilor.gsgz.pkrtc.common.PkAliRtcAudioVolumeObserver;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PKAliRtcEngineFactory {

    /**
     * The single engine instance that every method here configures. Each proAliRtcEngine call
     * destroys it and replaces it.
     */
    private static AliRtcEngine mAliRtcEngine;

    public static final String SING_ENGINE = "singEngine";
    public static final String TALK_ENGINE = "talkEngine";


    /**
     * 获取AliRtcEngine
     */
    public static AliRtcEngine proAliRtcEngine(String mode, boolean old3A) {
        try {
            // Teardown is nested so that a failure to stop the network probe is only logged. The
            // finally block still leaves the channel, stops capture, unregisters both observers
            // and destroys the engine. Errors from those steps go to the outer catch, and creating
            // the new engine goes ahead anyway.
            if (mAliRtcEngine != null) {
                try {
                    mAliRtcEngine.stopNetworkQualityProbeTest();
                } catch (Exception e) {
                    ApiServiceImpl.getInstance().appLog("停止网络质量探测异常----》", e.getMessage());
                } finally {
                    mAliRtcEngine.leaveChannel();
                    mAliRtcEngine.stopAudioCapture();
                    //去注册AliRtcRawDataObserver，对录制下来的音频数据进行处理进行观察者去注册
                    mAliRtcEngine.unRegisterAudioObserver(AliRtcEngine.AliRtcAudioType.AliRtcRawDataObserver);

                    mAliRtcEngine.unRegisterAudioObserver(AliRtcEngine.AliRtcAudioType.AliRtcSubObserver);
                    mAliRtcEngine.destroy();
                }
            }
        } catch (Exception e) {
            ApiServiceImpl.getInstance().appLog("AliRtcEngine重置异常----》", e.getMessage());
        }

        // Audio focus is released on every rebuild, whichever mode follows.
        PKPlayer.getInstance().abandonAudioFocus();

        // Mode must not be null, because a switch on a null String throws. Any other value returns
        // null after the old engine has already been destroyed.
        switch (mode) {
            case SING_ENGINE:
                return initSingEngine();
            case TALK_ENGINE:
                return initTalkEngine(old3A);
        }
        return null;
    }

    /**
     * 初始化唱引擎
     */
    private static AliRtcEngine initSingEngine() {
        JSONObject jsonConfig = new JSONObject();
        try {
            // The echo-cancellation flag in the config follows the KTV state. For example, a KTV
            // session sends "TRUE" and anything else sends "FALSE".
            boolean isKtv =  PKAliRtcEngine.getInstance().isKtv();
            if (isKtv) {
                jsonConfig.put("user_specified_aec", "TRUE");
            } else {
                jsonConfig.put("user_specified_aec", "FALSE");
            }

            //run AliRtcEngine with your config
            mAliRtcEngine = AliRtcEngine.getInstance(SingDuelApp.getSingDuelApp(), jsonConfig.toString());
            mAliRtcEngine.registerAudioVolumeObserver(PkAliRtcAudioVolumeObserver.getInstance());

            // initCommonEngine works on the static field, so it has to run after the new engine is
            // assigned to it.
            initCommonEngine();

            // 将麦克风的采集对象设置为true mic和raw data混合后发送给对端
            mAliRtcEngine.setMixedWithMic(true);
            //设置外部音源
            mAliRtcEngine.setExternalAudioSource(true, 48000, 1);

            // Render matches the external source at 48000 Hz and 1 channel, so both directions use
            // the same format.
            mAliRtcEngine.setExteranlAudioRender(true, 48000, 1);
            //开启推流
            mAliRtcEngine.muteLocalMic(false, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault);
            // The mute state is set in two steps. The first call clears any mute in the default
            // mode, then the second mutes in the mic-only mode. resetSing repeats this exact pair.
            mAliRtcEngine.muteLocalMic(true, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);

            //设置音量回显间隔以及回调频率
            mAliRtcEngine.enableAudioVolumeIndication(50, 3, 1);

            // The mic flag starts off if the app is in the background and on otherwise.
            if (PKAliRtcEngine.getInstance().getPKEngineState().isEnterBackground()) {
                PKAliRtcEngine.getInstance().setMicOn(false);
            } else {
                PKAliRtcEngine.getInstance().setMicOn(true);
            }
        } catch (JSONException e) {
            // If building the config throws, no new engine is assigned, and the field's current
            // value is returned.
            e.printStackTrace();
            ApiServiceImpl.getInstance().uploadLog("initSingEngine", e.getMessage());
        }
        return mAliRtcEngine;
    }

    /**
     * 初始化聊天引擎
     */
    private static AliRtcEngine initTalkEngine(boolean old3A) {

        JSONObject jsonConfig = new JSONObject();
        try {
            // The talk engine always requests echo cancellation, whatever the KTV state.
            jsonConfig.put("user_specified_aec", "TRUE");

            //run AliRtcEngine with your config
            mAliRtcEngine = AliRtcEngine.getInstance(SingDuelApp.getSingDuelApp(), jsonConfig.toString());

            //设置音量回显间隔以及回调频率
            mAliRtcEngine.enableAudioVolumeIndication(50, 3, 1);
            // Unlike the singing engine, this one sets no external audio source or render and
            // applies no mute calls.
            mAliRtcEngine.registerAudioVolumeObserver(PkAliRtcAudioVolumeObserver.getInstance());

            initCommonEngine();

        } catch (JSONException e) {
            e.printStackTrace();
            ApiServiceImpl.getInstance().uploadLog("initTalkEngine", e.getMessage());
        }
        return mAliRtcEngine;
    }

    /**
     * 初始化通用配置
     */
    private static void initCommonEngine() {
        // Both modes get high-quality music audio, mono 48 kHz subscription, communication channel
        // profile, audio-only mode and ear-back off.
        mAliRtcEngine.setAudioProfile(AliRtcEngine.AliRtcAudioProfile.AliRtcEngineHighQualityMode, AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMusicMode);
        mAliRtcEngine.setSubscribeAudioNumChannel(AliRtcEngine.AliRtcAudioNumChannel.AliRtcMonoAudio);
        //设置频道模式为AliRTCSdkCommunication
        mAliRtcEngine.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkCommunication);
        mAliRtcEngine.setSubscribeAudioSampleRate(AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000);
        mAliRtcEngine.setAudioOnlyMode(true);

        mAliRtcEngine.enableEarBack(false);

        //发布自己音频
        mAliRtcEngine.publishLocalAudioStream(true);
        //设置引擎通知回调
        mAliRtcEngine.setRtcEngineNotify(new PKAliRtcEngineNotify());
        //设置引擎事件回调
        mAliRtcEngine.setRtcEngineEventListener(new PKAliRtcEngineEventListener());
    }

    //重置唱引擎
    public static void resetSing(AliRtcEngine aliRtcEngine) {
        // This acts on the engine passed in, not on the static field.
        aliRtcEngine.muteLocalMic(false, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault);
        aliRtcEngine.muteLocalMic(true, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
        PKAliRtcEngine.getInstance().setMicOn(true);
    }

    //重置聊引擎
    public static void resetTalk(AliRtcEngine aliRtcEngine) {
        // Unlike resetSing, this only clears the mute and does not apply mic-only muting.
        aliRtcEngine.muteLocalMic(false, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault);
        PKAliRtcEngine.getInstance().setMicOn(true);
    }

}
