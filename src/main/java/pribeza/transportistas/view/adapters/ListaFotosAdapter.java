/*
 * Fills a ListView-style list of images in which each row shows the image name, opens the image
 * full screen on tap, and deletes the file and its list entry when the delete icon is tapped.
 * getView reuses a recycled row when one is offered and reads the cached holder from its tag.
 * Otherwise it inflates a new row and stores a holder on it. The list given to the constructor is
 * also handed to ArrayAdapter, so the count it reports follows the removals made here.
 */
package pribeza.transportistas.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Imagen;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.view.activities.ImagenPantallaCompleta;

import java.io.File;
import java.util.ArrayList;

public class ListaFotosAdapter extends ArrayAdapter<Imagen> {

    private Context context;
    private ArrayList<Imagen> lisImagenes;

    public ListaFotosAdapter(Context context, int layoutResourceId, ArrayList<Imagen> lisImagenes) {
        // Passing the same list to the superclass keeps the count it reports in step with
        // lisImagenes.
        super(context, layoutResourceId, lisImagenes);
        this.context = context;
        this.lisImagenes = lisImagenes;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View viewItem = convertView;

        ListaImagenesItemHolder imagenHolder = null;
        //Se obtiene cada ítem
        final Imagen imagen = lisImagenes.get(position);


        if (viewItem == null) {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            imagenHolder = new ListaImagenesItemHolder();

            //Se obtiene la vista
            viewItem = inflater.inflate(R.layout.view_lista_imagenes, parent, false);

            //Se define el título
            imagenHolder.tvImagen = (TextView) viewItem.findViewById(R.id.tvImagen);

            //Se define el layout
            imagenHolder.relativeFoto = (RelativeLayout) viewItem.findViewById(R.id.relativeFoto);

            //Se Define el botón para eliminar
            imagenHolder.eliminarFoto = (ImageView) viewItem.findViewById(R.id.eliminarFoto);

            //Se instancia el holder
            viewItem.setTag(imagenHolder);
        } else {
            // A recycled row already carries the holder set in its tag when it was first inflated,
            // so the findViewById lookups are skipped.
            imagenHolder = (ListaImagenesItemHolder) viewItem.getTag();
        }


        //Se carga el título
        imagenHolder.tvImagen.setText(imagen.getNombreImagen());


        // Listeners are set again on every call because a recycled row still holds the listeners
        // of the image it showed before.
        imagenHolder.relativeFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cargar imagen en pantalla completa
                ImagenPantallaCompleta.imagePath = imagen.getPath();
                Intent intent = new Intent(context, ImagenPantallaCompleta.class);
                context.startActivity(intent);
            }
        });

        imagenHolder.eliminarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Borramos la imagen con su ruta
                File file = new File(imagen.getPath());
                // The file is removed from storage before its entry is dropped from the list.
                GalleryUtils.deleteFile(file);
                //quitamos la imagen de la lista
                lisImagenes.remove(position);

                // notifyDataSetChanged makes the list redraw with the reduced count.
                notifyDataSetChanged();
            }
        });


        return viewItem;
    }

    /**
     * ViewHolder para contener toda la información de las imagenes de la lista
     */
    private static class ListaImagenesItemHolder {
        public TextView tvImagen;
        public RelativeLayout relativeFoto;
        public ImageView eliminarFoto;
    }



}
