/*
 * Declares the hospital server's HTTP calls for Retrofit and builds a client for one address.
 * create turns the address into a base URL and delivers callbacks on the main thread. Callers
 * enqueue a call and handle the answer as a Gson-converted type.
 */
package com.example.jaitsign.api;

import android.os.Handler;
import android.os.Looper;

import com.example.jaitsign.data.initSet.InitSet;
import com.example.jaitsign.data.login.LoginUser;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The hospital server's calls, under http://&lt;ip&gt;/jaitsign/. The POST calls take the
 * {"contents": "..."} object the app builds.
 */
public interface RetrofitService {
    /**
     * The answer body is read into LoginUser; LoginActivity treats a 200 status with a body as a
     * known id.
     */
    @GET("login")
    Call<LoginUser> login(@Query("id") String id);

    /**
     * Gson fills InitSet by matching JSON keys to its field names.
     */
    @GET("initset")
    Call<InitSet> getInitSetById(@Query("id") String id, @Query("ept") String ept);

    /**
     * Tabs 0-2: patients matching the search fields; 4: saved records; 5: shared documents.
     */
    @GET("list")
    Call<List<Object>> getList(@Query("tab") int tab, @Query("date") String date, @Query("dept") String dept, @Query("ward") String ward,
                               @Query("name") String name, @Query("phone") String phone, @Query("inpatient") boolean inpatient);

    /**
     * With Object as the answer type, Gson reads JSON objects as maps and arrays as lists, so the
     * caller decides how to read them.
     */
    @POST("saveData")
    Call<Object> saveData(@Body JsonObject params);

    @POST("Doc_temshare_save")
    Call<Object> Doc_temshare_save(@Body JsonObject params);

    @POST("saveimg")
    Call<Object> saveimg(@Body JsonObject params);

    @POST("DocComple_Update")
    Call<Object> DocComple_Update(@Body JsonObject params);

    @POST("Doctemshare_Update")
    Call<Object> Doctemshare_Update(@Body JsonObject params);

    @POST("DocPreView")
    Call<Object> DocPreView(@Body JsonObject params);

    /**
     * Answers arrive on the main thread, where the callbacks touch the views.
     */
    static RetrofitService create(String ip) {
        // Each create builds its own Handler and Retrofit instance; nothing is cached, so every
        // login makes a new client.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl("http://" + ip + "/jaitsign/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Each callback is posted to the main looper's Handler, so onResponse and
                        // onFailure run on the UI thread.
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(RetrofitService.class);
    }
}
