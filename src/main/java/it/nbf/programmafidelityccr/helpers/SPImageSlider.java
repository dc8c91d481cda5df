/*
 * ImageView that cycles through images from the server. setImages stores relative names, and
 * startSlider downloads them one by one on a background thread, posting each decoded bitmap to a
 * main-thread handler; the first arrival starts the self-repeating showNext runnable. The hosting
 * context has to be a PreferencesProvider, which supplies the server URL and is passed to
 * AppSettingsUtils.getDurationMillis for the delay.
 */
package it.nbf.programmafidelityccr.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Slider di immagini: carica le immagini dal server e le mostra una dopo l'altra
 */
public class SPImageSlider extends ImageView {

    /**
     * tag per il logger
     */
    private static final String TAG = "SP_ImageSlider";

    /**
     * nomi delle immagini, relativi all'indirizzo del server
     */
    private String[] images = new String[0];

    /**
     * immagini caricate, usate solo sul thread principale
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * indice della prossima immagine da mostrare
     */
    private int nextImage = 0;

    /**
     * Bound to the main looper, so list additions and image changes posted through it run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * passaggio all'immagine successiva
     */
    private final Runnable showNext = new Runnable() {
        public void run() {
            // The modulo wraps the counter, e.g. with 3 bitmaps a nextImage of 4 shows index 1;
            // bitmaps loaded later join the cycle as the list grows.
            setImageBitmap(bitmaps.get(nextImage % bitmaps.size()));
            nextImage++;
            // Reposts itself after the delay; onDetachedFromWindow removes the pending post.
            handler.postDelayed(this, AppSettingsUtils.getDurationMillis((PreferencesProvider) getContext()));
        }
    };

    public SPImageSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * imposta le immagini da mostrare
     * @param images nomi delle immagini
     */
    public void setImages(String[] images)
    {
        this.images = images;
    }

    /**
     * carica le immagini in background e avvia lo scorrimento alla prima immagine caricata
     */
    public void startSlider()
    {
        // Both are read on the calling thread before the worker starts, and capturing the array
        // reference keeps a later setImages from altering this run.
        final String serverUrl = ((PreferencesProvider) getContext()).getServerUrl();
        final String[] names = images;

        new Thread(new Runnable() {
            public void run() {
                for (String name : names)
                {
                    // Each name is resolved against the server URL by java.net.URL rules; a failed
                    // download is logged and the loop moves on to the next name.
                    try (InputStream in = new URL(new URL(serverUrl), name).openStream())
                    {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null)
                        {
                            handler.post(new Runnable() {
                                public void run() {
                                    bitmaps.add(bitmap);
                                    // Only the first bitmap starts the cycle, which also keeps
                                    // showNext from running on an empty list.
                                    if (bitmaps.size() == 1)
                                    {
                                        showNext.run();
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                        AppLogger.e(TAG, "1-", ex);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        handler.removeCallbacks(showNext);
    }
}
