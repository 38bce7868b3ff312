/*
 * Builds one encrypting and one decrypting cipher from a text key at construction, then reuses
 * both, so encrypt and decrypt each run a single doFinal over the whole array.
 */
package com.nortemex.des;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密(DES/ECB/PKCS5Padding)，密钥取字符串的UTF-8字节的前8个字节
 */
public class DESPlus {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	/**
	 * Both ciphers get the same derived key, so output of encrypt comes back unchanged through
	 * decrypt on any instance built from the same string.
	 */
	public DESPlus(String key) throws Exception{
		Key k = getKey(key.getBytes("UTF-8"));
		encryptCipher = Cipher.getInstance(TRANSFORMATION);
		encryptCipher.init(Cipher.ENCRYPT_MODE, k);
		decryptCipher = Cipher.getInstance(TRANSFORMATION);
		decryptCipher.init(Cipher.DECRYPT_MODE, k);
	}

	/**
	 * 密钥不足8个字节时补0，超过时只取前8个字节
	 */
	private Key getKey(byte[] keyBytes) throws Exception{
		byte[] bytes = new byte[DESKeySpec.DES_KEY_LEN];
		for (int i = 0; i < keyBytes.length && i < bytes.length; i++) {
			bytes[i] = keyBytes[i];
		}
		DESKeySpec spec = new DESKeySpec(bytes);
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}

	/**
	 * Padding rounds the output up to the next multiple of 8 bytes and always adds at least one
	 * byte: 5 bytes give 8, and 8 bytes give 16.
	 */
	public byte[] encrypt(byte[] data) throws Exception{
		return encryptCipher.doFinal(data);
	}

	/**
	 * Input must be a whole number of 8-byte blocks with valid padding, otherwise doFinal throws.
	 */
	public byte[] decrypt(byte[] data) throws Exception{
		return decryptCipher.doFinal(data);
	}

}
