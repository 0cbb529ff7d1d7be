/*
 * Shows one row for each load group (CargaWrapper), with the load time and load place of the
 * group's first transport. The row holds a nested RecyclerView. On each bind, the group's
 * transports are regrouped by unload with TransportesBuilder, and the result is shown through a
 * new ListaTransportesSubSublistAdapter. Each bind therefore creates a fresh layout manager and
 * child adapter for the recycled holder, so the nested list always matches the current position.
 */
package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.model.entities.transportes.CargaWrapper;
import pribeza.transportistas.model.entities.transportes.DescargaWrapper;
import pribeza.transportistas.view.helpers.MyLinearLayoutManager;
import pribeza.transportistas.view.helpers.TransportesBuilder;

import java.util.List;

/**
 * Adapter que se muestra en sub-listas de Transportes.
 */
public class ListaTransportesSublistAdapter extends RecyclerView.Adapter<ListaTransportesSublistAdapter.ListaTransportesSublistViewHolder> {

    private Context context;

    /**
     * Held by reference; the row count is this list's size at the time RecyclerView asks.
     */
    private List<CargaWrapper> cargasAgrupadas;


    public ListaTransportesSublistAdapter(Context context, List<CargaWrapper> cargasAgrupadas) {
        this.context = context;
        this.cargasAgrupadas = cargasAgrupadas;
    }

    @Override
    public ListaTransportesSublistAdapter.ListaTransportesSublistViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lista_transportes_agrupados, parent, false);
        ListaTransportesSublistAdapter.ListaTransportesSublistViewHolder holder = new ListaTransportesSublistAdapter.ListaTransportesSublistViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListaTransportesSublistViewHolder holder, int position)
    {
        CargaWrapper cw = cargasAgrupadas.get(position);
        // The first transport represents the whole group, so each group needs at least one
        // transport.
        Transporte t = cw.getTransportes().get(0);

        // Fecha y hora de carga del primer transporte del grupo
        if(t.getDateTimeCarga().isEmpty()) {
            // An empty load time shows "No establecido" instead of a blank field.
            holder.tvMomentoCarga.setText("No establecido");
        } else {
            holder.tvMomentoCarga.setText(t.getDateTimeCarga());
        }

        // Local de carga del primer transporte del grupo
        if(t.getLocalCarga() == null || t.getLocalCarga().isEmpty()) {
            // A null or empty load place also falls back to "No establecido".
            holder.tvLocalCarga.setText("No establecido");
        } else {
            holder.tvLocalCarga.setText(t.getLocalCarga());
        }

        //CARGA WRAPPER SEPARADO POR DESCARGA
        TransportesBuilder tw = new TransportesBuilder(cw.getTransportes());
        // Regrouping runs on every bind, so its cost grows with the number of transports in this
        // load group each time the row scrolls into view.
        List<DescargaWrapper> dws = tw.getGroupedTransportesByDescarga();

        // Declares that the nested list's own size does not change with its contents, which lets
        // RecyclerView skip some layout passes.
        holder.vRecyclerView.setHasFixedSize(true);

        // A new manager is created and kept in the holder on each bind, next to the adapter it
        // lays out.
        holder.vLayoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL ,false);
        holder.vRecyclerView.setLayoutManager(holder.vLayoutManager);

        // Replacing the child adapter on every bind stops a recycled holder from keeping the
        // unload list of the row it showed before.
        holder.vAdapter = new ListaTransportesSubSublistAdapter(context, dws);
        holder.vRecyclerView.setAdapter(holder.vAdapter );
    }

    @Override
    public int getItemCount()
    {
        return cargasAgrupadas.size();
    }

    public class ListaTransportesSublistViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Both references are replaced on each bind and track only the group currently bound to
         * this holder.
         */
        protected RecyclerView.Adapter vAdapter;
        protected RecyclerView.LayoutManager vLayoutManager;
        protected TextView tvMomentoCarga;
        protected TextView tvLocalCarga;
        protected RecyclerView vRecyclerView;
        protected LinearLayout layoutMain;

        public ListaTransportesSublistViewHolder(View itemView)
        {
            super(itemView);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.view_lista_transportes_sublist_main);
            tvMomentoCarga = (TextView) itemView.findViewById(R.id.view_lista_transportes_sublist_carga_fecha_hora);
            tvLocalCarga = (TextView) itemView.findViewById(R.id.view_lista_transportes_sublist_carga_local);
            // The nested list that the child adapter fills with the unload groups.
            vRecyclerView = (RecyclerView) itemView.findViewById(R.id.view_lista_transportes_sub_sublist);
        }

    }
}
