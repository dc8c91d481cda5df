/*
 * Immutable pair of an action code and its menu label. Both are fixed in the constructor and read
 * back only through the getters, and the code is stored without any check against the listed
 * values.
 */
package it.nbf.programmafidelityccr.c;

/**
 * Operazione disponibile sul coupon: codice dell'azione ed etichetta del menu
 */
public class CouponActionItem {

    /**
     * codice dell'operazione (01 barcode, 02 qr code, 03 richiesta, 04 link, 05 email, 06 nascondi)
     */
    private final String code;

    /**
     * etichetta mostrata nel menu
     */
    private final String label;

    public CouponActionItem(String code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public String getCode()
    {
        return code;
    }

    public String getLabel()
    {
        return label;
    }
}
