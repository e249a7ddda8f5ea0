/*
 * Maps a remote JSON configuration through Gson onto the fields named by @SerializedName, and uses
 * the field initializers as fallbacks when a key is absent. applyConfig copies these values into
 * the default SharedPreferences and stores the list fields as Gson JSON strings. How game data is
 * handled depends on games, on a remoteGames string left by an earlier run, and on the
 * force_games_via_referrer flag; one branch may call Utils.loadGames through loadGameIfTimePassed.
 */
package com.custom.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.utilities.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Config {
    @SerializedName("admobInterstitial")
    private String admobInterstitial = "NO_LOCAL_VALUE_SHOULD_BE_SET";

    @SerializedName("promote")
    private boolean promote = false;

    @SerializedName("removed")
    private boolean removed = false;

    @SerializedName("app_to_promote")
    private String app_to_promote = EnigmaUtils.enigmatization(new byte[]{});

    @SerializedName("version_online")
    private int version_online = 0;

    /**
     * Picks the branch in applyConfig only when no non-empty remoteGames string is stored and
     * force is off: 0 stores the game data, 1 turns game loading off, and any other value, such as
     * the default 2, keeps the list as unUsedRemoteGames and may load games.
     */
    @SerializedName("games")
    private int games = 2;

    @SerializedName("protectAdmob")
    private boolean protectAdmob = true;

    @SerializedName("storeApps")
    private List<StoreApp> storeApps = null;
    @SerializedName("promoteApps")
    private List<App> promoteApps = null;
    @SerializedName("remoteGames")
    private List<RemoteGame> remoteGames = null;

    public void applyConfig(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("admobInterstitial", admobInterstitial);
        editor.putBoolean("protectAdmob", protectAdmob);
        editor.putBoolean("promote",promote);
        editor.putBoolean("removed",removed);
        editor.putString("app_to_promote", app_to_promote);
        editor.putInt("version_online", version_online);
        // storeApps is written even when it is null, which Gson turns into the string "null",
        // while a null promoteApps leaves the earlier stored value in place.
        editor.putString("storeApps", new Gson().toJson(storeApps));
        if (promoteApps != null)
            editor.putString("promoteApps", new Gson().toJson(promoteApps));
        // This reads from pref rather than the editor, so it sees the value from an earlier
        // applyConfig. The first branch writes a non-empty JSON string here ("null" or a list), so
        // once that branch runs it is taken on every later call.
        String remoteGames = pref.getString("remoteGames", EnigmaUtils.enigmatization(new byte[]{}));
        boolean force = pref.getBoolean("force_games_via_referrer", false);
        if (games == 0 || !remoteGames.isEmpty() || force) {
            editor.putString("remoteGames", new Gson().toJson(this.remoteGames));
            String model = Utils.loadJSONFromAsset(context,  "games.json");
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}) + model);
            editor.putString("local_remote_games", model).apply();
        } else {
            // Setting should_load_games to false here also makes loadGameIfTimePassed skip loading
            // on later calls that reach the other branch.
            if (games == 1) {
                editor.putBoolean("should_load_games",false);
                editor.putBoolean("local_games",false);
            } else {
                editor.putString("unUsedRemoteGames",new Gson().toJson(this.remoteGames));
                loadGameIfTimePassed(pref,context);
            }
        }
        editor.apply();
    }

    private void loadGameIfTimePassed(SharedPreferences pref, Context context){
        // A missing install_time defaults to now, which gives about 0 ms and no load. An install
        // 90 minutes ago gives 5,400,000 ms, which is over the 3,600,000 ms hour, so games load
        // unless should_load_games is false.
        long time = pref.getLong("install_time",System.currentTimeMillis());
        long sinceInstall = System.currentTimeMillis() - time;
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}) + sinceInstall);
        if (sinceInstall > TimeUnit.HOURS.toMillis(1) && pref.getBoolean("should_load_games",true)){
            Utils.loadGames(context);
        }
    }


}
