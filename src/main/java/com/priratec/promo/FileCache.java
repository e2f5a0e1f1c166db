/*
 * Maps a URL to a file in the app cache directory named by the URL's decimal hashCode, so URLs
 * with equal hashes share one file.
 */
package com.priratec.promo;

import android.content.Context;

import java.io.File;

public final class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
