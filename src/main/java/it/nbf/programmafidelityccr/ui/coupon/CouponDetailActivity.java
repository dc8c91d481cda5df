/*
 * Shows the details of one coupon and the actions allowed for it, with all data read from the
 * Intent extras and never loaded here. onCreate reads the coupon state from STATOCOUPON and sets
 * up the action buttons for that state. It also fills couponActions, either from the parallel
 * PARAM02 label list and PARAM03 code list or from a fixed default list for the state. The header
 * action menu rebuilds labelAdapter from couponActions on each click and routes the chosen code.
 * Actions open other coupon screens or the browser, or send a hide, immediate-use or email
 * request, and onRequestResult handles those request names. After a successful hide or immediate
 * use, and on back when PREVACT is C, the screen finishes and reopens the coupon list with the
 * extras it was started with.
 */
package it.nbf.programmafidelityccr.ui.coupon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.programmafidelityccr.R;
import it.nbf.programmafidelityccr.c.CouponActionItem;
import it.nbf.programmafidelityccr.c.CouponEmailResponse;
import it.nbf.programmafidelityccr.c.CouponHideResponse;
import it.nbf.programmafidelityccr.c.CouponImmediateResponse;
import it.nbf.programmafidelityccr.c.XmlResponseHandler;
import it.nbf.programmafidelityccr.d.CouponDetailBinding;
import it.nbf.programmafidelityccr.helpers.AppLogger;
import it.nbf.programmafidelityccr.helpers.CouponRequestTask;
import it.nbf.programmafidelityccr.helpers.DialogHelper;
import it.nbf.programmafidelityccr.helpers.PreferencesProvider;
import it.nbf.programmafidelityccr.helpers.RequestLauncher;
import it.nbf.programmafidelityccr.helpers.RequestParam;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * Activity informativa con il dettaglio di un coupon
 */
public class CouponDetailActivity extends PreferencesProvider {

    /**
     * tag per il logger
     */
    private static final String TAG = "SP_CouponDetailActivity";

    /**
     * adapter per la lista da mostrare al click sul menu
     */
    ArrayAdapter<String> labelAdapter;

    /**
     * lista interna delle operazioni possibili
     */
    private final List<CouponActionItem> couponActions = new LinkedList<>();
    /**
     * formattatore per i prezzi
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
    /**
     * Same object as numberFormat, cast to DecimalFormat so that onCreate can apply the fixed
     * pattern 0.00. The Italian locale symbols are kept, so the decimal separator in formatted
     * prices is a comma.
     */
    private final DecimalFormat priceFormat = (DecimalFormat) numberFormat;

    /**
     * modalita di ritorno alla lista da cui si è lanciata l'activity
     */
    private String previousActivity = "N";

    /**
     * conferma per l'eliminazione della offerta/coupon/messaggio
     */
    private void confirmHideCoupon()
    {
        // The dialog is created before its buttons are attached with setButton, so the negative
        // listener can refer to the final confirmDialog and dismiss it.
        final AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
        // The message joins a bold first line and a plain second line. TextUtils.concat keeps the
        // style spans that Html.fromHtml produces, so the bold text survives the join.
        confirmDialog.setMessage(TextUtils.concat(Html.fromHtml("<b>" + getResources().getString(R.string.msg_alert_confermi_pers_1) + "</b><br>"),
                getResources().getString(R.string.msg_alert_confermi_pers_2)));
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.btn_ok),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The coupon is identified only by the CODICE extra, sent as parameter v01. The
                // request name COUPONHIDE must match the branch in onRequestResult that reopens
                // the list on success.
                List<RequestParam> lstParams = new ArrayList<>();
                lstParams.add(new RequestParam("v01", getIntent().getStringExtra("CODICE")));

                // The task is stored in the inherited currentTask field. The dialog is left to
                // close through the positive button itself.
                currentTask = new CouponRequestTask(CouponDetailActivity.this,"COUPONHIDE",lstParams).execute();
            }
        });
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.btn_annulla),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * conferma per la richiesta consumo coupon immediato
     */
    private void confirmUseImmediately()
    {
        final AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.setMessage(getResources().getString(R.string.msg_alert_confermi));
        // Unlike hide and email, immediate use goes through RequestLauncher with a plain array
        // holding the CODICE extra and this screen's log tag. onRequestResult has a
        // COUPONIMMEDIATE branch for this request name.
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.btn_ok),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                RequestLauncher.launch(CouponDetailActivity.this, "COUPONIMMEDIATE",new String[]
                        {getIntent().getStringExtra("CODICE")}, TAG);
            }
        });
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.btn_annulla),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * dialog con mail del destinatario
     */
    private void showEmailDialog() {

        prepareDialog();

        // The title is a plain TextView set as the custom title: the upper-cased send-by-email
        // label, centred, white, size 15, with 10 px of vertical padding.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        TextView titleTextView = new TextView(this);
        titleTextView.setText(getString(R.string.lbl_inviaviaemail).toUpperCase());
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(15);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(0, 10, 0, 10);
        alert.setCustomTitle(titleTextView);

        // A vertical container holds the single input so the 10 px side margins set on the
        // EditText take effect inside the dialog.
        final LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // inserimento email per barcode

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,0,10,0);
        input.setLayoutParams(params);

        input.setHint(getString(R.string.lbl_inserisciemailrec));
        // Plain text with suggestions turned off, so the keyboard does not rewrite the address
        // while it is typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setTextSize(13);

        // The field is prefilled with the stored customer email, or left empty when
        // pref_clientemail is not set.
        input.setText(preferences.getString("pref_clientemail", ""));

        layout.addView(input);

        alert.setView(layout);

        // Both builder listeners do nothing. The real handlers are set on the buttons after show()
        // and replace the default click handling, which would otherwise close the dialog on any
        // press.
        alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });

        alert.setNegativeButton(getString(R.string.btn_annulla), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });

        final AlertDialog alertEmail = alert.create();

        alertEmail.show();

        // getButton returns the button only once the dialog has been shown, so this must come
        // after show(). With this listener the dialog stays open unless the code below dismisses
        // it.
        Button okButton = alertEmail.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                try {
                    // Hiding the keyboard is best effort: any exception is swallowed and the send
                    // goes on.
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception ex) {}

                String barcodeEmail = input.getText().toString().trim();

                // An empty or blank address does nothing at all: no request is sent, no message
                // appears and the dialog stays open for another try.
                if (barcodeEmail.equals("") || barcodeEmail == null) {
                    // niente...
                } else {
                    // controllo validita indirizzo email

                    String emailRegEx = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";

                    Pattern pattern = Pattern.compile(emailRegEx);
                    Matcher matcher = pattern.matcher(barcodeEmail);

                    // A matching address longer than 100 characters is still treated as invalid.
                    if (matcher.matches() && barcodeEmail.length() <= 100) {
                        // ok proseguo

                        List<RequestParam> lstParams = new ArrayList<>();
                        // CODICE is trimmed here, while the hide and immediate-use requests send
                        // it as it arrives. The address is parameter v02.
                        lstParams.add(new RequestParam("v01", getIntent().getStringExtra("CODICE").trim()));
                        lstParams.add(new RequestParam("v02", barcodeEmail));

                        currentTask = new CouponRequestTask(CouponDetailActivity.this,"COUPONEMAILSEND",lstParams).execute();

                        // The dialog closes only after a valid address has started the request.
                        alertEmail.dismiss();
                    } else {
                        // non valida
                        alertEmail.dismiss();

                        // The email dialog is already closed when this error appears, so a retry
                        // means opening it again from the menu or the email button.
                        final AlertDialog alertInvalidEmail = new AlertDialog.Builder(CouponDetailActivity.this).create();  // finestra per conferma

                        alertInvalidEmail.setMessage(getString(R.string.msg_alert_emailamico));
                        alertInvalidEmail.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertInvalidEmail.show();
                    }
                }
            }
        });

        // Cancel also sets this activity window's soft input mode to always hidden before closing,
        // so the keyboard does not stay on screen.
        Button cancelButton = alertEmail.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // cancella alert
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                alertEmail.dismiss();
            }
        });
    }

    /**
     * risposte alle chiamate al server
     * @param esito esito della chiamata
     * @param dom dom con i dati
     * @param request tipo di chiamata
     * @param returnMessage messaggi da mostrare all'utente
     */
    @Override
    public void onRequestResult(Boolean esito, Document dom, String request, String returnMessage) {

        // Any exception while parsing or navigating falls to the outer catch. It logs code 70 and
        // shows a generic error instead of the server message.
        try {

            // esito false means the call failed, and returnMessage is shown as it is. When esito
            // is true the response document is still parsed and checked with isSuccessful, and
            // this method shows nothing when that check fails.
            if (esito) {
                // la connessione è andata a buon fine
                if (request.equals("COUPONIMMEDIATE")) {

                    // Each request name has its own XmlResponseHandler subclass. setDocument must
                    // come before parse, and isSuccessful is read only after parsing.
                    XmlResponseHandler couponImmediateResponse = new CouponImmediateResponse(CouponDetailActivity.this);
                    couponImmediateResponse.setDocument(dom);
                    couponImmediateResponse.parse();

                    if(couponImmediateResponse.isSuccessful())
                    {
                        // cancella la pagina e torna indietro

                        Intent retInt = new Intent(CouponDetailActivity.this, CouponListActivity.class);
                        // The list is reopened with the same PARAM01 to PARAM06 values this screen
                        // received, passed back unchanged.
                        retInt.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                        retInt.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                        retInt.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                        retInt.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                        retInt.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                        retInt.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));

                        try
                        {
                            // The title is read from the TITLE extra and passed on under the key
                            // TITOLO. If reading it throws, the list gets an empty title.
                            retInt.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
                        } catch (Exception ex)
                        {
                            AppLogger.e(TAG,"61-",ex);
                            retInt.putExtra("TITOLO", "");
                        }

                        try
                        {
                            retInt.putExtra("LASTSEARCHEDTAB", getIntent().getStringExtra("LASTSEARCHEDTAB"));
                        } catch (Exception ex)
                        {
                            AppLogger.e(TAG,"82-",ex);
                        }

                        // finish runs before startActivity, so this detail screen leaves the back
                        // stack and the user lands on a fresh list.
                        finish();
                        startActivity(retInt);
                    }
                }

                // This is a separate if, not an else-if, so the name is tested again after the
                // COUPONIMMEDIATE branch. COUPONHIDE and COUPONEMAILSEND form the else-if chain
                // below.
                if (request.equals("COUPONHIDE")) {

                    XmlResponseHandler couponHideResponse = new CouponHideResponse(CouponDetailActivity.this);
                    couponHideResponse.setDocument(dom);
                    couponHideResponse.parse();

                    if(couponHideResponse.isSuccessful())
                    {
                        // cancella la pagina e torna indietro

                        Intent retInt = new Intent(CouponDetailActivity.this, CouponListActivity.class);
                        // Same return-to-list extras as the immediate-use branch above.
                        retInt.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                        retInt.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                        retInt.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                        retInt.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                        retInt.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                        retInt.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));

                        try
                        {
                            retInt.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
                        } catch (Exception ex)
                        {
                            AppLogger.e(TAG,"61-",ex);
                            retInt.putExtra("TITOLO", "");
                        }

                        try
                        {
                            retInt.putExtra("LASTSEARCHEDTAB", getIntent().getStringExtra("LASTSEARCHEDTAB"));
                        } catch (Exception ex)
                        {
                            AppLogger.e(TAG,"82-",ex);
                        }

                        finish();
                        startActivity(retInt);
                    }

                } else if (request.equals("COUPONEMAILSEND")) {
                    // The email reply gets no navigation. A successful send only shows a
                    // confirmation, and the email dialog was already closed when the request
                    // started.
                    XmlResponseHandler couponEmailResponse = new CouponEmailResponse(CouponDetailActivity.this);

                    couponEmailResponse.setDocument(dom);
                    couponEmailResponse.parse();

                    // conferma dell'invio
                    if(couponEmailResponse.isSuccessful())
                    {
                        DialogHelper.showMessage(CouponDetailActivity.this,getString(R.string.lbl_opeeseguitacorrettamente));
                    }
                }
            } else {
                // ci sono stati errori
                DialogHelper.showMessage(CouponDetailActivity.this,returnMessage);
            }
        } catch (Exception e) {
            AppLogger.e(TAG,"70-",e);

            DialogHelper.showGenericError(CouponDetailActivity.this);
        }
    }

    /**
     * gestione del click sul menu per la visualizzazione delle operazioni possibili in base al coupon
     * @param actionHeaderButton
     */
    @Override
    public void onActionHeaderButtonClick(View actionHeaderButton) {
        // The superclass handling runs first. If onCreate found the session invalid, labelAdapter
        // was never created, so clear() throws and the catch only logs code 80.
        super.onActionHeaderButtonClick(actionHeaderButton);

        try {

            // The adapter is rebuilt from couponActions on every click, in the same order, so the
            // position chosen in the dialog indexes couponActions directly. Keep the two lists
            // aligned.
            labelAdapter.clear();

            // carico lista da mostrare a video

            for (int i = 0; i < couponActions.size(); i++) {
                // Labels are added in couponActions order, so the dialog position maps straight
                // back to the action.
                labelAdapter.add(couponActions.get(i).getLabel());
            }


            // With no actions, no dialog appears and the click has no further effect.
            if (couponActions.size() > 0) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailActivity.this);

                // Tapping an item in an adapter list closes the AlertDialog by itself. Only the 03
                // branch also calls dismiss explicitly, before opening its confirmation.
                builder.setAdapter(labelAdapter, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int item)
                    {
                        // routing in funzione dell'operazione
                        String type = couponActions.get(item).getCode();

                        // Codes 01 to 06 are routed here. A chosen item with any other code
                        // does nothing.
                        if (type.equals("01")) {
                            // barcode

                            Intent bIntent = new Intent(CouponDetailActivity.this, CouponBarcodeActivity.class);
                            // The barcode and QR screens get the BARCODE extra under the key
                            // CODICE, not this screen's CODICE. The title falls back to the
                            // default coupon title if reading TITOLO throws.
                            bIntent.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));

                            try {
                                bIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                            } catch (Exception ex) {
                                AppLogger.e(TAG,"71-",ex);
                                bIntent.putExtra("TITOLO", getString(R.string.title_def_coupon));
                            }

                            startActivity(bIntent);
                        } else if (type.equals("02")) {
                            // qr code
                            Intent qIntent = new Intent(CouponDetailActivity.this, CouponQRCodeActivity.class);
                            qIntent.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));

                            try {
                                qIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                            } catch (Exception ex) {
                                AppLogger.e(TAG,"72-",ex);
                                qIntent.putExtra("TITOLO", getString(R.string.title_def_coupon));
                            }

                            startActivity(qIntent);
                        } else if (type.equals("03")) {
                            // consumo immediato
                            dialog.dismiss();

                            // Immediate use still needs the user's confirmation, and the request
                            // is sent only from that dialog.
                            confirmUseImmediately();
                        } else if (type.equals("04")) {
                            // link esterno
                            try {
                                // URL comes from the extras. A missing URL or a failed start is
                                // logged as code 73 and nothing else happens.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("URL")));
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                AppLogger.e(TAG,"73-",e);
                            }
                        } else if (type.equals("05")) {
                            // Code 05 opens the same email dialog as the email button.
                            showEmailDialog();
                        } else if (type.equals("06")) {
                            // Hiding is also confirmed first, and the request is sent only from
                            // the confirmation dialog.
                            confirmHideCoupon();
                        }
                    }
                });

                // The cancel label is made bold through Html.fromHtml.
                builder.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialogItem = builder.create();

                dialogItem.show();
            }
        } catch (Exception ex) {
            AppLogger.e(TAG,"80-",ex);
        }
    }

    /**
     * passaggio alla schermata precedente
     * chiamata standard
     * @param backHeaderButton
     */
    @Override
    public void onBackHeaderButtonClick(View backHeaderButton)
    {
         super.onBackHeaderButtonClick(backHeaderButton);

        try {
            // Only PREVACT C returns to the coupon list. Any other value just logs, after the
            // superclass handling. A null previousActivity makes equals throw, and the catch logs
            // code 83.
            if (previousActivity.equals("C")) {

                // Same extras as the return after a successful hide or immediate use, so every way
                // back to the list restores the same view.
                Intent retInt = new Intent(CouponDetailActivity.this, CouponListActivity.class);
                retInt.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                retInt.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                retInt.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                retInt.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                retInt.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                retInt.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));

                try {
                    retInt.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
                } catch (Exception ex) {
                    AppLogger.e(TAG,"81-",ex);
                    retInt.putExtra("TITOLO", "");
                }

                try {
                    retInt.putExtra("LASTSEARCHEDTAB", getIntent().getStringExtra("LASTSEARCHEDTAB"));
                } catch (Exception ex) {
                    AppLogger.e(TAG,"82-",ex);
                }

                // finish runs before startActivity so the detail screen is not left under the
                // list.
                finish();
                startActivity(retInt);
            } else {
                AppLogger.d(TAG,"errore click indietro");
            }
        } catch (Exception ex) {
            AppLogger.e(TAG,"83-",ex);
        }
    }

    /**
     * creazione della schermata
     * @param savedInstanceState
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // View binding inflates the layout, and every view below is reached through v.
        CouponDetailBinding v = CouponDetailBinding.inflate(this.getLayoutInflater());
        setContentView(v.getRoot());

        // N is also the fallback used when reading STATOCOUPON throws.
        String statocoupon ="N";

        // Pattern 0.00 forces exactly two decimals with the Italian separator: for example, 12.5
        // is formatted as 12,50.
        priceFormat.applyPattern("0.00");

        // All six action buttons start hidden. The state branches and the action list below decide
        // which of them become visible.
        v.barcodeButton.setVisibility(View.GONE);
        v.qrCodeButton.setVisibility(View.GONE);
        v.requestButton.setVisibility(View.GONE);
        v.linkButton.setVisibility(View.GONE);
        v.emailButton.setVisibility(View.GONE);
        v.hideButton.setVisibility(View.GONE);

        // titolo custom

        setScreenTitle(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_def_coupon));

        // header

        initHeader(v.header);

        try
        {
            statocoupon = getIntent().getStringExtra("STATOCOUPON");
        }
        catch (Exception e)
        {
            AppLogger.e(TAG,"2-",e);
            statocoupon = "N";
        }

        // impostazioni personalizzazione

        v.subtitleText.setTextColor(getCustomTextColor());
        v.titleText.setTextColor(getCustomTextColor());
        v.advertisingText.setTextColor(getCustomTextColor());
        v.fullPriceText.setTextColor(getCustomTextColor());
        v.priceNoteText.setTextColor(getCustomTextColor());
        v.couponPriceText.setTextColor(getCustomTextColor());
        v.descriptionText.setTextColor(getCustomTextColor());
        v.storesText.setTextColor(getCustomTextColor());
        v.validityText.setTextColor(getCustomTextColor());

        // Every action icon is tinted with the accent colour through SRC_ATOP, so only the drawn
        // pixels change colour.
        v.barcodeButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        v.qrCodeButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        v.requestButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        v.linkButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        v.emailButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        v.hideButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);


        // The info button is wired in every state, unlike the action buttons.
        v.infoButton.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        v.infoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // apri le informazioni del coupon

                Intent dIntent = new Intent(CouponDetailActivity.this, CouponInfoActivity.class);
                // CouponInfoActivity gets this coupon's CODICE and STATOCOUPON unchanged, and the
                // default coupon title if reading TITOLO throws.
                dIntent.putExtra("CODICE", getIntent().getStringExtra("CODICE"));

                dIntent.putExtra("STATOCOUPON", getIntent().getStringExtra("STATOCOUPON"));

                try {
                    dIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                } catch (Exception ex) {
                    dIntent.putExtra("TITOLO", getString(R.string.title_def_coupon));
                    AppLogger.e(TAG,"4-",ex);
                }

                startActivity(dIntent);
            }
        });

        // gestione interazioni

        if(statocoupon.equals("A"))
        {
            // operazioni disponibili per lo stato A

            v.barcodeButton.setOnClickListener(new View.OnClickListener() {
                // Listeners are set only for the current state's buttons: A sets barcode, QR and
                // email, and N sets request, link and hide. Visibility is decided later from the
                // action list.
                public void onClick(View view) {

                    // apri il barcode del coupon

                    Intent bIntent = new Intent(CouponDetailActivity.this, CouponBarcodeActivity.class);
                    bIntent.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));

                    try {
                        bIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                    } catch (Exception ex) {
                        bIntent.putExtra("TITOLO", getString(R.string.title_def_coupon));
                        AppLogger.e(TAG,"7-",ex);
                    }

                    startActivity(bIntent);
                }
            });

            v.qrCodeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // apri il qr code del coupon

                    Intent qIntent = new Intent(CouponDetailActivity.this, CouponQRCodeActivity.class);
                    qIntent.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));

                    try {
                        qIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                    } catch (Exception ex) {
                        qIntent.putExtra("TITOLO", getString(R.string.title_def_coupon));
                        AppLogger.e(TAG,"8-",ex);
                    }

                    startActivity(qIntent);
                }
            });

            // The email button and menu code 05 share showEmailDialog.
            v.emailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // invio del coupon via email

                    showEmailDialog();

                }
            });
        }
        else if(statocoupon.equals("N"))
        {
            // operazioni disponibili per lo stato N

            v.requestButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // gestione tipo operazione

                    confirmUseImmediately();
                }
            });

            // Same browser launch as menu code 04. Failures are logged as code 11.
            v.linkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // link esterno
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("URL")));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        AppLogger.e(TAG,"11-",e);
                    }
                }
            });

            // nascondi coupon
            v.hideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    confirmHideCoupon();
                }
            });
        }

        // activity di provenienza

        try
        {
            // PREVACT decides whether the back button is shown and, in onBackHeaderButtonClick,
            // where back leads.
            previousActivity = getIntent().getStringExtra("PREVACT");
        }
        catch (Exception ex)
        {
            AppLogger.e(TAG,"20-",ex);
            previousActivity = "N";
        }

        try
        {
            // N hides the back button and any other value shows it. When PREVACT is absent,
            // previousActivity is null, equals throws, and the catch hides the button just as N
            // does.
            if (previousActivity.equals("N")) {
                hideBackButton();
            } else {
                showBackButton();
            }
        }
        catch (Exception ex)
        {
            hideBackButton();
            AppLogger.e(TAG,"21-",ex);
        }

        // checkSession must run before sessionValid is read. When the session is not valid, only
        // the session error is shown, and no coupon text, price or action list is loaded.
        checkSession();

        if(sessionValid)
        {
            // caricamento dati

            try
            {
                // lista delle operazioni disponibili

                labelAdapter = new ArrayAdapter<String>(CouponDetailActivity.this, R.layout.customdialog_layout)
                {


                    // Each menu row is styled here: centred text, size 18, and colours from the
                    // stored preferences.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {

                        TextView text;

                        // super.getView inflates customdialog_layout and sets the label. This
                        // override changes only the alignment and colours.
                        View view = super.getView(position, convertView, parent);
                        // The row layout customdialog_layout must contain customDialog_txtDescr,
                        // or setting up the text below fails.
                        text = view.findViewById(R.id.customDialog_txtDescr);

                        text.setGravity(Gravity.CENTER);
                        text.setTextSize(18);

                        try
                        {
                            // The background is the lbl_prefcolor string followed by the stored
                            // pref_c11 value, falling back to lbl_c11. A value that
                            // Color.parseColor rejects is logged as code 30, and the row keeps its
                            // layout colour.
                            text.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor)+getAppPreferences().getString("pref_c11", getString(R.string.lbl_c11))));
                        }
                        catch (Exception ex)
                        {
                            AppLogger.e(TAG,"30-",ex);
                        }

                        try
                        {
                            // The text colour is built the same way from pref_fc11 or lbl_fc11. A
                            // rejected value is logged as code 31.
                            text.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor)+getAppPreferences().getString("pref_fc11", getString(R.string.lbl_fc11))));
                        }
                        catch (Exception ex)
                        {
                            AppLogger.e(TAG,"31-",ex);
                        }

                        return view;
                    }
                };

                // State A can list barcode 01, QR 02 and email 05, and state N can list immediate
                // use 03, link 04 and hide 06. Any other state leaves the list empty, so the
                // action button is hidden.
                if(statocoupon.equals("A")) {
                    // The custom list is used only when both PARAM02 (labels) and PARAM03 (codes)
                    // are present and non-empty. Otherwise the default list for the state applies.
                    if (getIntent().getStringExtra("PARAM02") != null && !getIntent().getStringExtra("PARAM02").equals("") &&
                            getIntent().getStringExtra("PARAM03") != null && !getIntent().getStringExtra("PARAM03").equals("")) {

                        // Both lists are emptied before the custom entries are loaded.
                        labelAdapter.clear();
                        couponActions.clear();

                        v.barcodeButton.setVisibility(View.GONE);
                        v.qrCodeButton.setVisibility(View.GONE);
                        v.emailButton.setVisibility(View.GONE);

                        // carico lista

                        String[] valoriParams2 = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                        // Splitting with limit -1 keeps trailing empty fields, so positions stay
                        // aligned. For example, PARAM02 Barcode|QR|Email with PARAM03 01|02|05
                        // gives two menu entries, 01 and 02, and makes all three buttons visible.
                        String[] valoriParams3 = getIntent().getStringExtra("PARAM03").split("\\|", -1);

                        // The loop runs over the labels. When PARAM03 has fewer fields, each
                        // missing index throws and is logged as code 32, and the loop goes on.
                        for (int i = 0; i < valoriParams2.length; i++) {
                            try {
                                // Codes are matched exactly. Codes of the other state and unknown
                                // values add nothing and show no button.
                                if (valoriParams3[i].equals("01")) {

                                    couponActions.add(new CouponActionItem(valoriParams3[i], valoriParams2[i]));

                                    v.barcodeButton.setVisibility(View.VISIBLE);
                                }

                                if (valoriParams3[i].equals("02")) {

                                    couponActions.add(new CouponActionItem(valoriParams3[i], valoriParams2[i]));

                                    v.qrCodeButton.setVisibility(View.VISIBLE);
                                }

                                // Code 05 only makes the email button visible and adds no menu
                                // entry. The email action is then reachable from the button alone;
                                // the default menu lists it.
                                if (valoriParams3[i].equals("05")) {

                                    v.emailButton.setVisibility(View.VISIBLE);
                                }


                            } catch (Exception ex) {
                                AppLogger.e(TAG,"32-",ex);

                            }
                        }
                    } else {
                        // caso default

                        couponActions.add(new CouponActionItem("01", getString(R.string.lbl_mostrabarcode)));
                        // The default state A list offers barcode, QR and email as menu entries,
                        // and all three buttons are shown.
                        couponActions.add(new CouponActionItem("02", getString(R.string.lbl_mostraqrcode)));
                        couponActions.add(new CouponActionItem("05", getString(R.string.lbl_inviaviaemail)));

                        v.barcodeButton.setVisibility(View.VISIBLE);
                        v.qrCodeButton.setVisibility(View.VISIBLE);
                        v.emailButton.setVisibility(View.VISIBLE);
                    }

                }
                else if(statocoupon.equals("N")) {
                    // Same rule as for state A: both PARAM02 and PARAM03 must be non-empty for the
                    // custom list.
                    if (getIntent().getStringExtra("PARAM02") != null && !getIntent().getStringExtra("PARAM02").equals("") &&
                            getIntent().getStringExtra("PARAM03") != null && !getIntent().getStringExtra("PARAM03").equals("")) {

                        labelAdapter.clear();
                        couponActions.clear();

                        v.requestButton.setVisibility(View.GONE);
                        v.linkButton.setVisibility(View.GONE);
                        v.hideButton.setVisibility(View.GONE);

                        // carico lista

                        String[] valoriParams2 = getIntent().getStringExtra("PARAM02").split("\\|",-1);
                        // Same aligned split as in state A. Here a short PARAM03 is logged as code
                        // 33.
                        String[] valoriParams3 = getIntent().getStringExtra("PARAM03").split("\\|",-1);

                        for (int i = 0; i < valoriParams2.length; i++) {
                            try {
                                // A label becomes a menu entry only when its code is 03, 04 or 06,
                                // and each code also shows its button.
                                if (valoriParams3[i].equals("03")) {

                                    couponActions.add(new CouponActionItem(valoriParams3[i],valoriParams2[i]));

                                    v.requestButton.setVisibility(View.VISIBLE);
                                }

                                if (valoriParams3[i].equals("04")) {
                                    couponActions.add(new CouponActionItem(valoriParams3[i],valoriParams2[i]));

                                    v.linkButton.setVisibility(View.VISIBLE);
                                }

                                if (valoriParams3[i].equals("06")) {

                                    couponActions.add(new CouponActionItem(valoriParams3[i],valoriParams2[i]));

                                    v.hideButton.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception ex) {
                                AppLogger.e(TAG,"33-",ex);
                            }
                        }
                    } else {
                        // caso default

                        couponActions.add(new CouponActionItem("03", getString(R.string.lbl_richiedicoupon)));

                        // The default state N list offers only the immediate-use request. The link
                        // and hide buttons stay hidden.
                        v.requestButton.setVisibility(View.VISIBLE);
                        v.linkButton.setVisibility(View.GONE);
                        v.hideButton.setVisibility(View.GONE);
                    }
                }

                // The header action button appears only when at least one menu entry exists. An
                // exception anywhere in the block above hides it.
                if (couponActions.size() > 0)
                {
                    showActionButton();
                }
                else {
                    hideActionButton();
                }
            }
            catch (Exception ex)
            {
                AppLogger.e(TAG,"40-", ex);
                hideActionButton();
            }

            // titolo

            try
            {
                // A present TITOLO is shown. A missing one clears the text but leaves the
                // visibility set by the layout. Subtitle, description and stores below follow the
                // same rule.
                if(getIntent().getStringExtra("TITOLO")!=null)
                {
                    v.titleText.setVisibility(View.VISIBLE);
                    v.titleText.setText(getIntent().getStringExtra("TITOLO"));
                }
                else
                {
                    v.titleText.setText("");
                }
            }
            catch (Exception e)
            {
                AppLogger.e(TAG,"41-",e);
                v.titleText.setVisibility(View.GONE);
            }

            // sottotitolo

            try
            {
                if(getIntent().getStringExtra("SOTTOTITOLO")!=null)
                {
                    v.subtitleText.setVisibility(View.VISIBLE);
                    v.subtitleText.setText(getIntent().getStringExtra("SOTTOTITOLO"));
                }
                else
                {
                    v.subtitleText.setText("");
                }
            }
            catch (Exception e)
            {
                AppLogger.e(TAG,"42-",e);
                v.subtitleText.setVisibility(View.GONE);
            }

            // descrizione

            try
            {
                if(getIntent().getStringExtra("DESCR")!=null)
                {
                    v.descriptionText.setVisibility(View.VISIBLE);
                    v.descriptionText.setText(getIntent().getStringExtra("DESCR"));
                }
                else
                {
                    v.descriptionText.setText("");
                }
            }
            catch (Exception e)
            {
                AppLogger.e(TAG,"43-",e);
                v.descriptionText.setVisibility(View.GONE);
            }

            // punti di vendita validi

            try
            {
                if(getIntent().getStringExtra("PDV")!=null)
                {
                    v.storesText.setVisibility(View.VISIBLE);
                    v.storesText.setText(getIntent().getStringExtra("PDV"));
                }
                else
                {
                    v.storesText.setText("");
                }
            }
            catch (Exception e)
            {
                AppLogger.e(TAG,"44-",e);
                v.storesText.setVisibility(View.GONE);
            }

            try {

                // IMMAGINI is a pipe-separated list of images for the slider.
                String immagini = getIntent().getStringExtra("IMMAGINI");

                // An empty value leaves the slider as inflated. A missing value makes equals
                // throw, and the catch logs code 50.
                if (immagini.equals("")) {
                }
                else {
                    // The fields are passed in order, empty ones included, before the slider is
                    // started.
                    String[] imm = immagini.split("\\|",-1);
                    v.imageSlider.setImages(imm);
                    v.imageSlider.startSlider();
                }

            } catch (Exception ex) {
                AppLogger.e(TAG,"50-",ex);
            }

            try
            {
                // TIPO selects the price block: P shows full and discounted price, S a percentage
                // discount, and A advertising text. Other values leave the layout as inflated. A
                // missing TIPO lands in the catch, which hides the advertising and full-price
                // texts.
                if(getIntent().getStringExtra("TIPO").equals("P")) {
                    // caso prezzo intero + prezzo scontato

                    v.firstPriceRow.setVisibility(View.VISIBLE);
                    v.secondPriceRow.setVisibility(View.VISIBLE);

                    v.advertisingText.setVisibility(View.VISIBLE);
                    v.fullPriceText.setVisibility(View.VISIBLE);

                    v.advertisingText.setVisibility(View.GONE);

                    // prezzo intero
                    String prezzoIntero = (" " + getAppPreferences().getString("pref_servimportovaluta", getString(R.string.lbl_euro)) + " " + priceFormat.format(Float.parseFloat(getIntent().getStringExtra("PREZZOINTERO")) / 100.0)).replace('.', ',');
                    // The amount arrives in hundredths. For example, PREZZOINTERO 1250 gives 1250
                    // / 100.0 = 12.5, formatted as 12,50, so the text is the label, a space, the
                    // currency from pref_servimportovaluta or lbl_euro, a space and 12,50. The
                    // replace turns every dot in the string into a comma, including any in the
                    // currency text.
                    v.fullPriceText.setText(getString(R.string.lbl_prezzointero) + prezzoIntero);
                    v.priceNoteText.setVisibility(View.GONE);

                    // prezzo scontato
                    String prezzoScontato = (" " + getAppPreferences().getString("pref_servimportovaluta", getString(R.string.lbl_euro)) + " " + priceFormat.format(Float.parseFloat(getIntent().getStringExtra("PREZZOSCONTATO")) / 100.0)).replace('.', ',');
                    // The discounted price is built the same way from PREZZOSCONTATO. For example,
                    // 990 is shown as 9,90 after the lbl_prezzocouponiamo label.
                    v.couponPriceText.setText(getString(R.string.lbl_prezzocouponiamo) + prezzoScontato);

                    // The first row is split 0.6 to 0.4 by weight, with width 0 so that only the
                    // weights decide it, and 15 dp side margins converted by dpToPx.
                    LinearLayout.LayoutParams paramsInt = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f);
                    paramsInt.setMargins(dpToPx(15), 0, dpToPx(15), 0);
                    v.advertisingText.setLayoutParams(paramsInt);

                    LinearLayout.LayoutParams paramsScon = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f);
                    paramsScon.setMargins(dpToPx(15), 0, dpToPx(15), 0);
                    v.fullPriceText.setLayoutParams(paramsScon);
                }
                else if(getIntent().getStringExtra("TIPO").equals("S")) {

                    // Discount case: only the first row is used, with the full-price text carrying
                    // the percentage.
                    v.firstPriceRow.setVisibility(View.VISIBLE);
                    v.secondPriceRow.setVisibility(View.GONE);

                    v.fullPriceText.setVisibility(View.VISIBLE);

                    // The percentage is shown as given, between the lbl_sconto and lbl_perc
                    // labels. For example, PERCSCONTO 20 gives the label, 20 and the percent
                    // label.
                    v.fullPriceText.setText(getString(R.string.lbl_sconto)+" "+getIntent().getStringExtra("PERCSCONTO")+" "+getString(R.string.lbl_perc));
                    v.fullPriceText.setGravity(Gravity.CENTER);

                    // Full width and centred in bold accent colour. If getAccentColor throws,
                    // lbl_prefcolor followed by lbl_bc02 is parsed instead.
                    LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ps.setMargins(dpToPx(15), 0, dpToPx(15), 0);
                    v.fullPriceText.setLayoutParams(ps);

                    try {
                        v.fullPriceText.setTypeface(null, Typeface.BOLD);
                    } catch (Exception ex) {
                        AppLogger.e(TAG,"51-",ex);
                    }

                    try {
                        v.fullPriceText.setTextColor(getAccentColor());
                    } catch (Exception ex) {
                        AppLogger.e(TAG,"52-",ex);
                        v.fullPriceText.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_bc02)));
                    }

                    v.advertisingText.setVisibility(View.GONE);
                    v.priceNoteText.setVisibility(View.GONE);
                    v.couponPriceText.setVisibility(View.GONE);
                } else if (getIntent().getStringExtra("TIPO").equals("A")) {
                    // caso testo pubblicitario

                    v.firstPriceRow.setVisibility(View.VISIBLE);
                    // Advertising case: one full-width bold line in the accent colour, and all
                    // price texts hidden.
                    v.secondPriceRow.setVisibility(View.GONE);

                    v.advertisingText.setVisibility(View.VISIBLE);

                    v.advertisingText.setText(getIntent().getStringExtra("PUBBLICITA"));
                    v.advertisingText.setGravity(Gravity.CENTER);

                    try {
                        v.advertisingText.setTypeface(null, Typeface.BOLD);
                    } catch (Exception ex) {
                        AppLogger.e(TAG,"53-",ex);
                    }

                    try {
                        v.advertisingText.setTextColor(getAccentColor());
                    } catch (Exception ex) {
                        AppLogger.e(TAG,"54-",ex);
                        v.advertisingText.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_bc02)));
                    }

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.setMargins(dpToPx(15), 0, dpToPx(15), 0);
                    v.advertisingText.setLayoutParams(p);

                    v.fullPriceText.setVisibility(View.GONE);
                    v.priceNoteText.setVisibility(View.GONE);
                    v.couponPriceText.setVisibility(View.GONE);
                }
            }
            catch (Exception ex)
            {
                // Code 55 covers a missing TIPO and a price that Float.parseFloat cannot read.
                // Both leave the advertising and full-price texts hidden.
                AppLogger.e(TAG,"55-",ex);
                v.advertisingText.setVisibility(View.GONE);
                v.fullPriceText.setVisibility(View.GONE);
            }

            try
            {
                // The validity line appears only for a non-empty VALIDITA, prefixed by
                // lbl_validofino, with the value shown unchanged.
                if (getIntent().getStringExtra("VALIDITA") == null || getIntent().getStringExtra("VALIDITA").equals("")) {
                    v.validityText.setVisibility(View.GONE);
                } else {
                    v.validityText.setText(getString(R.string.lbl_validofino)+" "+getIntent().getStringExtra("VALIDITA"));
                }
            }
            catch (Exception ex)
            {
                AppLogger.e(TAG,"56-",ex);
                v.validityText.setVisibility(View.GONE);
            }

        }
        else
        {
            // Nothing else is loaded: the texts keep their layout values, and labelAdapter stays
            // unset for the action menu.
            DialogHelper.showSessionError(CouponDetailActivity.this);
        }
    }
}
