/*
 * Collects code, msg and data through setters and builds one JSON object from them on demand.
 */
package com.belvilor.gsgz.pkrtc.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a channel call; getReturnData is what Dart receives: code, msg and data.
 */
public class RtcResult<T> {

    private int code;
    /**
     * Defaults to empty, so an unset msg goes out as "" while one set to null goes out as JSON
     * null; code defaults to 0.
     */
    private String msg = "";
    private T data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public JSONObject getReturnData() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg == null ? JSONObject.NULL : msg);
            json.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
