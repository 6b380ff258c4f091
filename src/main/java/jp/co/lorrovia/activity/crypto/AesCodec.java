/*
 * Static AES helpers that take the key as a hex string. encrypt and decrypt run
 * AES/ECB/PKCS5Padding with a key built by createKey from hexToBytes. Hex text moves in and out
 * through hexToBytes and toHex. decryptHex undoes encrypt by hex-decoding the ciphertext before
 * decrypt returns UTF-8 text.
 */
package jp.co.lorrovia.activity.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号化関連処理
 */
public class AesCodec {

	/**
	 * 暗号化処理。
	 * @param str 暗号化対象文字列
	 * @param encKey 暗号化キー(HEX文字列)
	 * @return 暗号化したHEX文字列
	 */
	public static String encrypt(String str, String encKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Cipher.init throws InvalidKeyException unless the decoded key is 16, 24 or 32 bytes
		// long, so the hex key must be 32, 48 or 64 characters.
		cipher.init(Cipher.ENCRYPT_MODE, createKey(encKey));
		return toHex(cipher.doFinal(str.getBytes()));
	}
	
	/**
	 * HEX文字列の暗号文を復号する。
	 * @param str HEX文字列の暗号文
	 * @param encKey 暗号化キー(HEX文字列)
	 */
	public static String decryptHex(String str, String encKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(hexToBytes(str), encKey);
	}

	private static SecretKeySpec createKey(String key) {
		return new SecretKeySpec(hexToBytes(key), "AES");
	}

	// HEX文字列をバイト配列に変換する。
	public static byte[] hexToBytes(String str) {
		// Each byte takes two characters, so an odd-length input drops its last character. For
		// example, "0aff" gives {10, -1}. A non-hex pair throws NumberFormatException.
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			String val = str.substring(i * 2, i * 2 + 2);
			result[i] = (byte) Integer.parseInt(val, 16);
		}
		return result;
	}

	// バイト配列を小文字のHEX文字列に変換する。
	public static String toHex(byte[] buf) {
		StringBuffer sb = new StringBuffer(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			// Masking maps a negative byte into 0-255, and the zero pad keeps every byte at two
			// digits: byte -1 gives "ff", and byte 10 gives "0a".
			int d = (0xFF & buf[i]);
			if (d < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(d));
		}
		return sb.toString();
	}
	
	/**
	 * 暗号文を復号し、UTF-8の文字列として返す。
	 * @param cipherText 暗号文
	 * @param pass 暗号化キー(HEX文字列)
	 */
	public static String decrypt(byte cipherText[], String pass) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    final String encoding = "UTF-8";
	    Cipher cipher= Cipher.getInstance("AES/ECB/PKCS5Padding");
	    cipher.init(Cipher.DECRYPT_MODE, createKey(pass));
	    // doFinal throws IllegalBlockSizeException unless the input is a multiple of 16 bytes, and
	    // usually throws BadPaddingException when the key does not match.
	    return new String(cipher.doFinal(cipherText),encoding);
	}
}
