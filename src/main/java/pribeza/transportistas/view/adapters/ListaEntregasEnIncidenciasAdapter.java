/*
 * Lists deliveries as plain rows labelled "Entrega " followed by the delivery code, with no click
 * handling. Each row is inflated from one fixed layout and bound by reading the list entry at its
 * position. The count is the list size, so the list must be non-null, and changes to it show only
 * after a notify call.
 */
package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.view.holders.ListaEntregasEnIncidenciasViewHolder;

import java.util.ArrayList;

public class ListaEntregasEnIncidenciasAdapter extends RecyclerView.Adapter<ListaEntregasEnIncidenciasViewHolder> {

    private Context context;
    private ArrayList<Entrega> listEntregas;

    public ListaEntregasEnIncidenciasAdapter(Context context, ArrayList<Entrega> listEntregas) {
        this.context = context;
        this.listEntregas = listEntregas;

    }


    @Override
    public ListaEntregasEnIncidenciasViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Se obtiene la vista
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_lista_entregas_en_incidencias, viewGroup, false);

        //Y se devuelve un nuevo ViewHolder donde se almacena cada ítem
        return new ListaEntregasEnIncidenciasViewHolder(v);
    }

    /**
     * Binding sets only the text, so a recycled row has no other state that needs resetting.
     */
    @Override
    public void onBindViewHolder(final ListaEntregasEnIncidenciasViewHolder listaEntregasViewHolder, final int i) {
        //Se obtiene cada ítem
        final Entrega entrega = listEntregas.get(i);

        //Se carga el título
        listaEntregasViewHolder.tvEntrega.setText("Entrega " + entrega.getCodigoEntrega());

    }


    @Override
    public int getItemCount() {
        return listEntregas.size();
    }


}
