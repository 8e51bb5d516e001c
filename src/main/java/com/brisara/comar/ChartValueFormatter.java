/*
 * Formats chart values as money with grouping separators, at least one integer digit, exactly two
 * decimals and a trailing euro sign; with English separators, 1234.5 becomes 1,234.50 €.
 */
package com.brisara.comar;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class ChartValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;
    public ChartValueFormatter()
    {
        mFormat = new DecimalFormat("###,###,##0.00");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
    {
        //Simplemente devuelve el valor formateado con el signo € al final
        return mFormat.format(value) + " €";
    }
}
