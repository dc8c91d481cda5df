package it.nbf.programmafidelityccr.helpers;

/**
 * Valori di default dell'applicazione
 */
public class DefaultValues {

    /**
     * durata di default di ogni immagine dello slider, in secondi
     */
    public static final int DURATION_SLIDE = 5;
}
