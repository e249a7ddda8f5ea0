/*
 * Gson fills the fields from the JSON keys given in @SerializedName, so renaming a field leaves
 * the format unchanged. Utils.loadGames names each saved file after the last path segment of url
 * or image.
 */
package com.custom.model;

import com.google.gson.annotations.SerializedName;

// A game to download: its file and its picture
public class RemoteGame {
    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("image")
    private String image;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
