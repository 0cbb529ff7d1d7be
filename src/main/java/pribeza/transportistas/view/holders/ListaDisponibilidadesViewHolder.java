/*
 * Caches the views of one availability row: a card with a header, date and weekday text, an arrow
 * image and a nested RecyclerView for the row's sub-items.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaDisponibilidadesViewHolder extends RecyclerView.ViewHolder{
    public CardView layoutMain;
    public LinearLayout layoutHeader;
    public TextView tvFecha;
    public TextView tvDiaSemana;
    public TextView tvHora;
    public ImageView vArrow;
    public RecyclerView vRecyclerView;

    /**
     * The constructor does not set these two fields, so they stay null until the code binding the
     * row assigns them. They let the nested list's adapter and layout manager be kept with the
     * row.
     */
    public RecyclerView.Adapter vAdapter;
    public RecyclerView.LayoutManager vLayoutManager;

    public ListaDisponibilidadesViewHolder(View itemView) {
        super(itemView);

        layoutMain = (CardView) itemView.findViewById(R.id.view_lista_disponibilidades_main);
        layoutHeader = (LinearLayout) itemView.findViewById(R.id.view_lista_transportes_header_layout);
        tvFecha = (TextView) itemView.findViewById(R.id.view_lista_disponibilidades_fecha);
        tvDiaSemana = (TextView) itemView.findViewById(R.id.view_lista_disponibilidades_dia_semana);
        vArrow = (ImageView) itemView.findViewById(R.id.view_lista_disponibilidades_expandable);
        vRecyclerView = (RecyclerView) itemView.findViewById(R.id.view_lista_disponibilidades_sublist);
    }
}
