/*
 * Empty concrete subclass; reading esito and messaggio is entirely inherited from
 * XmlResponseHandler.
 */
package it.nbf.programmafidelityccr.c;

import android.content.Context;

/**
 * Risposta alla richiesta COUPONHIDE
 */
public class CouponHideResponse extends XmlResponseHandler {

    public CouponHideResponse(Context context)
    {
        super(context);
    }
}
