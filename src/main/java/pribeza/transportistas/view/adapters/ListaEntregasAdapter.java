package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;
import pribeza.transportistas.view.holders.ListaEntregasViewHolder;

import java.util.ArrayList;

/**
 * Adapter para crear los ítems de la lista que carga todas las entregas
 */
public class ListaEntregasAdapter extends RecyclerView.Adapter<ListaEntregasViewHolder> {

    private Context context;
    private ArrayList<Entrega> listEntregas;
    private int layoutResID;
    private int codigoMostrarCrearIncidencia;

    /**
     * Constructor
     *
     * @param context
     * @param listEntregas
     * @param layoutResourceID
     * @param codigoMostrarCrearIncidencia
     */
    public ListaEntregasAdapter(Context context, ArrayList<Entrega> listEntregas, int layoutResourceID, int codigoMostrarCrearIncidencia) {
        this.context = context;
        this.listEntregas = listEntregas;
        this.layoutResID = layoutResourceID;
        this.codigoMostrarCrearIncidencia = codigoMostrarCrearIncidencia;
    }


    @Override
    public ListaEntregasViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Se obtiene la vista
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // layoutResID decides the row layout. It must provide every view that
        // ListaEntregasViewHolder looks up.
        View v = inflater.inflate(this.layoutResID, viewGroup, false);

        //Y se devuelve un nuevo ViewHolder donde se almacena cada ítem
        return new ListaEntregasViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListaEntregasViewHolder listaEntregasViewHolder, final int i) {
        //Se obtiene cada ítem
        final Entrega entrega = listEntregas.get(i);

        //Se carga el título
        listaEntregasViewHolder.tvEntrega.setText(entrega.getCodigoEntrega());

        //comprobamos si la entrega esta seleccionada o no
        if (entrega.isSeleccionada()) {
            listaEntregasViewHolder.checkEntrega.setChecked(true);
        } else {
            listaEntregasViewHolder.checkEntrega.setChecked(false);
        }

        // A description that is null, empty or the literal text "null" counts as no incidencia.
        // Only those entregas can be checked.
        if (entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null")) {
            //La entrega ya tiene una incidencia, no se puede seleccionar
            listaEntregasViewHolder.checkEntrega.setEnabled(false);
        } else {
            listaEntregasViewHolder.checkEntrega.setEnabled(true);
        }


        listaEntregasViewHolder.checkEntrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cuando pinchamos sobre la entrega la seleccionamos
                if (!entrega.isSeleccionada()) {
                    listaEntregasViewHolder.checkEntrega.setChecked(true);
                    entrega.setSeleccionada(true);
                    //si se selecciona una entrega se añade a la lista de entregas
                    IncidenciaDetalleActivity.listaEntregasSeleccionadas.add(entrega);

                    //comprobamos si se han pinchado todas para seleccionar el check
                    boolean todasSeleccionadas = true;
                    for (Entrega entrega : listEntregas) {
                        if (!entrega.isSeleccionada()) {
                            todasSeleccionadas = false;
                            break;
                        }
                    }

                    if (!todasSeleccionadas) {
                        IncidenciaDetalleActivity.check_seleccionar_todas.setChecked(false);
                    } else {
                        IncidenciaDetalleActivity.check_seleccionar_todas.setChecked(true);
                    }

                    // Every row is rebound so each check matches its entrega's flag.
                    notifyDataSetChanged();

                } else {
                    //Si se quita el check hay que quitar la entrega de la lista de entregas seleccionadas
                    //quitamos el check de seleccionar todas
                    listaEntregasViewHolder.checkEntrega.setChecked(false);
                    // Unselecting any single entrega always clears "select all".
                    IncidenciaDetalleActivity.check_seleccionar_todas.setChecked(false);
                    entrega.setSeleccionada(false);
                    //quitamos la entrega de la lista
                    IncidenciaDetalleActivity.listaEntregasSeleccionadas.remove(entrega);
                    notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return listEntregas.size();
    }


}
