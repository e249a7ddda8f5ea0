/*
 * Base callback for request results: onSuccess logs a non-null result's toString and onFailure
 * writes a log line, so subclasses that call super keep this logging.
 */
package com.custom.service;

import android.util.Log;

import com.garvalix.enigma.EnigmaUtils;

public class RetrofitItemAction<T> {
    private static final String TAG = RetrofitItemAction.class.getName();
    public void onSuccess(T data) {
        logData(data);
    }

    public void onFailure(Throwable error) {
        Log.e(TAG, EnigmaUtils.enigmatization(new byte[]{}));
    }


    private void logData(T data) {
        if (data != null) {
            Log.e(TAG,EnigmaUtils.enigmatization(new byte[]{}) + data.toString());
        }
    }
}
