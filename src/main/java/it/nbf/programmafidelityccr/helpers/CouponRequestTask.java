/*
 * Runs one server call off the main thread. doInBackground builds a form-encoded POST body from
 * the request name and its parameters, sends it to the URL the activity supplies, and parses the
 * reply as XML. onPostExecute then hands the outcome back on the main thread through the
 * activity's onRequestResult, passing the request name so that one activity can tell its calls
 * apart.
 */
package it.nbf.programmafidelityccr.helpers;

import android.os.AsyncTask;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import it.nbf.programmafidelityccr.R;

/**
 * Richiesta al server in background: invia la richiesta e i suoi parametri in POST,
 * legge la risposta XML e la passa a onRequestResult della schermata
 */
public class CouponRequestTask extends AsyncTask<Void, Void, Document> {

    /**
     * tag per il logger
     */
    private static final String TAG = "SP_CouponRequestTask";

    /**
     * schermata che riceve la risposta
     */
    private final PreferencesProvider activity;

    /**
     * nome della richiesta (COUPONHIDE, COUPONEMAILSEND, ...)
     */
    private final String request;

    /**
     * parametri della richiesta
     */
    private final List<RequestParam> params;

    public CouponRequestTask(PreferencesProvider activity, String request, List<RequestParam> params)
    {
        this.activity = activity;
        this.request = request;
        this.params = params;
    }

    /**
     * invio della richiesta e lettura della risposta
     * @return il dom della risposta, null se il server non risponde o la risposta non e' leggibile
     */
    @Override
    protected Document doInBackground(Void... voids)
    {
        try
        {
            // The request name always goes first as richiesta; e.g. COUPONINFO with v01=ABC gives
            // richiesta=COUPONINFO&v01=ABC.
            StringBuilder body = new StringBuilder("richiesta=").append(URLEncoder.encode(request, "UTF-8"));
            for (RequestParam p : params)
            {
                body.append('&').append(URLEncoder.encode(p.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }

            // The URL is read at call time, so a changed pref_serverurl takes effect on the next
            // request.
            HttpURLConnection conn = (HttpURLConnection) new URL(activity.getServerUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Ten seconds each to connect and to read; a timeout throws and ends in the catch
            // below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            // Only a 200 reply is parsed; any other status reaches the activity as a connection
            // failure, and the esito of a 200 reply is judged later by the receiving activity.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                AppLogger.d(TAG, request + " risposta " + conn.getResponseCode());
                return null;
            }

            try (InputStream in = conn.getInputStream())
            {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        }
        catch (Exception ex)
        {
            // Every failure, from encoding a null value to a timeout or malformed XML, collapses
            // into null and reaches the activity as the connection error.
            AppLogger.e(TAG, "1-", ex);
            return null;
        }
    }

    /**
     * consegna della risposta alla schermata sul thread principale
     * @param dom dom della risposta, null in caso di errore di connessione
     */
    @Override
    protected void onPostExecute(Document dom)
    {
        if (dom != null)
        {
            activity.onRequestResult(true, dom, request, "");
        }
        else
        {
            // The user-facing connection message is filled only here; on success the message is
            // empty.
            activity.onRequestResult(false, null, request, activity.getString(R.string.msg_errore_connessione));
        }
    }
}
