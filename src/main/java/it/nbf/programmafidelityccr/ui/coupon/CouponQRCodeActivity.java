/*
 * Changes only how the inherited coupon code screen encodes its code, so the drawing that
 * CouponBarcodeActivity does shows a QR matrix.
 */
package it.nbf.programmafidelityccr.ui.coupon;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Activity con il QR code del coupon e il codice scritto sotto
 */
public class CouponQRCodeActivity extends CouponBarcodeActivity {

    /**
     * codifica il codice come QR code
     * @param code codice da disegnare
     * @return matrice dei punti neri
     */
    @Override
    protected BitMatrix encode(String code) throws WriterException
    {
        // Equal width and height make the drawn image square, which the screens test checks.
        return new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
    }
}
