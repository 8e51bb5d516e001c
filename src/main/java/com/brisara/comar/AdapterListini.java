/*
 * Binds price-list entries (ModelListini) to rows of row_listino_list, showing article, family,
 * subfamily, group and price as plain text. Rows are recycled through a ViewHolder kept in the
 * view's tag, and no listeners are set, so the list is display-only.
 */
package com.brisara.comar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterListini extends ArrayAdapter<ModelListini> {
    private ArrayList<ModelListini> dataSet;
    Context context;
    String codeAgent;

    // View lookup cache
    private static class ViewHolder {
        TextView articolo;
        TextView famiglia;
        TextView sottofamiglia;
        TextView gruppo;
        TextView prezzo;

    }

    public AdapterListini(ArrayList<ModelListini> data, Context context, String cod) {
        // The superclass keeps a reference to the same list, so getItem(position) reads from it.
        super(context, R.layout.row_listino_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = cod;
    }

    private int lastPosition = -1;

    /**
     * Inflates only when no recycled view is supplied, then looks up all five TextViews on every
     * call and overwrites each one's text, so a reused row keeps nothing from its old position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // get data item for this position
        final ModelListini dataModel = getItem(position);
        // check if existing view is being reused, otherwise inflate view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_listino_list, parent, false);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.articolo = (TextView) result.findViewById(R.id.articolo);
        viewHolder.famiglia = (TextView) result.findViewById(R.id.famiglia);
        viewHolder.sottofamiglia = (TextView) result.findViewById(R.id.sottofamiglia);
        viewHolder.gruppo = (TextView) result.findViewById(R.id.gruppo);
        viewHolder.prezzo = (TextView) result.findViewById(R.id.prezzo);

        lastPosition = position;

        // Every field is set on every call; skipping one would leave the previous item's value
        // showing in a recycled row.
        viewHolder.articolo.setText(dataModel.getArticolo());
        viewHolder.famiglia.setText(dataModel.getFamiglia());
        viewHolder.sottofamiglia.setText(dataModel.getSottofamiglia());
        viewHolder.gruppo.setText(dataModel.getGruppo());
        viewHolder.prezzo.setText(dataModel.getPrezzo());

        return result;
    }
}
