/*
 * Checks AppSettingsUtils on a detail screen opened through StubTestBase: the slide time read from
 * the pref_durationslide preference, a string fetched in a given locale, and the stored
 * first-connection flag.
 */
package it.nbf.programmafidelityccr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.nbf.programmafidelityccr.helpers.AppSettingsUtils;
import it.nbf.programmafidelityccr.ui.coupon.CouponDetailActivity;

import java.util.Locale;

import org.junit.Test;

public class AppSettingsUtilsTest extends StubTestBase {

    @Test
    public void slideTimeComesFromThePreferenceOrTheDefault() throws Exception
    {
        CouponDetailActivity detail = openDetail(0);
        // The preference is read as seconds and returned in milliseconds: 3 gives 3000.
        prefs().edit().putString("pref_durationslide", "3").commit();
        assertEquals(3000, (int) AppSettingsUtils.getDurationMillis(detail));
        // An empty value and the non-numeric tre both fall back to the 5000 ms default.
        prefs().edit().putString("pref_durationslide", "").commit();
        assertEquals(5000, (int) AppSettingsUtils.getDurationMillis(detail));
        prefs().edit().putString("pref_durationslide", "tre").commit();
        assertEquals(5000, (int) AppSettingsUtils.getDurationMillis(detail));
    }

    @Test
    public void textInLocaleLeavesTheContextsLocaleAndFirstConnectionIsStored() throws Exception
    {
        CouponDetailActivity detail = openDetail(0);
        // Saving the locale first lets the later check prove that the lookup left the context's
        // configuration as it was.
        Locale before = detail.getResources().getConfiguration().getLocales().get(0);
        assertEquals("Annulla", AppSettingsUtils.getTextInLocale(Locale.ITALIAN, R.string.btn_annulla, detail));
        assertEquals(before, detail.getResources().getConfiguration().getLocales().get(0));

        AppSettingsUtils.setFirstConnection(detail, true);
        assertTrue(detail.getAppPreferences().getBoolean("pref_firstconnection", false));
    }
}
