/*
 * Runs the actions that send LoyaltyServer a request about one coupon: hiding, an immediate
 * request and sending by email. It also checks the messages for a refusal, a lost connection and a
 * null answer. Each action goes menu or button, then confirmation, then a wait on the screen's
 * request, then the result dialog or the return to the list.
 */
package it.nbf.programmafidelityccr;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import it.nbf.programmafidelityccr.ui.coupon.CouponDetailActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponListActivity;

import org.junit.Test;

public class CouponRequestsTest extends StubTestBase {

    /**
     * With these list extras, entry 1 of the header menu is hide, and PARAM01 and PARAM03 must
     * come back on the return intent.
     */
    private static final String[] HIDE_MENU = {"PARAM01", "p1", "PARAM02", "Richiedi|Nascondi", "PARAM03", "03|06"};

    @Test
    public void hideFromTheMenuReturnsToAListWithoutTheCoupon() throws Exception
    {
        CouponDetailActivity detail = openDetail(1, HIDE_MENU);
        chooseAction(detail, 1);
        assertEquals("Vuoi nascondere questo coupon?\nIl coupon non sarà più mostrato nella lista.", message());
        click(BUTTON_POSITIVE);
        await(detail);

        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("p1", back.getStringExtra("PARAM01"));
        assertEquals("03|06", back.getStringExtra("PARAM03"));

        // LoyaltyServer drops a hidden coupon from its in-memory data, so the reopened list has 2
        // rows instead of 3 and Serata cinema moves up to index 1.
        CouponListActivity list = start(CouponListActivity.class, back);
        await(list);
        ListView rows = list.findViewById(R.id.couponList);
        assertEquals(2, rows.getCount());
        assertEquals("Serata cinema", rows.getItemAtPosition(1));
    }

    @Test
    public void useImmediatelyReturnsToTheList() throws Exception
    {
        // Row 1 is C002 in state N, the only state LoyaltyServer accepts for COUPONIMMEDIATE;
        // success returns to the list and finishes the detail.
        CouponDetailActivity detail = openDetail(1);
        detail.findViewById(R.id.requestButton).performClick();
        assertEquals("Confermi la richiesta del coupon?", message());
        click(BUTTON_POSITIVE);
        await(detail);

        assertEquals(CouponListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void emailFromTheMenuChecksTheAddressAndSends() throws Exception
    {
        // The stored client email fills the dialog's field, which is the first child of its custom
        // view.
        prefs().edit().putString("pref_clientemail", "mario.rossi@example.com").commit();
        CouponDetailActivity detail = openDetail(0);
        chooseAction(detail, 2);
        AlertDialog emailDialog = dialog();
        EditText field = (EditText) ((ViewGroup) shadowOf(emailDialog).getView()).getChildAt(0);
        assertEquals("mario.rossi@example.com", field.getText().toString());

        // A blank address keeps the same dialog open with no message, while a malformed one gives
        // the invalid-address message.
        field.setText("  ");
        click(BUTTON_POSITIVE);
        assertSame(emailDialog, dialog());
        assertTrue(emailDialog.isShowing());

        field.setText("mario.rossi@");
        click(BUTTON_POSITIVE);
        assertEquals("Indirizzo email non valido", message());

        // LoyaltyServer's send branch refuses any coupon that is not in state A, so success here
        // needs row 0 in that state.
        detail.findViewById(R.id.emailButton).performClick();
        click(BUTTON_POSITIVE);
        await(detail);
        assertEquals("Operazione eseguita correttamente", message());
    }

    @Test
    public void serverRefusalConnectionErrorAndExceptionShowTheirMessages() throws Exception
    {
        CouponDetailActivity detail = openDetail(0);
        // A null answer passed straight to onRequestResult, with no request made, gives the
        // generic error message.
        detail.onRequestResult(true, null, "COUPONHIDE", "");
        assertEquals("Si è verificato un errore", message());

        // C001 is already in state A on the server: it refuses the request
        CouponDetailActivity requested = start(CouponDetailActivity.class,
                extras("CODICE", "C001", "STATOCOUPON", "N", "PREVACT", "C", "IMMAGINI", ""));
        requested.findViewById(R.id.requestButton).performClick();
        click(BUTTON_POSITIVE);
        await(requested);
        assertEquals("Il coupon è già stato richiesto", message());
        // The refusal text is the server's messaggio; the screen stays open and no list is
        // started.
        assertFalse(requested.isFinishing());
        assertNull(shadowOf(requested).getNextStartedActivity());

        // Once LoyaltyServer is stopped, the same request cannot connect and the connection
        // message is shown instead.
        stub.stop();
        requested.findViewById(R.id.requestButton).performClick();
        click(BUTTON_POSITIVE);
        await(requested);
        assertEquals("Impossibile contattare il server. Riprova più tardi.", message());
    }
}
