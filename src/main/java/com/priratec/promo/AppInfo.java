/*
 * Display form of a promoted app: title, description, free flag and an image id that also serves
 * as the sort order. The store and icon addresses are built from the package name and the image
 * id.
 */
package com.priratec.promo;

import com.priratec.util.AppState;

public final class AppInfo {

    private final String title;
    private final String pkg;
    private final String desc;
    private final String imgId;
    private final boolean free;

    public AppInfo(int id, String title, String pkg, String desc, String language, String imgId, boolean free, boolean active) {
        this.title = title;
        this.pkg = pkg;
        this.desc = desc;
        this.imgId = imgId;
        this.free = free;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return desc;
    }

    public boolean isFree() {
        return free;
    }

    public String getSortOrder() {
        return imgId;
    }

    public String getDownloadUrl() {
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }

    public String getImageUrl() {
        // The server URL must end with a slash; image id "7" gives that URL followed by
        // "icons/7.png".
        return AppState.getAppsServerUrl() + "icons/" + imgId + ".png";
    }
}
