package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's image cache directory (compressed copies of picked images, the ad image) and the file
 * helpers around it.
 */
public class ImageUploader {

    /**
     * The cache directory, created when missing.
     */
    public static String getCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Size of everything in the cache directory, e.g. "1.25MB".
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(new File(getCacheDir(context)));
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else {
            return format.format(size / (1024.0 * 1024.0)) + "MB";
        }
    }

    /**
     * Deletes everything in the cache directory; the directory itself stays.
     */
    public static void clearCache(Context context) {
        File[] files = new File(getCacheDir(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a content:// (media store) or file:// uri; null if it cannot be found.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Deletes the given cached image copies off the main thread.
     */
    public static class ClearImagesTask extends AsyncTask<Void, Void, Void> {

        private final List<String> paths;

        public ClearImagesTask(List<String> paths) {
            // A copy, so the screen may clear or refill its list while this runs.
            this.paths = new ArrayList<String>(paths);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (String path : paths) {
                if (path != null) {
                    new File(path).delete();
                }
            }
            return null;
        }
    }
}
