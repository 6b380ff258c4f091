/*
 * Reads the secondary key string from EnvironmentInfo, decodes it from hex to bytes, and installs
 * it through setKey so the inherited encrypt uses it.
 */
package jp.co.lorrovia.activity.aescipher;

import android.content.Context;

import javax.crypto.spec.SecretKeySpec;

import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.crypto.EnvironmentInfo;

/**
 * AESの暗号化クラス(secondaryKey)。
 */
public class SecondaryCipher extends AesCipher {
	public SecondaryCipher(Context context) {
		String key = EnvironmentInfo.getSecondaryKey(context);
		SecretKeySpec spec = new SecretKeySpec(DeviceUtils.hexToBytes(key), "AES");
		setKey(spec);
	}
}
