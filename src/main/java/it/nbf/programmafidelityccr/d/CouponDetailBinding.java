/*
 * Inflates the coupon_detail layout once and looks up every used view by id in the constructor,
 * keeping the results in final public fields so callers reach views without repeated findViewById
 * calls. Instances come only from inflate, and getRoot returns the inflated tree, which the caller
 * still has to put on screen.
 */
package it.nbf.programmafidelityccr.d;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.programmafidelityccr.R;
import it.nbf.programmafidelityccr.helpers.SPImageSlider;

/**
 * View binding del layout coupon_detail, scritta a mano: un campo per ogni vista usata dal dettaglio
 */
public final class CouponDetailBinding {

    private final View rootView;

    /**
     * Can be passed to PreferencesProvider.initHeader, which looks up header_title, header_back
     * and header_action inside it.
     */
    public final View header;

    public final ImageButton barcodeButton;
    public final ImageButton qrCodeButton;
    public final ImageButton requestButton;
    public final ImageButton linkButton;
    public final ImageButton emailButton;
    public final ImageButton hideButton;
    public final ImageButton infoButton;

    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView descriptionText;
    public final TextView storesText;
    public final TextView advertisingText;
    public final TextView fullPriceText;
    public final TextView priceNoteText;
    public final TextView couponPriceText;
    public final TextView validityText;

    public final SPImageSlider imageSlider;

    public final LinearLayout firstPriceRow;
    public final LinearLayout secondPriceRow;

    /**
     * Each lookup returns null when the id is absent from the layout, and a view whose class does
     * not match the field type fails here with a ClassCastException, so the layout and these
     * fields have to change together.
     */
    private CouponDetailBinding(View rootView)
    {
        this.rootView = rootView;
        header = rootView.findViewById(R.id.header);
        barcodeButton = rootView.findViewById(R.id.barcodeButton);
        qrCodeButton = rootView.findViewById(R.id.qrCodeButton);
        requestButton = rootView.findViewById(R.id.requestButton);
        linkButton = rootView.findViewById(R.id.linkButton);
        emailButton = rootView.findViewById(R.id.emailButton);
        hideButton = rootView.findViewById(R.id.hideButton);
        infoButton = rootView.findViewById(R.id.infoButton);
        titleText = rootView.findViewById(R.id.titleText);
        subtitleText = rootView.findViewById(R.id.subtitleText);
        descriptionText = rootView.findViewById(R.id.descriptionText);
        storesText = rootView.findViewById(R.id.storesText);
        advertisingText = rootView.findViewById(R.id.advertisingText);
        fullPriceText = rootView.findViewById(R.id.fullPriceText);
        priceNoteText = rootView.findViewById(R.id.priceNoteText);
        couponPriceText = rootView.findViewById(R.id.couponPriceText);
        validityText = rootView.findViewById(R.id.validityText);
        imageSlider = rootView.findViewById(R.id.imageSlider);
        firstPriceRow = rootView.findViewById(R.id.firstPriceRow);
        secondPriceRow = rootView.findViewById(R.id.secondPriceRow);
    }

    /**
     * crea il layout coupon_detail e ne collega le viste
     * @param inflater inflater della schermata
     * @return la binding del layout
     */
    public static CouponDetailBinding inflate(LayoutInflater inflater)
    {
        // A null parent with attachToRoot false returns the layout's own root, unattached and
        // without layout params from a parent.
        return new CouponDetailBinding(inflater.inflate(R.layout.coupon_detail, null, false));
    }

    public View getRoot()
    {
        return rootView;
    }
}
