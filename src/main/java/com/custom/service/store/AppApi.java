/*
 * Builds one shared Retrofit client for the API interface on first use and exposes a call that
 * probes a host for a response with no body. The request runs on the RxJava io scheduler. Its
 * result or error goes to the caller's action on the Android main thread. The returned Disposable
 * lets the caller cancel it.
 */
package com.custom.service.store;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.service.RetrofitItemAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class AppApi {
    /**
     * volatile so that a thread seeing a non-null instance also sees the fully built object.
     */
    private static volatile AppApi instance;
    private static API api;

    private AppApi() {
        final OkHttpClient.Builder client = new OkHttpClient.Builder();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EnigmaUtils.enigmatization(new byte[]{}))
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(API.class);
    }

    public static synchronized AppApi getInstance() {
        if (instance == null)
            synchronized (API.class) {
                if (instance == null) instance = new AppApi();
            }
        return instance;
    }

    /**
     * The Void body type means only the status and headers come back; with a Response wrapper,
     * non-2xx statuses still reach onSuccess, and only network or conversion errors reach
     * onFailure.
     */
    public Disposable checkIfAppIsAvailable(final String host, final RetrofitItemAction<Response<Void>> action) {
        return api.getBody(host)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action::onSuccess, action::onFailure);
    }
}
