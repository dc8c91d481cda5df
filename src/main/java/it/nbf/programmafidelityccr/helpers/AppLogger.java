/*
 * Static pass-throughs to android.util.Log: e writes an error entry with the throwable's stack
 * trace, and d writes a debug entry, both under the caller's tag.
 */
package it.nbf.programmafidelityccr.helpers;

import android.util.Log;

/**
 * Logger dell'applicazione: i messaggi portano il tag della classe e un codice numerato
 */
public class AppLogger {

    /**
     * registra un errore con la relativa eccezione
     * @param tag tag della classe
     * @param message codice numerato del punto di errore
     * @param ex eccezione intercettata
     */
    public static void e(String tag, String message, Throwable ex)
    {
        // Callers here pass short point codes such as 1- as the message, so the stack trace
        // carries the detail.
        Log.e(tag, message, ex);
    }

    /**
     * registra un messaggio di debug
     * @param tag tag della classe
     * @param message testo da registrare
     */
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }
}
