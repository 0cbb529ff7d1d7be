/*
 * Robolectric tests of the availability screens: the list grouped by date, the detail screen that
 * creates, edits and deletes one, and the send task's error dialogs, all against the server held
 * by the base class. Most tests log in, open the list tab and wait for its adapter to reach an
 * expected number of date groups. They then drive taps, menus and dialogs and read back what the
 * server stored in its availabilities array. The helpers share the pantalla and lista fields, so
 * abrirLista must run before any helper that reads them.
 */
package pribeza.transportistas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.tasks.SendDisponibilidadTask;
import pribeza.transportistas.view.activities.DisponibilidadDetalleActivity;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DisponibilidadesTest extends PruebaApp {

    private ActivityController<TransportesDisponibilidadesActivity> pantalla;
    private RecyclerView lista;

    /**
     * Fills pantalla and lista for the other helpers and blocks until the adapter holds the given
     * number of date groups, so later taps find bound rows.
     */
    private void abrirLista(int grupos) throws Exception {
        iniciarSesion();
        pantalla = pestanas(1);
        lista = (RecyclerView) pantalla.get().findViewById(R.id.view_lista_disponibilidades);
        esperar(() -> lista.getAdapter().getItemCount() == grupos);
    }

    private void volverALaLista(int grupos) {
        // Pausing and resuming the same screen makes it load again; waiting for the new count
        // shows that the server change reached the list.
        pantalla.pause().resume();
        esperar(() -> lista.getAdapter().getItemCount() == grupos);
    }

    private int flecha(int grupo) {
        // Reads which drawable resource the group's arrow was built from, so a test can tell
        // expand_arrow from collapse_arrow.
        return shadowOf(((ImageView) fila(lista, grupo).findViewById(R.id.view_lista_disponibilidades_expandable)).getDrawable()).getCreatedFromResId();
    }

    private void pulsarGrupo(int grupo) {
        pulsar(fila(lista, grupo).findViewById(R.id.view_lista_disponibilidades_main));
        // Runs the main looper 400 ms ahead, so delayed work started by the tap has run before
        // sizes or arrows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens an existing availability from its row, as a tap on it does. */
    private DisponibilidadDetalleActivity abrirDisponibilidad(int grupo, int posicion) {
        pulsarGrupo(grupo);
        // The group is opened first so that its inner list has rows to tap.
        RecyclerView sublista = (RecyclerView) fila(lista, grupo).findViewById(R.id.view_lista_disponibilidades_sublist);
        pulsar(fila(sublista, posicion).findViewById(R.id.view_lista_disponibilidades_sublist_main));
        return cargada(siguiente(DisponibilidadDetalleActivity.class));
    }

    /** Markets, factories and plates load one after the other; the plates come last. */
    private DisponibilidadDetalleActivity cargada(DisponibilidadDetalleActivity detalle) {
        esperar(() -> ((AutoCompleteTextView) detalle.findViewById(R.id.disponibilidad_detalle_matricula_plataforma)).getAdapter() != null);
        return detalle;
    }

    private void elegir(DisponibilidadDetalleActivity detalle, int campo, int opcion) {
        pulsar(detalle.findViewById(campo));
        // Taps the option at that index in the dialog the field opens.
        shadowOf(dialogo()).clickOnItem(opcion);
    }

    private JsonObject disponibilidad(int posicion) {
        // Index into the server's availabilities array in the order the server holds them, not the
        // order of the list.
        return servidor.getDatos().getAsJsonArray("disponibilidades").get(posicion).getAsJsonObject();
    }

    @Test
    public void laListaAgrupaPorFechaConElDiaYConservaLosGruposAbiertos() throws Exception {
        // The seeded data gives two date groups, the first on 21-12-2026, a Monday.
        abrirLista(2);
        assertEquals("21-12-2026", texto(fila(lista, 0), R.id.view_lista_disponibilidades_fecha));
        assertEquals("Lunes", texto(fila(lista, 0), R.id.view_lista_disponibilidades_dia_semana));
        assertEquals("Martes", texto(fila(lista, 1), R.id.view_lista_disponibilidades_dia_semana));
        assertEquals(R.drawable.expand_arrow, flecha(0));

        pulsarGrupo(0);
        View sublista = fila(lista, 0).findViewById(R.id.view_lista_disponibilidades_sublist);
        int fila = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, app.getResources().getDisplayMetrics());
        // An open group gives its inner list a fixed height of 80 dp per row: two rows give 160 dp
        // in pixels.
        assertEquals(2 * fila, sublista.getLayoutParams().height);
        assertEquals(R.drawable.collapse_arrow, flecha(0));
        // The divider height is kept to compare after the list has been reloaded twice.
        int divisor = divisor(0);
        assertTrue(divisor > 0);

        menu(pantalla.get(), R.id.menu_transportes_disponibilidades_sync);
        // After a sync the first group is still open and the second still closed, so open groups
        // survive reloading.
        esperar(() -> lista.findViewHolderForAdapterPosition(0) != null && flecha(0) == R.drawable.collapse_arrow);
        assertEquals(R.drawable.expand_arrow, flecha(1));
        // The second row of the first group shows its time as 14:30.
        assertEquals("14:30", texto(fila((RecyclerView) fila(lista, 0).findViewById(R.id.view_lista_disponibilidades_sublist), 1),
                R.id.view_lista_disponibilidades_agrupadas_hora));

        pulsarGrupo(0);
        // Tapping an open group closes it, setting its inner list's height to 0.
        assertEquals(0, fila(lista, 0).findViewById(R.id.view_lista_disponibilidades_sublist).getLayoutParams().height);

        // The collapsed group is bound again by the next load, still with one divider per row.
        menu(pantalla.get(), R.id.menu_transportes_disponibilidades_sync);
        // Waits for the loading dialog to close, so the group is tapped again only after the new
        // data is bound.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        pulsarGrupo(0);
        assertEquals(divisor, divisor(0));
    }

    /** The divider below the first row of a group's list. */
    private int divisor(int grupo) {
        RecyclerView sublista = (RecyclerView) fila(lista, grupo).findViewById(R.id.view_lista_disponibilidades_sublist);
        return sublista.getLayoutManager().getBottomDecorationHeight(fila(sublista, 0));
    }

    @Test
    public void salirMientrasCargaCierraSuDialogo() throws Exception {
        iniciarSesion();
        // The whole check runs while this thread holds the server object's monitor.
        synchronized (servidor) {
            pantalla = pestanas(1);
            Dialog carga = ShadowDialog.getLatestDialog();
            assertTrue(carga.isShowing());
            // Destroying the screen while its load is still running must dismiss the dialog the
            // load showed.
            pantalla.pause().stop().destroy();
            assertFalse(carga.isShowing());
        }
    }

    @Test
    public void crearEnviaLosCodigosElegidosYLaListaLaMuestra() throws Exception {
        abrirLista(2);
        // The add button opens an empty detail screen.
        pulsar(pantalla.get().findViewById(R.id.activity_lista_disponibilidades_add));
        DisponibilidadDetalleActivity detalle = cargada(siguiente(DisponibilidadDetalleActivity.class));

        menu(detalle, R.id.menu_action_disponibilidad_crear);
        // The date is checked first, so creating with nothing filled reports the date.
        assertEquals("El campo 'fecha' no puede estar vacío.", toast());

        pulsar(detalle.findViewById(R.id.layout_disponibilidad_detalle_fecha));
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 here, so 11 is December: the date is 28 December 2026.
        fecha.updateDate(2026, 11, 28);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pulsar(detalle.findViewById(R.id.disponibilidad_detalle_hora));
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(9, 5);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Option 1 of the plate list is R2222CCC, the plate asserted below.
        elegir(detalle, R.id.disponibilidad_detalle_matricula_plataforma_seleccionar, 1);
        elegir(detalle, R.id.disponibilidad_detalle_fabrica_cercana, 0);
        menu(detalle, R.id.menu_action_disponibilidad_crear);
        // With date, time, plate and factory set, the next required field reported is Mercado I.
        assertEquals("El campo 'Mercado I' no puede estar vacío.", toast());
        elegir(detalle, R.id.layout_disponibilidad_detalle_mercado_1, 1);

        // Registers an app for the speech action so the microphone tap can start it.
        instalarApp(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        pulsar(detalle.findViewById(R.id.microphone));
        Intent pedido = shadowOf(detalle).getNextStartedActivity();
        // Replies to the recognizer request with one spoken phrase, which becomes the observations
        // text.
        shadowOf(detalle).receiveResult(pedido, DisponibilidadDetalleActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Entrada por la puerta norte"))));

        menu(detalle, R.id.menu_action_disponibilidad_crear);
        esperar(() -> "Disponibilidad creada.".equals(shadowOf(dialogo()).getTitle()));
        // The server already holds three availabilities, so the new one is at index 3.
        JsonObject creada = disponibilidad(3);
        assertEquals("2026-12-28", creada.get("fecha").getAsString());
        // The time is sent as a duration text: 9 hours 5 minutes is PT09H05M00S.
        assertEquals("PT09H05M00S", creada.get("hora").getAsString());
        assertEquals("R2222CCC", creada.get("matriculaPlataforma").getAsString());
        assertEquals("F01", creada.get("fabricaCercana").getAsString());
        assertEquals("FR", creada.get("mercadoI").getAsString());
        assertEquals("Entrada por la puerta norte", creada.get("observaciones").getAsString());
        // The carrier id is filled in although no field for it was touched.
        assertEquals("100200", creada.get("idTransportista").getAsString());

        pulsar(dialogo().getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the result dialog closes the detail screen.
        assertEquals(true, detalle.isFinishing());
        volverALaLista(3);
        // The list now has a third group, for 28-12-2026, placed last.
        assertEquals("28-12-2026", texto(fila(lista, 2), R.id.view_lista_disponibilidades_fecha));
    }

    @Test
    public void editarMuestraLasDescripcionesBloqueaFechaYMatriculaYActualiza() throws Exception {
        abrirLista(2);
        // Opens the first availability of the first date group, 21-12-2026.
        DisponibilidadDetalleActivity detalle = abrirDisponibilidad(0, 0);
        assertEquals("21-12-2026", texto(detalle, R.id.disponibilidad_detalle_fecha));
        assertEquals("R1111BBB", texto(detalle, R.id.disponibilidad_detalle_matricula_plataforma));
        // Factory and markets show their names, not the codes the server stores.
        assertEquals("Fábrica de Vigo", texto(detalle, R.id.disponibilidad_detalle_fabrica_cercana));
        assertEquals("España", texto(detalle, R.id.disponibilidad_detalle_mercado_1));
        assertEquals("Portugal", texto(detalle, R.id.disponibilidad_detalle_mercado_2));
        // Date and plate cannot change on an existing availability: the date ignores taps, the
        // plate cannot take focus and its picker button is hidden.
        assertFalse(detalle.findViewById(R.id.disponibilidad_detalle_fecha).isClickable());
        assertFalse(detalle.findViewById(R.id.disponibilidad_detalle_matricula_plataforma).isFocusable());
        assertEquals(View.GONE, detalle.findViewById(R.id.disponibilidad_detalle_matricula_plataforma_seleccionar).getVisibility());

        // Option 3 of the second market leaves it empty, so the update carries no mercadoII key.
        elegir(detalle, R.id.disponibilidad_detalle_mercado_2, 3);
        escribir(detalle, R.id.disponibilidad_detalle_observaciones, "Solo por la tarde");
        menu(detalle, R.id.menu_action_disponibilidad_crear);
        esperar(() -> "Disponibilidad actualizada.".equals(shadowOf(dialogo()).getTitle()));
        JsonObject actualizada = disponibilidad(0);
        assertEquals("Solo por la tarde", actualizada.get("observaciones").getAsString());
        // Fields that were not touched keep their stored codes and time.
        assertEquals("ES", actualizada.get("mercadoI").getAsString());
        assertFalse(actualizada.has("mercadoII"));
        assertEquals("PT08H00M00S", actualizada.get("hora").getAsString());
    }

    @Test
    public void eliminarLaBorraYLaListaYaNoLaMuestra() throws Exception {
        abrirLista(2);
        // Opens the first availability of the second date group.
        DisponibilidadDetalleActivity detalle = abrirDisponibilidad(1, 0);
        menu(detalle, R.id.menu_action_disponibilidad_eliminar);
        esperar(() -> "Disponibilidad eliminada.".equals(shadowOf(dialogo()).getTitle()));
        JsonArray quedan = servidor.getDatos().getAsJsonArray("disponibilidades");
        assertEquals(2, quedan.size());
        // Three availabilities less the deleted one leave two, and the second of them is dated
        // 21-12-2026.
        assertEquals("2026-12-21", quedan.get(1).getAsJsonObject().get("fecha").getAsString());

        pulsar(dialogo().getButton(DialogInterface.BUTTON_POSITIVE));
        // Only one date group remains, so the deleted availability was the only one of its date.
        volverALaLista(1);
    }

    @Test
    public void crearUnaRepetidaOSinServidorAvisaDelError() throws Exception {
        iniciarSesion();
        // Starts the detail screen on its own, without the list, and waits until its lists have
        // loaded.
        DisponibilidadDetalleActivity pantalla = cargada(Robolectric.buildActivity(DisponibilidadDetalleActivity.class).setup().get());
        Disponibilidad repetida = new Disponibilidad();
        repetida.setIdTransportista("100200");
        repetida.setFecha("2026-12-21");
        repetida.setHora("PT10H00M00S");
        repetida.setMatriculaPlataforma("R1111BBB");
        new SendDisponibilidadTask(pantalla, repetida).execute();
        // The availability repeats a date and plate the server already holds, so the server's
        // refusal appears in the error dialog.
        esperar(() -> "Ha ocurrido un error. Ya existe una disponibilidad para esa fecha y matrícula".equals(shadowOf(dialogo()).getMessage()));

        // With the server stopped, the same send ends with the connection error message.
        servidor.stop();
        new SendDisponibilidadTask(pantalla, repetida).execute();
        esperar(() -> "Error de conexión: No se ha podido crear la disponibilidad".equals(shadowOf(dialogo()).getMessage()));
        arrancarServidor();
    }
}
