/*
 * Runs BarcodeTask on an inflated member card barcode layout and checks both what it draws and the
 * display record it passes to its listener. draw stores the listener's result and record into
 * results in that order, so index 0 is the result and index 1 the record. The first case decodes
 * the drawn bitmap with ZXing's Code 128 reader to show the image can be scanned. The second case
 * shows that an empty number draws nothing and yields no record.
 */
package jp.co.lorrovia.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.ticket.model.TicketDetail;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTaskTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Receives two entries per run: the result, then the detail, which may be null.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private View draw(String number, boolean isDpoint) {
        // Inflated without a parent. The task writes into this root's image and label views, which
        // the test reads afterwards.
        View root = LayoutInflater.from(app).inflate(R.layout.fragment_member_card_barcode, null);
        new BarcodeTask<Context>(app, root, number, new BarcodeTask.Listener() {
            @Override
            public void onResult(Result result, TicketDetail detail) {
                results.add(result);
                results.add(detail);
            }
        }, isDpoint).execute();
        // Runs the task's pending background and result work, so the views and results are filled
        // when draw returns.
        TestSupport.idle();
        return root;
    }

    @Test
    public void cardNumberIsDrawnAsScannableBarcodeWithItsDisplayRecord() throws Exception {
        // Sets the encrypted value the record is expected to carry in getEncryptLidSys.
        LwsManager.getInstance(app).setEncryptedLidSys("a1b2");
        View root = draw("9876543210987", true);

        Bitmap barcode = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imageViewBarcode)).getDrawable()).getBitmap();
        // getPixels fills one int per pixel, row by row with a stride equal to the width, which is
        // the layout RGBLuminanceSource reads.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // HybridBinarizer turns the luminance into black and white. Code128Reader then has to
        // recover the same digits that were drawn.
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals("9876543210987", new Code128Reader().decode(scanned).getText());
        assertEquals("9876543210987", ((TextView) root.findViewById(R.id.labelBarCode)).getText().toString());

        assertEquals(BarcodeTask.Listener.Result.RESULT_OK, results.get(0));
        TicketDetail record = (TicketDetail) results.get(1);
        // The record arrives with id -1, the same id the log manager test uses for sendRecord.
        assertEquals(-1L, record.getId().longValue());
        assertTrue(record.getDisplayDatetime().matches("\\d{17}"));
        assertEquals("2", record.getOsCategory());
        assertEquals(Build.VERSION.RELEASE, record.getOsVersion());
        assertEquals("1.0.0", record.getAppVersion());
        assertEquals("1", record.getSendType());
        assertEquals("a1b2", record.getEncryptLidSys());
        assertEquals("9876543210987", record.getKaiId());
        // With isDpoint true the kind is "2".
        assertEquals("2", record.getKaiKind());

        // 番号がなければ描けず、記録も作らない
        results.clear();
        // An empty number with isDpoint false: the image stays empty, the result is RESULT_NG and
        // the detail is null.
        root = draw("", false);
        assertNull(((ImageView) root.findViewById(R.id.imageViewBarcode)).getDrawable());
        assertEquals(BarcodeTask.Listener.Result.RESULT_NG, results.get(0));
        assertNull(results.get(1));
    }
}
