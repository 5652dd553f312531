/*
 * Finds one entry inside a zip in assets by exact name and hands back the open stream.
 */
package oms.mmc.plug.widget.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 读取打包数据文件（assets 中的 zip 容器）里的一项
 */
public class DataFiles {

	public static InputStream openStream(Context context, String container, String entry) throws IOException {
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(container));
		ZipEntry e;
		while ((e = zip.getNextEntry()) != null) {
			// On a match, the zip stream itself is returned, positioned at the entry's data; the
			// caller reads and closes it.
			if (e.getName().equals(entry)) {
				return zip;
			}
		}
		// If no entry matches, the stream is closed before the not-found error naming
		// container/entry.
		zip.close();
		throw new FileNotFoundException(container + "/" + entry);
	}
}
