/*
 * Holds one AES key and encrypts strings with AES/ECB/PKCS5Padding, returning the ciphertext as
 * lowercase hex via AesCodec.toHex. Subclasses set the key in their constructors through setKey,
 * and encrypt reads it back through getKey, so the key must be set before the first encrypt call.
 */
package jp.co.lorrovia.activity.aescipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorrovia.activity.crypto.AesCodec;

/**
 * AES暗号処理クラス
 */
public class AesCipher {

	private SecretKeySpec key;

	/**
	 * AESで暗号化し、HEX文字列を返す。
	 * @param str 暗号化対象文字列
	 * @return 暗号化したHEX文字列
	 */
	public String encrypt(String str) throws InvalidKeyException,
											 NoSuchAlgorithmException,
											 BadPaddingException,
											 IllegalBlockSizeException,
											 NoSuchPaddingException {

		// A fresh Cipher is created on each call, so the object keeps no cipher state between
		// calls.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		return AesCodec.toHex(cipher.doFinal(str.getBytes()));
	}

	/**
	 * 暗号鍵を取得する。
	 * @return 暗号鍵
	 */
	public SecretKeySpec getKey() {
		return key;
	}

	/**
	 * 暗号鍵を設定する。
	 * @param key 暗号鍵
	 */
	public void setKey(SecretKeySpec key) {
		this.key = key;
	}
}
