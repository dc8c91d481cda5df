/*
 * Asks the server for the COUPONINFO of the coupon in the CODICE extra and shows the info text it
 * returns. The request starts in onCreate only when a session id is stored, and the reply arrives
 * later on the main thread through onRequestResult.
 */
package it.nbf.programmafidelityccr.ui.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.nbf.programmafidelityccr.R;
import it.nbf.programmafidelityccr.c.XmlResponseHandler;
import it.nbf.programmafidelityccr.helpers.AppLogger;
import it.nbf.programmafidelityccr.helpers.DialogHelper;
import it.nbf.programmafidelityccr.helpers.PreferencesProvider;
import it.nbf.programmafidelityccr.helpers.RequestLauncher;

import org.w3c.dom.Document;

/**
 * Activity con le informazioni del server sul coupon
 */
public class CouponInfoActivity extends PreferencesProvider {

    /**
     * tag per il logger
     */
    private static final String TAG = "SP_CouponInfoActivity";

    /**
     * creazione della schermata
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initScreen(R.layout.coupon_info);

        if (sessionValid)
        {
            // CODICE is sent as v01.
            RequestLauncher.launch(this, "COUPONINFO", new String[] {getIntent().getStringExtra("CODICE")}, TAG);
        }
        else
        {
            DialogHelper.showSessionError(this);
        }
    }

    /**
     * risposta alla richiesta delle informazioni
     * @param esito esito della chiamata
     * @param dom dom con i dati
     * @param request tipo di chiamata
     * @param returnMessage messaggi da mostrare all'utente
     */
    @Override
    public void onRequestResult(Boolean esito, Document dom, String request, String returnMessage)
    {
        try
        {
            if (esito)
            {
                // An empty anonymous subclass is needed because XmlResponseHandler is abstract;
                // parse already shows the server message on KO, so this method adds no else branch
                // for it.
                XmlResponseHandler infoResponse = new XmlResponseHandler(this) {};
                infoResponse.setDocument(dom);
                infoResponse.parse();

                // Only the first info element is read; if it is missing, the resulting
                // NullPointerException is caught below and shown as the generic error.
                if (infoResponse.isSuccessful())
                {
                    ((TextView) findViewById(R.id.infoText)).setText(dom.getElementsByTagName("info").item(0).getTextContent());
                }
            }
            else
            {
                // On failure, returnMessage holds the connection error text set by
                // CouponRequestTask.
                DialogHelper.showMessage(this, returnMessage);
            }
        }
        catch (Exception e)
        {
            AppLogger.e(TAG, "1-", e);
            DialogHelper.showGenericError(this);
        }
    }

    /**
     * il tasto indietro chiude la schermata
     * @param backHeaderButton tasto premuto
     */
    @Override
    public void onBackHeaderButtonClick(View backHeaderButton)
    {
        finish();
    }
}
