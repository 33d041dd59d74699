// Stand-in for the Alibaba real-time voice SDK's notify base class (com.alivc.rtc.AliRtcEngineNotify):
// empty callbacks.
package com.alivc.rtc;

/**
 * Declares only these six callbacks; the SDK's notify class declares many more.
 */
public abstract class AliRtcEngineNotify {

    public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType newAudioRoute) {
    }

    public void onMediaExtensionMsgReceived(String uid, byte[] data) {
    }

    public void onAudioFocusChange(int focusChange) {
    }

    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
    }

    public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {
    }

    public void onAudioPlayingStateChanged(AliRtcEngine.AliRtcAudioPlayingStateCode playState, AliRtcEngine.AliRtcAudioPlayingErrorCode error) {
    }
}
