/*
 * An ArrayAdapter that builds one row per Viaje, showing the trip code and, when present, the trip
 * class. Each row also holds a nested RecyclerView of the trip's clients, backed by
 * ListaClientesViajesAdapter. A row view is inflated only when no convertView is supplied. Its
 * holder is kept in the view tag, so a reused row skips findViewById, while the texts and nested
 * adapter are set again on every call.
 */
package pribeza.transportistas.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Viaje;
import pribeza.transportistas.view.helpers.MyLinearLayoutManager;

import java.util.ArrayList;

/**
 * Silences the lint hint that layoutManager and adapterClientes could be locals.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ListaViajesCamionAdapter extends ArrayAdapter<Viaje> {

    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater; any other Context
     * throws ClassCastException.
     */
    private Context context;
    /**
     * The same list is given to super, so getCount and the get(position) lookup read the same
     * data.
     */
    private ArrayList<Viaje> listaViajes;
    private RecyclerView.LayoutManager layoutManager;
    private ListaClientesViajesAdapter adapterClientes;


    public ListaViajesCamionAdapter(Context context, int resource, ArrayList<Viaje> listaViajes) {
        super(context, resource, listaViajes);
        this.context = context;
        this.listaViajes = listaViajes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ListaViajesCamionItemHolder listaViajesCamionItemHolder;
        if(view==null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            listaViajesCamionItemHolder = new ListaViajesCamionItemHolder();
            view = inflater.inflate(R.layout.layout_transportes_camion, parent, false);
            listaViajesCamionItemHolder.tvTransporte = (TextView) view.findViewById(R.id.view_lista_viajes_transporte);
            listaViajesCamionItemHolder.tvClaseTransporte = (TextView) view.findViewById(R.id.view_lista_viajes_clase_transporte);
            listaViajesCamionItemHolder.tvFinDescarga = (TextView) view.findViewById(R.id.view_lista_viajes_fin_descarga);
            listaViajesCamionItemHolder.vRecyclerViewClientes = (RecyclerView) view.findViewById(R.id.view_lista_viajes_sublist_clientes);

            // Storing the holder in the tag lets the else branch recover the child views of a
            // reused row without searching the tree again.
            view.setTag(listaViajesCamionItemHolder);

        } else {
            listaViajesCamionItemHolder = (ListaViajesCamionItemHolder) view.getTag();
        }

        Viaje viaje = listaViajes.get(position);
        // An empty class clears the text, so a reused row does not keep the class of the trip it
        // showed before.
        if(!viaje.getClaseViaje().isEmpty()) {
            listaViajesCamionItemHolder.tvClaseTransporte.setText(context.getResources().getString(R.string.label_tipo) + " " + viaje.getClaseViaje());
        } else {
            listaViajesCamionItemHolder.tvClaseTransporte.setText("");
        }
        // Joins the label resource, a space and the trip code, for example label L and code 42
        // give "L 42".
        listaViajesCamionItemHolder.tvTransporte.setText(context.getResources().getString(R.string.labelTransporte) + " " + viaje.getCodigoViaje());

        listaViajesCamionItemHolder.vRecyclerViewClientes.setHasFixedSize(true);

        // The field is overwritten on each call, so it only refers to the manager of the most
        // recently bound row.
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL ,false);
        listaViajesCamionItemHolder.vRecyclerViewClientes.setLayoutManager(layoutManager);

        // A new client adapter per call binds the nested list to this trip's clients, replacing
        // whatever a reused row held.
        adapterClientes = new ListaClientesViajesAdapter(context, viaje.getListaClientes());
        listaViajesCamionItemHolder.vRecyclerViewClientes.setAdapter(adapterClientes);

        return view;
    }

    /**
     * Static, so a holder stored in a view tag keeps no reference to the adapter.
     */
    private static class ListaViajesCamionItemHolder{
        public TextView tvTransporte;
        public TextView tvClaseTransporte;
        public TextView tvFinDescarga;
        public RecyclerView vRecyclerViewClientes;
    }
}
