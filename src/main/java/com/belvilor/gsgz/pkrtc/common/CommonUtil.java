/*
 * Static helpers with no shared state: 16-bit PCM and big-endian byte conversions, Gson parsing of
 * a JSONObject into a PlayBean, wired-headset detection, an IMEI lookup that requests its runtime
 * permission, and MD5 hex hashing.
 */
package com.belvilor.gsgz.pkrtc.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvilor.gsgz.pkrtc.bean.PlayBean;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtil {
    /**
     * Writes each 16-bit sample little-endian, low byte first, so sample 0x1234 becomes the bytes
     * 0x34, 0x12. Only the first srcLength samples are read, so srcLength must not exceed
     * src.length.
     */
    public static byte[] intArray2Bytes(short[] src, int srcLength){
        byte[] dst = new byte[2*srcLength];
        for(int i=0;i<srcLength;i++){
            for(int j=0;j<2;j++){
                dst[i*2+j] = (byte)(src[i]>>(j*8));
            }
        }
        return dst;

    }

    /**
     * 将long转为指定长度的byte数组（高位在前）
     * @param len 长度 byte的长度
     */
    public static byte[] int2Bytes(long integer, int len) {
        byte[] bytes = new byte[len];
        for(int i=0;i<len;i++){
            // Fills from the end so the lowest byte lands last: int2Bytes(0x0102, 3) gives 00 01
            // 02. Bits above len bytes are dropped.
            bytes[len-i-1] = (byte) (integer >> (i * 8));
        }
        return bytes;
    }

    /**
     * 将byte数组转为int
     */
    public static long bytes2Int(byte[] bytes, final int offset, final int len) {
        long result = 0;
        for (int i=offset, j=len-1; i<(offset+len); i++, j--) {
            // The shift is done on an int, so len should be at most 4. With len 4 and a top byte
            // of 0x80 or more, the result is negative once widened into the long. Bytes 01 02 at
            // offset 0 with len 2 give 0x0102.
            result |= ((bytes[i] & 0xFF)<<(j*8));
        }
        return result;
    }

    public static short[] byteToShort(byte[] buf){
        // Reads byte pairs little-endian, the inverse of intArray2Bytes. An odd trailing byte is
        // ignored because length/2 rounds down.
        short[] s = new short[buf.length/2];
        for (int i = 0; i < s.length; i++) {
            int offset = i*2;
            s[i] = (short) ((buf[offset] & 0xFF) | (buf[offset+1] & 0xFF) << 8);
        }
        return s;
    }

    public static PlayBean jsonToPlayBean(JSONObject data){
        try{
            //Gson解析得根据泛型解析
            Type type = new TypeToken<PlayBean>(){}.getType();
            return new Gson().fromJson(data.toString(), type);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null) {
            return false;
        }

        if (audioManager.isWiredHeadsetOn()) {
            return true;
        }

        // Before API 23 getDevices is not available, so the answer is the wired check already
        // made, which here is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        }

        // From API 23 the output devices are scanned, and a wired headset, wired headphones or an
        // analog line output count as plugged in.
        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < audioDevices.length; i++) {
            AudioDeviceInfo device = audioDevices[i];
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_LINE_ANALOG) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when READ_PHONE_STATE has not been granted, after requesting it with request
     * code 5. Returns an empty string if the lookup throws.
     */
    public static String getIMEI(Activity pkActivity) {
        String imei = "";
        if (ActivityCompat.checkSelfPermission(pkActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager manager = (TelephonyManager) pkActivity.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    imei = manager.getDeviceId();
                } else {
                    // From API 26 getImei is looked up and invoked by reflection on the
                    // TelephonyManager's class.
                    Class<?> clazz = manager.getClass();
                    Method getImeiMethod = clazz.getMethod("getImei");
                    imei = (String) getImeiMethod.invoke(manager);
                }
            }catch (Exception e){
                e.printStackTrace();
                imei = "";
            }

        } else {
            ActivityCompat.requestPermissions(pkActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
            return null;
        }
        return imei;
    }

    public static String stringToMD5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //转换为16进制数，补足32位
        return String.format("%032x", new BigInteger(1, digest));
    }
}
