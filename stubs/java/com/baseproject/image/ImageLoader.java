// Stand-in for the maker's base library class: loads images into views by handing on to
// Universal Image Loader, which it sets up with the default configuration from the view's context
// when the app has not done so. The int argument of the display and load helpers is a drawable
// shown while the image loads, when it is missing and when it fails (0 for none).
package com.baseproject.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();
    private final DiskCache diskCache = new DiskCache();

    /** The app's loaders all share the one Universal Image Loader and its caches. */
    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static ImageLoader getMainLoader() {
        return INSTANCE;
    }

    public static ImageLoader getSmallLoader() {
        return INSTANCE;
    }

    public static ImageLoader getBlurLoader() {
        return INSTANCE;
    }

    public static ImageLoader getAlbumLoader() {
        return INSTANCE;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    private static com.nostra13.universalimageloader.core.ImageLoader uil(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = uil();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /** Drops the decoded images held in memory. */
    public void clearCache() {
        clearMemoryCache();
    }

    public void clearMemoryCache() {
        if (uil().isInited()) {
            uil().clearMemoryCache();
        }
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public DiskCache getDiscCache() {
        return diskCache;
    }

    /** Loads an image without a view; the listener gets the bitmap (or null for an empty address). */
    public void loadImage(String uri, ImageLoadingListener listener) {
        if (uil().isInited()) {
            uil().loadImage(uri, listener);
        } else if (listener != null) {
            listener.onLoadingFailed(uri, null, null);
        }
    }

    public Bitmap loadImageSync(String uri, DisplayImageOptions options) {
        return uil().isInited() ? uil().loadImageSync(uri, options) : null;
    }

    public static void display(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void displayImage(String uri, ImageView view) {
        show(uri, view, options(0).build(), null);
    }

    public static void displayImage(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void displayImage(String uri, ImageView view, ImageLoadingListener listener) {
        show(uri, view, options(0).build(), listener);
    }

    public static void displayCover(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void displayImageWithDefault(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    /** At the image's own size, not scaled down to the view. */
    public static void displayOriginal(String uri, ImageView view) {
        show(uri, view, options(0).imageScaleType(ImageScaleType.NONE).build(), null);
    }

    /** Scaled down to exactly the view's size. */
    public static void displayScaled(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).imageScaleType(ImageScaleType.EXACTLY).build(), null);
    }

    /** The placeholder stays as the view's background behind the image. */
    public static void displayWithBackground(String uri, ImageView view, int background) {
        view.setBackgroundResource(background);
        show(uri, view, options(0).resetViewBeforeLoading(true).build(), null);
    }

    public static void displayWithTag(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void load(String uri, ImageView view) {
        show(uri, view, options(0).build(), null);
    }

    public static void load(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void loadImage(String uri, ImageView view) {
        show(uri, view, options(0).build(), null);
    }

    public static void loadImage(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void loadImage(String uri, ImageView view, ImageLoadingListener listener) {
        show(uri, view, options(0).build(), listener);
    }

    public static void loadImageWithColor(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void loadImageWithDefault(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void loadImageWithPlaceholder(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    public static void loadWithPlaceholder(String uri, ImageView view, int placeholder) {
        show(uri, view, options(placeholder).build(), null);
    }

    private static DisplayImageOptions.Builder options(int placeholder) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        if (placeholder != 0) {
            builder.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        }
        return builder;
    }

    private static void show(String uri, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener) {
        if (view == null) {
            return;
        }
        uil(view.getContext()).displayImage(uri, view, options, listener);
    }

    /** The files the loader keeps downloaded images in. */
    public static class DiskCache {

        /** The cached file of an address; a file that does not exist when it is not cached. */
        public File get(String uri) {
            File file = uil().isInited() ? uil().getDiskCache().get(uri) : null;
            return file != null ? file : new File("");
        }

        public File getFile(String uri) {
            return get(uri);
        }

        public File getCacheFile(String uri) {
            return get(uri);
        }
    }
}
