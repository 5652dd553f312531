/*
 * Returns the external storage root only when its state is MEDIA_MOUNTED and the directory is not
 * null; otherwise it returns the app's private files directory.
 */
package oms.mmc.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储根目录：有外部存储时用外部存储，否则用应用的 files 目录。
 */
public class StorageHelper {

    public static String getStoragePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
