/*
 * Empty concrete subclass; the esito check and the KO message dialog come from XmlResponseHandler.
 */
package it.nbf.programmafidelityccr.c;

import android.content.Context;

/**
 * Risposta alla richiesta COUPONIMMEDIATE
 */
public class CouponImmediateResponse extends XmlResponseHandler {

    public CouponImmediateResponse(Context context)
    {
        super(context);
    }
}
