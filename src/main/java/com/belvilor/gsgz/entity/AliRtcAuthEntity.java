/*
 * Channel auth fields filled by Gson. The field names are the exact JSON keys because nothing
 * renames them, and a missing key leaves null, or 0 for time_stamp.
 */
package com.belvilor.gsgz.entity;

/**
 * Channel info from Dart, read by Gson.
 */
public class AliRtcAuthEntity {

    private String app_id;
    private String user_id;
    private String channel_id;
    private String nonce;
    private String token;
    private long time_stamp;
    private String server_url;

    public String getApp_id() {
        return app_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getNonce() {
        return nonce;
    }

    public String getToken() {
        return token;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public String getServer_url() {
        return server_url;
    }
}
