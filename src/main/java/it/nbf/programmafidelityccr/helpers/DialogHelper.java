/*
 * Static builders for the app's alert dialogs, each shown at once on the given context.
 * showGenericError reuses showMessage, and showSessionError adds a non-cancelable OK that closes
 * the activity.
 */
package it.nbf.programmafidelityccr.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import it.nbf.programmafidelityccr.R;

/**
 * Finestre di messaggio comuni a tutte le schermate
 */
public class DialogHelper {

    /**
     * mostra un messaggio con il solo tasto OK
     * @param ctx contesto della schermata
     * @param text testo da mostrare
     */
    public static void showMessage(Context ctx, String text)
    {
        // The null listener means OK only dismisses the dialog; the context has to be one that can
        // show a window, such as an activity.
        new AlertDialog.Builder(ctx)
                .setMessage(text)
                .setPositiveButton(ctx.getString(R.string.btn_ok), null)
                .show();
    }

    /**
     * mostra l'errore generico
     * @param ctx contesto della schermata
     */
    public static void showGenericError(Context ctx)
    {
        showMessage(ctx, ctx.getString(R.string.msg_errore_generico));
    }

    /**
     * mostra l'errore di sessione: l'OK chiude la schermata
     * @param activity schermata da chiudere
     */
    public static void showSessionError(final Activity activity)
    {
        // setCancelable(false) blocks the back key and outside taps, so the only way out is OK,
        // which finishes the activity; the screens call this when no session id is stored.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.msg_errore_sessione))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.finish();
                    }
                })
                .show();
    }
}
