/*
 * Singleton FIFO of audio samples. push appends under the instance lock and notifies PKPlayer on
 * the first push after the finished flag was set. pop takes samples from the head, and
 * setFinishedOnce(true) arms the next notification.
 */
package com.belvilor.gsgz.pkrtc.queue;

import com.alivc.rtc.AliRtcEngine;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

import java.util.LinkedList;

/**
 * 发送音频队列
 */

public class PKSendVoiceQueue {

    private LinkedList<AliRtcEngine.AliRtcAudioSample> audioSamples = new LinkedList<>();

    //用来判断是否完成一次消息队列
    private boolean isFinishedOnce = true;

    /**
     * The holder class creates the instance when first used, and the JVM's class-initialisation
     * rules make that step thread-safe.
     */
    private static class Singleton {
        private static PKSendVoiceQueue instance = new PKSendVoiceQueue();
    }

    private PKSendVoiceQueue() {

    }

    public static PKSendVoiceQueue getInstance() {
        return Singleton.instance;
    }


    public void push(AliRtcEngine.AliRtcAudioSample result) {
        synchronized (this) {
            audioSamples.offer(result);

            // Only the first push after the flag is set triggers queneDidStart. Later pushes just
            // enqueue until setFinishedOnce(true) is called.
            if (isFinishedOnce) {
                isFinishedOnce = false;
                PKPlayer.getInstance().queneDidStart();
            }
        }
    }

    public AliRtcEngine.AliRtcAudioSample pop() {
        synchronized (this) {
            // Returns null rather than throwing when the queue is empty.
            return audioSamples.isEmpty() ? null : audioSamples.pop();
        }
    }

    public int getSize() {
        return audioSamples.size();
    }

    public boolean isEmpty() {
        return audioSamples.isEmpty();
    }

    public boolean isFinishedOnce() {
        return isFinishedOnce;
    }


    public void setFinishedOnce(boolean isFinishedOnce) {
        synchronized (this) {
            this.isFinishedOnce = isFinishedOnce;
        }
    }
}
