/*
 * Binds each discount record to a row of the row_sconti_list layout, showing article, family,
 * subfamily, group and discount text. Inflated rows are reused through a ViewHolder stored in the
 * row's tag.
 */
package com.brisara.comar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterSconti extends ArrayAdapter<ModelSconti> {

    private ArrayList<ModelSconti> dataSet;
    Context context;
    /**
     * Agent code given to the constructor and stored with the adapter.
     */
    String codeAgent;

    // View lookup cache
    private static class ViewHolder {

        TextView articolo;
        TextView famiglia;
        TextView sottofamiglia;
        TextView gruppo;
        TextView sconto;


    }

    public AdapterSconti(ArrayList<ModelSconti> data, Context context, String codeAgent) {
        super(context, R.layout.row_sconti_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;

    }


    /**
     * Updated to the position bound by each getView call.
     */
    private int lastPosition = -1;

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ModelSconti dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AdapterSconti.ViewHolder viewHolder; // view lookup cache stored in tag

        // Views are inflated and found only for new rows; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {

            viewHolder = new AdapterSconti.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_sconti_list, parent, false);

            viewHolder.articolo = (TextView) convertView.findViewById(R.id.articolo);
            viewHolder.famiglia = (TextView) convertView.findViewById(R.id.famiglia);
            viewHolder.sottofamiglia = (TextView) convertView.findViewById(R.id.sottofamiglia);
            viewHolder.gruppo = (TextView) convertView.findViewById(R.id.gruppo);
            viewHolder.sconto = (TextView) convertView.findViewById(R.id.sconto);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterSconti.ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        // Every field is set on every bind, so a recycled row never shows text from the record it
        // displayed before.
        viewHolder.articolo.setText(dataModel.getArticolo());
        viewHolder.famiglia.setText(dataModel.getFamiglia());
        viewHolder.sottofamiglia.setText(dataModel.getSottofamiglia());
        viewHolder.gruppo.setText(dataModel.getGruppo());
        viewHolder.sconto.setText(dataModel.getSconto());


        return convertView;
    }
}
