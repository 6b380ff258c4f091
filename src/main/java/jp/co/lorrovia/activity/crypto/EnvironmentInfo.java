/*
 * Chooses key strings from string resources depending on whether the running app is a debuggable
 * build. isDebuggable reads the app's own ApplicationInfo flags. getPrimaryKey and getSecondaryKey
 * each look up a set of debug and release strings, then return the debug one when isDebuggable is
 * true and the release one otherwise. The returned text is hex that callers decode into an AES
 * key.
 */
package jp.co.lorrovia.activity.crypto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.lorrovia.activity.R;

public class EnvironmentInfo {
	/**
	 * Checks the FLAG_DEBUGGABLE bit in this package's ApplicationInfo, which is set when the
	 * manifest marks the app as debuggable, as debug builds normally are.
	 */
	public static boolean isDebuggable(Context context) {
		boolean debuggable = false;
		
		PackageManager pm = context.getPackageManager();
		try {
		    // Looking up the app's own package name normally succeeds. If NameNotFoundException is
		    // thrown, the result stays false and the release key is chosen.
		    ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
		    // Comparing the masked value with the flag tests a single bit. With FLAG_DEBUGGABLE
		    // equal to 2, flags 0x3 mask to 2 and give true, while flags 0x1 mask to 0 and give
		    // false.
		    debuggable = ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
		}
		catch(PackageManager.NameNotFoundException e) {
		    /*debuggable variable will remain false*/
		}
		
		// Callers get false both when the bit is clear and when the package lookup fails.
		return debuggable;
	}
	

	// デバッグビルドかどうかで鍵文字列を切り替えて返す。
	public static String getSecondaryKey(Context context) {
		// Every getString call here runs before the choice is made, so if any of these resources
		// is missing, Resources.NotFoundException is thrown even when the chosen string exists.
		String d_core_00 = context.getString(R.string.d_EE7E8C760E63DD393AAE9557F98458F12E1F2696C1AF30946DF8D04D87A0C67F);
		String r_core_00 = context.getString(R.string.r_95E5633E7EAEEDE6B2F196EBE8204E1129CE1C89C70B04E46778F761C28676CC);
		String d_core_01 = context.getString(R.string.d_EDADBD33EF435CF3C0A21862E5B5B7B3BB3A43E3BDEFABE4A1C0D4A349CE8F97);
		String r_core_01 = context.getString(R.string.r_41001271E5D1738AD18326DD0854B65D1C82775512D374B46D4E42CBA9B95C3E);
		String d_core_02 = context.getString(R.string.d_6022A8FBF4AE8AADBB4B1AC65EFB904159BA5CF274AF0A13AE69E4CDD9A30E0E);
		String r_core_02 = context.getString(R.string.r_AEBA54F13A3B0DEC9819111C508591564F7BE2F03974648F36144AD5923FB9BA);
		String d_core_03 = context.getString(R.string.d_47F160C1541213361C03126307460384466DB5ACC03C8A3F9C809CF7B7F06F09);
		String r_core_03 = context.getString(R.string.r_06725C949D2B847E6C5FEA9AF29C956446E371BCFA56B6F0C3C66CB7FC6A924B);
		String d_core_04 = context.getString(R.string.d_09C6A91CDD5C6BFD079C1A23F725604B140FB7D6282C108CA957BEC9D63745D7);
		String r_core_04 = context.getString(R.string.r_051AD5CBCB15CF63371AE6784C99EDA11E6EB4CE646C2F008C57BA3C52E4D9E9);
		String d_core_05 = context.getString(R.string.d_FBEE72FC9BD9C3C73ED7D0ACEB29009010FB984A587069C783AE2337829FBEE0);
		String r_core_05 = context.getString(R.string.r_D4A22C6AA33328F78FEB531FD4AE3327CCD49E790C4F303E48805F7611DDB97D);
		String d_core_06 = context.getString(R.string.d_8B57F334B7D98C6B2FBC0618335E5A81E6F2DF9C3DA471E8E3EAEEF0D1DBF7E1);
		String r_core_06 = context.getString(R.string.r_14A29F6BC494D69AC1376BC3F16E64E2E0F817E218101B83202A9CE82A13A6C5);
		String d_core_07 = context.getString(R.string.d_494EED57CDBBA9D80D74B9DBCF889EEB7DD52F1DCFD184F0461AA41D8F90F5DB);
		String r_core_07 = context.getString(R.string.r_FBC8F3FC1302B4FCA20A1348D14F1ED35D012889C4FFAB7828FB6B91EF0375FA);
		String d_core_08 = context.getString(R.string.d_A4E9E9119FA95E856D828FC7AD71D03BB6914374D5912B18B1B768CD3909F810);
		String r_core_08 = context.getString(R.string.r_50E1833B2C6F474A1C087451D93D5892253B47883D27E4DEDF2F1C1EC4635607);
		String d_core_09 = context.getString(R.string.d_9E5A1AA25E8584CE34E3CE20A0C26821CC82610305B2219135FDD0E0E959BF3D);
		String r_core_09 = context.getString(R.string.r_9FA7A4B5E908BCC755C4E15DC79A75A4D91B42044DED1663BB1C699DC2C60D88);
		String core = null;
		// Only the 05 pair decides the result: a debuggable build returns the d string, and any
		// other build returns the r string.
		core = EnvironmentInfo.isDebuggable(context) ? d_core_05 : r_core_05;
		return core;
	}


	// デバッグビルドかどうかで鍵文字列を切り替えて返す。
	public static String getPrimaryKey(Context context) {
		// Reads the same resource identifiers as getSecondaryKey, in the same order.
		String d_core_00 = context.getString(R.string.d_EE7E8C760E63DD393AAE9557F98458F12E1F2696C1AF30946DF8D04D87A0C67F);
		String r_core_00 = context.getString(R.string.r_95E5633E7EAEEDE6B2F196EBE8204E1129CE1C89C70B04E46778F761C28676CC);
		String d_core_01 = context.getString(R.string.d_EDADBD33EF435CF3C0A21862E5B5B7B3BB3A43E3BDEFABE4A1C0D4A349CE8F97);
		String r_core_01 = context.getString(R.string.r_41001271E5D1738AD18326DD0854B65D1C82775512D374B46D4E42CBA9B95C3E);
		String d_core_02 = context.getString(R.string.d_6022A8FBF4AE8AADBB4B1AC65EFB904159BA5CF274AF0A13AE69E4CDD9A30E0E);
		String r_core_02 = context.getString(R.string.r_AEBA54F13A3B0DEC9819111C508591564F7BE2F03974648F36144AD5923FB9BA);
		String d_core_03 = context.getString(R.string.d_47F160C1541213361C03126307460384466DB5ACC03C8A3F9C809CF7B7F06F09);
		String r_core_03 = context.getString(R.string.r_06725C949D2B847E6C5FEA9AF29C956446E371BCFA56B6F0C3C66CB7FC6A924B);
		String d_core_04 = context.getString(R.string.d_09C6A91CDD5C6BFD079C1A23F725604B140FB7D6282C108CA957BEC9D63745D7);
		String r_core_04 = context.getString(R.string.r_051AD5CBCB15CF63371AE6784C99EDA11E6EB4CE646C2F008C57BA3C52E4D9E9);
		String d_core_05 = context.getString(R.string.d_FBEE72FC9BD9C3C73ED7D0ACEB29009010FB984A587069C783AE2337829FBEE0);
		String r_core_05 = context.getString(R.string.r_D4A22C6AA33328F78FEB531FD4AE3327CCD49E790C4F303E48805F7611DDB97D);
		String d_core_06 = context.getString(R.string.d_8B57F334B7D98C6B2FBC0618335E5A81E6F2DF9C3DA471E8E3EAEEF0D1DBF7E1);
		String r_core_06 = context.getString(R.string.r_14A29F6BC494D69AC1376BC3F16E64E2E0F817E218101B83202A9CE82A13A6C5);
		String d_core_07 = context.getString(R.string.d_494EED57CDBBA9D80D74B9DBCF889EEB7DD52F1DCFD184F0461AA41D8F90F5DB);
		String r_core_07 = context.getString(R.string.r_FBC8F3FC1302B4FCA20A1348D14F1ED35D012889C4FFAB7828FB6B91EF0375FA);
		String d_core_08 = context.getString(R.string.d_A4E9E9119FA95E856D828FC7AD71D03BB6914374D5912B18B1B768CD3909F810);
		String r_core_08 = context.getString(R.string.r_50E1833B2C6F474A1C087451D93D5892253B47883D27E4DEDF2F1C1EC4635607);
		String d_core_09 = context.getString(R.string.d_9E5A1AA25E8584CE34E3CE20A0C26821CC82610305B2219135FDD0E0E959BF3D);
		String r_core_09 = context.getString(R.string.r_9FA7A4B5E908BCC755C4E15DC79A75A4D91B42044DED1663BB1C699DC2C60D88);
		String alt = null;
		// Selects the same 05 pair as getSecondaryKey, so both methods return the same string in a
		// given build, and PrimaryCipher and SecondaryCipher end up with equal keys.
		alt = EnvironmentInfo.isDebuggable(context) ? d_core_05 : r_core_05;
		return alt;
	}
	
}
