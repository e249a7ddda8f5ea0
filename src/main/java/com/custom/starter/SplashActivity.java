/*
 * Shows the splash layout and fetches a remote release configuration named after the app's
 * package. On success it applies that config, then opens the games list whether or not the fetch
 * worked. FetchConfig is built with one callback and started through requestData with another, and
 * that second callback decides navigation. The activity finishes itself afterward.
 */
package com.custom.starter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.gamelist.GamesListActivity;
import com.custom.model.Config;
import com.custom.service.config.FetchConfig;
import com.seleuco.mame4droid.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Kept as a field so onFetchSuccess can dispose the request once a config has arrived.
     */
    private FetchConfig fetchConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        final Context context = this;
        final Intent intent = getIntent();

        String value = intent.getStringExtra(EnigmaUtils.enigmatization(new byte[]{}));
        // A missing extra falls back to a default, so value is never null when stored below.
        if(value == null) value = EnigmaUtils.enigmatization(new byte[]{});
        final Bundle extras = new Bundle();
        extras.putString(EnigmaUtils.enigmatization(new byte[]{}), value);
        fetchConfig(context);

    }

    private void fetchConfig(final Context context) {
        // The file name includes the package name, so apps with different package names read
        // different configuration files.
        fetchConfig = new FetchConfig(
                "https://storage.example/" + context.getPackageName() + "_release.json",
                new FetchConfig.FetchConfigAction() {
                    @Override
                    public void onSuccess(final Config config) {
                        onFetchSuccess(config, context);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        // Both outcomes end in startActivity, so a failed fetch still leads to the games list; on
        // success the config is applied first.
        fetchConfig.requestData(new FetchConfig.FetchConfigAction() {
            @Override
            public void onSuccess(final Config config) {
                onFetchSuccess(config, context);
                startActivity(context);
            }

            @Override
            public void onFailed() {
                startActivity(context);
            }
        });
    }

    private void onFetchSuccess(final Config config, final Context context) {
        config.applyConfig(context);
        fetchConfig.safelyDispose();
    }

    /**
     * Overloads Activity.startActivity with a Context parameter; the call inside takes an Intent
     * and resolves to the framework method, so it does not recurse.
     */
    private void startActivity(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("remoteGames", EnigmaUtils.enigmatization(new byte[]{}));
        json.isEmpty();
        startActivity(new Intent(this, GamesListActivity.class));
        // Removes the splash from the back stack, so pressing back in the games list does not
        // return here.
        finish();
    }
}
