/*
 * Checks ImageCache through BitmapLoader. A loaded image is found in memory, is still found after
 * the memory cache is cleared because a copy stays on disk, and is gone after TestSupport.reset. A
 * URL that has no image loads as null.
 */
package jp.co.lorrovia.activity.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.image.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static Bitmap[] load(String url) {
        // result[0] holds the delivered bitmap, which may be null. result[1] is set only by the
        // callback, so the wait can tell "called with null" from "not called yet".
        Bitmap[] result = new Bitmap[2];
        new BitmapLoader() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                result[0] = bitmap;
                result[1] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        }.load(RuntimeEnvironment.getApplication(), url);
        TestSupport.idleUntil(() -> result[1] != null);
        return result;
    }

    @Test
    public void loadedImagesStayOnDiskUntilTheNextStartAndAMissingOneGivesNull() {
        // A device with external storage: the disk cache is in use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://www.store.example/app/pickup/img/p01.png";
        assertNull(ImageCache.getBitmap(url));
        Bitmap loaded = load(url)[0];
        assertNotNull(loaded);
        // The cache returns the very object the loader delivered.
        assertSame(loaded, ImageCache.getBitmap(url));

        ImageCache.getInstance().clear();
        // After clear, the bitmap comes back from the disk copy. Only non-null is checked here.
        assertNotNull(ImageCache.getBitmap(url));

        TestSupport.reset();
        assertNull(ImageCache.getBitmap(url));

        // The loader delivers null for an image it could not load.
        assertNull(load("http://www.store.example/app/pickup/img/none.png")[0]);
    }
}
