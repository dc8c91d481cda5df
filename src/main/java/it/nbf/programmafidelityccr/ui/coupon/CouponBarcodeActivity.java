/*
 * Shows the CODICE extra as a CODE_128 barcode with the code as text below it. After initScreen,
 * onCreate encodes the code only if a session id is stored, draws the matrix into a bitmap pixel
 * by pixel and fills the two views; without a session it shows the session error, whose OK closes
 * the screen.
 */
package it.nbf.programmafidelityccr.ui.coupon;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import it.nbf.programmafidelityccr.R;
import it.nbf.programmafidelityccr.helpers.AppLogger;
import it.nbf.programmafidelityccr.helpers.DialogHelper;
import it.nbf.programmafidelityccr.helpers.PreferencesProvider;

/**
 * Activity con il barcode del coupon e il codice scritto sotto
 */
public class CouponBarcodeActivity extends PreferencesProvider {

    /**
     * tag per il logger
     */
    private static final String TAG = "SP_CouponBarcodeActivity";

    /**
     * creazione della schermata
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initScreen(R.layout.coupon_code);

        if (sessionValid)
        {
            String code = getIntent().getStringExtra("CODICE");
            try
            {
                // Any failure, such as a missing or unencodable code, is caught below, logged and
                // shown as the generic error.
                BitMatrix matrix = encode(code);
                // The bitmap takes the matrix's own size, so it follows whatever encode returns
                // rather than the requested 600 by 200.
                Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
                for (int x = 0; x < matrix.getWidth(); x++)
                {
                    for (int y = 0; y < matrix.getHeight(); y++)
                    {
                        // Set bits are bars, drawn black on white.
                        bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ((ImageView) findViewById(R.id.codeImage)).setImageBitmap(bitmap);
                ((TextView) findViewById(R.id.codeText)).setText(code);
            }
            catch (Exception ex)
            {
                AppLogger.e(TAG, "1-", ex);
                DialogHelper.showGenericError(this);
            }
        }
        else
        {
            DialogHelper.showSessionError(this);
        }
    }

    /**
     * codifica il codice come barcode CODE_128
     * @param code codice da disegnare
     * @return matrice dei punti neri
     */
    protected BitMatrix encode(String code) throws WriterException
    {
        // Overriding encode changes the symbol; the drawing loop in onCreate works with any
        // BitMatrix.
        return new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 200);
    }

    /**
     * il tasto indietro chiude la schermata
     * @param backHeaderButton tasto premuto
     */
    @Override
    public void onBackHeaderButtonClick(View backHeaderButton)
    {
        finish();
    }
}
