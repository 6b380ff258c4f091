/*
 * Binds six static native methods to the library that is loaded once when the class is
 * initialized; each method takes a Context, an Object array and an int. A missing library throws
 * UnsatisfiedLinkError at that point.
 */
package jp.co.lorrovia.activity.nativecall;

import android.content.Context;

public class NativeHelper {

    static {
        System.loadLibrary("laph");
    }

    public static native String a(Context context, Object[] params, int deviceValue);

    public static native String b(Context context, Object[] params, int deviceValue);

    public static native String c(Context context, Object[] params, int deviceValue);

    public static native int d(Context context, Object[] params, int deviceValue);

    public static native int e(Context context, Object[] params, int deviceValue);

    public static native String f(Context context, Object[] params, int deviceValue);

}
