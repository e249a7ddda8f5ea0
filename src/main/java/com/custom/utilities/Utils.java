/*
 * Static helpers for the game and store lists: BIOS names to skip, installed packages, asset and
 * raw-resource reading, query parsing and the download of remote games. loadGames is what the
 * workers call. It moves the stored game list in the preferences, parses it with Gson and calls
 * download for each game's picture and file. FileApi then runs those downloads asynchronously into
 * filesDir through FileCallback. copy is the shared stream loop behind the asset and resource
 * readers.
 */
package com.custom.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.custom.model.RemoteGame;
import com.custom.service.fileDownload.DataManager;
import com.custom.service.fileDownload.fileload.FileApi;
import com.custom.service.fileDownload.fileload.FileCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seleuco.mame4droid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    // Sets that the emulator needs but that are not games (BIOS)
    public static List<String> getZipFilesToIgnore() {
        // Arrays.asList gives a fixed-size list, so callers can't add to it.
        return Arrays.asList("neogeo", "pgm", "qsound", "decocass", "cpzn1", "cpzn2", "skns", "stvbios");
    }

    // Package names of the installed apps
    public static List<String> getInstalledApps(Context context, boolean includeSystemApps) {
        List<String> packages = new ArrayList<>();
        // Flags 0 asks for no extra data. Each entry is tested for FLAG_SYSTEM, so with
        // includeSystemApps false the preinstalled system apps are left out.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (includeSystemApps || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                packages.add(info.packageName);
        }
        return packages;
    }

    // Text of an asset, null if it can't be read
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            // The whole asset is held in memory before it is decoded as UTF-8; on failure only the
            // log says why, and the caller gets null.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    // Names of the raw resources (the bundled games)
    public static List<String> getRawFilesNames() {
        ArrayList<String> names = new ArrayList<>();
        // Reflection over the generated R.raw class yields each raw resource's field name, which
        // is the resource name without its extension.
        for (Field field : R.raw.class.getFields()) names.add(field.getName());
        return names;
    }

    // Copy a raw resource to a file
    public static void extractFileToPath(Context context, String path, int resId) {
        // Both streams close when the block ends; a missing resource id or an unwritable path only
        // reaches the log.
        try (InputStream is = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(path)) {
            copy(is, out);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    // Parameters of a query: a=1&b=2
    public static Map<String, String> getQueryMap(String query) {
        Map<String, String> map = new HashMap<>();
        for (String param : query.split("&")) {
            // Limit 2 splits only at the first '=': "b=x=y" maps b to "x=y", and a bare "c" maps c
            // to an empty value. A later duplicate key replaces the earlier one.
            String[] pair = param.split("=", 2);
            map.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return map;
    }

    // The stored remote games become due; download each one not in filesDir yet
    public static void loadGames(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // unUsedRemoteGames, the list ConfigTest shows held back during the first hour after
        // install, wins over remoteGames; if neither is set, json is null.
        String json = prefs.getString("unUsedRemoteGames", prefs.getString("remoteGames", null));
        // The chosen list becomes remoteGames and the held list is removed right away, so the next
        // run reads remoteGames.
        prefs.edit().putString("remoteGames", json).remove("unUsedRemoteGames").apply();
        // Gson gives null for null json, and the check below then does nothing.
        List<RemoteGame> games = new Gson().fromJson(json, new TypeToken<List<RemoteGame>>() {
        }.getType());
        if (games == null) return;

        File filesDir = context.getFilesDir();
        for (RemoteGame game : games) {
            // A game counts as present when filesDir holds a file named after its link's last path
            // segment; a url ending in /pac.zip is skipped once filesDir/pac.zip exists. The image
            // is not checked, so it downloads again only together with its game.
            if (new File(filesDir, Uri.parse(game.getUrl()).getLastPathSegment()).exists()) continue;
            // Both calls queue their download and return at once; the transfers finish later on
            // OkHttp's threads.
            download(game.getImage(), filesDir);
            download(game.getUrl(), filesDir);
        }
    }

    private static void download(String url, File dir) {
        // The saved file takes the link's last path segment as its name: a link ending in /pac.png
        // is saved as pac.png in dir.
        final String name = Uri.parse(url).getLastPathSegment();
        FileApi.load(url, new FileCallback(dir.getAbsolutePath(), name) {
            @Override
            public void progress(long progress, long total) {
                // Progress goes only to the log here.
                Log.d(TAG, name + ": " + DataManager.getFormatSize(progress) + " / " + DataManager.getFormatSize(total));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure is only logged; nothing here retries, and the worker has already
                // reported success.
                Log.e(TAG, name + ": " + t);
            }
        });
    }

    private static void copy(InputStream is, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream; neither stream is closed
        // here, since the callers' try blocks do that.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) out.write(buffer, 0, len);
    }
}
