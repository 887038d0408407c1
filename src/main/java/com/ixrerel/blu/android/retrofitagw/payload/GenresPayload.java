/*
 * Request body carrying a path and a package name, with read-only getters for both; package_name
 * is written to JSON as "package".
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

public class GenresPayload {

    @SerializedName("path")
    private String path;

    /**
     * package is a Java keyword, hence the underscore field name mapped back by the annotation.
     */
    @SerializedName("package")
    private String package_name;

    public GenresPayload(String path, String package_name) {
        this.path = path;
        this.package_name = package_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPath() {
        return path;
    }
}
