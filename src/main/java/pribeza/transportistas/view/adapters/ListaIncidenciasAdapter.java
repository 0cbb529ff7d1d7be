package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.view.activities.ListaIncidenciasActivity;
import pribeza.transportistas.view.activities.ModificarIncidencia;
import pribeza.transportistas.view.holders.ListaIncidenciasViewHolder;

import java.util.ArrayList;

/**
 * Adapter para crear los ítems de la lista que carga todas las entregas con incidencias
 */
public class ListaIncidenciasAdapter extends RecyclerView.Adapter<ListaIncidenciasViewHolder> {
    private Context context;
    private ArrayList<Entrega> listEntregasConIncidencias;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Constructor
     */
    public ListaIncidenciasAdapter(Context context, ArrayList<Entrega> listEntregasConIncidencias) {
        this.context = context;
        this.listEntregasConIncidencias = listEntregasConIncidencias;
    }

    @Override
    public ListaIncidenciasViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Se obtiene la vista
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_lista_incidencias, viewGroup, false);

        //Y se devuelve un nuevo ViewHolder donde se almacena cada ítem
        return new ListaIncidenciasViewHolder(v);
    }

    /**
     * Each row shows "Entrega " plus the entrega code, followed by the incidencia description.
     */
    @Override
    public void onBindViewHolder(ListaIncidenciasViewHolder listaIncidenciasViewHolder, final int i) {
        //Se obtiene cada ítem
        final Entrega entrega = listEntregasConIncidencias.get(i);

        //Se carga el título
        listaIncidenciasViewHolder.tituloEntrega.setText("Entrega " + entrega.getCodigoEntrega());

        //Se carga la descripción
        listaIncidenciasViewHolder.descripcionIncidencia.setText(entrega.getDescripcionIncidencia());


        //editar Incidencia
        listaIncidenciasViewHolder.editarIncidencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cambiar estado de la incidencia a modificable
                entrega.setIncidenciaActualizada(false);
                // ModificarIncidencia gets the entrega through this static field rather than an
                // intent extra, so the field has to be assigned before the activity starts.
                ListaIncidenciasActivity.entregaSeleccionda = entrega;
                //mandar entrega seleccionada e ir a la pantalla de modificar incidencia
                Intent intent = new Intent(context, ModificarIncidencia.class);

                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return listEntregasConIncidencias.size();
    }


}
