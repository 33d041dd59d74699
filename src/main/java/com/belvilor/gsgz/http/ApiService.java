/*
 * Retrofit declaration of the log upload endpoint, which posts a prebuilt JSON body.
 */
package com.belvilor.gsgz.http;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("/api/v1/pub/public/app_log")
    Observable<BaseResponse> appLog(@Body RequestBody body);


}
