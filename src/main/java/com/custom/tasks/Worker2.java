/*
 * Inherits doWork from Worker1 unchanged; as a separate class it gets its own WorkManager tag,
 * which MyAppTest counts by class name.
 */
package com.custom.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

// Background work that loads the remote games, scheduled apart from Worker1
public class Worker2 extends Worker1 {

    public Worker2(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
}
