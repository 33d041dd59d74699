// Stand-in for the Alibaba real-time voice SDK's event listener base class
// (com.alivc.rtc.AliRtcEngineEventListener): empty callbacks.
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {

    public void onOccurError(int error, String msg) {
    }

    public void onJoinChannelResult(int result, String channel, int elapsed) {
    }

    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
    }

    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {
    }

    public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) {
    }
}
