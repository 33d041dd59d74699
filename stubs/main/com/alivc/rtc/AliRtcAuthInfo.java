// Stand-in for the Alibaba real-time voice SDK's join credentials (com.alivc.rtc.AliRtcAuthInfo).
package com.alivc.rtc;

public class AliRtcAuthInfo {
    public String appId;
    public String userId;
    public String channelId;
    public String nonce;
    public String token;
    public long timestamp;
    public String[] gslb;

    public String getUserId() {
        return userId;
    }
}
