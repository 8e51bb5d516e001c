/*
 * Lists the lines of past orders, each held as a JSONObject, in rows of row_list_past_order. Each
 * row shows description, article code, unit, document code, document number and date, read by
 * fixed keys and trimmed. Tapping a row starts AsyncGetItemPastOrder with six raw fields that
 * identify the row's document. Extending BaseAdapter directly, count, item and id all come from
 * the held list.
 */
package com.brisara.comar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterPastOrder extends BaseAdapter {

    /**
     * Raw JSON rows; getView reads them by fixed key names, so each object must carry all of those
     * keys.
     */
    private ArrayList<JSONObject> dataSet;
    Context context;
    String codeAgent;

    public AdapterPastOrder(ArrayList<JSONObject> data, Context context, String cod) {
        this.dataSet = data;
        this.context = context;
        this.codeAgent = cod;

    }

    private int lastPosition = -1;

    public int getCount() {
        return dataSet.size();
    }

    public Object getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * The id is just the position, so it is not stable across changes to the list.
     */
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {

        TextView descArticle;
        TextView codArticle;
        TextView um;
        TextView famiglia;
        TextView omaggio;
        TextView date;
        TextView num;
        ImageView action;
        LinearLayout itemRow;
    }

    /**
     * Recycles or inflates the row, looks up its views again, fills them from the JSON object and
     * attaches a click listener bound to this row's document fields.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // get data item for this position
        final JSONObject object = dataSet.get(position);

        // check if existing view is being reused, otherwise inflate view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;


        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_list_past_order, parent, false);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.itemRow = (LinearLayout) result.findViewById(R.id.rowItem);
        viewHolder.date = (TextView) result.findViewById(R.id.data);
        viewHolder.num = (TextView) result.findViewById(R.id.numero);
        viewHolder.descArticle = (TextView) result.findViewById(R.id.descArticle);
        viewHolder.codArticle = (TextView) result.findViewById(R.id.codArticle);
        viewHolder.um = (TextView) result.findViewById(R.id.um);
        viewHolder.famiglia = (TextView) result.findViewById(R.id.famiglia);
        viewHolder.action = (ImageView) result.findViewById(R.id.action);


        lastPosition = position;

        // getString throws JSONException for a missing key; the catch only prints the trace, so
        // fields set before the failing key keep their new text and later ones, including the
        // click listener, keep whatever a recycled row had before.
        try {


            viewHolder.descArticle.setText(object.getString("Descrizione Articolo").trim());
            viewHolder.codArticle.setText(object.getString("NO01_COD_ART").trim());
            viewHolder.um.setText(object.getString("NO01_UM1").trim());
            // The TextView named famiglia shows the document code from NO01_COD_DOCUMENTO.
            viewHolder.famiglia.setText(object.getString("NO01_COD_DOCUMENTO").trim());
            viewHolder.num.setText(object.getString("NO01_NUMERO_DOC").trim());
            viewHolder.date.setText(object.getString("NO01_DATA_DOC").trim());

            // The untrimmed values are captured as finals for the click listener; trimming applies
            // only to the displayed text.
            final String sezionale = object.getString("NO01_SEZIONALE");
            final String ditta = object.getString("NO01_DITTA");
            final String numeroDoc = object.getString("NO01_NUMERO_DOC");
            final String cliFor = object.getString("NO01_CLI_FOR");
            final String codeDest = object.getString("NO01_COD_DESTINATARIO");
            final String dateDoc = object.getString("NO01_DATA_DOC");

            viewHolder.itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vista) {
                    // A new task is created on each tap, since an AsyncTask instance can be
                    // executed only once.
                    new AsyncGetItemPastOrder(context, sezionale, ditta, numeroDoc, cliFor, codeDest, dateDoc).execute();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
