/*
 * Opens one entry of a packed container in assets by delegating to DataFiles.openStream. The
 * returned stream is the caller's to close.
 */
package oms.mmc.file;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import oms.mmc.plug.widget.util.DataFiles;

/**
 * 读取 assets 中打包容器里的一项
 */
public class AssetUtil {

	public static InputStream openAsset(Context context, String container, String entry) throws IOException {
		return DataFiles.openStream(context, container, entry);
	}
}
