/*
 * Empty concrete subclass; all esito and messaggio handling is inherited from XmlResponseHandler.
 */
package it.nbf.programmafidelityccr.c;

import android.content.Context;

/**
 * Risposta alla richiesta COUPONEMAILSEND
 */
public class CouponEmailResponse extends XmlResponseHandler {

    public CouponEmailResponse(Context context)
    {
        super(context);
    }
}
