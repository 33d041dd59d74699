/*
 * Runs audio work for PKPlayer on the looper it is given. Message code 1 passes the
 * AliRtcAudioSample carried in obj to popAliRtcAudioSample. Code 2 calls getPitch and ignores its
 * result. Other codes are ignored. The PKPlayer singleton is looked up on first use and cached.
 */
package com.belvilor.gsgz.pkrtc.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alivc.rtc.AliRtcEngine;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

public class PlayStreamHandler extends Handler {
    private AliRtcEngine.AliRtcAudioSample aliRtcAudioSample;
    private PKPlayer pkPlayer;

    public PlayStreamHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // obj must be an AliRtcAudioSample, or the cast throws. The last sample stays in
                // the field until the next code-1 message replaces it.
                aliRtcAudioSample = (AliRtcEngine.AliRtcAudioSample) msg.obj;
                if (pkPlayer == null) {
                    pkPlayer = PKPlayer.getInstance();
                }
                pkPlayer.popAliRtcAudioSample(aliRtcAudioSample);
                break;
            case 2:
                if (pkPlayer == null) {
                    pkPlayer = PKPlayer.getInstance();
                }
                pkPlayer.getPitch();
                break;
        }
    }
}
