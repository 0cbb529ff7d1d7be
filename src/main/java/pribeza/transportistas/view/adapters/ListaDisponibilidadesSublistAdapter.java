/*
 * Shows a list of Disponibilidad items, one row per entry with its hour and platform plate, and
 * opens a detail screen for the row that is tapped. RecyclerView calls onCreateViewHolder to
 * inflate a row and wrap it in the inner holder, which looks up the row's views once.
 * onBindViewHolder then fills those views from the list entry at the given position and attaches
 * the click handler. getItemCount reports the list size, so the list passed to the constructor is
 * read live and must not be null.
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
import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.view.activities.DisponibilidadDetalleActivity;

import java.util.List;

public class ListaDisponibilidadesSublistAdapter extends RecyclerView.Adapter<ListaDisponibilidadesSublistAdapter.ListaDisponibilidadesSublistViewHolder> {
    /**
     * Contexto
     */
    private Context context;

    /**
     * Lista con las disponibilidades
     */
    private List<Disponibilidad> disponibilidades;

    /**
     * Constructor
     * @param context
     * @param disponibilidades
     */
    public ListaDisponibilidadesSublistAdapter(Context context, List<Disponibilidad> disponibilidades) {
        // The context is kept only to build and launch the detail Intent; row inflation uses the
        // parent's context instead.
        this.context = context;
        // The list is stored by reference, so changes the caller makes to it show up once the
        // adapter is notified.
        this.disponibilidades = disponibilidades;
    }

    @Override
    public ListaDisponibilidadesSublistAdapter.ListaDisponibilidadesSublistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_lista_disponibilidades_agrupadas, viewGroup, false);

        return new ListaDisponibilidadesSublistAdapter.ListaDisponibilidadesSublistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListaDisponibilidadesSublistAdapter.ListaDisponibilidadesSublistViewHolder holder, final int position) {
        // Se obtiene cada uno de los ítems
        Disponibilidad d = disponibilidades.get(position);

        // Se agrega a la vista la información deseada
        holder.vHora.setText(d.getHora());
        holder.vMatricula.setText(d.getMatriculaPlataforma());

        // Se configura el evento al hacer click
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se obtiene la disponibilidad seleccionada
                Disponibilidad disponibilidad = disponibilidades.get(position);

                // Se cargan todos los datos de la disponibilidad seleccionada
                Intent intent = new Intent(context, DisponibilidadDetalleActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not
                // an Activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The whole entry travels as an extra under the key "disponibilidad_detalle", so
                // Disponibilidad must be Serializable or Parcelable for this putExtra overload to
                // compile, and the detail screen has to read the same key.
                intent.putExtra("disponibilidad_detalle", disponibilidad);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return disponibilidades.size();
    }

    /**
     * Caches the three row views so that binding does not repeat findViewById each time a row
     * scrolls back into view.
     */
    public class ListaDisponibilidadesSublistViewHolder extends RecyclerView.ViewHolder {
        // Vistas del XML
        protected LinearLayout layoutMain;
        protected TextView vHora;
        protected TextView vMatricula;

        /**
         * The ids looked up here must exist in view_lista_disponibilidades_agrupadas, or the
         * fields stay null and binding fails.
         */
        public ListaDisponibilidadesSublistViewHolder(View itemView) {
            super(itemView);

            // Se obtienen todas las vistas del XML
            layoutMain = (LinearLayout) itemView.findViewById(R.id.view_lista_disponibilidades_sublist_main); // Layout principal
            vHora = (TextView) itemView.findViewById(R.id.view_lista_disponibilidades_agrupadas_hora);
            vMatricula = (TextView) itemView.findViewById(R.id.view_lista_disponibilidades_agrupadas_matricula);
        }
    }
}
