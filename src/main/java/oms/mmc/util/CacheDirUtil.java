/*
 * Returns the external cache path when that directory exists or can be created, otherwise the
 * internal cache directory; mkdirs is tried only when the external directory is missing.
 */
package oms.mmc.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录：优先外部缓存目录，否则内部缓存目录。
 */
public class CacheDirUtil {

    public static String getCacheDirOrDefault(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || !(dir.exists() || dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
