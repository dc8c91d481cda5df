/*
 * Static helpers for app settings: reading a string resource in a chosen locale without keeping
 * that locale, reading the slide duration preference as milliseconds with a default fallback, and
 * storing the first-connection flag in the default shared preferences.
 */
package it.nbf.programmafidelityccr.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class AppSettingsUtils {

    public static String getTextInLocale(Locale loc, int stringId, Context ctx) {

        String result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A copy of the configuration is changed, so the context's own resources keep their
            // locale.
            Configuration conf = new Configuration(ctx.getResources().getConfiguration());
            conf.setLocale(loc);
            Context localizedContext = ctx.createConfigurationContext(conf);
            result = localizedContext.getText(stringId).toString();
        }
        else
        {
            Resources res = ctx.getResources();
            Configuration conf = res.getConfiguration();
            // Here the shared Resources configuration is changed in place, so the saved locale
            // must be restored after the lookup or the whole app would stay in the other locale.
            Locale savedLocale = conf.locale;
            conf.locale = loc;
            res.updateConfiguration(conf, null);

            result = res.getString(stringId);

            // restore
            conf.locale = savedLocale;
            res.updateConfiguration(conf, null);
        }

        return result;

    }

    public static Integer getDurationMillis(PreferencesProvider preferencesProvider)
    {
        try
        {
            String value = preferencesProvider.getAppPreferences().getString("pref_durationslide", "");
            if (value.equals("") )
                return DefaultValues.DURATION_SLIDE * 1000;
            // A stored "5" gives 5000; a non-numeric value throws and falls to the default below.
            return Integer.parseInt(value) * 1000;
        }
        catch (Exception ex)
        {
            AppLogger.e("SP_Utility_FA","1-", ex);
            return DefaultValues.DURATION_SLIDE * 1000;
        }
    }

    public static void setFirstConnection(Context ctx, boolean value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_firstconnection", value);
        editor.apply();
    }
}
