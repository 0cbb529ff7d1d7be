/*
 * Robolectric tests of MainActivity and the tabbed TransportesDisponibilidadesActivity it opens.
 * Each of the three menu entries opens the pager on its own page, and the tabs switch pages.
 * Finished deliveries waiting in the queue are sent when the menu opens. Back leaves the app
 * through LoginActivity, and logout from a tab clears the session.
 */
package pribeza.transportistas;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.view.activities.LoginActivity;
import pribeza.transportistas.view.activities.MainActivity;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends PruebaApp {

    @Test
    public void cadaEntradaAbreSuPestanaYLasPestanasCambianDePagina() throws Exception {
        iniciarSesion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entradas = {R.id.layoutTransportes, R.id.layoutDisponibilidad, R.id.layoutFinDescarga};
        // Entry i must open the pager on page i: layoutTransportes on 0, layoutDisponibilidad on 1
        // and layoutFinDescarga on 2.
        for (int i = 0; i < entradas.length; i++) {
            pulsar(main.findViewById(entradas[i]));
            TransportesDisponibilidadesActivity pantalla = siguiente(TransportesDisponibilidadesActivity.class);
            assertEquals(i, ((ViewPager) pantalla.findViewById(R.id.pager)).getCurrentItem());
        }

        TransportesDisponibilidadesActivity pantalla = pestana(0);
        ViewGroup pestanas = (ViewGroup) pantalla.findViewById(R.id.tabs);
        // Tab 2 is labelled Fin Descarga, and tapping it moves the pager from page 0 to page 2.
        assertEquals("Fin Descarga", ((android.widget.TextView) pestanas.getChildAt(2)).getText().toString());
        pulsar(pestanas.getChildAt(2));
        assertEquals(2, ((ViewPager) pantalla.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void lasEntregasEnColaSeEnvianAlAbrirElMenu() throws Exception {
        iniciarSesion();
        DDBBService cola = new DDBBService(app);
        // A delivery finished offline is placed in the queue before MainActivity exists, so only
        // creating the menu can send it.
        cola.guardarEntrega(finalizadaSinRed("E1005"));

        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> cola.getListaEntregas().isEmpty());
        // E1005 sits in the third unloading, index 2, as the first delivery of its first client.
        // Its fechaFin on the server must equal the queued value.
        assertEquals("2026/12/18 09:00:00", servidor.getDatos().getAsJsonArray("descargas").get(2).getAsJsonObject()
                .getAsJsonArray("listaClientes").get(0).getAsJsonObject()
                .getAsJsonArray("listaEntregas").get(0).getAsJsonObject().get("fechaFin").getAsString());
    }

    @Test
    public void atrasSaleDeLaApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back finishes MainActivity and starts LoginActivity with an Intent that makes that
        // LoginActivity finish as soon as it is set up.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent salida = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), salida.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, salida).setup().get().isFinishing());
    }

    @Test
    public void cerrarSesionDesdeUnaPestanaBorraLaSesionYMuestraElFormulario() throws Exception {
        iniciarSesion();
        // logonId is stored so that its reset to "" can be checked after logout.
        preferencias().edit().putString("logonId", "transportista1").commit();
        menu(pestana(1), R.id.logout);
        assertEquals("¿Desea abandonar la sesión?", shadowOf(dialogo()).getMessage());
        pulsar(dialogo().getButton(DialogInterface.BUTTON_POSITIVE));

        LoginActivity login = siguiente(LoginActivity.class);
        // With null defaults, reading "" for all three keys shows they were emptied, not removed.
        assertEquals("", preferencias().getString("token", null));
        assertEquals("", preferencias().getString("sapId", null));
        assertEquals("", preferencias().getString("logonId", null));
        assertNotNull(login.findViewById(R.id.login_username));
    }
}
