/*
 * Start of the app on this machine, where Robolectric is the Android host. This runner does the host's
 * part and no more: it stores the sign-in stand-in's session id (as a signed-in phone holds it), launches
 * the activity that the manifest names MAIN/LAUNCHER as Android's launcher does, waits for its request
 * to the server and prints what the list screen shows. It is not part of the test command:
 *   mvn -B -q test -Dtest=StartApp            (the server is the app's own address, http://localhost:8080/)
 *   mvn -B -q test -Dtest=StartApp -Dserver=http://localhost:9090/
 */
package it.nbf.programmafidelityccr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.programmafidelityccr.helpers.PreferencesProvider;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Asserts nothing: it only prints the launcher screen's title, its list rows and any dialog
 * message still showing, so a failure surfaces as an exception or in that output.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The session id must be committed before the screen is built, because the screen's
        // request is already under way when setup returns; the server property, when set, replaces
        // the stored server URL.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_sessionid", "sessione-stand-in");
        if (System.getProperty("server") != null)
        {
            prefs.putString("pref_serverurl", System.getProperty("server"));
        }
        prefs.commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no activity declares MAIN/LAUNCHER, and reading
        // activityInfo then throws NullPointerException.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // The launcher activity must be a PreferencesProvider, the type that exposes currentTask,
        // or the cast throws ClassCastException.
        PreferencesProvider screen = (PreferencesProvider) Robolectric
                .buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        // Waits up to 30 seconds, three times the tests' limit, for a possibly remote server, then
        // idles the main looper so the answer reaches the screen.
        screen.currentTask.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((TextView) screen.findViewById(R.id.header_title)).getText());
        ListView rows = screen.findViewById(R.id.couponList);
        for (int i = 0; i < rows.getCount(); i++)
        {
            System.out.println("  " + rows.getItemAtPosition(i));
        }
        // A dialog is printed only while it is still showing, so an error from the request appears
        // alongside the rows.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("[messaggio] " + shadowOf(dialog).getMessage());
        }
    }
}
