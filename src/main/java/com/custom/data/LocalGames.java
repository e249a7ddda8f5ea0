/*
 * Builds the list of game entries found in the app's private files directory. get walks that
 * directory and keeps the names that isGame accepts. For each one it derives a rom name and an
 * image name by replacing text in the file name, and asks getStoredRomNameIfAny for a display name
 * saved in a companion file, falling back to the rom name. Each entry also carries the file's
 * absolute path.
 */
package com.custom.data;

import android.content.Context;
import android.util.Log;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.DataModel;
import com.custom.utilities.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class LocalGames {

    // Search for local games inside filesDir
    public static List<DataModel> get(Context context) {
        File filesDir = context.getFilesDir();
        File[] allLocalFiles = filesDir.listFiles();
        List<DataModel> result = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed, so the caller gets an empty
        // list rather than an exception.
        if (allLocalFiles == null) return result;

        for (File file : allLocalFiles) {
            String filename = file.getName();
            if (isGame(filename)) {
                // Both names are made by replacing one decoded text with another in the file name.
                // The image name is later resolved under the files directory by GameAdapter.
                String romName = filename.replace(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
                String gameName = getStoredRomNameIfAny(context, romName);
                String image = filename.replace(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
                String filePath = file.getAbsolutePath();
                result.add(new DataModel(gameName, image, filePath));
            }
        }
        return result;
    }

    // Search for the stored rom name
    private static String getStoredRomNameIfAny(Context context, String romName) {
        // The companion file sits in the files directory, named from the rom name between two
        // decoded texts.
        String path = context.getFilesDir() + EnigmaUtils.enigmatization(new byte[]{}) + romName + EnigmaUtils.enigmatization(new byte[]{});
        File romNameFile = new File(path);
        if (!romNameFile.exists()) {
            return romName;
        } else {
            try (Scanner scanner = new Scanner(romNameFile)) {
                // Only the first line of the companion file is used as the display name.
                return scanner.nextLine();
            } catch (FileNotFoundException e) {
                Log.e(EnigmaUtils.enigmatization(new byte[]{}), e.toString());
            }
        }
        // Reached only when opening the file failed after the exists check; the rom name then
        // serves as the name.
        return romName;
    }

    // Method for checking if a file is a game
    private static boolean isGame(String filename) {
        List<String> gamesToIgnore = Utils.getZipFilesToIgnore();
        // A file counts as a game when its name contains a decoded marker and its name, after one
        // more replacement, is not in the ignore list from Utils.
        return filename.contains(EnigmaUtils.enigmatization(new byte[]{})) && !gamesToIgnore.contains(filename.replace(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{})));
    }
}
