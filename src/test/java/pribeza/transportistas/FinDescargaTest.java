/*
 * Robolectric tests of the unloading list. Opening the list sends deliveries queued in the local
 * DDBBService table. Trucks expand to show their trips and clients, and a search dialog filters
 * the trucks by trip code. Each client's state icon can finish the client's deliveries, undo a
 * finished client, or open an incident screen. Clients are addressed as cliente(truck, trip,
 * client), and deliveries by codes such as E1001, whose finished state and incident text are
 * checked with finalizada and entrega. The offline tests turn conexion off before the action and
 * back on afterwards, then check that the queue empties with no further step by the user.
 */
package pribeza.transportistas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FinDescargaTest extends PruebaDescargas {

    /** Answers "Si" on the state icon of a new client of truck 0: its incident screen. */
    private IncidenciaDetalleActivity abrirIncidencia(int viaje, int cliente) {
        // The truck index is fixed at 0, so every caller first expands truck 0 with desplegar(0).
        // On a client that is already finished, the same positive answer undoes it instead, as
        // deshacerUnaDescargaFinalizadaLaVuelveANueva checks.
        finalizar(cliente(0, viaje, cliente), DialogInterface.BUTTON_POSITIVE);
        return siguiente(IncidenciaDetalleActivity.class);
    }

    /** Finishes a client with an incident on its first delivery, up to the save. */
    private IncidenciaDetalleActivity incidenciaEnLaPrimeraEntrega(int viaje, int cliente, String texto) {
        IncidenciaDetalleActivity incidencia = abrirIncidencia(viaje, cliente);
        // Ticks only row 0 of the delivery list and types the text, but does not save, so each
        // caller decides when to press action_save and how to answer the follow-up dialog.
        pulsar(fila((RecyclerView) incidencia.findViewById(R.id.view_lista_entregas), 0).findViewById(R.id.checkbox_entrega));
        escribir(incidencia, R.id.editarIncidencia, texto);
        return incidencia;
    }

    @Test
    public void laListaEnviaLaColaYAgrupaLosViajesPorCamion() throws Exception {
        iniciarSesion();
        // A delivery finished while offline goes straight into the local queue, so opening the
        // list has to send it: afterwards E1003 is finished and the queue table is empty.
        new DDBBService(app).guardarEntrega(finalizadaSinRed("E1003"));
        abrirLista();
        assertTrue(finalizada("E1003"));
        assertTrue(new DDBBService(app).getListaEntregas().isEmpty());

        // Each truck is a row of camiones; row 0 is checked by its tractor plate and row 1 by its
        // trailer plate.
        assertEquals("1234BCD", texto(fila(camiones, 0), R.id.view_lista_viajes_matricula_tractora));
        assertEquals("R2222CCC", texto(fila(camiones, 1), R.id.view_lista_viajes_matricula_plataforma));
        View layoutViajes = fila(camiones, 0).findViewById(R.id.layout_transportes_camion);
        // A collapsed truck gives its trips layout a height of 0.
        assertEquals(0, layoutViajes.getLayoutParams().height);

        desplegar(0);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, app.getResources().getDisplayMetrics());
        // The expanded height is 69 dp per trip row plus 60 dp per client row, with each product
        // truncated to int before adding. Truck 0 has two trips and three clients in all, so at
        // density 1 this is 2 * 69 + 3 * 60 = 318 px. At density 1.5 it is 2 * 103 + 3 * 90 = 476
        // px.
        assertEquals(2 * (int) (69 * dp) + 3 * (int) (60 * dp), layoutViajes.getLayoutParams().height);
        ListView viajes = (ListView) fila(camiones, 0).findViewById(R.id.listaViajesCamion);
        esperar(() -> viajes.getChildCount() == 2);
        // Trip 0 is identified by its transport number, and trip 1 by its class, a return.
        assertEquals("Transporte: 80001", texto(viajes.getChildAt(0), R.id.view_lista_viajes_transporte));
        assertEquals("Tipo: Devolución", texto(viajes.getChildAt(1), R.id.view_lista_viajes_clase_transporte));
        assertEquals("Frutas García", texto(cliente(0, 0, 0), R.id.view_sublista_viajes_cliente));
        // Client (0,0,0) is new, with an empty circle and no incidents icon. Client (0,0,1) is
        // E1003, just sent from the queue, and shows the finished check. Client (0,1,0) is
        // finished and also shows its incidents icon.
        assertEquals(R.drawable.redondovacioandroid, estado(cliente(0, 0, 0)));
        assertEquals(View.GONE, cliente(0, 0, 0).findViewById(R.id.listaincidencias).getVisibility());
        assertEquals(R.drawable.checkredondoabierto, estado(cliente(0, 0, 1)));
        assertEquals(R.drawable.checkredondoabierto, estado(cliente(0, 1, 0)));
        assertEquals(View.VISIBLE, cliente(0, 1, 0).findViewById(R.id.listaincidencias).getVisibility());

        // A second desplegar on the same truck collapses it back to a height of 0.
        desplegar(0);
        assertEquals(0, layoutViajes.getLayoutParams().height);
    }

    @Test
    public void buscarUnViajeMuestraSoloSuCamionYUnSegundoToqueVuelveALaLista() throws Exception {
        abrirLista();
        View buscar = pantalla.findViewById(R.id.buscarViaje);
        pulsar(buscar);
        // The latest dialog is the search dialog; pressing accept with an empty code field shows
        // the toast at once.
        android.app.Dialog busqueda = ShadowDialog.getLatestDialog();
        pulsar(busqueda.findViewById(R.id.accept_button));
        assertEquals("Por favor, inserte un código de búsqueda.", toast());

        ((EditText) busqueda.findViewById(R.id.campoViaje)).setText("99999");
        pulsar(busqueda.findViewById(R.id.accept_button));
        esperar(() -> "No se ha encontrado ningún viaje con ese código.".equals(toast()));
        assertTrue(busqueda.isShowing());

        ((EditText) busqueda.findViewById(R.id.campoViaje)).setText("80003");
        pulsar(busqueda.findViewById(R.id.accept_button));
        esperar(() -> camiones.getAdapter().getItemCount() == 1);
        assertFalse(busqueda.isShowing());
        assertEquals("5678FGH", texto(fila(camiones, 0), R.id.view_lista_viajes_matricula_tractora));
        assertEquals("Supermercados Sol", texto(cliente(0, 0, 0), R.id.view_sublista_viajes_cliente));
        assertEquals(R.drawable.filtrarconcirculo, fondo(buscar));

        // Tapping the same button while filtered clears the filter: both trucks come back and the
        // icon returns to search.
        pulsar(buscar);
        esperar(() -> camiones.getAdapter().getItemCount() == 2);
        assertEquals(R.drawable.buscarconcirculo, fondo(buscar));
    }

    @Test
    public void finalizarSinIncidenciasEnviaLaFechaDeCadaEntrega() throws Exception {
        abrirLista();
        desplegar(1);
        // On truck 1, trip 0, client 0, the negative answer finishes with no incident, and that
        // finishes both of the client's deliveries, E1005 and E1006.
        finalizar(cliente(1, 0, 0), DialogInterface.BUTTON_NEGATIVE);
        esperar(() -> finalizada("E1005") && finalizada("E1006"));
        // fechaFin must have the form yyyy/MM/dd HH:mm:ss: a four-digit year, then two digits each
        // for month, day, hour, minute and second.
        assertTrue(entrega("E1005").get("fechaFin").getAsString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        esperar(() -> estado(cliente(1, 0, 0)) == R.drawable.checkredondoabierto);
    }

    @Test
    public void sinConexionLasEntregasQuedanEnColaYSeEnvianAlVolverLaRed() throws Exception {
        abrirLista();
        desplegar(1);
        // With the connection off, the finish is kept locally. There is one queued row per
        // delivery, so 2 for E1005 and E1006, the client shows a clock icon, and nothing is
        // finished yet.
        conexion(false);
        finalizar(cliente(1, 0, 0), DialogInterface.BUTTON_NEGATIVE);
        DDBBService cola = new DDBBService(app);
        esperar(() -> cola.getListaEntregas().size() == 2);
        assertEquals(R.drawable.relojandroid, estado(cliente(1, 0, 0)));
        assertFalse(finalizada("E1005"));

        // Turning the connection back on is enough to send the queue; no screen is reopened.
        conexion(true);
        esperar(() -> cola.getListaEntregas().isEmpty());
        assertTrue(finalizada("E1005") && finalizada("E1006"));
    }

    @Test
    public void deshacerUnaDescargaFinalizadaLaVuelveANueva() throws Exception {
        abrirLista();
        desplegar(0);
        // Client (0,1,0) is already finished with an incident, so the positive answer here undoes
        // it rather than opening an incident screen.
        finalizar(cliente(0, 1, 0), DialogInterface.BUTTON_POSITIVE);
        // Undoing clears the finished state of both E1004 and E1007 and removes the incident text
        // from E1004.
        esperar(() -> !finalizada("E1004") && !finalizada("E1007"));
        assertFalse(entrega("E1004").has("textoIncidencia"));
        esperar(() -> estado(cliente(0, 1, 0)) == R.drawable.redondovacioandroid);
        assertEquals(View.GONE, cliente(0, 1, 0).findViewById(R.id.listaincidencias).getVisibility());
    }

    @Test
    public void finalizarConIncidenciaSubeLaFotoYEnviaLasEntregas() throws Exception {
        abrirLista();
        desplegar(0);
        IncidenciaDetalleActivity incidencia = abrirIncidencia(0, 0);
        // Saving checks the selection before the text. With no delivery ticked, the toast asks for
        // one; only after row 0 is ticked does the empty-description toast appear.
        menu(incidencia, R.id.action_save);
        assertEquals("Debe seleccionar al menos una entrega.", toast());
        RecyclerView entregas = (RecyclerView) incidencia.findViewById(R.id.view_lista_entregas);
        pulsar(fila(entregas, 0).findViewById(R.id.checkbox_entrega));
        menu(incidencia, R.id.action_save);
        assertEquals("La descripción de la incidencia no puede estar vacía.", toast());
        escribir(incidencia, R.id.editarIncidencia, "Faltan dos cajas");

        // Before saving, the camera photo appears as the single entry of the image list.
        File foto = fotoDeCamara(incidencia);
        assertEquals(1, ((RecyclerView) incidencia.findViewById(R.id.view_lista_imagenes)).getAdapter().getItemCount());

        menu(incidencia, R.id.action_save);
        // Saving while some deliveries are still unticked asks whether to create another incident.
        // The negative answer finishes the client with the incident as it stands.
        assertEquals("¿Desea crear otra incidencia para el resto de entregas?", shadowOf(dialogo()).getMessage());
        pulsar(dialogo().getButton(DialogInterface.BUTTON_NEGATIVE));
        esperar(() -> finalizada("E1001") && finalizada("E1002") && incidencia.isFinishing());
        // Only the ticked delivery, E1001, gets the text; E1002 is finished without one.
        assertEquals("Faltan dos cajas", entrega("E1001").get("textoIncidencia").getAsString());
        assertFalse(entrega("E1002").has("textoIncidencia"));
        String nombre = foto.getName();
        // The photo is uploaded under its own file name. A local copy stays in E1001's image
        // folder, with an underscore prefixed to that name.
        assertTrue(servidor.getImagenes("E1001").containsKey(nombre));
        File enviada = new File(GalleryUtils.getDirectorioDeImagenesEntrega("E1001", app), "_" + nombre);
        assertTrue(enviada.exists());
        assertEquals(R.drawable.checkredondoabierto, estado(cliente(0, 0, 0)));
        assertEquals(View.VISIBLE, cliente(0, 0, 0).findViewById(R.id.listaincidencias).getVisibility());
    }

    /** Takes a photo with the camera app on the incident screen; the file it wrote. */
    private File fotoDeCamara(IncidenciaDetalleActivity incidencia) throws Exception {
        // An app for the capture action is installed before the camera option in the chooser
        // dialog is tapped. The started Intent is then taken back from the activity's shadow.
        instalarApp(MediaStore.ACTION_IMAGE_CAPTURE);
        pulsar(incidencia.findViewById(R.id.añadirFoto));
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.relativeCamara));
        Intent camara = shadowOf(incidencia).getNextStartedActivityForResult().intent;
        // The screen names the target file through EXTRA_OUTPUT. The picture is in that file, not
        // in the result data, so three bytes are written to that path before RESULT_OK is
        // delivered with an empty Intent.
        File foto = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(foto.toPath(), new byte[]{1, 2, 3});
        shadowOf(incidencia).receiveResult(camara, Activity.RESULT_OK, new Intent());
        return foto;
    }

    @Test
    public void laFotoDeUnaIncidenciaDescartadaNoSeSubeConLaDelSiguienteCliente() throws Exception {
        abrirLista();
        desplegar(0);
        IncidenciaDetalleActivity descartada = abrirIncidencia(0, 0);
        fotoDeCamara(descartada);
        // Leaving with back asks for confirmation. The positive answer discards the incident, yet
        // both E1001 and E1002 still end up finished.
        descartada.onBackPressed();
        pulsar(dialogo().getButton(DialogInterface.BUTTON_POSITIVE));
        esperar(() -> finalizada("E1001") && finalizada("E1002"));

        // The next client, E1003, must start with an empty image list and upload no images, so the
        // discarded photo is not carried over to it.
        IncidenciaDetalleActivity incidencia = incidenciaEnLaPrimeraEntrega(0, 1, "Llegó tarde");
        assertEquals(0, ((RecyclerView) incidencia.findViewById(R.id.view_lista_imagenes)).getAdapter().getItemCount());
        menu(incidencia, R.id.action_save);
        pulsar(dialogo().getButton(DialogInterface.BUTTON_NEGATIVE));
        esperar(() -> finalizada("E1003") && incidencia.isFinishing());
        assertTrue(servidor.getImagenes("E1003").isEmpty());
    }

    @Test
    public void otraIncidenciaParaElRestoDeEntregasEnviaCadaTextoASuEntrega() throws Exception {
        abrirLista();
        desplegar(0);
        IncidenciaDetalleActivity primera = incidenciaEnLaPrimeraEntrega(0, 0, "Faltan dos cajas");
        menu(primera, R.id.action_save);
        // The positive answer closes the first screen and opens a second one for the same client's
        // remaining deliveries.
        pulsar(dialogo().getButton(DialogInterface.BUTTON_POSITIVE));

        IncidenciaDetalleActivity segunda = siguiente(IncidenciaDetalleActivity.class);
        assertTrue(primera.isFinishing());
        RecyclerView entregas = (RecyclerView) segunda.findViewById(R.id.view_lista_entregas);
        // Row 0 already has an incident, so its checkbox is disabled, and row 1 is ticked instead.
        // With every delivery then covered, the save finishes the screen without any dialog being
        // answered.
        assertFalse(fila(entregas, 0).findViewById(R.id.checkbox_entrega).isEnabled());
        pulsar(fila(entregas, 1).findViewById(R.id.checkbox_entrega));
        escribir(segunda, R.id.editarIncidencia, "Embalaje roto");
        menu(segunda, R.id.action_save);
        esperar(() -> finalizada("E1001") && finalizada("E1002") && segunda.isFinishing());
        assertEquals("Faltan dos cajas", entrega("E1001").get("textoIncidencia").getAsString());
        assertEquals("Embalaje roto", entrega("E1002").get("textoIncidencia").getAsString());
    }

    @Test
    public void sinConexionLaDescargaConIncidenciaQuedaEnColaConElReloj() throws Exception {
        abrirLista();
        desplegar(0);
        IncidenciaDetalleActivity incidencia = incidenciaEnLaPrimeraEntrega(0, 1, "Llegó tarde");
        // The connection is cut only after the screen is filled in, so only the save happens
        // offline. The result is one queued row for the single delivery E1003, the clock icon on
        // client (0,0,1), and E1003 not yet finished.
        conexion(false);
        menu(incidencia, R.id.action_save);
        DDBBService cola = new DDBBService(app);
        esperar(() -> cola.getListaEntregas().size() == 1 && incidencia.isFinishing());
        assertEquals(R.drawable.relojandroid, estado(cliente(0, 0, 1)));
        assertFalse(finalizada("E1003"));

        // Back online, the queued row is sent with its incident text and the delivery becomes
        // finished.
        conexion(true);
        esperar(() -> cola.getListaEntregas().isEmpty());
        assertEquals("Llegó tarde", entrega("E1003").get("textoIncidencia").getAsString());
        assertTrue(finalizada("E1003"));
    }
}
