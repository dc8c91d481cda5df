/*
 * Base activity for the coupon screens. onCreate loads the default shared preferences, and
 * initScreen then sets the layout and the title from the TITOLO extra, wires the header buttons,
 * and records whether a session id is stored. Subclasses override onBackHeaderButtonClick,
 * onActionHeaderButtonClick and onRequestResult, the last being called by CouponRequestTask with
 * each server reply. The class also supplies the server URL and colours read from preferences.
 */
package it.nbf.programmafidelityccr.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.w3c.dom.Document;

import it.nbf.programmafidelityccr.R;

/**
 * Schermata base dell'applicazione: preferenze, sessione, header e colori personalizzati
 */
public class PreferencesProvider extends Activity {

    /**
     * preferenze dell'applicazione
     */
    protected SharedPreferences preferences;

    /**
     * true se l'utente ha una sessione attiva
     */
    protected boolean sessionValid = false;

    /**
     * ultima richiesta al server lanciata dalla schermata
     */
    public AsyncTask<Void, Void, Document> currentTask;

    /**
     * titolo mostrato nell'header
     */
    protected String screenTitle = "";

    /**
     * tasto indietro dell'header
     */
    private View backHeaderButton;

    /**
     * tasto del menu delle operazioni dell'header
     */
    private View actionHeaderButton;

    /**
     * Has to run before any preference getter, because preferences stays null until here;
     * subclasses therefore call super.onCreate first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * preferenze dell'applicazione
     * @return le preferenze di default
     */
    public SharedPreferences getAppPreferences()
    {
        return preferences;
    }

    /**
     * indirizzo del server, dalle preferenze o di default
     * @return url del server
     */
    public String getServerUrl()
    {
        // Falls back to the url_server resource when pref_serverurl was never saved.
        return getAppPreferences().getString("pref_serverurl", getString(R.string.url_server));
    }

    /**
     * la sessione e' valida quando e' memorizzato un id di sessione (l'accesso avviene fuori da questa parte)
     */
    public void checkSession()
    {
        // A missing key and an empty string both give false; only the presence of some id is
        // checked, not whether the server still accepts it.
        sessionValid = !getAppPreferences().getString("pref_sessionid", "").equals("");
    }

    /**
     * imposta il titolo della schermata
     * @param title titolo ricevuto
     * @param defaultTitle titolo usato quando il titolo e' nullo o vuoto
     */
    public void setScreenTitle(String title, String defaultTitle)
    {
        // e.g. a null or empty title with default Coupon gives Coupon, while a title of Offerte
        // gives Offerte.
        screenTitle = (title == null || title.equals("")) ? defaultTitle : title;
    }

    /**
     * imposta il layout della schermata e il suo header, con il titolo dall'extra TITOLO e senza menu,
     * poi controlla la sessione
     * @param layoutId layout della schermata, con l'header incluso come header
     */
    protected void initScreen(int layoutId)
    {
        // Order matters: the layout has to exist before the header lookup, screenTitle has to be
        // set before initHeader reads it, and initHeader has to run before hideActionButton, which
        // needs the button field that initHeader assigns.
        setContentView(layoutId);
        setScreenTitle(getIntent().getStringExtra("TITOLO"), getString(R.string.title_def_coupon));
        // The layout needs a view with id header that holds header_title, header_back and
        // header_action, or the lookups fail with a NullPointerException.
        initHeader(findViewById(R.id.header));
        hideActionButton();
        checkSession();
    }

    /**
     * collega l'header: titolo, tasto indietro e tasto del menu
     * @param header vista dell'header incluso nel layout
     */
    public void initHeader(View header)
    {
        ((TextView) header.findViewById(R.id.header_title)).setText(screenTitle);

        backHeaderButton = header.findViewById(R.id.header_back);
        backHeaderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackHeaderButtonClick(view);
            }
        });

        actionHeaderButton = header.findViewById(R.id.header_action);
        actionHeaderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onActionHeaderButtonClick(view);
            }
        });
    }

    /**
     * The show and hide methods assume initHeader already ran; before it the button fields are
     * null.
     */
    public void showBackButton()
    {
        backHeaderButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton()
    {
        backHeaderButton.setVisibility(View.GONE);
    }

    public void showActionButton()
    {
        actionHeaderButton.setVisibility(View.VISIBLE);
    }

    public void hideActionButton()
    {
        actionHeaderButton.setVisibility(View.GONE);
    }

    /**
     * click sul tasto indietro dell'header: la schermata base non fa nulla
     * @param backHeaderButton tasto premuto
     */
    public void onBackHeaderButtonClick(View backHeaderButton)
    {
    }

    /**
     * click sul tasto del menu dell'header: la schermata base non fa nulla
     * @param actionHeaderButton tasto premuto
     */
    public void onActionHeaderButtonClick(View actionHeaderButton)
    {
    }

    /**
     * risposte alle chiamate al server: la schermata base non fa nulla
     * @param esito esito della chiamata
     * @param dom dom con i dati
     * @param request tipo di chiamata
     * @param returnMessage messaggi da mostrare all'utente
     */
    public void onRequestResult(Boolean esito, Document dom, String request, String returnMessage)
    {
    }

    /**
     * colore del testo personalizzato
     * @return colore da pref_c11, o da lbl_c11
     */
    public int getCustomTextColor()
    {
        return getPreferenceColor("pref_c11", R.string.lbl_c11);
    }

    /**
     * colore di risalto personalizzato
     * @return colore da pref_bc02, o da lbl_bc02
     */
    public int getAccentColor()
    {
        return getPreferenceColor("pref_bc02", R.string.lbl_bc02);
    }

    /**
     * colore dal prefisso lbl_prefcolor e dalla preferenza memorizzata, o dalla risorsa di default
     */
    private int getPreferenceColor(String key, int defaultId)
    {
        // The lbl_prefcolor prefix and the stored or default value are joined before parsing, so
        // the stored value holds only the part after the prefix; an unparsable result makes
        // Color.parseColor throw IllegalArgumentException.
        return Color.parseColor(getString(R.string.lbl_prefcolor) + getAppPreferences().getString(key, getString(defaultId)));
    }

    /**
     * converte dp in pixel
     * @param dp valore in dp
     * @return valore in pixel
     */
    public int dpToPx(int dp)
    {
        // Scales by display density and rounds to the nearest integer; e.g. 16 dp at density 2.0
        // is 32 px, and 3 dp at 1.5 is 4.5, rounded to 5.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * mostra la tastiera per il campo della finestra che sta per aprirsi
     */
    public void prepareDialog()
    {
        // Affects the whole activity window, not only the dialog, and stays in force until
        // changed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
