package com.brisara.comar;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * filtro per edit text che accetta solo valori numerici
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
            // The resulting text after the edit must parse as a double.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            double input = Double.parseDouble(result);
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
    private boolean isInRange(double a, double b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
