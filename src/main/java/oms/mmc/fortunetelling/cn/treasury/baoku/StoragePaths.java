/*
 * Derives three nested paths once, when the interface loads: the external storage root, an app
 * folder under it, and a hidden .cache folder inside that.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.os.Environment;

public interface StoragePaths {
    String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
    String appDir = externalDir + "/app";
    String cacheDir = appDir + "/.cache";
}
