package com.belvilor.gsgz.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the log server's Retrofit; ApiServiceImpl sets baseUrl and the request's sign first.
 */
public class RetrofitClient {

    public static String baseUrl;
    public static String sign;

    private static final OkHttpClient client = new OkHttpClient();

    public static Retrofit getInstance() {
        // The sign is taken now, so a later appLog cannot change the header of this one.
        final String requestSign = sign;
        OkHttpClient signedClient = client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().header("sign", requestSign).build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(signedClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
