/*
 * Caches the name text, photo container and delete image of one image row, so binding code can
 * fill it and attach listeners directly.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaImagenesViewHolder extends RecyclerView.ViewHolder {

    public TextView tvImagen;
    public RelativeLayout relativeFoto;
    public ImageView eliminarFoto;

    public ListaImagenesViewHolder(View itemView) {
        super(itemView);

        // An id missing from the item layout leaves the matching field null.
        tvImagen = (TextView) itemView.findViewById(R.id.tvImagen);
        relativeFoto = (RelativeLayout) itemView.findViewById(R.id.relativeFoto);
        eliminarFoto = (ImageView) itemView.findViewById(R.id.eliminarFoto);
    }
}
