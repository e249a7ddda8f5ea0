package com.custom.model;

import com.google.gson.annotations.SerializedName;

// An app to promote, stored by Config
public class App {
    @SerializedName("name")
    private String name;

    @SerializedName("pkg")
    private String pkg;

    @SerializedName("image")
    private String image;
}
