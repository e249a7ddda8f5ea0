/*
 * Retrofit call that sends a HEAD request to a full link and yields only the response, with no
 * body.
 */
package com.custom.service.store;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.Url;

public interface API {
    @HEAD
    Observable<Response<Void>> getBody(@Url String host);
}
