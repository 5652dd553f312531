/*
 * Fixed paths under an "Immortal" folder in external storage, evaluated when the interface is
 * initialised; rootDirWithSeparator ends in a separator.
 */
package oms.mmc.util;

import android.os.Environment;

import java.io.File;

public interface PathConstants {
	String appDataRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Immortal";

	String shareDir = appDataRoot + File.separator + "share";
	String logDir = appDataRoot + File.separator + ".log";

	String rootDirWithSeparator = appDataRoot + File.separator + "";
}
