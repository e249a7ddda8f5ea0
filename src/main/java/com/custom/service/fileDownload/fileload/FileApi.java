/*
 * Downloads a file by its full link. A shared OkHttpClient's interceptor wraps every response body
 * in a FileResponseBody, so reading the body posts progress on RxBus. load builds a new Retrofit
 * for each call, using the link's root as the base, because Retrofit needs a base even though @Url
 * carries the whole link. @Streaming leaves the body unread until the callback reads it.
 */
package com.custom.service.fileDownload.fileload;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

// Download of a file by its link; its body reports the progress on RxBus to the FileCallback
public interface FileApi {
    OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                okhttp3.Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new FileResponseBody(response.body())).build();
            })
            .build();

    @Streaming
    @GET
    Call<ResponseBody> loadFile(@Url String url);

    static void load(String url, FileCallback callback) {
        new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .client(CLIENT)
                .build()
                .create(FileApi.class)
                .loadFile(url)
                .enqueue(callback);
    }
}
