/*
 * Turns the JSON list of store apps saved under the preference key "storeApps" into entries for
 * apps that are not installed. Gson parses the text into StoreApp objects, and each package is
 * checked against the installed packages from Utils. Each remaining app becomes an entry with its
 * name, its image and a link made of a decoded prefix followed by the package name.
 */
package com.custom.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.DataModel;
import com.custom.model.StoreApp;
import com.custom.utilities.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayStoreGames {

    // Build the list of play store games that are not installed yet from the stored list
    public static List<DataModel> get(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonArray = preferences.getString("storeApps", EnigmaUtils.enigmatization(new byte[]{}));
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), jsonArray);
        List<DataModel> playStoreGames = new ArrayList<>();

        // If jsonArray null or empty, return empty play store games list
        if (jsonArray == null || jsonArray.isEmpty()) return playStoreGames;

        Type listType = new TypeToken<List<StoreApp>>() {
        }.getType();
        List<StoreApp> storeApps = new Gson().fromJson(jsonArray, listType);
        // Gson can still yield null here, for example for the JSON text null, so that case also
        // gives an empty list.
        if (storeApps == null) return playStoreGames;

        List<String> installedAppsPackages = Utils.getInstalledApps(context, false);
        for (StoreApp app : storeApps) {
            // List.contains makes each app a linear scan over the installed packages.
            if (!installedAppsPackages.contains(app.getPkg())) {
                String image = app.getImage();
                String name = app.getName();
                // The link is a decoded prefix joined directly to the package name, with no
                // separator added.
                String link = EnigmaUtils.enigmatization(new byte[]{}) + app.getPkg();
                playStoreGames.add(new DataModel(name, image, link));
            }
        }
        return playStoreGames;
    }
}
