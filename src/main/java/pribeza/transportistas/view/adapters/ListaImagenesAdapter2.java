/*
 * Uses the same row layout and actions as the incident editing image list but is tied to
 * IncidenciaDetalleActivity. Deleting an image removes its file and list entry and shrinks that
 * activity's image container by one row height. There is no separate list of added images to
 * update. The static fields of IncidenciaDetalleActivity read on delete must be set before any
 * delete is tapped.
 */
package pribeza.transportistas.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Imagen;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.view.activities.ImagenPantallaCompleta;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;
import pribeza.transportistas.view.holders.ListaImagenesViewHolder;

import java.io.File;
import java.util.ArrayList;

public class ListaImagenesAdapter2 extends RecyclerView.Adapter<ListaImagenesViewHolder> {

    private Context context;
    private ArrayList<Imagen> lisImagenes;

    public ListaImagenesAdapter2(Context context, ArrayList<Imagen> lisImagenes) {
        this.context = context;
        this.lisImagenes = lisImagenes;
    }


    @Override
    public ListaImagenesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Se obtiene la vista
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_lista_imagenes, viewGroup, false);

        //Y se devuelve un nuevo ViewHolder donde se almacena cada ítem
        return new ListaImagenesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListaImagenesViewHolder listaImagenesViewHolder, final int i) {
        //Se obtiene cada ítem
        final Imagen imagen = lisImagenes.get(i);

        //Se carga el título
        listaImagenesViewHolder.tvImagen.setText(imagen.getNombreImagen());


        listaImagenesViewHolder.relativeFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cargar imagen en pantalla completa
                ImagenPantallaCompleta.imagePath = imagen.getPath();
                // The image path is handed over through a static field of ImagenPantallaCompleta
                // instead of an extra, so it is set before the activity starts.
                Intent intent = new Intent(context, ImagenPantallaCompleta.class);
                context.startActivity(intent);
            }
        });

        listaImagenesViewHolder.eliminarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Borramos la imagen con su ruta
                File file = new File(imagen.getPath());
                GalleryUtils.deleteFile(file);
                //quitamos la imagen de la lista
                lisImagenes.remove(i);


                // One row height is subtracted for each deletion: with alturaListaImagenes at 400
                // and height at 100, three deletions leave 100.
                IncidenciaDetalleActivity.alturaListaImagenes = IncidenciaDetalleActivity.alturaListaImagenes - IncidenciaDetalleActivity.height;
                IncidenciaDetalleActivity.linearImagenes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IncidenciaDetalleActivity.alturaListaImagenes));

                // notifyDataSetChanged rebinds every row, so the listeners are recreated with
                // indices that match the shortened list.
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return lisImagenes.size();
    }


}
