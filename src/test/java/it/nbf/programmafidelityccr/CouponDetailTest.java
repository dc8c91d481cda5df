/*
 * Opens CouponDetailActivity as a user does, by choosing a row of the coupon list that
 * LoyaltyServer sends. It then checks what the detail shows: texts and title color, the lone error
 * without a session, the sliding images, the price rows and buttons of rows 0 to 2, and the header
 * back link. Rows are picked by index, so the tests depend on the order of coupons.xml.
 */
package it.nbf.programmafidelityccr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.nbf.programmafidelityccr.ui.coupon.CouponDetailActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponListActivity;

import java.time.Duration;

import org.junit.Test;

public class CouponDetailTest extends StubTestBase {

    private static String text(CouponDetailActivity detail, int id)
    {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int visibility(CouponDetailActivity detail, int id)
    {
        return detail.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheCouponWithASessionAndOnlyTheErrorWithout() throws Exception
    {
        // The color preference is stored before the screen opens and is read as hex RGB for the
        // title: 00FF00 gives Color.GREEN.
        prefs().edit().putString("pref_c11", "00FF00").commit();
        CouponDetailActivity detail = openDetail(0);
        assertEquals("Caffè in omaggio", text(detail, R.id.titleText));
        assertEquals("Milano Centro, Torino Porta Nuova", text(detail, R.id.storesText));
        assertEquals("Valido fino al 31/12/2026", text(detail, R.id.validityText));
        assertEquals(Color.GREEN, ((TextView) detail.findViewById(R.id.titleText)).getCurrentTextColor());

        // Without a session id, and started straight from extras, the detail leaves its texts
        // empty and shows only the session error; confirming that error finishes the screen.
        prefs().edit().remove("pref_sessionid").commit();
        CouponDetailActivity noSession = start(CouponDetailActivity.class,
                extras("STATOCOUPON", "A", "TITOLO", "Caffè in omaggio", "PREVACT", "N"));
        assertEquals("", text(noSession, R.id.titleText));
        assertEquals("Sessione non valida: accedi di nuovo", message());
        click(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(noSession.isFinishing());
    }

    /**
     * Null while the slider has no drawable yet, which the polling loops below wait on.
     */
    private static Bitmap shown(ImageView slider)
    {
        return slider.getDrawable() == null ? null : ((BitmapDrawable) slider.getDrawable()).getBitmap();
    }

    @Test
    public void slidesTheCouponsImagesFromTheServer() throws Exception
    {
        ImageView slider = openDetail(0).findViewById(R.id.imageSlider);
        // Polls up to 100 times, 50 ms apart, so about five seconds, since the first image arrives
        // over HTTP outside the main looper and only idling delivers it once it has come.
        Bitmap first = null;
        for (int i = 0; i < 100 && first == null; i++)
        {
            Thread.sleep(50);
            idle();
            first = shown(slider);
        }
        // Each round advances the main looper's clock by 5 s, the default slide time, until the
        // slider shows a different Bitmap object; assertNotSame compares by identity, not by
        // pixels.
        Bitmap next = first;
        for (int i = 0; i < 100 && next == first; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            next = shown(slider);
        }
        assertNotNull(first);
        assertNotSame(first, next);
    }

    @Test
    public void showsThePriceByTipo() throws Exception
    {
        // Row 0 shows the full and coupon prices without advertising text, row 1 a percentage
        // discount without the second price row, and row 2 only its advertising text, with neither
        // price nor validity.
        CouponDetailActivity full = openDetail(0);
        assertEquals("Prezzo intero: € 2,50", text(full, R.id.fullPriceText));
        assertEquals("Prezzo coupon: € 1,20", text(full, R.id.couponPriceText));
        assertEquals(View.GONE, visibility(full, R.id.advertisingText));

        CouponDetailActivity discount = openDetail(1);
        assertEquals("Sconto 20 %", text(discount, R.id.fullPriceText));
        assertEquals(View.GONE, visibility(discount, R.id.secondPriceRow));

        CouponDetailActivity advertising = openDetail(2);
        assertEquals("Due biglietti al prezzo di uno!", text(advertising, R.id.advertisingText));
        assertEquals(View.GONE, visibility(advertising, R.id.fullPriceText));
        assertEquals(View.GONE, visibility(advertising, R.id.validityText));
    }

    @Test
    public void showsTheButtonsOfTheStateAndOpensTheLink() throws Exception
    {
        // Row 0 shows the barcode, QR and email buttons but no request button; row 1 shows the
        // request button but no link.
        CouponDetailActivity active = openDetail(0);
        for (int id : new int[] {R.id.barcodeButton, R.id.qrCodeButton, R.id.emailButton})
        {
            assertEquals(View.VISIBLE, visibility(active, id));
        }
        assertEquals(View.GONE, visibility(active, R.id.requestButton));

        CouponDetailActivity onlyRequest = openDetail(1);
        assertEquals(View.VISIBLE, visibility(onlyRequest, R.id.requestButton));
        assertEquals(View.GONE, visibility(onlyRequest, R.id.linkButton));

        // List extras reach the detail and change its buttons: with these PARAM02 and PARAM03
        // values, row 1 shows request, link and hide together.
        CouponDetailActivity fromParams = openDetail(1, "PARAM02", "Richiedi|Apri|Nascondi", "PARAM03", "03|04|06");
        for (int id : new int[] {R.id.requestButton, R.id.linkButton, R.id.hideButton})
        {
            assertEquals(View.VISIBLE, visibility(fromParams, id));
        }
        // The link opens a browser through an ACTION_VIEW intent rather than a screen of the app.
        fromParams.findViewById(R.id.linkButton).performClick();
        Intent browser = shadowOf(fromParams).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/promo", browser.getDataString());
    }

    @Test
    public void headerBackReturnsToTheListAsItWas() throws Exception
    {
        // The title given to the list as TITOLO reaches the detail as TITLE and returns as TITOLO
        // together with PARAM01 and PARAM06, so the list reopens with its own extras.
        CouponDetailActivity detail = openDetail(0, "PARAM01", "p1", "PARAM06", "p6", "TITOLO", "I miei coupon");
        assertEquals("I miei coupon", detail.getIntent().getStringExtra("TITLE"));
        detail.findViewById(R.id.header_back).performClick();

        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("p1", back.getStringExtra("PARAM01"));
        assertEquals("p6", back.getStringExtra("PARAM06"));
        assertEquals("I miei coupon", back.getStringExtra("TITOLO"));
        assertTrue(detail.isFinishing());

        // With no list extras the back link is hidden, and clicking it anyway starts nothing.
        CouponDetailActivity noBack = start(CouponDetailActivity.class, extras("STATOCOUPON", "A", "PREVACT", "N"));
        assertEquals(View.GONE, noBack.findViewById(R.id.header_back).getVisibility());
        noBack.findViewById(R.id.header_back).performClick();
        assertNull(shadowOf(noBack).getNextStartedActivity());
    }
}
