/*
 * Covers the screens around the detail: the launcher entry resolving to CouponListActivity, and
 * the extras the list hands to the chosen coupon's detail. It also checks that the barcode and QR
 * screens draw code 8001234567890 from row 0, and that the info screen shows text fetched for row
 * 1.
 */
package it.nbf.programmafidelityccr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.programmafidelityccr.ui.coupon.CouponBarcodeActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponDetailActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponInfoActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponListActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponQRCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CouponScreensTest extends StubTestBase {

    @Test
    public void theLauncherListsTheCouponsAndOpensTheChosenOne() throws Exception
    {
        // Resolves MAIN/LAUNCHER within the app's own package, as a launcher would, so the test
        // checks the start screen that the manifest names.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo start = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(CouponListActivity.class.getName(), start.activityInfo.name);

        CouponListActivity list = start(CouponListActivity.class, launcher);
        await(list);
        ListView rows = list.findViewById(R.id.couponList);
        assertEquals(3, rows.getCount());
        assertEquals("Caffè in omaggio", rows.getItemAtPosition(0));

        // Row 1's intent carries the coupon's CODICE, STATOCOUPON, IMMAGINI and PREVACT, the
        // default title Coupon since the list got no TITOLO, and the list's own extras unchanged.
        Intent detail = chooseFromList(1, "PARAM02", "Richiedi", "PARAM03", "03", "LASTSEARCHEDTAB", "2");
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C002", detail.getStringExtra("CODICE"));
        assertEquals("N", detail.getStringExtra("STATOCOUPON"));
        assertEquals("immagini/c.png", detail.getStringExtra("IMMAGINI"));
        assertEquals("C", detail.getStringExtra("PREVACT"));
        assertEquals("Coupon", detail.getStringExtra("TITLE"));
        assertEquals("03", detail.getStringExtra("PARAM03"));
        assertEquals("2", detail.getStringExtra("LASTSEARCHEDTAB"));
    }

    /**
     * Checks the code printed under the image and returns the drawn bitmap; a drawable other than
     * BitmapDrawable makes the cast fail.
     */
    private static Bitmap drawn(CouponBarcodeActivity screen)
    {
        assertEquals("8001234567890", ((TextView) screen.findViewById(R.id.codeText)).getText().toString());
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.codeImage)).getDrawable()).getBitmap();
    }

    @Test
    public void barcodeButtonAndQrEntryDrawTheCouponsBarcode() throws Exception
    {
        CouponDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.barcodeButton).performClick();
        Intent barcodeIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponBarcodeActivity.class.getName(), barcodeIntent.getComponent().getClassName());

        CouponBarcodeActivity barcode = start(CouponBarcodeActivity.class, barcodeIntent);
        Bitmap bars = drawn(barcode);
        // A linear barcode is wider than it is high; along the middle row the first pixel is white
        // margin, and at least one pixel must be black.
        assertTrue(bars.getWidth() > bars.getHeight());
        int middle = bars.getHeight() / 2;
        assertEquals(Color.WHITE, bars.getPixel(0, middle));
        boolean black = false;
        for (int x = 0; x < bars.getWidth(); x++)
        {
            black |= bars.getPixel(x, middle) == Color.BLACK;
        }
        assertTrue(black);
        barcode.findViewById(R.id.header_back).performClick();
        assertTrue(barcode.isFinishing());

        // Menu entry 1 on row 0 opens the QR screen. Its bitmap is square, as encode asks for 400
        // by 400, and its width differs from the barcode's.
        chooseAction(detail, 1);
        Intent qrIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponQRCodeActivity.class.getName(), qrIntent.getComponent().getClassName());
        Bitmap qr = drawn(start(CouponQRCodeActivity.class, qrIntent));
        assertEquals(qr.getWidth(), qr.getHeight());
        assertNotEquals(bars.getWidth(), qr.getWidth());
    }

    @Test
    public void infoScreenShowsTheServersText() throws Exception
    {
        // The info screen makes its own request; its text is the coupon's info attribute, which
        // LoyaltyServer sends only for COUPONINFO and strips from the list answer.
        CouponDetailActivity detail = openDetail(1);
        detail.findViewById(R.id.infoButton).performClick();
        CouponInfoActivity info = start(CouponInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        await(info);
        assertEquals("Sconto non cumulabile con altre promozioni.", ((TextView) info.findViewById(R.id.infoText)).getText().toString());
        assertEquals("Sconto sulla spesa", ((TextView) info.findViewById(R.id.header_title)).getText().toString());
    }
}
