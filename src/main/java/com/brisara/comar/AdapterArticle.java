/*
 * ArrayAdapter that fills one row_article_list row per ModelArticle, showing its code, quantity,
 * description and category. A ViewHolder is stored in each row's tag when the row is first
 * inflated, and recycled rows take it back from the tag.
 */
package com.brisara.comar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterArticle extends ArrayAdapter<ModelArticle> {

    /**
     * The same list reference given to the constructor and to super, so getModel returns the
     * adapter's backing list.
     */
    private ArrayList<ModelArticle> dataSet;
    Context mContext;
    private int lastPosition = -1;

    private static class ViewHolder {
        TextView txtCodArticle;
        TextView txtQuantita;
        TextView txtDescArticle;
        TextView txtCatArticle;
    }

    public AdapterArticle(ArrayList<ModelArticle> data, Context context) {
        super(context, R.layout.row_article_list, data);
        this.dataSet = data;
        this.mContext = context;
    }

    public ArrayList<ModelArticle> getModel() {
        return dataSet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ModelArticle dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // A null convertView means there is no row to recycle, so one is inflated without
        // attaching it to parent and given a new holder. Otherwise the holder is read back from
        // the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_article_list, parent, false);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txtCodArticle = (TextView) convertView.findViewById(R.id.codArticle);
        viewHolder.txtQuantita = (TextView) convertView.findViewById(R.id.quantita);
        viewHolder.txtDescArticle = (TextView) convertView.findViewById(R.id.descArticle);
        viewHolder.txtCatArticle=(TextView)convertView.findViewById(R.id.catArticle);
        lastPosition = position;

        viewHolder.txtCodArticle.setText(dataModel.getCodeArticle());
        // The quantity column shows getCodeQuantita.
        viewHolder.txtQuantita.setText(dataModel.getCodeQuantita());
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle() );
        viewHolder.txtCatArticle.setText(dataModel.getCatArticle());
        return convertView;
    }
}
