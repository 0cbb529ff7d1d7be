/*
 * Caches the delivery title, incidence description and edit image of one incidence row.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaIncidenciasViewHolder extends RecyclerView.ViewHolder {

    public TextView tituloEntrega;
    public TextView descripcionIncidencia;
    public ImageView editarIncidencia;

    public ListaIncidenciasViewHolder(View itemView) {
        super(itemView);

        // Each cast assumes the item layout uses that widget type for the id, or a
        // ClassCastException is thrown.
        tituloEntrega = (TextView) itemView.findViewById(R.id.tituloEntrega);
        descripcionIncidencia = (TextView) itemView.findViewById(R.id.descripcionIncidencia);
        editarIncidencia = (ImageView) itemView.findViewById(R.id.editarIncidencia);
    }
}
