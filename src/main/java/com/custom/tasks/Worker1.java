/*
 * WorkManager job that runs Utils.loadGames on its own thread and always reports success, because
 * the downloads it starts finish or fail later in their callbacks.
 */
package com.custom.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.custom.utilities.Utils;

// Background work that loads the remote games
public class Worker1 extends Worker {

    public Worker1(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Utils.loadGames(getApplicationContext());
        return Result.success();
    }
}
