/*
 * Drives a RecyclerView of images for the incident editing screen, where each row shows an image
 * name, opens the image full screen on tap, and deletes the image from the delete icon. A deletion
 * removes the file, the list entry, and the first entry with the same name in
 * ModificarIncidencia.imagenesAnhadidas. It then shrinks that screen's image container by one row
 * height. The adapter therefore shares static state with ModificarIncidencia, whose fields must be
 * set before any delete is tapped.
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
import pribeza.transportistas.view.activities.ModificarIncidencia;
import pribeza.transportistas.view.holders.ListaImagenesViewHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter para crear los ítems de la lista que carga todas las imágenes
 */
public class ListaImagenesAdapter extends RecyclerView.Adapter<ListaImagenesViewHolder> {

    private Context context;
    private ArrayList<Imagen> lisImagenes;

    /**
     * Constructor
     */
    public ListaImagenesAdapter(Context context, ArrayList<Imagen> lisImagenes) {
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
                // The path goes through the static field ImagenPantallaCompleta.imagePath rather
                // than the Intent, so it is assigned before the activity starts.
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

                //quitar la imagen si ha sido anhadida nueva
                for (Imagen imagenAnhadida : ModificarIncidencia.imagenesAnhadidas) {
                    // Images are matched by name, so only the first added image with that name is
                    // removed.
                    if (imagenAnhadida.getNombreImagen().equals(imagen.getNombreImagen())) {
                        ModificarIncidencia.imagenesAnhadidas.remove(imagenAnhadida);

                        // The loop is left right after the removal, because continuing a for-each
                        // over a standard java.util list after removing from it throws
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // Shrinks the stored container height by one row: with alturaListaImagenes at 600
                // and height at 150, it becomes 450.
                ModificarIncidencia.alturaListaImagenes = ModificarIncidencia.alturaListaImagenes - ModificarIncidencia.height;
                // New layout params replace the old ones, so the width is set to MATCH_PARENT
                // again along with the new height.
                ModificarIncidencia.linearImagenes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ModificarIncidencia.alturaListaImagenes));

                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return lisImagenes.size();
    }


}
