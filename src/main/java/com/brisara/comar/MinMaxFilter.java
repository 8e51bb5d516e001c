package com.brisara.comar;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * filtro per edit text che accetta solo valori interi
 * compresi nell'intervallo tra min e max
 */
public class MinMaxFilter implements InputFilter {

    //intervallo da scrivere
    private int mIntMin, mIntMax;

    public MinMaxFilter(int min, int max) {
        mIntMin = min;
        mIntMax = max;
    }

    public MinMaxFilter(String min, String max) {
        mIntMin = Integer.parseInt(min);
        mIntMax = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // With min 1 and max 10, field "1" plus typed "0" gives 10 and is kept; plus "5" gives
            // 15 and is refused.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(result);
            if (isInRange(mIntMin, mIntMax, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // An empty string discards the typed input, while null above accepts it.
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
    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order and both are inclusive: a=10, b=1 accepts c=5 and c=1.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
