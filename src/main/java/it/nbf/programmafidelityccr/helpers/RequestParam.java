/*
 * Immutable name and value of one POST field; CouponRequestTask URL-encodes both parts, and
 * RequestLauncher names them by position.
 */
package it.nbf.programmafidelityccr.helpers;

/**
 * Parametro di una richiesta al server (nome e valore del campo inviato)
 */
public class RequestParam {

    /**
     * nome del campo (v01, v02, ...)
     */
    private final String name;

    /**
     * valore del campo
     */
    private final String value;

    public RequestParam(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
