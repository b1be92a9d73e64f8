/*
 * Holds the server endpoints and the shared key used to sign requests, and computes the MD5 hex
 * digest that requests send as their signature.
 */
package com.bm.pleaseservice.utils;

import java.security.MessageDigest;

/**
 * 接口地址及签名
 */
public class Md5Tools {

	/**
	 * 接口地址：表单以 POST 提交到这里
	 */
	public static String url = "http://localhost:8088/api";
	/**
	 * 图片地址前缀
	 */
	public static String imageUrl = "http://localhost:8088/";
	/**
	 * 签名用的密钥：sign = encryption(app + class + MD5)
	 */
	public static final String MD5 = "pleaseservice";

	/**
	 * 返回字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String encryption(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes positive, so each of the 16 digest bytes
				// becomes exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
