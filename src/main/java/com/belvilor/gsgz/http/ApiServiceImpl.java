/*
 * Sends diagnostic log entries to a remote HTTP endpoint. uploadLog first tries the RTC channel
 * singleton and falls back to appLog only if that throws. appLog builds a JSON payload with app
 * and device details, stores its signature in the shared RetrofitClient.sign field and posts it on
 * an IO thread. The lazily created singleton sets RetrofitClient's static base URL once, when
 * getInstance is first called.
 */
package com.belvilor.gsgz.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.pkrtc.PKRTCChannel;
import com.belvilor.gsgz.pkrtc.common.CommonUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServiceImpl {

    private ApiServiceImpl() {

        // Runs once, when the holder class is first loaded by getInstance, and sets the static
        // base URL on RetrofitClient.
        RetrofitClient.baseUrl = "http://logapi.example";
    }

    private static class SingletonHolder {
        private static ApiServiceImpl INSTANCE = new ApiServiceImpl();
    }

    public static ApiServiceImpl getInstance() {
        return ApiServiceImpl.SingletonHolder.INSTANCE;
    }

    public void appLog(String title,String content){

        PackageManager packageManager = SingDuelApp.getSingDuelApp().getPackageManager();
        PackageInfo packInfo = null;
        String version = "";
        // If the package lookup fails, version stays empty and the log entry is still sent.
        try {
            packInfo = packageManager.getPackageInfo(SingDuelApp.getSingDuelApp().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(date);


        // Seconds since the epoch; for example, 1234567890 ms gives 1234567.
        long randomTime = System.currentTimeMillis()/1000;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_version",version);
            jsonObject.put("content",content);
            jsonObject.put("device_model", Build.MANUFACTURER);
            jsonObject.put("device_version", Build.VERSION.RELEASE);
            jsonObject.put("device_info", Build.MODEL);
            jsonObject.put("error_date",time);
            jsonObject.put("platform","1");
            jsonObject.put("title",title);
            jsonObject.put("random_time",randomTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        if (jsonStr!=null){
            // The signature is the MD5 of the exact JSON text plus a salt, so the body posted
            // below must be this same jsonStr; it is kept in a static field rather than passed
            // with the request.
            RetrofitClient.sign = CommonUtil.stringToMD5(jsonStr+"YOUR_SIGN_SALT");
        }else {
            RetrofitClient.sign = "";
        }

        if (!TextUtils.isEmpty(RetrofitClient.sign)){
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
            // Network work runs on the IO scheduler and callbacks on the main thread; every
            // callback is empty, so responses and errors are discarded.
            RetrofitClient.getInstance().create(ApiService.class).appLog(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>(){
                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                        @Override
                        public void onNext(BaseResponse basebean){

                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    public void uploadLog(String title,String content){
        PKRTCChannel rtcChannel;
        try {
            // If obtaining the channel or uploading through it throws, the entry goes over HTTP
            // via appLog instead, and a failure there is swallowed.
            rtcChannel = PKRTCChannel.getInstance(null);
            rtcChannel.uploadLog(title,content);

        }catch (Exception ex){
            try {
                appLog(title,content);
            } catch (Exception ex1) {

            }
        }

    }

}
