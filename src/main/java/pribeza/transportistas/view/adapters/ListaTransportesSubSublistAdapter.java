/*
 * Shows one row for each unload group (DescargaWrapper), labelled with the group's shortened
 * client and the unload date of its first Transporte. Tapping a row opens
 * TransporteDetalleActivity with that first transport. ListaTransportesSublistAdapter creates one
 * instance per load group, passing the list from
 * TransportesBuilder.getGroupedTransportesByDescarga.
 */
package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.model.entities.transportes.DescargaWrapper;
import pribeza.transportistas.view.activities.TransporteDetalleActivity;

import java.util.List;

/**
 * Adapter que se muestra en sub-sub-listas de Transportes.
 */
public class ListaTransportesSubSublistAdapter extends RecyclerView.Adapter<ListaTransportesSubSublistAdapter.ListaTransportesSubSublistViewHolder> {

    /**
     * Used only to start the detail activity from the click listener.
     */
    private Context context;

    /**
     * Held by reference, so getItemCount follows the current size of the caller's list.
     */
    private List<DescargaWrapper> descargasAgrupadas;


    public ListaTransportesSubSublistAdapter(Context context, List<DescargaWrapper> dws) {
        this.context = context;
        this.descargasAgrupadas = dws;
    }

    @Override
    public ListaTransportesSubSublistAdapter.ListaTransportesSubSublistViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lista_transportes_agrupados_agrupados, parent, false);
        ListaTransportesSubSublistAdapter.ListaTransportesSubSublistViewHolder holder = new ListaTransportesSubSublistAdapter.ListaTransportesSubSublistViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListaTransportesSubSublistViewHolder holder, int position)
    {
        final DescargaWrapper cw = descargasAgrupadas.get(position);
        // Only the first transport stands for the group, so every group must hold at least one
        // transport or get(0) throws IndexOutOfBoundsException.
        final Transporte t = cw.getTransportes().get(0);

        // For a client "Cliente A" and a date string D, the text is "Cliente A - D".
        holder.tvClienteYFecha.setText(cw.getClienteShortened() + " - " + t.getStringFechaDescarga());

        // The listener is set again on every bind, so a recycled holder opens the transport of the
        // row it now shows rather than an earlier one.
        holder.layoutMain.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListaTransportesSubSublistAdapter.this.context, TransporteDetalleActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored context
                // is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The putExtra overload used requires Transporte to be Serializable or Parcelable;
                // the detail screen reads it under this key.
                intent.putExtra("transporte_detalle", t);
                ListaTransportesSubSublistAdapter.this.context.startActivity(intent);
            }});
    }

    @Override
    public int getItemCount()
    {
        return descargasAgrupadas.size();
    }

    public class ListaTransportesSubSublistViewHolder extends RecyclerView.ViewHolder
    {
        protected LinearLayout layoutMain;
        protected TextView tvClienteYFecha;

        public ListaTransportesSubSublistViewHolder(View itemView)
        {
            super(itemView);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.view_lista_transportes_sub_sublist_main);
            tvClienteYFecha = (TextView) itemView.findViewById(R.id.view_lista_transportes_sub_sublist_cliente_fecha);

        }
    }
}
