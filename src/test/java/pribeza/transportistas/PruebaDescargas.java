/*
 * Base for the tests that open the end-of-unloading tab (tab code 2) and act on its trucks, trips
 * and clients. A test first calls abrirLista, which fills pantalla and camiones. It then uses
 * desplegar to expand a truck, cliente to reach a client row inside it, and finalizar to answer
 * that client's dialog. entrega and finalizada read the stub server's in-memory state, so a test
 * can check what the app sent.
 */
package pribeza.transportistas;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that start on the end-of-unloading tab. */
public abstract class PruebaDescargas extends PruebaApp {

    /**
     * Set only by abrirLista; the other helpers read it and fail with a null pointer if it was
     * never called.
     */
    protected TransportesDisponibilidadesActivity pantalla;
    protected RecyclerView camiones;

    /**
     * Logs in first so that the stub's GET lists are not empty; without a valid token they read as
     * empty.
     */
    protected void abrirLista() throws Exception {
        iniciarSesion();
        abrirLista(2);
    }

    /**
     * Blocks until the adapter holds exactly numeroCamiones trucks; a different count ends in
     * esperar's twenty-second failure.
     */
    protected void abrirLista(int numeroCamiones) {
        pantalla = pestana(2);
        camiones = (RecyclerView) pantalla.findViewById(R.id.view_lista_viajes);
        esperar(() -> camiones.getAdapter().getItemCount() == numeroCamiones);
    }

    /**
     * The tap expands the truck, then the main looper runs for 400 ms of fake time so delayed work
     * posted by the tap also runs.
     */
    protected void desplegar(int camion) {
        pulsar(fila(camiones, camion).findViewById(R.id.layout_header_transportes_camion));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A client row of an expanded truck: its name, its unloading state and incidents icons. */
    protected View cliente(int camion, int viaje, int cliente) {
        // viaje is the index of a visible child of the ListView, not an adapter position, so the
        // method waits until that many children exist.
        ListView viajes = (ListView) fila(camiones, camion).findViewById(R.id.listaViajesCamion);
        esperar(() -> viajes.getChildCount() > viaje);
        return fila((RecyclerView) viajes.getChildAt(viaje).findViewById(R.id.view_lista_viajes_sublist_clientes), cliente);
    }

    /**
     * Walks descargas, then listaClientes, then listaEntregas in the server's current state; an id
     * that is not there gives null.
     */
    protected JsonObject entrega(String id) {
        for (JsonElement d : servidor.getDatos().getAsJsonArray("descargas")) {
            for (JsonElement c : d.getAsJsonObject().getAsJsonArray("listaClientes")) {
                for (JsonElement e : c.getAsJsonObject().getAsJsonArray("listaEntregas")) {
                    if (e.getAsJsonObject().get("idEntrega").getAsString().equals(id)) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * An entry with no fechaFin member counts as not finished.
     */
    protected boolean finalizada(String id) {
        return entrega(id).has("fechaFin");
    }

    /**
     * Reads the resource id the icon's background was created from, so the state is compared
     * against drawable ids.
     */
    protected int estado(View cliente) {
        return fondo(cliente.findViewById(R.id.checkbox_fin_descarga));
    }

    /** Taps the unloading state icon of a client and answers its dialog. */
    protected void finalizar(View cliente, int respuesta) {
        // respuesta is passed to AlertDialog.getButton, so it is one of the
        // DialogInterface.BUTTON_* constants.
        pulsar(cliente.findViewById(R.id.checkbox_fin_descarga));
        pulsar(dialogo().getButton(respuesta));
    }

}
