/*
 * Reads the primary key string from EnvironmentInfo, decodes it from hex to bytes, and installs it
 * through setKey so the inherited encrypt uses it.
 */
package jp.co.lorrovia.activity.aescipher;

import android.content.Context;

import javax.crypto.spec.SecretKeySpec;

import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.crypto.EnvironmentInfo;

/**
 * AESの暗号化クラス(primaryKey)。
 */
public class PrimaryCipher extends AesCipher {
	public PrimaryCipher(Context context) {
		String key = EnvironmentInfo.getPrimaryKey(context);
		SecretKeySpec spec = new SecretKeySpec(DeviceUtils.hexToBytes(key), "AES");
		setKey(spec);
	}
}
