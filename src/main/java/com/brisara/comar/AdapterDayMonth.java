/*
 * Renders one row per day number in dataSet and compares what was sold on that day with a daily
 * goal. Every row reads totTarget, totVenduto, totDay, month and dayToday from the static
 * ActivityTarget.instanceTarget, so that activity must exist and be loaded before the list is
 * drawn. Days before today are measured against an even share of the monthly target. Today and
 * later days are measured against the remaining amount spread over the days left, and the
 * resulting percentage picks the progress bar colour.
 */
package com.brisara.comar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

public class AdapterDayMonth extends BaseAdapter {

    /**
     * Day-of-month numbers, one per row; its size is also the divisor for the even daily target.
     */
    private ArrayList<Integer> dataSet;
    Context context;
    private int lastPosition = -1;


    private LayoutInflater inflater = null;

    public AdapterDayMonth(ArrayList<Integer> data, Context context) {
        this.dataSet = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        ViewHolder holder;

        final Integer data = dataSet.get(i);

        // Only a fresh row gets a new holder; a recycled row brings back the holder stored in its
        // tag at the end of its previous bind.
        if(view == null){
            holder = new ViewHolder();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.row_target_list, viewGroup, false);
        }else{
            holder = (ViewHolder) vi.getTag();
        }

        holder.day = vi.findViewById(R.id.day);
        holder.month = vi.findViewById(R.id.month);
        holder.label = vi.findViewById(R.id.label);
        holder.progress = vi.findViewById(R.id.progress);
        int today = ActivityTarget.instanceTarget.dayToday;
        int daysLeft = 0;
        double daySold = 0;

        // Counts rows whose day is today or later; with days 1 to 30 and today 19 this gives 12.
        for (int x = 0; x < dataSet.size(); x++) {
            if (dataSet.get(x) >= today) {
                daysLeft++;
            }
        }
        double targetMonth = ActivityTarget.instanceTarget.totTarget;
        double targetDay = targetMonth / (double) dataSet.size();
        double soldMonth = ActivityTarget.instanceTarget.totVenduto;
        // Amount still needed per remaining day, clamped at 0 once totVenduto exceeds the target:
        // target 3000, sold 1800 and 12 days left give 100.
        double requestSoldDay = Math.max(0, (targetMonth - soldMonth) / daysLeft);
        lastPosition = i;
        int percent = 0;
        // Label and percent are rewritten for every totDay entry, so the row keeps the values from
        // the last pass, using daySold from the matching day if one was found; with an empty
        // totDay, percent stays 0.
        for (int x = 0; x < ActivityTarget.instanceTarget.totDay.size(); x++) {
            Map<String, String> item = ActivityTarget.instanceTarget.totDay.get(x);
            // data is unboxed here, so this compares day values, not Integer references.
            if (data == Integer.parseInt(item.get("day"))) {
                daySold = Double.parseDouble(item.get("import"));
            }
            if (data < today) {
                holder.label.setText("Target: "+ Utility.formatPrice(targetDay) +" € / Venduto: "+Utility.formatPrice(daySold)+" €");
                percent = (int) ((daySold / targetDay) * 100);
            }
            if (data >= today) {
                holder.label.setText("Target: "+ Utility.formatPrice(requestSoldDay) +" € / Venduto: "+Utility.formatPrice(daySold)+" €");
                // If nothing more is needed the day counts as complete (100); a requested amount
                // of 100 with 50 sold gives 50.
                percent = requestSoldDay > 0 ? (int) ((daySold / requestSoldDay) * 100) : 100;
            }
        }

        holder.day.setText(String.valueOf(data));
        holder.month.setText(Utility.monthName(Integer.parseInt(ActivityTarget.instanceTarget.month)));
        holder.progress.setMax(100);
        holder.progress.setProgress(percent);
        // Below 50 uses danger, 50 to 99 uses warning, and 100 or more uses success; the bar
        // itself is capped by the max of 100.
        if (percent < 50) {
            holder.progress.setProgressDrawable(ContextCompat.getDrawable(ActivityTarget.instanceTarget, R.drawable.progress_danger));
        }
        if (percent >= 50 && percent < 100) {
            holder.progress.setProgressDrawable(ContextCompat.getDrawable(ActivityTarget.instanceTarget, R.drawable.progress_warning));
        }
        if (percent >= 100) {
            holder.progress.setProgressDrawable(ContextCompat.getDrawable(ActivityTarget.instanceTarget, R.drawable.progress_success));
        }

        vi.setTag(holder);

        return vi;
    }

    private static class ViewHolder {
        TextView day;
        TextView month;
        TextView label;
        ProgressBar progress;
    }
}
