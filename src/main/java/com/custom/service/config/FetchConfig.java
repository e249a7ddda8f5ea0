/*
 * Downloads a Config from a link through RetrofitClient and repeats the request when internet
 * connectivity returns after a network failure. The constructor only subscribes to connectivity,
 * so nothing is fetched until requestData is called. requestData builds the client base from the
 * link's protocol and host, then passes the full link and the shared CompositeDisposable to
 * fetchConfig. isRequested links the two paths: an IOException failure sets it, so the next
 * connected emission calls requestData again, and a success clears it. safelyDispose ends the
 * connectivity watch and the request subscriptions.
 */
package com.custom.service.config;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.Config;
import com.custom.service.RetrofitItemAction;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FetchConfig{
    private CompositeDisposable compositeDisposable;
    private Disposable internetDisposable;
    private String downloadLink;
    private Boolean isRequested = false;
    public FetchConfig(String link , FetchConfigAction action){
        this.downloadLink = link;
        this.compositeDisposable = new CompositeDisposable();
        this.internetDisposable = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isConnectedToInternet -> {
                    if (isConnectedToInternet){
                        if (isRequested){
                            requestData(action);
                        }
                    }
                });
    }
    public void requestData(FetchConfigAction fetchConfigAction){
        String domain;
        try {
            URL url = new URL(downloadLink);
            domain = url.getProtocol() + EnigmaUtils.enigmatization(new byte[]{})+ url.getHost();
        } catch (MalformedURLException e) {
            // A malformed link returns without calling either FetchConfigAction method.
            return;
        }
        RetrofitClient.getInstance(domain)
                .fetchConfig(downloadLink,compositeDisposable,new RetrofitItemAction<Config>() {
                    @Override
                    public void onSuccess(Config config) {
                        super.onSuccess(config);
                        fetchConfigAction.onSuccess(config);
                        isRequested = false;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        fetchConfigAction.onFailed();
                        // Only IOException failures arm the retry; other errors report onFailed
                        // once and are not repeated on reconnect.
                        if (error instanceof IOException){
                            isRequested = true;
                        }
                    }
                });
    }

    public interface FetchConfigAction{
        void onSuccess(Config config);
        void onFailed();
    }

    public void safelyDispose() {
        safelyDispose(internetDisposable,compositeDisposable);
    }

    private void safelyDispose(Disposable... disposables) {
        for (Disposable d : disposables) {
            // Null or already disposed entries are skipped, so a second call to safelyDispose does
            // nothing.
            if ((d == null) || (d.isDisposed())) continue;
            d.dispose();
        }
    }
}
