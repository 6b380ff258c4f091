/*
 * Encrypts strings to hex and decrypts them back with a symmetric key that is derived once through
 * password-based key derivation and then kept in a static field. The derivation inputs, the key
 * algorithm and the cipher transformation all come from NativeHelper calls that receive the same
 * parameter array, which initCipherParams fills on first use. encryptToHex and decryptHex get the
 * key through getSecretKey, and they report a derivation failure to CrashReporter instead of
 * throwing it. decryptHex turns the hex back into bytes and passes them to decryptBytes. All state
 * is static, so every caller in the process shares one key, one transformation and one parameter
 * array.
 */
package jp.co.lorrovia.activity.util;

import android.content.Context;

import com.crash.report.CrashReporter;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorrovia.activity.nativecall.NativeHelper;

/**
 * <p>
 * セキュリティ関連のヘルパークラスです。
 * </p>
 * 認証情報などを保存する場合に本クラスを利用して暗号化することを推奨します。
 * 
 */
public class CipherHelper {
	/**
	 * Cached derived key. Once it is set, getSecretKey returns it for any later context without
	 * deriving it again.
	 */
	private static SecretKey secretKey = null;
	/**
	 * Cipher transformation string, set once by initCipherParams and used by every
	 * Cipher.getInstance call in this class.
	 */
	private static String transformation = null;
	/**
	 * Parameter array passed to every NativeHelper call. initCipherParams fills it once per
	 * process.
	 */
	private static Object[] keyParams = null;

	/**
	 * SecureRandomを利用したランダムなBigint値を32進法により変換します。
	 *  
	 * @return 32進法により変換されたランダムなBigint値
	 */
	public static String randomToken() {
		SecureRandom random = new SecureRandom();
        // 130 random bits written in base 32 (5 bits per digit) give at most 26 digits. BigInteger
        // drops leading zeros, so the token is shorter when the top bits happen to be zero.
        return new BigInteger(130, random).toString(32);	}
	
	/**
	 * 復号します。
	 * 
	 * @param context 現在のコンテキスト
	 * @param cryptedBytes 暗号化文字列
	 * @param key 復号に利用するKEY
	 * @return 復号された文字列
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decryptBytes(Context context, byte[] cryptedBytes, SecretKey key)
			throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
		
		// 初期設定がまだであれば、初期設定パラメータを取得してフィールドに設定
		initCipherParams(context);
		
        Cipher cipher;
        cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);

        // doFinal processes the whole ciphertext in one pass, and the plaintext bytes are read as
        // UTF-8.
        byte[] decryptedBytes = cipher.doFinal(cryptedBytes);
        return new String(decryptedBytes, "UTF-8");	}
	
	/**
     * バイナリデータを16進表現の文字列に変換します。
     *
     * @param src_b バイナリデータ
     * @return 16進文字列
     */
    private static String toHex(byte[] src_b) {
        StringBuffer buf_sb = new StringBuffer(src_b.length * 2);
        for ( int i = 0; i < src_b.length; i++ ) {
            int    b;
            
            // Masking turns a negative byte into 0..255, so -1 becomes 255 and prints as "ff". The
            // zero pad keeps two characters per byte, so 10 prints as "0a" and the output is
            // exactly twice the input length.
            b = ( src_b[ i ] & 0x000000ff );
            if( b < 0x10 ) { buf_sb.append( "0" ); }
            buf_sb.append( Integer.toHexString( b ) );
        }
        
        return buf_sb.toString();
    }    

	/**
	 * 暗号化や復号化に利用するKEYを取得します。
	 * <p>
	 * @param context 現在のコンテキスト
	 * @param salt 未使用
	 * @return 暗号化や復号化に利用するKEY
	 */
	public static SecretKey getSecretKey(Context context,String salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKey skey = null;
		byte[] generatedKey = null;
		
		initCipherParams(context);

		// After the first successful derivation the cached key is returned and the key spec below
		// is never built again.
		if (secretKey != null)
			return secretKey;
		
        // PBEKeySpec takes password characters, salt bytes, an iteration count and a key length in
        // bits. Each one comes from a NativeHelper call with keyParams and this context's hash
        // code.
        PBEKeySpec spec = new PBEKeySpec(NativeHelper.a(context, keyParams,context.hashCode()).toCharArray(), 
        									NativeHelper.b(context, keyParams,context.hashCode()).getBytes(), 
        									NativeHelper.d(context, keyParams,context.hashCode()), 
        									NativeHelper.e(context, keyParams,context.hashCode()));
        SecretKeyFactory factory = null;
        factory = SecretKeyFactory.getInstance(NativeHelper.c(context, keyParams,context.hashCode()));
        generatedKey = factory.generateSecret(spec).getEncoded();
        
        // Wraps the derived bytes as a key whose algorithm name comes from the same NativeHelper.f
        // call that initCipherParams uses for transformation.
        skey = new SecretKeySpec(generatedKey, NativeHelper.f(context, keyParams,context.hashCode()));
        secretKey = skey;
        
        return skey;
	}
	
	/**
	 * 鍵パラメータや変換方式が未設定であれば、取得してフィールドに保存します。
	 * 
	 * @param context Context情報
	 */
	private static void initCipherParams(Context context) {
		// Built only once per process. The two random tokens differ on each process start, and
		// slot 1 holds the hash code of the first context passed in.
		if (keyParams == null){
			keyParams = new Object[4];
			keyParams[0] = CipherHelper.randomToken();
			keyParams[1] = context.hashCode();
			keyParams[2] = CipherHelper.randomToken();			
		}
		
		// Runs after keyParams exists because the call receives that array.
		if (transformation == null){
			transformation = NativeHelper.f(context, keyParams,context.hashCode());
		}
	}

	/**
     * 16進表現の文字列をバイナリデータに変換します。
     *
     * @param src_s 16進文字列
     * @return バイナリデータ
     */
	private static byte[] fromHex( String src_s ) {
        // Reads two hex characters per byte, so "0aff" gives {0x0a, (byte)0xff}. A trailing odd
        // character is ignored, and a non-hex pair throws NumberFormatException.
        byte[] buf_b = new byte[ src_s.length() / 2 ];
        
        for ( int i = 0; i < buf_b.length; i++ ) {
            buf_b[ i ] = (byte)Integer.parseInt( src_s.substring( i * 2, ( i + 1 ) * 2 ), 16 );
        }
        
        return buf_b;
    }
    
	/**
	 * 暗号化します。
	 * 
	 * @param context 現在のコンテキスト
	 * @param src_s 暗号化したい文字列
	 * @return 暗号化された文字列
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptToHex(Context context, String src_s) throws InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {

		SecretKey key = null;
		
		initCipherParams(context);
		
		try {
		    // Key derivation errors go to CrashReporter rather than being thrown to the caller.
		    key = getSecretKey(context, null);
		} catch (Exception e) {
			CrashReporter.report(e);
		}

		Cipher cipher = null;
		cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key);
    			
		// Android's default charset is UTF-8, which matches the decoding in decryptBytes.
		byte[] cryptedBytes = cipher.doFinal(src_s.getBytes());
		// The hex form is what decryptHex expects to receive.
		return CipherHelper.toHex(cryptedBytes);
	}

	/**
	 * 復号します。
	 * 
	 * @param context 現在のコンテキスト
	 * @param src_s 復号したい文字列
	 * @return 復号された文字列
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decryptHex(Context context, String src_s) throws UnsupportedEncodingException, InvalidKeyException,
																NoSuchAlgorithmException, BadPaddingException,
																IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key = null;
		
		try {
		    // getSecretKey also runs initCipherParams, and any failure is reported the same way as
		    // in encryptToHex.
		    key = getSecretKey(context, null);
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		
		// 初期設定がまだであれば、初期設定パラメータを取得してフィールドに設定
		initCipherParams(context);
		
		Cipher cipher;
		cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// Turns the hex back into ciphertext bytes, then decrypts them with the same shared key.
		byte[] blob = CipherHelper.fromHex(src_s);
		
		return decryptBytes(context, blob, key);
	}
}
