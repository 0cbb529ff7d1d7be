/*
 * Caches the views of one truck row of a RecyclerView, looking them up once from the inflated item
 * so binding does not repeat findViewById. The row has a header, the two plate numbers, an arrow
 * image and a nested ListView inside a hideable layout.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaCamionViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout layoutViajesCamionHide;
    public ListView listViewViajesCamion;
    public LinearLayout layoutHeaderViajes;

    public TextView tvMatriculaTractora;
    public TextView tvMatriculaPlataforma;
    public ImageView vArrow;


    public ListaCamionViewHolder(View itemView) {
        super(itemView);


        // Each cast assumes the layout declares that id with that widget type. A mismatch throws
        // ClassCastException, and an id absent from the layout leaves the field null.
        layoutViajesCamionHide = (LinearLayout) itemView.findViewById(R.id.layout_transportes_camion);
        tvMatriculaTractora = (TextView) itemView.findViewById(R.id.view_lista_viajes_matricula_tractora);
        tvMatriculaPlataforma = (TextView) itemView.findViewById(R.id.view_lista_viajes_matricula_plataforma);
        vArrow = (ImageView) itemView.findViewById(R.id.view_lista_viajes_expandable);
        listViewViajesCamion = (ListView) itemView.findViewById(R.id.listaViajesCamion);
        layoutHeaderViajes = (LinearLayout) itemView.findViewById(R.id.layout_header_transportes_camion);

    }
}
