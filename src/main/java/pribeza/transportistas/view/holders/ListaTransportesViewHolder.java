/*
 * Caches the views of one transport card: transport text, icon, return label, accepted image and a
 * nested RecyclerView.
 */
package pribeza.transportistas.view.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pribeza.transportistas.R;

public class ListaTransportesViewHolder extends RecyclerView.ViewHolder {

    public CardView llMain;
    public TextView vTransporte;
    public ImageView vIcon;
    public TextView vIsDevolucion;
    public ImageView vAceptado;
    public RecyclerView vRecyclerView;
    public TextView vNombreCliente;
    public TextView vFechaDescarga;

    public TextView vFechaHoraCarga;
    public TextView vLocalCarga;

    public RecyclerView.Adapter vAdapter;
    public RecyclerView.LayoutManager vLayoutManager;


    /**
     * Only six of the view fields are looked up here. The client, unloading date, loading
     * date-time and loading place texts stay null until the code binding the row assigns them, and
     * so do the adapter and layout manager.
     */
    public ListaTransportesViewHolder(View itemLayoutView) {
        super(itemLayoutView);

        llMain = (CardView) itemLayoutView.findViewById(R.id.view_lista_transportes_main);
        vTransporte = (TextView) itemLayoutView.findViewById(R.id.view_lista_transportes_transporte);
        vIcon = (ImageView) itemLayoutView.findViewById(R.id.view_lista_transportes_icon);
        vIsDevolucion = (TextView) itemLayoutView.findViewById(R.id.view_lista_transportes_devolucion);
        vAceptado = (ImageView) itemLayoutView.findViewById(R.id.view_lista_transportes_aceptado);
        vRecyclerView = (RecyclerView) itemLayoutView.findViewById(R.id.view_lista_transportes_sublist);
    }


}
