/*
 * Shows a chat-style message list from ModelMessage items, extending BaseAdapter directly so
 * count, item and id all come from the held list. Each row shows the message text and a time
 * stamp: only the hour for messages flagged as today, day plus hour otherwise. The message type
 * picks alignment and bubble: "WEB" messages sit on the left on the chat_web drawable, "APP"
 * messages on the right on chat_app.
 */
package com.brisara.comar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class AdapterMessage extends BaseAdapter {
    private int lastPosition = -1;
    private ArrayList<ModelMessage> dataSet;
    Context context;
    String codeAgent;

    public AdapterMessage(ArrayList<ModelMessage> data, Context context, String cod) {
        this.dataSet = data;
        this.context = context;
        this.codeAgent = cod;
    }

    /**
     * The list reads this count; after dataSet changes, notifyDataSetChanged is needed before the
     * list picks up a new size.
     */
    public int getCount() {
        return dataSet.size();
    }

    public Object getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * The id is simply the position, so ids are not stable when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // get data item for this position
        final ModelMessage dataModel = dataSet.get(position);
        // check if existing view is being reused, otherwise inflate view
        final ViewHolder viewHolder; // view lookup cache stored in tag


        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Inflates through the system inflater service; parent is passed for layout
            // parameters, but the row is not attached to it.
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_list_message, parent, false);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.row = (LinearLayout) result.findViewById(R.id.row);
        viewHolder.box = (LinearLayout) result.findViewById(R.id.box);
        viewHolder.message = (TextView) result.findViewById(R.id.message);
        viewHolder.date = (TextView) result.findViewById(R.id.date);

        lastPosition = position;

        // The flag is compared with the string "1"; any other value gives the day text, a space,
        // then the hour.
        if (dataModel.getIsToday().equals("1")) {
            viewHolder.date.setText(dataModel.getHour());
        } else {
            viewHolder.date.setText(dataModel.getDay() + " " + dataModel.getHour());
        }

        viewHolder.message.setText(dataModel.getMessage());
        // Below Jelly Bean setBackground does not exist, so the older setBackgroundDrawable is
        // used there.
        int sdk = android.os.Build.VERSION.SDK_INT;
        // A type other than "WEB" or "APP" changes neither gravity nor background, so a recycled
        // row keeps whatever the previous message set.
        switch (dataModel.getType()) {
            case "WEB":
                viewHolder.row.setGravity(Gravity.LEFT);
                viewHolder.date.setGravity(Gravity.LEFT);
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.box.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.chat_web));
                } else {
                    viewHolder.box.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_web));
                }
                break;

            case "APP":
                viewHolder.row.setGravity(Gravity.RIGHT);
                viewHolder.date.setGravity(Gravity.RIGHT);
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.box.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.chat_app));
                } else {
                    viewHolder.box.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_app));
                }
                break;

        }


        return result;
    }


    private static class ViewHolder {
        LinearLayout row;
        LinearLayout box;
        TextView message;
        TextView date;
    }

}
