/*
 * Each @Before builds a new LoyaltyServer that parses coupons.xml again, so a coupon hidden or
 * requested in one test is back in its file state in the next, and stopStub frees the port
 * afterwards. The helpers chain: chooseFromList starts the list, awaits its request and clicks a
 * row, and openDetail starts the detail from that row's intent. dialog, message and click all act
 * on the latest AlertDialog.
 */
package it.nbf.programmafidelityccr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import it.nbf.programmafidelityccr.helpers.PreferencesProvider;
import it.nbf.programmafidelityccr.ui.coupon.CouponDetailActivity;
import it.nbf.programmafidelityccr.ui.coupon.CouponListActivity;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.LoyaltyServer;

/**
 * Base of the screen tests: the stub server on a free port, a stored session, and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected LoyaltyServer stub;

    @Before
    public void startStub() throws Exception
    {
        // Port 0 lets the system pick a free port, read back through getPort to build the server
        // URL the app uses.
        stub = new LoyaltyServer(0, Paths.get("stubs"));
        stub.start();
        prefs().edit().putString("pref_serverurl", "http://localhost:" + stub.getPort() + "/")
                .putString("pref_sessionid", "sessione-di-prova").commit();
    }

    @After
    public void stopStub()
    {
        stub.stop();
    }

    protected static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent)
    {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An intent with the given extras, as name, value pairs. */
    protected static Intent extras(String... pairs)
    {
        Intent intent = new Intent();
        // Arguments are read as name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2)
        {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    /** Waits for the screen's server request and delivers its answer. */
    protected static void await(PreferencesProvider screen) throws Exception
    {
        // The 10-second wait covers the request itself; the answer is then handled on the main
        // looper, which Robolectric runs only when idled.
        screen.currentTask.get(10, TimeUnit.SECONDS);
        idle();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list with the given extras and chooses a row: the intent the list starts. */
    protected static Intent chooseFromList(int row, String... listExtras) throws Exception
    {
        CouponListActivity list = start(CouponListActivity.class, extras(listExtras));
        await(list);
        ListView rows = list.findViewById(R.id.couponList);
        // A null view and id 0 are enough to fire the row's item click listener; Robolectric
        // records the started intent instead of opening the next screen.
        rows.performItemClick(null, row, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    protected static CouponDetailActivity openDetail(int row, String... listExtras) throws Exception
    {
        return start(CouponDetailActivity.class, chooseFromList(row, listExtras));
    }

    protected static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message()
    {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static void click(int button)
    {
        // Idling after the click runs whatever the button posted, before the caller checks the
        // result.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Opens the header menu and chooses an entry. */
    protected static void chooseAction(Activity screen, int entry)
    {
        screen.findViewById(R.id.header_action).performClick();
        // The header action opens a list dialog, whose entries are picked by zero-based position.
        shadowOf(dialog()).clickOnItem(entry);
        idle();
    }
}
