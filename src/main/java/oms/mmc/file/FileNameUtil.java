package oms.mmc.file;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由任意字符串生成可作文件名（及唯一标识）的名字
 */
public class FileNameUtil {

	/** 字符串的 MD5 十六进制串 */
	public static String createName(String source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(source.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(source.hashCode());
		}
	}
}
