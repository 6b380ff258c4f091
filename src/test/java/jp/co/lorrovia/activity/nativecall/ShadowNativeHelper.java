package jp.co.lorrovia.activity.nativecall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The hidden native library is not in the project: its load is skipped, so NativeHelper's natives
 * answer as Robolectric answers any native without a shadow (null / 0) and the callers fail in
 * their own error paths.
 */
@Implements(NativeHelper.class)
public class ShadowNativeHelper {

    /**
     * The empty body replaces NativeHelper's static initializer, so loading the class makes no
     * attempt to load the library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
