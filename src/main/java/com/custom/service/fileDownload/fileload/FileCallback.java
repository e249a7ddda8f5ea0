/*
 * Receives a Retrofit download response, writes its body to destFileDir/destFileName, and forwards
 * progress events to the subclass. The constructor subscribes to FileLoadEvent on RxBus and calls
 * progress on the main thread. onResponse copies the body on a computation thread, then calls
 * onSuccess on the main thread; on any error it unsubscribes and calls onFailure instead. Both
 * paths dispose the two subscription sets, and anything added after that is disposed at once, so
 * one instance serves one download. An override of onSuccess that skips super leaves the progress
 * subscription running.
 */
package com.custom.service.fileDownload.fileload;

import android.util.Log;

import com.garvalix.enigma.EnigmaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;


public abstract class FileCallback implements Callback<ResponseBody> {
    private final CompositeDisposable rxSubscriptions = new CompositeDisposable();
    private final CompositeDisposable saveFileSubscriptions = new CompositeDisposable();

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        subscribeLoadProgress();
    }

    /**
     * @param file 下载的文件
     */
    public void onSuccess(File file){
        unsubscribe();
    }

    /**
     * @param progress 下载进度
     * @param total 文件总大小
     */
    public abstract void progress(final long progress, final long total);

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        saveFileSubscriptions.add(Observable.fromCallable(() -> {
                    // A null response writes nothing and still reaches onSuccess.
                    if (response != null) {
                        saveFile(response);
                    }
                    return true;
                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isSuccess -> {
                            onSuccess(new File(destFileDir, destFileName));
                        }, error -> {
                            // Unsubscribing first stops progress calls before the failure is
                            // reported; onFailure itself is left to the subclass.
                            unsubscribe();
                            onFailure(call,error);
                            Log.e(EnigmaUtils.enigmatization(new byte[]{}), error.toString());
                        })
        );
    }

    /**
     * 保存文件
     */
    private void saveFile(Response<ResponseBody> response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            ResponseBody body = response.body();
            if (body == null) {
                // Retrofit leaves body null for non-2xx responses, so those become an
                // HttpException, which passes through the catch with no file opened and reaches
                // the error path.
                throw new HttpException(response);
            }
            is = body.byteStream();
            final File dir = new File(destFileDir);
            if (!dir.exists()) {
                // If mkdirs fails, the FileOutputStream constructor throws FileNotFoundException,
                // which takes the catch path below.
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                // A partial file is removed only if the output stream was opened; rethrowing sends
                // the error to the Rx error consumer in onResponse.
                new File(destFileDir, destFileName).delete();
            }
            throw e;
        } finally {
            // Each stream closes in its own try, so a failing input close still lets the output
            // close.
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException ignored) {

            }
            try {
                if (fos != null){
                    fos.close();
                }
            } catch (IOException ignored) {
            }

        }
    }

    /**
     * 订阅加载的进度条,完成后要及时移除{@link #unsubscribe}
     */
    private void subscribeLoadProgress() {
        rxSubscriptions.add(RxBus.getDefault().toObservable(FileLoadEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileLoadEvent -> progress(fileLoadEvent.getProgress(), fileLoadEvent.getTotal())));
    }

    /**
     * 取消订阅,防止内存泄露问题
     */
    private void unsubscribe() {
        // These checks make repeat calls harmless.
        if (!rxSubscriptions.isDisposed()) {
            rxSubscriptions.dispose();
        }
        if (!saveFileSubscriptions.isDisposed()) {
            saveFileSubscriptions.dispose();
        }
    }
}
