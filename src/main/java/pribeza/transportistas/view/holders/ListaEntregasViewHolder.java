/*
 * Caches the layout, text and checkbox of one delivery row, so binding code reaches them without
 * repeated findViewById calls.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaEntregasViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout layoutEntrega;
    public TextView tvEntrega;
    public CheckBox checkEntrega;

    public ListaEntregasViewHolder(View itemView) {
        super(itemView);

        // Each cast throws ClassCastException if the layout uses a different widget type for that
        // id.
        layoutEntrega = (LinearLayout) itemView.findViewById(R.id.layoutEntrega);
        tvEntrega = (TextView) itemView.findViewById(R.id.tvEntrega);
        checkEntrega = (CheckBox) itemView.findViewById(R.id.checkbox_entrega);
    }
}
