package com.brisara.comar;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * filtro per edit text che accetta solo valori interi
 * compresi nell'intervallo tra min e max
 */
public class DoubleMinMaxFilter implements InputFilter {

    //intervallo da scrivere
    private double mIntMin, mIntMax;

    public DoubleMinMaxFilter(double min, double max) {
        mIntMin = min;
        mIntMax = max;
    }

    public DoubleMinMaxFilter(String min, String max) {
        // Integer.parseInt means string bounds must be whole numbers; "1.5" or "" throws
        // NumberFormatException here.
        mIntMin = Integer.parseInt(min);
        mIntMax = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Old text plus typed text must parse as an int, so "2.5" is rejected.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(mIntMin, mIntMax, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }


    /**
     * controllo intervallo(max,min)
     *
     * @param a primo estremo dell'intervallo
     * @param b secondo estremo dell'intervallo
     * @param c valore da inserire
     * @return ritorna TRUE se il valore è nell'intervallo
     * altrimenti ritorna FALSE
     */
    private boolean isInRange(double a, double b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
