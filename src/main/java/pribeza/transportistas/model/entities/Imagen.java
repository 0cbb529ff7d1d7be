/*
 * Named image with a path and a Bitmap field. The two-argument constructor sets the name and path.
 * The Bitmap has no accessor here, so it stays null.
 */
package pribeza.transportistas.model.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Imagen implements Serializable {


    public Imagen(String nombreImagen,String path) {
        this.nombreImagen = nombreImagen;
        this.path=path;
    }
    public Imagen() {

    }
    private String nombreImagen;
    private String path;
    private Bitmap image;

    public String getNombreImagen() {
        return nombreImagen;
    }

    public void setNombreImagen(String nombreImagen) {
        this.nombreImagen = nombreImagen;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }



}
