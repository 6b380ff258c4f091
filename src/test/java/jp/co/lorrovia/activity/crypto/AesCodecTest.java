/*
 * Checks AesCodec in both directions with a fixed key of 32 hex digits: encrypting a JSON string
 * gives lowercase hex, decryptHex restores the exact text, and an empty key makes encrypt throw
 * IllegalArgumentException.
 */
package jp.co.lorrovia.activity.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AesCodecTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void roundTripsWithItsOwnKeyAndRefusesTheBlankKeyTheTasksHold() throws Exception {
        String key = "00112233445566778899aabbccddeeff";
        String json = "{\"RESULT\":\"00\",\"COUPON_URL\":\"https://www.store.example/\"}";
        String hex = AesCodec.encrypt(json, key);
        // 32 hex digits are 16 bytes, one AES block, so the pattern also requires the output to be
        // a whole number of blocks.
        assertTrue(hex.matches("([0-9a-f]{32})+"));
        assertEquals(json, AesCodec.decryptHex(hex, key));
        try {
            AesCodec.encrypt(json, "");
            fail();
        } catch (IllegalArgumentException expected) {
            // PointFetchTask, TimeSyncTask and their siblings end in their error path here.
        }
    }
}
