/*
 * Turns a positional array of values into numbered parameters, logs the request name, starts a
 * CouponRequestTask and keeps it in the activity's currentTask, replacing any earlier reference.
 */
package it.nbf.programmafidelityccr.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Avvio di una richiesta al server con i valori in ordine (v01, v02, ...)
 */
public class RequestLauncher {

    /**
     * lancia la richiesta e la memorizza nella schermata
     * @param activity schermata che riceve la risposta
     * @param request nome della richiesta
     * @param values valori della richiesta, inviati come v01, v02, ...
     * @param tag tag del chiamante per il logger
     */
    public static void launch(PreferencesProvider activity, String request, String[] values, String tag)
    {
        List<RequestParam> lstParams = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
        {
            // Locale.ROOT keeps ASCII digits; e.g. ABC and X become v01=ABC and v02=X, an empty
            // array sends only the request name, and a 100th value would be v100.
            lstParams.add(new RequestParam(String.format(Locale.ROOT, "v%02d", i + 1), values[i]));
        }

        AppLogger.d(tag, "richiesta " + request);

        activity.currentTask = new CouponRequestTask(activity, request, lstParams).execute();
    }
}
