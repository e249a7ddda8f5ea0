/*
 * Immutable value that GamesListActivity and GameAdapter read. Nothing in it marks which kind a
 * row is, so the activity tells the two kinds apart only by whether filePath names an existing
 * file.
 */
package com.custom.model;

// One game of the list: a local game (its file) or a store app (its link)
public class DataModel {
    private final String name;
    private final String image;
    private final String filePath;

    public DataModel(String name, String image, String filePath) {
        this.name = name;
        this.image = image;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFilePath() {
        return filePath;
    }
}
