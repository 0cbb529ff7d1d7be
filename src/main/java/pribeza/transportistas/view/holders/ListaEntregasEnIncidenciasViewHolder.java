/*
 * Caches the layout, text and check image of one delivery row in the incidences list, so binding
 * code reaches them without repeated lookups.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaEntregasEnIncidenciasViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout layoutEntrega;
    public TextView tvEntrega;
    public ImageView checkImg;

    public ListaEntregasEnIncidenciasViewHolder(View itemView) {
        super(itemView);

        // An id missing from the inflated layout leaves the field null rather than failing here.
        layoutEntrega = (RelativeLayout) itemView.findViewById(R.id.layoutEntrega);
        tvEntrega = (TextView) itemView.findViewById(R.id.tvEntrega);
        checkImg = (ImageView) itemView.findViewById(R.id.checkImg);
    }
}
