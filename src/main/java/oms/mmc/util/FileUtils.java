package oms.mmc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件处理帮助类
 */
public class FileUtils {
	/**
	 * 获取存储路径
	 * 
	 * @param context
	 *            上下文
	 * @return 返回存储路径
	 */
	public static String getStoragePath(Context context) {
		return StorageHelper.getStoragePath(context);
	}

	/**
	 * 读取文件的内容， 以UTF-8的编码格式
	 * @param file 需要读取的文件
	 * @return 返回文件的字符串内容， 以"\n"分隔
	 */
	public static String readFile(File file) throws IOException {
		return readFile(file, "UTF-8");
	}
	
	/**
	 * 读取文件的内容， 以"\n"为换行标识
	 * @param file 需要读取的文件
	 * @param encode 文件的编码格式
	 * @return 返回文件的字符串内容， 以"\n"分隔
	 */
	public static String readFile(File file, String encode) throws IOException {
        // The whole file is read line by line; each line, including the last, gets a trailing
        // "\n".
        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis, encode));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        reader.close();
        return builder.toString();
    }
	
	/**
	 * 格式化时间日期
	 * @param time 日期
	 * @return 返回格式为("yyyy/MM/dd aa HH:mm:ss")的日期字符串
	 */
	public static String formatDate(long time){
		return formatDate("yyyy/MM/dd aa HH:mm:ss", time);
	}
	
	/**
	 * 格式化时间日期
	 * @param format 格式字符串
	 * @param time 日期
	 * @return 返回指定的日期格式字符串
	 */
	public static String formatDate(String format, long time) {
	        // A new formatter is made on every call, because SimpleDateFormat is not thread-safe.
	        SimpleDateFormat sdf = new SimpleDateFormat(format);
	        return sdf.format(new Date(time));
	}
	
	/**
	 * 将输入流的数据， 复制到输出流
	 * @param in 读取输入流
	 * @param out 输出流
	 * @param bufferSize 缓冲大小
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] bytes = new byte[bufferSize];
	    int count;
	    // read returns -1 at end of stream; only the bytes actually read are written.
	    while ((count = in.read(bytes)) != -1) {
	    	out.write(bytes, 0, count);
	    }
	    out.flush();
	}
	
	/**
	 * 此方法判断SD卡是否可用
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 将Bitmap保存到指定的路径
	 * @param bitmap Bitmap对象
	 * @param file 保存路径文件对象
	 * @param format Bitmap压缩格式
	 * @param quality Bitmap压缩质量
	 * @return 返回是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		boolean issave = false;
		try {
			// The stream is not closed if compress or flush throws.
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
			out.close();
			issave = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return issave;
	}
	
	/**
	 * 字符串是否为空（null或""）
	 * @param str 输入的字符串
	 * @return 如果为null或""则返回true
	 */
	public static boolean isEmpty(final CharSequence str) {
		return str == null || str.length() == 0;
	}
	
	/**
	 * 判断当前系统版本是否为2.3或以上版本
	 */
	public static boolean isGingerbreadOrLater() {
		// API 9 is Android 2.3, 11 is 3.0 and 16 is 4.1.
		return Build.VERSION.SDK_INT >= 9;
	}
	
	/**
	 * 判断当前系统版本是否为3.0或以上版本
	 */
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= 11;
	}
	
	/**
	 * 判断当前系统版本是否为4.1或以上版本
	 */
	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= 16;
	}
	
}
