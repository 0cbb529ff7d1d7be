/*
 * Drives the transports tab (tab code 0) and the detail screen it opens, then checks the screen
 * and the stub server's state. abrirLista logs in and waits for the five transport groups.
 * descarga reaches a group's first loading and first unloading. detalle taps that row and builds
 * the activity the app starts. transporte reads the stub's first data row for an id, so a test can
 * check the marks and status the app wrote.
 */
package pribeza.transportistas;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import pribeza.transportistas.view.activities.TransporteDetalleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransportesTest extends PruebaApp {

    /**
     * Filled by abrirLista; every test calls that before anything else.
     */
    private RecyclerView lista;

    private void abrirLista() throws Exception {
        iniciarSesion();
        lista = (RecyclerView) pestana(0).findViewById(R.id.view_lista_transportes);
        // The wait ends only at exactly five groups; a different count fails after twenty seconds.
        esperar(() -> lista.getAdapter().getItemCount() == 5);
    }

    /** The first unloading row of a transport group: the client and the unloading date. */
    private View descarga(int grupo) {
        // The list nests three levels: transport group, then loading, then unloading. Each level
        // is its own RecyclerView inside the row of the level above.
        RecyclerView cargas = (RecyclerView) fila(lista, grupo).findViewById(R.id.view_lista_transportes_sublist);
        RecyclerView descargas = (RecyclerView) fila(cargas, 0).findViewById(R.id.view_lista_transportes_sub_sublist);
        return fila(descargas, 0);
    }

    private TransporteDetalleActivity detalle(int grupo) {
        pulsar(descarga(grupo).findViewById(R.id.view_lista_transportes_sub_sublist_main));
        // siguiente asserts that the started intent targets TransporteDetalleActivity and builds
        // that activity from the intent.
        return siguiente(TransporteDetalleActivity.class);
    }

    private int icono(View fila) {
        // Compares the ImageView's drawable by the resource id it was created from.
        return shadowOf(((ImageView) fila.findViewById(R.id.view_lista_transportes_aceptado)).getDrawable()).getCreatedFromResId();
    }

    private JsonObject transporte(String id) {
        for (JsonElement t : servidor.getDatos().getAsJsonArray("transportes")) {
            if (t.getAsJsonObject().get("idTransporte").getAsString().equals(id)) return t.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void laListaAgrupaPorTransporteConSusIconosYLaDevolucion() throws Exception {
        abrirLista();

        // Groups are not in id order: 50005 comes before 50004. The order is the one
        // TransportesBuilder gives, sorted by the status of each group's first row.
        String[] orden = {"50001", "50002", "50003", "50005", "50004"};
        for (int i = 0; i < orden.length; i++) {
            assertEquals("Transporte: " + orden[i], texto(fila(lista, i), R.id.view_lista_transportes_transporte));
        }
        // Group 0 shows no accepted icon at all; groups 1 and 4 show the check and barrier
        // drawables.
        assertEquals(View.GONE, fila(lista, 0).findViewById(R.id.view_lista_transportes_aceptado).getVisibility());
        assertEquals(R.drawable.check, icono(fila(lista, 1)));
        assertEquals(R.drawable.barrier, icono(fila(lista, 4)));
        assertEquals("Tipo: devolución", texto(fila(lista, 3), R.id.view_lista_transportes_devolucion));
        assertEquals("", texto(fila(lista, 0), R.id.view_lista_transportes_devolucion));

        // 50001 has one loading and two unloadings, the long client name shortened.
        RecyclerView cargas = (RecyclerView) fila(lista, 0).findViewById(R.id.view_lista_transportes_sublist);
        assertEquals(1, cargas.getAdapter().getItemCount());
        assertEquals("Almacén de Vigo", texto(fila(cargas, 0), R.id.view_lista_transportes_sublist_carga_local));
        RecyclerView descargas = (RecyclerView) fila(cargas, 0).findViewById(R.id.view_lista_transportes_sub_sublist);
        assertEquals(2, descargas.getAdapter().getItemCount());
        assertTrue(texto(fila(descargas, 0), R.id.view_lista_transportes_sub_sublist_cliente_fecha).startsWith("Frutas García - "));
        // The long client name is cut and given an ellipsis before the " - date" suffix.
        assertTrue(texto(fila(descargas, 1), R.id.view_lista_transportes_sub_sublist_cliente_fecha).startsWith("Mercado Central de Aba... - "));
    }

    @Test
    public void sincronizarSinConexionAvisa() throws Exception {
        abrirLista();
        // Turns the active network off before the sync item is tapped, so the app warns with a
        // toast.
        conexion(false);
        menu((android.app.Activity) lista.getContext(), R.id.menu_transportes_disponibilidades_sync);
        assertEquals("No es posible actualizar los datos.\nNo hay conexión a Internet.", toast());
    }

    @Test
    public void aceptarEnviaLasMatriculasElegidasYElTransporteQuedaVisto() throws Exception {
        abrirLista();
        TransporteDetalleActivity detalle = detalle(0);
        // Opening the detail makes the app send transporte/mark; the stub then sets visto on every
        // row of 50001, and the wait covers that request.
        esperar(() -> transporte("50001").has("visto"));
        assertEquals("Frutas García", texto(detalle, R.id.transporte_detalle_cliente_nombre));
        assertEquals("1250 KG", texto(detalle, R.id.transporte_detalle_peso_carga));
        assertEquals("Transporte 50001", detalle.getSupportActionBar().getTitle().toString());

        // The plate pickers are used only after both autocomplete fields have adapters, that is,
        // once the plate lists have loaded.
        esperar(() -> ((AutoCompleteTextView) detalle.findViewById(R.id.transporte_detalle_matricula_tractora)).getAdapter() != null
                && ((AutoCompleteTextView) detalle.findViewById(R.id.transporte_detalle_matricula_plataforma)).getAdapter() != null);
        pulsar(detalle.findViewById(R.id.transporte_detalle_matricula_tractora_seleccionar));
        // Item 1 of the tractor dialog and item 0 of the platform dialog give the two plates
        // checked below.
        shadowOf(dialogo()).clickOnItem(1);
        pulsar(detalle.findViewById(R.id.transporte_detalle_matricula_plataforma_seleccionar));
        shadowOf(dialogo()).clickOnItem(0);
        assertEquals("5678FGH", texto(detalle, R.id.transporte_detalle_matricula_tractora));

        menu(detalle, R.id.menu_transporte_detalle_accept);
        // The wait ends when the dialog title is "Transporte actualizado."; only then is the
        // stub's state read.
        esperar(() -> "Transporte actualizado.".equals(shadowOf(dialogo()).getTitle()));
        // The stub writes status 2 and the plates on every row of the transport, so every 50001
        // row is checked.
        for (JsonElement t : servidor.getDatos().getAsJsonArray("transportes")) {
            JsonObject fila = t.getAsJsonObject();
            if (!fila.get("idTransporte").getAsString().equals("50001")) continue;
            assertEquals(2, fila.get("status").getAsInt());
            assertEquals("5678FGH", fila.get("matriculaTractora").getAsString());
            assertEquals("R1111BBB", fila.get("matriculaPlataforma").getAsString());
        }
    }

    @Test
    public void sinTractoraNoSeEnviaYUnTransporteRechazadoNoTieneAceptar() throws Exception {
        abrirLista();
        // Group 3 is 50005. Its accept is refused twice: with the tractor plate empty, and with it
        // set to a single space, so blank counts as empty.
        TransporteDetalleActivity devolucion = detalle(3);
        menu(devolucion, R.id.menu_transporte_detalle_accept);
        assertEquals("Para poder enviar el transporte debe rellenar el campo matrícula tractora.", shadowOf(dialogo()).getMessage());
        escribir(devolucion, R.id.transporte_detalle_matricula_tractora, " ");
        menu(devolucion, R.id.menu_transporte_detalle_accept);
        assertEquals("Para poder enviar el transporte debe rellenar el campo matrícula tractora.", shadowOf(dialogo()).getMessage());
        // The status stays at 1 in the stub, which shows that neither refused tap sent anything.
        assertEquals(1, transporte("50005").get("status").getAsInt());

        // Group 4 is 50004. Its action bar hides the accept item.
        TransporteDetalleActivity rechazado = detalle(4);
        assertFalse(menu(rechazado).findItem(R.id.menu_transporte_detalle_accept).isVisible());
    }

    @Test
    public void elTelefonoLlamaYSinMapasAvisa() throws Exception {
        abrirLista();
        TransporteDetalleActivity detalle = detalle(0);
        pulsar(detalle.findViewById(R.id.callPhone));
        // The call intent is started directly, so getNextStartedActivity holds it right after the
        // tap.
        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals(Uri.parse("tel:910000001"), llamada.getData());

        pulsar(detalle.findViewById(R.id.openMaps));
        // No maps app is installed in this Robolectric environment, so the app shows a toast
        // instead of starting an activity.
        assertEquals("No se puede usar la localización.\nEl dispositivo no tiene Google Maps instalado o está desactivado.", toast());

        // 50005's client has no phone: "not set" is only the hint and is never dialled.
        TransporteDetalleActivity sinTelefono = detalle(3);
        pulsar(sinTelefono.findViewById(R.id.callPhone));
        assertEquals(Uri.parse("tel:"), shadowOf(app).getNextStartedActivity().getData());
    }
}
