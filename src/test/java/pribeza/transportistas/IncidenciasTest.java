/*
 * Robolectric tests of the incident screens reached from a finished client's incidents icon. They
 * cover the incident list, adding an incident for deliveries that have none yet, editing and
 * deleting an incident, attaching photos from the camera or the gallery, and viewing a photo full
 * screen with pinch zoom. Most tests start from abrirIncidencias, which opens the list for client
 * (0,1,0), whose delivery E1004 carries the incident "Caja rota"; modificar then opens the editor
 * on that row. Photos are fed in through Robolectric shadows: each started Intent is taken back
 * with getNextStartedActivityForResult and answered with receiveResult. Gallery picks are resolved
 * through a fake cursor bound to a content Uri.
 */
package pribeza.transportistas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.view.activities.ImagenPantallaCompleta;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;
import pribeza.transportistas.view.activities.ListaIncidenciasActivity;
import pribeza.transportistas.view.activities.ModificarIncidencia;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.helpers.TouchImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap drawing, JPEG compression, decoding and getPixel work on real
 * pixel data. The orientation test and the full-screen width check both read that data back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidenciasTest extends PruebaDescargas {

    /** The incidents of the returned goods client of truck 0, opened from its incidents icon. */
    private ListaIncidenciasActivity abrirIncidencias() throws Exception {
        abrirLista();
        desplegar(0);
        pulsar(cliente(0, 1, 0).findViewById(R.id.listaincidencias));
        return siguiente(ListaIncidenciasActivity.class);
    }

    private ModificarIncidencia modificar(ListaIncidenciasActivity lista) {
        RecyclerView incidencias = (RecyclerView) lista.findViewById(R.id.view_lista_incidencias);
        // Taps the edit button of row 0, which is E1004's incident.
        pulsar(fila(incidencias, 0).findViewById(R.id.editarIncidencia));
        return siguiente(ModificarIncidencia.class);
    }

    /** Picks a photo in the gallery app: the gallery answers with a content Uri whose data column is the file. */
    private void fotoDeGaleria(ModificarIncidencia pantalla) throws Exception {
        // The picture is a 200 x 100 JPEG written to the cache directory. Its width of 200 px is
        // what the full-screen test later reads back as the drawable's intrinsic width.
        File foto = new File(app.getCacheDir(), "galeria.jpg");
        try (FileOutputStream salida = new FileOutputStream(foto)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        galeria(pantalla, foto.getAbsolutePath());
    }

    /** The gallery answers with a content Uri whose data column holds this path, or none. */
    private void galeria(ModificarIncidencia pantalla, String ruta) {
        Uri uri = Uri.parse("content://otra.app.galeria/imagenes/7");
        // setCursor makes a query on exactly this Uri return the cursor below.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            // Every column name maps to index 0 and getString ignores the index, so whatever
            // column the screen asks for yields ruta, which may be null.
            @Override
            public int getColumnIndexOrThrow(String columna) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                // moveToFirst reports a row even when ruta is null, so the null case reaches the
                // path check itself.
                return true;
            }

            @Override
            public String getString(int columna) {
                return ruta;
            }

            @Override
            public void close() {
            }
        });
        // Taps add photo, then the gallery option in the chooser dialog, and checks that the
        // screen started an ACTION_PICK.
        pulsar(pantalla.findViewById(R.id.anhadirFoto));
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.relativeGaleria));
        Intent galeria = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // The result carries only the content Uri as data; the file path has to come from the
        // cursor.
        shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void laListaMuestraLasIncidenciasYAnadirUnaLaEnvia() throws Exception {
        ListaIncidenciasActivity lista = abrirIncidencias();
        // The header shows trip code 80002 and a single incident row, for E1004.
        assertEquals("80002", texto(lista, R.id.codigoViaje));
        RecyclerView incidencias = (RecyclerView) lista.findViewById(R.id.view_lista_incidencias);
        assertEquals(1, incidencias.getAdapter().getItemCount());
        assertEquals("Entrega E1004", texto(fila(incidencias, 0), R.id.tituloEntrega));
        assertEquals("Caja rota", texto(fila(incidencias, 0), R.id.descripcionIncidencia));

        // The add button opens a new incident screen. Row 0, E1004, is disabled because it already
        // has an incident, so row 1 is ticked and saved, which gives E1007 its text.
        pulsar(lista.findViewById(R.id.add_Incidencia));
        IncidenciaDetalleActivity nueva = siguiente(IncidenciaDetalleActivity.class);
        RecyclerView entregas = (RecyclerView) nueva.findViewById(R.id.view_lista_entregas);
        assertFalse(fila(entregas, 0).findViewById(R.id.checkbox_entrega).isEnabled());
        pulsar(fila(entregas, 1).findViewById(R.id.checkbox_entrega));
        escribir(nueva, R.id.editarIncidencia, "Palé dañado");
        menu(nueva, R.id.action_save);
        esperar(() -> entrega("E1007").has("textoIncidencia") && nueva.isFinishing());
        assertEquals("Palé dañado", entrega("E1007").get("textoIncidencia").getAsString());
        // Back on the list, the adapter holds 2 incidents. Every delivery of the client is now
        // covered, so a further add only shows a toast.
        assertEquals(2, incidencias.getAdapter().getItemCount());

        pulsar(lista.findViewById(R.id.add_Incidencia));
        assertEquals("Todas las entregas tienen ya una incidencia.", toast());
    }

    @Test
    public void unaFotoVerticalDeLaCamaraNoSeGira() throws Exception {
        pulsar(abrirIncidencias().findViewById(R.id.add_Incidencia));
        IncidenciaDetalleActivity nueva = siguiente(IncidenciaDetalleActivity.class);
        instalarApp(MediaStore.ACTION_IMAGE_CAPTURE);
        pulsar(nueva.findViewById(R.id.añadirFoto));
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.relativeCamara));
        Intent camara = shadowOf(nueva).getNextStartedActivityForResult().intent;
        File foto = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 100 x 200 portrait bitmap, blue with its top 100 x 100 square red, is saved as a JPEG
        // with EXIF orientation set to normal.
        Bitmap vertical = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        vertical.eraseColor(Color.BLUE);
        new Canvas(vertical).drawRect(0, 0, 100, 100, rojo());
        try (FileOutputStream salida = new FileOutputStream(foto)) {
            vertical.compress(Bitmap.CompressFormat.JPEG, 100, salida);
        }
        ExifInterface exif = new ExifInterface(foto.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        shadowOf(nueva).receiveResult(camara, Activity.RESULT_OK, new Intent());

        // The file is decoded again after the result is handled. A width of 100, red near the top
        // at (50,20) and blue near the bottom at (50,180) mean it was not turned; a 90° turn would
        // make the width 200. The > 200 thresholds allow for JPEG colour loss.
        Bitmap guardada = BitmapFactory.decodeFile(foto.getPath());
        assertEquals(100, guardada.getWidth());
        assertTrue(Color.red(guardada.getPixel(50, 20)) > 200);
        assertTrue(Color.blue(guardada.getPixel(50, 180)) > 200);
    }

    private static Paint rojo() {
        Paint rojo = new Paint();
        rojo.setColor(Color.RED);
        return rojo;
    }

    @Test
    public void sinClienteSeleccionadoAnadirNoAbreNada() {
        // Built directly, without passing through the trip list, so no client has been chosen;
        // tapping add must start no activity.
        ListaIncidenciasActivity lista = Robolectric.buildActivity(ListaIncidenciasActivity.class).setup().get();
        pulsar(lista.findViewById(R.id.add_Incidencia));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unaImagenDeGaleriaSinRutaDeFicheroNoSeAnade() throws Exception {
        ModificarIncidencia pantalla = modificar(abrirIncidencias());
        // A null path in the data column gives no file to add, so the image list must stay empty.
        galeria(pantalla, null);
        assertEquals(0, ((RecyclerView) pantalla.findViewById(R.id.view_lista_imagenes)).getAdapter().getItemCount());
    }

    @Test
    public void modificarSubeLaFotoNuevaYElTexto() throws Exception {
        ModificarIncidencia pantalla = modificar(abrirIncidencias());
        // The editor opens filled in from E1004, with its text, its code and a ticked checkbox.
        assertEquals("Caja rota", texto(pantalla, R.id.editarIncidencia));
        assertEquals("E1004", texto(pantalla, R.id.tvEntrega));
        assertTrue(((CheckBox) pantalla.findViewById(R.id.checkbox_entrega)).isChecked());

        // Clearing the text and saving shows the empty-description toast instead of saving.
        escribir(pantalla, R.id.editarIncidencia, "");
        menu(pantalla, R.id.action_save);
        assertEquals("La descripción de la incidencia no puede estar vacía.", toast());

        fotoDeGaleria(pantalla);
        assertEquals(1, ((RecyclerView) pantalla.findViewById(R.id.view_lista_imagenes)).getAdapter().getItemCount());
        escribir(pantalla, R.id.editarIncidencia, "Caja rota y mojada");
        menu(pantalla, R.id.action_save);
        // Both the new text and exactly one image must reach the server for E1004.
        esperar(() -> "Caja rota y mojada".equals(entrega("E1004").get("textoIncidencia").getAsString())
                && servidor.getImagenes("E1004").size() == 1);
        // The uploaded name starts with CAMARA_ even though the picture came from the gallery.
        assertTrue(servidor.getImagenes("E1004").keySet().iterator().next().startsWith("CAMARA_"));
    }

    @Test
    public void sinConexionLaIncidenciaModificadaQuedaEnColaHastaQueVuelveLaRed() throws Exception {
        ModificarIncidencia pantalla = modificar(abrirIncidencias());
        // Offline, the save leaves one queued row and marks the static clienteSeleccionado as
        // DESCARGA_PENDIENTE. The server text stays unchanged.
        conexion(false);
        escribir(pantalla, R.id.editarIncidencia, "Caja rota sin red");
        menu(pantalla, R.id.action_save);
        DDBBService cola = new DDBBService(app);
        esperar(() -> cola.getListaEntregas().size() == 1);
        assertEquals(Configuration.DESCARGA_PENDIENTE, TransportesDisponibilidadesActivity.clienteSeleccionado.getEstadoDescarga());
        assertEquals("Caja rota", entrega("E1004").get("textoIncidencia").getAsString());

        conexion(true);
        // Once the connection is back, the queued edit replaces the old text on the server.
        esperar(() -> cola.getListaEntregas().isEmpty());
        assertEquals("Caja rota sin red", entrega("E1004").get("textoIncidencia").getAsString());
    }

    @Test
    public void borrarLaIncidenciaLaQuitaDelServidor() throws Exception {
        ModificarIncidencia pantalla = modificar(abrirIncidencias());
        // Deleting removes only the incident text. The delivery keeps fechaFin, so it stays
        // finished.
        menu(pantalla, R.id.action_delete);
        esperar(() -> !entrega("E1004").has("textoIncidencia"));
        assertTrue(entrega("E1004").has("fechaFin"));
    }

    @Test
    public void unaFotoSeVeAPantallaCompletaYSeAmpliaConLosDedos() throws Exception {
        ModificarIncidencia pantalla = modificar(abrirIncidencias());
        fotoDeGaleria(pantalla);
        RecyclerView fotos = (RecyclerView) pantalla.findViewById(R.id.view_lista_imagenes);
        // Tapping the photo opens the full-screen view; an intrinsic width of 200 matches the
        // gallery picture at its own size.
        pulsar(fila(fotos, 0).findViewById(R.id.relativeFoto));
        ImagenPantallaCompleta completa = siguiente(ImagenPantallaCompleta.class);
        TouchImageView imagen = (TouchImageView) completa.findViewById(R.id.imgDisplay);
        assertEquals(200, imagen.getDrawable().getIntrinsicWidth());
        // The scale fitted to the screen is read before any gesture, as the baseline for the
        // pinch.
        float ajustada = escala(imagen);

        long t = SystemClock.uptimeMillis();
        tocar(imagen, t, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer-down action is ORed with index 1, shifted into the pointer-index bits, so
        // the second finger is the one that goes down.
        tocar(imagen, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        // The gap between the fingers grows from 100 px (x 100 and 200) to 200 px (50 and 250) and
        // then to 300 px (0 and 300). The expected factor, 1.5, equals the last step, 300 / 200.
        tocar(imagen, t + 20, MotionEvent.ACTION_MOVE, 50, 250);
        tocar(imagen, t + 40, MotionEvent.ACTION_MOVE, 0, 300);
        // After the pinch, the view must use the MATRIX scale type, with a scale 1.5 times the
        // fitted one, within 0.01.
        assertEquals(ImageView.ScaleType.MATRIX, imagen.getScaleType());
        assertEquals(ajustada * 1.5f, escala(imagen), 0.01f);

        // Back: the image is still drawn while the screen leaves.
        completa.onBackPressed();
        // The 400 x 400 bitmap is only a drawing target; the check is that draw returns without
        // throwing.
        imagen.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    private static float escala(ImageView imagen) {
        float[] valores = new float[9];
        imagen.getImageMatrix().getValues(valores);
        // MSCALE_X of the image matrix is the horizontal scale factor.
        return valores[Matrix.MSCALE_X];
    }

    /** A touch with one finger at (x1, 300) and, after the first event, a second at (x2, 300). */
    private static void tocar(ImageView vista, long t, int accion, float x1, float x2) {
        // Only ACTION_DOWN carries one pointer. Every other action is built with both fingers, ids
        // 0 and 1, at y 300.
        int dedos = accion == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] propiedades = new MotionEvent.PointerProperties[dedos];
        MotionEvent.PointerCoords[] coordenadas = new MotionEvent.PointerCoords[dedos];
        for (int i = 0; i < dedos; i++) {
            propiedades[i] = new MotionEvent.PointerProperties();
            propiedades[i].id = i;
            coordenadas[i] = new MotionEvent.PointerCoords();
            coordenadas[i].x = i == 0 ? x1 : x2;
            coordenadas[i].y = 300;
        }
        // downTime and eventTime are both t. The remaining arguments are zero meta and button
        // state, precision 1 on both axes, and zero device id, edge flags, source and flags.
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, dedos, propiedades, coordenadas, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
