/*
 * Loads bitmaps for ImageViews by URL. It checks a memory cache first, then a file cache, and
 * otherwise downloads over HTTP on a pool of five worker threads. displayImage records which URL
 * each view last asked for. It then shows a cached bitmap at once, or shows the launcher icon and
 * queues a PhotoLoader. That worker fetches the bitmap, stores it in the memory cache and posts a
 * BitmapDisplayer to the UI thread. Both steps compare the view's current URL in imageViews with
 * the task's URL, so a view rebound to another URL never receives the older image.
 */
package com.priratec.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.priratec.ksa.saudiarabiaprayertimings.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image Loader
 */
public final class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    ExecutorService executorService;
    final int placeholderRes = R.mipmap.ic_launcher;

    /**
     * Maps each view to the last URL requested for it. Weak keys let views be collected, and the
     * synchronized wrapper is needed because worker threads and the UI thread both read it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        // At most five downloads run at once, and further tasks wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(5);
    }

    /**
     * Display image on the image view
     *
     * @param url url for the image
     * @param imageView image view to display the image on
     */
    public final void displayImage(String url, ImageView imageView) {
        // Recording the URL first means any older task still queued for this view sees a mismatch
        // and drops its result.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            executorService.submit(new PhotoLoader(new ImageTask(url, imageView)));
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    private Bitmap getBitmap(String url) {
        // A file already in the file cache is decoded with no network access. decodeFile returns
        // null when the file is missing, and that falls through to the download.
        File file = fileCache.getFile(url);
        // from sd cache
        Bitmap cached = decodeFile(file);
        if (cached != null)
            return cached;
        // from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connecting and reading each give up after 30 seconds, which ends in the catch below.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                ImageUtils.copyStream(is, os);
            }
            return decodeFile(file);
        } catch (Throwable ex){
            ex.printStackTrace();
            if(ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    //decodes image from the file
    private static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            // decode image size
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the image bounds into bounds and allocates no pixels. The
            // second pass decodes the full image with default options.
            bounds.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }

            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
            }
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    //Task for the queue
    private final class ImageTask {
        public String url;
        public ImageView imageView;

        public ImageTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    final class PhotoLoader implements Runnable {
        ImageTask photoToLoad;

        PhotoLoader(ImageTask photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public final void run() {
            if(imageViewReused(photoToLoad))
                return;
            Bitmap bitmap = getBitmap(photoToLoad.url);
            memoryCache.put(photoToLoad.url, bitmap);
            if (imageViewReused(photoToLoad))
                return;
            BitmapDisplayer displayer = new BitmapDisplayer(bitmap, photoToLoad);
            // The view must belong to an Activity context, or this cast throws ClassCastException
            // on the worker thread.
            Activity activity = (Activity) photoToLoad.imageView.getContext();
            activity.runOnUiThread(displayer);
        }
    }

    /**
     * Used to display bitmap in the UI thread
     */
    final class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageTask photoToLoad;

        public BitmapDisplayer(Bitmap bitmap, ImageTask photoToLoad) {
            this.bitmap = bitmap;
            this.photoToLoad = photoToLoad;
        }

        public final void run() {
            // Checked again on the UI thread because the view may have been rebound while this
            // runnable waited. A null bitmap shows the launcher icon.
            if (imageViewReused(photoToLoad))
                return;
            if (bitmap != null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    /**
     * Returns true when the view has no recorded URL or a different one. For example, a task for
     * URL A on a view since given URL B returns true and is discarded.
     */
    final boolean imageViewReused(ImageTask photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        //Check url is already exist in imageViews MAP
        return tag == null || !tag.equals(photoToLoad.url);
    }
}
