/*
 * Reads a parsed server reply in a fixed order: setDocument first, then parse, which sets the
 * success flag from the esito element and shows the messaggio text when the reply is not OK, and
 * finally isSuccessful. The class has no abstract members, so callers create it through an empty
 * subclass.
 */
package it.nbf.programmafidelityccr.c;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import it.nbf.programmafidelityccr.helpers.DialogHelper;

/**
 * Lettura della risposta XML del server: esito (OK o KO) e messaggio per l'utente
 */
public abstract class XmlResponseHandler {

    /**
     * contesto della schermata che mostra i messaggi
     */
    private final Context context;

    /**
     * dom della risposta
     */
    private Document document;

    /**
     * true se il server ha risposto OK
     */
    private boolean successful = false;

    public XmlResponseHandler(Context context)
    {
        this.context = context;
    }

    public void setDocument(Document document)
    {
        this.document = document;
    }

    /**
     * legge esito e messaggio; con KO mostra il messaggio del server
     */
    public void parse()
    {
        // The match is exact and case-sensitive, and a missing esito gives the empty string, so it
        // counts as failure; e.g. esito KO with messaggio X shows X and leaves successful false.
        successful = "OK".equals(getText("esito"));
        if (!successful)
        {
            DialogHelper.showMessage(context, getText("messaggio"));
        }
    }

    public boolean isSuccessful()
    {
        return successful;
    }

    /**
     * testo del primo elemento con il nome dato
     * @param tagName nome dell'elemento
     * @return il testo, vuoto se l'elemento manca
     */
    private String getText(String tagName)
    {
        NodeList nodes = document.getElementsByTagName(tagName);
        // Searches the whole document in order, so only the first match counts, and getTextContent
        // joins the text of all its descendants.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
