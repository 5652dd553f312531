/*
 * Turns any string into a 32-character lowercase hex MD5 name, or null on failure.
 */
package oms.mmc.file;

import oms.mmc.codec.ByteCodec;

/**
 * 由任意字符串生成可作文件名（及唯一标识）的名字
 */
public class FileNameUtil {

	/** 字符串的 MD5 十六进制串 */
	public static String createName(String source) {
		return ByteCodec.toFingerprint(source);
	}
}
