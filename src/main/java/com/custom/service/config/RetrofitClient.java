/*
 * Fetches the remote config JSON as a Config through Retrofit, Gson and RxJava. getInstance builds
 * one client, from the domain of the first call only. fetchConfig passes a full link through @Url,
 * so the base only has to be a valid URL. The request runs on the io scheduler, and the result or
 * error reaches the RetrofitItemAction on the main thread. The subscription is added to the
 * caller's CompositeDisposable, so clearing it drops the callback.
 */
package com.custom.service.config;

import com.custom.model.Config;
import com.custom.service.RetrofitItemAction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RetrofitClient {
    private static volatile RetrofitClient instance;
    private static ConfigApi api;

    private RetrofitClient(String domain) {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(ConfigApi.class);
    }

    public static synchronized RetrofitClient getInstance(String domain) {
        if (instance == null)
            synchronized (ConfigApi.class) {
                // Later calls get the same client whatever domain they pass.
                if (instance == null) instance = new RetrofitClient(domain);
            }
        return instance;
    }

    public void fetchConfig(String link, CompositeDisposable compositeDisposable, RetrofitItemAction<Config> action) {
        compositeDisposable.add(api.getConfig(link)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action::onSuccess, action::onFailure));
    }

    interface ConfigApi {
        @GET
        Observable<Config> getConfig(@Url String link);
    }
}
