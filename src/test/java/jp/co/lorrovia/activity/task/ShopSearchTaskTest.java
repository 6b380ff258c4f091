/*
 * Checks that ShopSearchTask reports a fetch that cannot connect as RESULT_NG_OFFLINE to its
 * callback. The parser ignores any text and returns null as its value, so only the result code is
 * asserted.
 */
package jp.co.lorrovia.activity.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchTaskTest {

    @Test
    public void failedFetchIsNotReportedAsData() {
        TestSupport.reset();
        List<ResultCallback.Result> results = new ArrayList<>();
        XmlResultParser<String> parser = new XmlResultParser<String>() {
            public String getRequestUrl() {
                // nothing listens on this port
                return "http://storemap.example:81/cgi/lw_searchkyotenrect.cgi";
            }
            public void parse(String text) {
            }
            public String getValue() {
                return null;
            }
        };
        // The callback keeps only the result code. idle lets the task finish before results.get(0)
        // is read.
        new ShopSearchTask<Void, Void, String>(RuntimeEnvironment.getApplication(), parser, (result, p) -> results.add(result)).execute();
        TestSupport.idle();
        assertEquals(ResultCallback.Result.RESULT_NG_OFFLINE, results.get(0));
    }
}
