package pribeza.transportistas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.fragments.ListaViajesTabFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub API server runs on the port of pribeza.apiURL for each test,
 * loaded afresh from stubs/datos.json. Tasks run on real threads, so results are awaited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public abstract class PruebaApp {

    protected ApiServer servidor;
    protected Application app;
    private NetworkInfo red;

    @Before
    public void arrancarServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servidor = ApiServer.start(URI.create(Configuration.apiURL).getPort(), Paths.get("stubs/datos.json"));
        Configuration.WAIT_FOR_CHECK_CONEXION = 100;
        // A new process: the selection the screens share through statics starts empty.
        TransportesDisponibilidadesActivity.clienteSeleccionado = null;
        ListaViajesTabFragment.listaCamiones = null;
    }

    @After
    public void pararServidor() {
        servidor.stop();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    protected void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) fail("No se llegó al resultado esperado");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs the test haulier in as the app does, leaving its session in the preferences. */
    protected void iniciarSesion() throws Exception {
        new RestClient(app).authenticate("transportista1", "clave1");
    }

    /** A delivery finished offline, as the queue keeps it. */
    protected static Entrega finalizadaSinRed(String id) {
        Entrega entrega = new Entrega(id);
        entrega.setFechaFin("2026/12/18 09:00:00");
        return entrega;
    }

    protected SharedPreferences preferencias() {
        return app.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
    }

    protected void conexion(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (red == null) red = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(conectado ? red : null);
    }

    /** Waits for the next activity the app starts, checks its class and starts it from that intent. */
    protected <T extends Activity> T siguiente(Class<T> clase) {
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Opens the tabbed screen on one tab, as the main menu does. */
    protected TransportesDisponibilidadesActivity pestana(int codigo) {
        return pestanas(codigo).get();
    }

    protected ActivityController<TransportesDisponibilidadesActivity> pestanas(int codigo) {
        Intent intent = new Intent(app, TransportesDisponibilidadesActivity.class).putExtra(Configuration.CODIGO_FRAGMENT, codigo);
        return Robolectric.buildActivity(TransportesDisponibilidadesActivity.class, intent).setup();
    }

    /** The action bar's menu, which the activity and its fragments fill. */
    protected Menu menu(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
    }

    /** Taps a menu item of the action bar. */
    protected void menu(Activity a, int id) {
        menu(a).performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app of another maker that answers the action (camera, voice...). */
    protected void instalarApp(String accion) {
        ComponentName componente = new ComponentName("otra.app", "otra.app.Actividad" + accion.hashCode());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(componente);
        IntentFilter filtro = new IntentFilter(accion);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(componente, filtro);
    }

    protected void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    protected String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    protected String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /** The row at a position of a list, once the list shows it. */
    protected View fila(RecyclerView lista, int posicion) {
        esperar(() -> lista.findViewHolderForAdapterPosition(posicion) != null);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    protected void pulsar(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int fondo(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    protected String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected AlertDialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
