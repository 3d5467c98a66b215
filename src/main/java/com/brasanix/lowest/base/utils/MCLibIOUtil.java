/*
 * File helpers for the image viewer. They locate the app's image cache folder, copy any URL the
 * JDK can open into a file, save into the public Pictures folder and ask the media scanner to
 * index a file. copy is the primitive that addToSysGallery builds on, passing the local file as a
 * file URI.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MCLibIOUtil {

    public static String getImageCachePath(Context context) {
        return getImageCachePathByApp(context);
    }

    public static String getImageCachePathByApp(Context context) {
        // The cache dir plus "/image/", ending in a slash so a file name can be appended directly.
        return context.getCacheDir() + "/image/";
    }

    /** False, leaving no file, when the copy fails. */
    public static boolean copy(String url, File file) {
        // The target needs a parent folder. For a bare file name getParentFile returns null, and
        // this call sits outside the try.
        file.getParentFile().mkdirs();
        // Any scheme java.net.URL can open works, including file:, and an existing target is
        // overwritten.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    /** Copies the file into the public Pictures folder under the name; its location, or null. */
    public static String addToSysGallery(Context context, String path, String name) {
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // A picture of the same name already there is overwritten. On failure null is returned and
        // no file is left.
        return copy(Uri.fromFile(new File(path)).toString(), saved) ? Uri.fromFile(saved).toString() : null;
    }

    public static String getFilePathByContentResolver(Context context, Uri uri) {
        // Returns the URI's path component; the context is not used.
        return uri.getPath();
    }

    public static void sendDownSucc(Context context, String path) {
        // Broadcasts a scan request so the gallery picks up the file at path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
