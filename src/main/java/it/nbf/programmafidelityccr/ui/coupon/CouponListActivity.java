/*
 * Start screen listing the customer's coupons. onCreate sets up the list, hides the back button
 * and, when a session id is stored, sends COUPONLIST with no values. onRequestResult appends each
 * coupon element and its TITOLO text together, and a row click uses the row position to pick the
 * element and open CouponDetailActivity with its fields as extras.
 */
package it.nbf.programmafidelityccr.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.nbf.programmafidelityccr.R;
import it.nbf.programmafidelityccr.c.XmlResponseHandler;
import it.nbf.programmafidelityccr.helpers.AppLogger;
import it.nbf.programmafidelityccr.helpers.DialogHelper;
import it.nbf.programmafidelityccr.helpers.PreferencesProvider;
import it.nbf.programmafidelityccr.helpers.RequestLauncher;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Activity di avvio con la lista dei coupon del cliente
 */
public class CouponListActivity extends PreferencesProvider {

    /**
     * tag per il logger
     */
    private static final String TAG = "SP_CouponListActivity";

    /**
     * coupon ricevuti dal server, nello stesso ordine delle righe della lista
     */
    private final List<Element> couponElements = new ArrayList<>();

    /**
     * adapter con i titoli dei coupon
     */
    private ArrayAdapter<String> titleAdapter;

    /**
     * creazione della schermata
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initScreen(R.layout.coupon_list);
        // This is the start screen, so the back button is hidden; initScreen has already wired it,
        // so the field is set.
        hideBackButton();

        titleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView couponList = findViewById(R.id.couponList);
        couponList.setAdapter(titleAdapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes couponElements directly, which relies on the elements and
                // the adapter titles being appended together.
                openCoupon(couponElements.get(position));
            }
        });

        if (sessionValid)
        {
            RequestLauncher.launch(this, "COUPONLIST", new String[0], TAG);
        }
        else
        {
            DialogHelper.showSessionError(this);
        }
    }

    /**
     * apre il dettaglio del coupon: i campi del coupon diventano extra con lo stesso nome,
     * i filtri della lista passano invariati per il ritorno
     * @param coupon elemento coupon della risposta
     */
    private void openCoupon(Element coupon)
    {
        Intent dIntent = new Intent(this, CouponDetailActivity.class);

        // Only element children become extras, so whitespace text nodes are skipped; e.g. children
        // TITOLO Sconto and CODICE 123 give the string extras TITOLO and CODICE.
        NodeList fields = coupon.getChildNodes();
        for (int i = 0; i < fields.getLength(); i++)
        {
            if (fields.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                dIntent.putExtra(fields.item(i).getNodeName(), fields.item(i).getTextContent());
            }
        }

        // PREVACT C and TITLE with this screen's title are added after the coupon fields, so they
        // override any coupon child with the same tag name.
        dIntent.putExtra("PREVACT", "C");
        dIntent.putExtra("TITLE", screenTitle);
        // Filters received by this screen are forwarded unchanged for the way back; any that were
        // not received are passed as null.
        for (String name : new String[] {"PARAM01", "PARAM02", "PARAM03", "PARAM04", "PARAM05", "PARAM06", "LASTSEARCHEDTAB"})
        {
            dIntent.putExtra(name, getIntent().getStringExtra(name));
        }

        startActivity(dIntent);
    }

    /**
     * risposta alla richiesta della lista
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
                XmlResponseHandler listResponse = new XmlResponseHandler(this) {};
                listResponse.setDocument(dom);
                // On KO, parse has already shown the server message, so only success needs
                // handling here.
                listResponse.parse();

                if (listResponse.isSuccessful())
                {
                    // Matches coupon elements anywhere in the reply, in document order, which
                    // becomes the row order.
                    NodeList nodes = dom.getElementsByTagName("coupon");
                    for (int i = 0; i < nodes.getLength(); i++)
                    {
                        Element coupon = (Element) nodes.item(i);
                        couponElements.add(coupon);
                        // ArrayAdapter.add refreshes the list at once; a coupon without TITOLO
                        // makes item(0) null, and the exception lands in the catch below.
                        titleAdapter.add(coupon.getElementsByTagName("TITOLO").item(0).getTextContent());
                    }
                }
            }
            else
            {
                // Here returnMessage is the connection error text from CouponRequestTask.
                DialogHelper.showMessage(this, returnMessage);
            }
        }
        catch (Exception e)
        {
            AppLogger.e(TAG, "1-", e);
            DialogHelper.showGenericError(this);
        }
    }
}
