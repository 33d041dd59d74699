/*
 * Collects per-user audio volume reports from the RTC engine and forwards them to PKRTCChannel on
 * the UI thread. It is a single shared instance, created when getInstance is first called. For
 * each report it builds one map per audio source, with keys "volume", "user_id" and
 * "speech_state". The whole array is then handed to sendSayVolume. A null or empty list sends
 * nothing. Active speaker callbacks get no handling beyond super.
 */
package com.belvilor.gsgz.pkrtc.common;

import com.alivc.rtc.AliRtcEngine;
import com.belvilor.gsgz.pkrtc.PKRTCChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.ali.ThreadUtils;

/**
 * * 音频数据的监听，
 */
public class PkAliRtcAudioVolumeObserver extends AliRtcEngine.AliRtcAudioVolumeObserver {


    private PkAliRtcAudioVolumeObserver() {

    }

    /**
     * The holder class is loaded on the first call, and the JVM makes that one-time creation
     * thread-safe.
     */
    public static PkAliRtcAudioVolumeObserver getInstance() {
        return PkAliRtcAudioVolumeObserver.Single.instance;
    }

    private static class Single {
        private static PkAliRtcAudioVolumeObserver instance = new PkAliRtcAudioVolumeObserver();
    }


    /**
     * 获取音频采样数据回调
     *
     * @param audioSources 返回参数，音频采样信息列表
     * @param totalVolume  返回参数，本地麦克风采样音量
     */
    @Override
    public void onAudioVolume(List<AliRtcEngine.AliRtcAudioVolume> audioSources, int totalVolume) {
        super.onAudioVolume(audioSources, totalVolume);
        if (audioSources != null && audioSources.size() > 0) {
            Map map;
            int lenth = audioSources.size();
            // One map per source, in list order. Three sources give an array of length 3, with
            // index i matching audioSources.get(i).
            final Map[] audioVolume = new Map[lenth];
            AliRtcEngine.AliRtcAudioVolume audio;
            for (int i = 0; i < lenth; i++) {
                audio = audioSources.get(i);
                map = new HashMap();
                map.put("volume", audio.mVolume);
                map.put("user_id", audio.mUserId);
                map.put("speech_state", audio.mSpeechstate);
                audioVolume[i] = map;
            }
            // The maps are built on the callback thread before posting. The UI runnable only
            // passes the finished array to the channel, which may be absent, in which case nothing
            // happens.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PKRTCChannel.getInstance(null) != null) {
                        PKRTCChannel.getInstance(null).sendSayVolume(audioVolume);
                    }
                }
            });
        }
    }

    /**
     * 当前说话人回调
     *
     * @param userId 当前说话人userId
     */
    @Override
    public void onActiveSpeaker(String userId) {
        super.onActiveSpeaker(userId);
    }


}
