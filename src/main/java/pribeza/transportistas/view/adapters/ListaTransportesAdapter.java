package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.model.entities.transportes.CargaWrapper;
import pribeza.transportistas.model.entities.transportes.TransporteWrapper;
import pribeza.transportistas.utils.android.DividerItemDecoration;
import pribeza.transportistas.view.helpers.MyLinearLayoutManager;
import pribeza.transportistas.view.helpers.TransportesBuilder;
import pribeza.transportistas.view.holders.ListaTransportesViewHolder;

import java.util.List;

/**
 * The outer list of transport groups. Each row holds its own nested list of that group's
 * transports, split by carga.
 */
public class ListaTransportesAdapter extends RecyclerView.Adapter<ListaTransportesViewHolder> {
    /**
     * Contexto
     */
    private Context context;

    /**
     * Lista con los transportes agrupados
     */
    private List<TransporteWrapper> transportesAgrupados;

    /**
     * Constructor
     *
     * @param context
     * @param transportesAgrupados
     */
    public ListaTransportesAdapter(Context context, List<TransporteWrapper> transportesAgrupados) {
        this.context = context;
        this.transportesAgrupados = transportesAgrupados;
    }

    @Override
    public ListaTransportesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_lista_transportes, viewGroup, false);

        return new ListaTransportesViewHolder(v);
    }

    /**
     * Every group must hold at least one transporte. The header is read from the first one, and
     * get(0) throws on an empty group.
     */
    @Override
    public void onBindViewHolder(ListaTransportesViewHolder holder, final int position) {
        // Se obtiene cada uno de los grupos con los transportes
        TransporteWrapper tw = transportesAgrupados.get(position);

        // Se obtiene el primer transporte del grupo (información igual para todos los transportes de dicho grupo)
        Transporte t = tw.getTransportes().get(0);

        // Se desactiva el reciclador de vistas
        holder.setIsRecyclable(false);

        // Se establece el icono según si el transporte ha sido aceptado o no
        if (t.isAcceptedAndModificable()) {
            // Se establece el icono del check verde
            holder.vAceptado.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
            holder.vAceptado.setVisibility(View.VISIBLE);
        } else if (t.isNotAceptableNorModificable()) {
            // Se establece el icono del transporte denegado
            holder.vAceptado.setImageDrawable(context.getResources().getDrawable(R.drawable.barrier));
            holder.vAceptado.setVisibility(View.VISIBLE);
        } else {
            // Si no ha sido aceptado o eliminado se oculta el icono
            holder.vAceptado.setVisibility(View.GONE);
        }

        // Se establece si el transporte es o no una devolución
        holder.vIsDevolucion.setText(t.getNormalizedIsDevolucion());

        // Se establece el número del transporte
        holder.vTransporte.setText("Transporte: " + tw.getIntegerIdTransporte());

        // Se obtiene la subdivisión de los transportes según la carga
        TransportesBuilder tb = new TransportesBuilder(tw.getTransportes());
        // The group is split into CargaWrapper entries, which feed the nested list.
        List<CargaWrapper> cwList = tb.getGroupedTransportesByCarga();

        // Se agrega un separador de ítems en el recyclerview
        holder.vRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        // Se configura el tamaño del recyclerview
        holder.vRecyclerView.setHasFixedSize(true);

        // Se configura el layout manager para mostrar los datos linealmente
        holder.vLayoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Each bind creates a new layout manager and adapter and adds another divider to the same
        // inner list. Recycling is switched off above so that a holder is not rebound and given a
        // second divider.
        holder.vRecyclerView.setLayoutManager(holder.vLayoutManager);

        // Se configura el adapter y se asocia con el recyclerview
        holder.vAdapter = new ListaTransportesSublistAdapter(context, cwList);
        holder.vRecyclerView.setAdapter(holder.vAdapter);
    }

    @Override
    public int getItemCount() {
        // The count is the number of groups, not the number of individual transports.
        return transportesAgrupados.size();
    }

    /**
     * Método para asociar el listado de transportes agrupados al adapter
     *
     * @param transportesAgrupados
     */
    public void setTransportes (List<TransporteWrapper> transportesAgrupados) {
        // Only the reference is replaced. Callers must call notifyDataSetChanged for the list to
        // show the new groups.
        this.transportesAgrupados = transportesAgrupados;
    }
}
