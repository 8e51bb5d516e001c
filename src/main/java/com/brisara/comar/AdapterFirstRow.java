/*
 * Lists orders to be processed, showing the order code, client fields and status, and highlights
 * rows whose real state is partial. An eye icon on each row opens ActivityBodyEvadere with the
 * order's code, client, document and delivery identifiers plus the agent code as extras.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterFirstRow extends ArrayAdapter<ModelFirstRow> {
        private ArrayList<ModelFirstRow> dataSet;
        Context context;
        String codeAgent;
        private int lastPosition = -1;

        // View lookup cache
        private static class ViewHolder {
            TextView txtCodeOrder;
            TextView txtRagSoc;
            TextView txtIndirizzo;
            TextView txtStato;
            ImageView see;
            LinearLayout row;
            /**
             * Background the row had right after inflation, kept so a recycled row can undo the
             * partial highlight.
             */
            Drawable defaultBackground;
        }

        public AdapterFirstRow(ArrayList<ModelFirstRow> data, Context context, String codeAgent) {
            super(context, R.layout.row_order_evadere, data);
            this.dataSet = data;
            this.context = context;
            this.codeAgent = codeAgent;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final ModelFirstRow dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            final ViewHolder viewHolder; // view lookup cache stored in tag

            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.row_order_evadere, parent, false);
                // Captured only when the view is first inflated, before any highlight is applied;
                // the holder travels with the view through its tag, so later reuse keeps this
                // original background.
                viewHolder.defaultBackground = convertView.findViewById(R.id.row).getBackground();


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtCodeOrder = convertView.findViewById(R.id.codeOrder);
            viewHolder.txtRagSoc = convertView.findViewById(R.id.ragSocClient);
            viewHolder.txtIndirizzo = convertView.findViewById(R.id.indirizzoClient);
            viewHolder.txtStato = convertView.findViewById(R.id.stato);
            viewHolder.see = convertView.findViewById(R.id.see);
            viewHolder.row = convertView.findViewById(R.id.row);

            lastPosition = position;

            viewHolder.txtCodeOrder.setText(dataModel.getCodeOrder());
            viewHolder.txtRagSoc.setText(dataModel.getRagSocCliente());
            viewHolder.txtIndirizzo.setText(dataModel.getIndirizzoCliente());
            viewHolder.txtStato.setText(dataModel.getStato());
            // getRealState decides the highlight: exactly "PARZIALE" gets the partial colour and
            // replaces the getStato text with that state.
            if (dataModel.getRealState().equals("PARZIALE")){
                viewHolder.row.setBackgroundResource(R.color.partial);
                viewHolder.txtStato.setText(dataModel.getRealState());
            } else {
                // Restoring the saved background is needed because a recycled view may still carry
                // the partial colour from an earlier order.
                viewHolder.row.setBackground(viewHolder.defaultBackground);
            }

            // The listener is replaced on each bind and captures this row's dataModel, so the
            // opened detail matches the order currently shown.
            viewHolder.see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The extras carry the fields shown in the row plus numDoc and the client,
                    // destination and ditta codes used for delivery.
                    Intent next = new Intent(context, ActivityBodyEvadere.class);
                    next.putExtra("codeAgent",codeAgent);
                    next.putExtra("codeOrder",dataModel.getCodeOrder());
                    next.putExtra("ragSocCli",dataModel.getRagSocCliente());
                    next.putExtra("indCli",dataModel.getIndirizzoCliente());
                    next.putExtra("numDoc",dataModel.getNumDoc());
                    next.putExtra("codeClientDelivery",dataModel.getCodeCliente());
                    next.putExtra("codeDestDelivery",dataModel.getCodeDest());
                    next.putExtra("codeDittaDelivery",dataModel.getCodeDitta());
                    context.startActivity(next);
                }
            });

            convertView.setTag(viewHolder);

            return convertView;
        }
    }
