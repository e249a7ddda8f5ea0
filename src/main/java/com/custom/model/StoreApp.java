/*
 * Gson fills the fields from the keys name, pkg and image; pkg is a package name, and a store app
 * whose package is installed is left out of the game list.
 */
package com.custom.model;

import com.google.gson.annotations.SerializedName;

// A store app listed as a game while it is not installed
public class StoreApp {
    @SerializedName("name")
    private String name;

    @SerializedName("pkg")
    private String pkg;

    @SerializedName("image")
    private String image;

    public String getName() {
        return name;
    }

    public String getPkg() {
        return pkg;
    }

    public String getImage() {
        return image;
    }
}
