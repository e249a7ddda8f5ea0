/*
 * On process start, copies bundled raw files into internal storage when the "local_games"
 * preference allows it, and records the first-launch time. It then schedules background work and,
 * while the "referrer" flag is still set, reads the Play install referrer. Default
 * SharedPreferences drive all of it. The flags written here ("referrer", "install_time",
 * "remote_game_to_download", "force_games_via_referrer") persist across launches.
 * "should_load_games" decides which set of workers is enqueued.
 */
package com.custom.starter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.garvalix.enigma.EnigmaUtils;
import com.custom.tasks.Worker1;
import com.custom.tasks.Worker2;
import com.custom.tasks.Worker3;
import com.custom.utilities.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyApp extends MultiDexApplication {

    private static final String TAG = EnigmaUtils.enigmatization(new byte[]{});

    @Override
    public void onCreate() {
        super.onCreate();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to true, and nothing in this class sets it false, so the copy runs on every
        // start unless the preference is cleared elsewhere.
        final boolean localGames = prefs.getBoolean("local_games", true);

        if (localGames) {
            // The cast requires getRawFilesNames to return an ArrayList; any other List type
            // throws ClassCastException during startup.
            final ArrayList<String> rawFilesNames = (ArrayList<String>) Utils.getRawFilesNames();
            final Bundle extras = new Bundle();
            extras.putStringArrayList(EnigmaUtils.enigmatization(new byte[]{}), rawFilesNames);
            for (String name : rawFilesNames) copyRawFile(name);
        }

        storeInstallTime(prefs);
        // Runs on every start; the KEEP policies below stop repeated launches from stacking
        // duplicate jobs or resetting their delays.
        setupWorkManagers();

        // The flag is switched off only after a referrer was read and either found empty or
        // decoded, so a failed or disconnected lookup is tried again on the next launch.
        if (prefs.getBoolean("referrer", true))
            startConnection(this);
    }

    private void storeInstallTime(final SharedPreferences prefs) {
        // Zero means unset, so only the first start writes the time and later starts leave it
        // untouched.
        if (prefs.getLong("install_time", 0) == 0) {
            prefs
                    .edit()
                    .putLong("install_time", System.currentTimeMillis())
                    .apply();
        }
    }

    private void startConnection(final Context context) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK is handled; any other code skips straight to endConnection and leaves
                // "referrer" true for a retry next launch.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // One editor is reused, and each apply() below persists every edit made on
                        // it so far.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        try {
                            final String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
                            if(referrerUrl != null && !referrerUrl.isEmpty()) {
                                try {
                                    // The referrer arrives URL-encoded, so it is decoded before
                                    // parsing; for example "a%3D1%26b%3D2" becomes "a=1&b=2".
                                    String decoded = URLDecoder.decode(referrerUrl, StandardCharsets.UTF_8.name());
                                    Map<String, String> queryParams = Utils.getQueryMap(decoded);
                                    // The value can be null when the parameter is absent, and
                                    // putString with null removes the key instead of storing an
                                    // empty string.
                                    editor.putString("remote_game_to_download", queryParams.get(EnigmaUtils.enigmatization(new byte[]{}))).apply();
                                    final String gameName = queryParams.get(EnigmaUtils.enigmatization(new byte[]{}));
                                    // Sets the force flag only for a non-empty value, so a
                                    // referrer without this parameter leaves it untouched.
                                    if (gameName != null && !gameName.isEmpty())
                                        editor.putBoolean("force_games_via_referrer", true).apply();
                                    editor.putBoolean("referrer", false).apply();
                                } catch (UnsupportedEncodingException ignore) {}
                            } else
                                editor.putBoolean("referrer", false).apply();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Reached for every response code, including after a RemoteException, so the
                // connection is released once setup finishes.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Any exception while closing the dropped connection is caught and only logged as
                // a warning, so this callback does not crash the app.
                try {
                    referrerClient.endConnection();
                } catch (Exception e) {
                    Log.w(TAG, EnigmaUtils.enigmatization(new byte[]{}));
                }
                Log.e(TAG, EnigmaUtils.enigmatization(new byte[]{}));
            }
        });
    }

    private void copyRawFile(final String file) {
        String output = getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[]{}) + file + EnigmaUtils.enigmatization(new byte[]{});
        // Names containing "image_" get a rewritten file name in the output path instead of the
        // plain one built above.
        if(file.contains("image_"))
            output = getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[]{}) + file.replace(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{})) + EnigmaUtils.enigmatization(new byte[]{});

        Utils.extractFileToPath(
                this,
                output,
                getResources().getIdentifier(EnigmaUtils.enigmatization(new byte[]{}) + file, null, getPackageName())
        );
    }

    private void setupWorkManagers() {
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));

        final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // Defaults to true, so a fresh install gets the two one-time jobs; once the flag is false,
        // only the periodic job is scheduled.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("should_load_games", true)) {
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
            OneTimeWorkRequest work1 = new OneTimeWorkRequest.Builder(Worker1.class)
                    .setInitialDelay(1, TimeUnit.DAYS)
                    .build();
            // KEEP drops this request while work with the same unique name is pending or running,
            // so relaunching does not push the one-day delay back.
            workManager.enqueueUniqueWork(EnigmaUtils.enigmatization(new byte[]{}), ExistingWorkPolicy.KEEP, work1);

            // Starts after ten minutes; on retry, the linear backoff waits 1 minute times the
            // attempt count, so 1, 2, then 3 minutes.
            OneTimeWorkRequest work2 = new OneTimeWorkRequest.Builder(Worker2.class)
                    .setInitialDelay(10, TimeUnit.MINUTES)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
                    .build();
            workManager.enqueueUniqueWork(EnigmaUtils.enigmatization(new byte[]{}), ExistingWorkPolicy.KEEP, work2);

        } else {
            // Repeats every two days and also waits two days before the first run, so nothing runs
            // for at least 48 hours after enqueue.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(Worker3.class, 2, TimeUnit.DAYS)
                    .setInitialDelay(2, TimeUnit.DAYS)
                    .build();

            workManager.enqueueUniquePeriodicWork(EnigmaUtils.enigmatization(new byte[]{}), ExistingPeriodicWorkPolicy.KEEP, workRequest);
        }
    }
}
