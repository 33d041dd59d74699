/*
 * Routes the RTC engine's audio callbacks to PKPlayer: raw captured samples go to
 * setRecordCallback and rendered samples to onRenderData. Processed capture data and pre-mixing
 * frames are ignored. A single instance is shared, created by the holder class on the first
 * getInstance call.
 */
package com.belvilor.gsgz.pkrtc.common;

import com.alivc.rtc.AliRtcEngine;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

/**
 * 音频采集接口回调类
 */
public class PKAliRtcAudioObserver implements AliRtcEngine.AliRtcAudioObserver {

    private PKAliRtcAudioObserver() {
    }

    public static PKAliRtcAudioObserver getInstance() {
        return Single.single;
    }

    private static class Single {
        private static PKAliRtcAudioObserver single = new PKAliRtcAudioObserver();
    }


    @Override
    public void onCaptureData(AliRtcEngine.AliRtcAudioSample aliRtcAudioSample) {

    }

    @Override
    public void onCaptureRawData(AliRtcEngine.AliRtcAudioSample aliRtcAudioSample) {
        PKPlayer.getInstance().setRecordCallback(aliRtcAudioSample);
    }

    @Override
    public void onRenderData(AliRtcEngine.AliRtcAudioSample aliRtcAudioSample) {
        PKPlayer.getInstance().onRenderData(aliRtcAudioSample);
    }

    @Override
    public void onPlaybackAudioFrameBeforeMixing(String uid, AliRtcEngine.AliRtcAudioSample aliRtcAudioSample) {

    }
}
