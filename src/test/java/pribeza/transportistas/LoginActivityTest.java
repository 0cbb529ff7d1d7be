/*
 * Robolectric tests of LoginActivity. A form login stores the session in preferences and registers
 * the device with the server user. Bad or empty credentials, or no connection, keep the user on
 * the form. A stored valid token goes straight to MainActivity, and an expired token clears the
 * session. formulario builds a fresh activity on every call, so each attempt in a test starts from
 * a new form.
 */
package pribeza.transportistas;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import pribeza.transportistas.view.activities.LoginActivity;
import pribeza.transportistas.view.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends PruebaApp {

    private LoginActivity formulario(String usuario, String clave) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.login_username, usuario);
        escribir(login, R.id.login_password, clave);
        pulsar(login.findViewById(R.id.login_access));
        return login;
    }

    @Test
    public void loginGuardaLaSesionRegistraElDispositivoYAbreElMenu() {
        formulario("transportista1", "clave1");

        siguiente(MainActivity.class);
        // Success stores a non-empty token, the sapId 100200 and the typed logonId. The first
        // server user also gets a non-empty googleId, which is the device registration.
        assertFalse(preferencias().getString("token", "").isEmpty());
        assertEquals("100200", preferencias().getString("sapId", ""));
        assertEquals("transportista1", preferencias().getString("logonId", ""));
        JsonObject usuario = servidor.getDatos().getAsJsonArray("usuarios").get(0).getAsJsonObject();
        assertFalse(usuario.get("googleId").getAsString().isEmpty());
    }

    @Test
    public void otroUsuarioQueEntraPorElFormularioRegistraElDispositivoASuNombre() {
        // Preferences hold another user's session. The activity is created with the connection off
        // and the form is used after it is turned on. The registration must still land on server
        // user 0, the one who typed in.
        preferencias().edit().putString("token", "de-otro").putString("logonId", "OTRO").commit();
        conexion(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        conexion(true);
        escribir(login, R.id.login_username, "transportista1");
        escribir(login, R.id.login_password, "clave1");
        pulsar(login.findViewById(R.id.login_access));

        siguiente(MainActivity.class);
        assertTrue(servidor.getDatos().getAsJsonArray("usuarios").get(0).getAsJsonObject().has("googleId"));
    }

    @Test
    public void claveIncorrectaCampoVacioYSinConexionNoEntran() {
        formulario("transportista1", "otra");
        // The wrong-password toast is waited for, while the empty-field and offline toasts are
        // read at once.
        esperar(() -> "Error: Usuario o contraseña incorrectos.".equals(toast()));

        formulario("transportista1", "");
        assertEquals("Usuario/Contraseña no pueden estar vacíos.", toast());

        conexion(false);
        formulario("transportista1", "clave1");
        assertEquals("No es posible autenticarse.\nNo hay conexión a Internet.", toast());
        // None of the three attempts started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tokenValidoEntraSinFormulario() throws Exception {
        iniciarSesion();
        Robolectric.buildActivity(LoginActivity.class).setup();
        siguiente(MainActivity.class);
    }

    @Test
    public void tokenCaducadoBorraLaSesionYMuestraElFormulario() {
        preferencias().edit().putString("token", "caducado").putString("sapId", "100200").putString("logonId", "TRANS1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        esperar(() -> login.findViewById(R.id.login_username) != null);
        // The defaults here are null, so reading "" proves that each key was overwritten with an
        // empty string rather than removed.
        assertEquals("", preferencias().getString("token", null));
        assertEquals("", preferencias().getString("sapId", null));
        assertEquals("", preferencias().getString("logonId", null));
        assertNotNull(login.findViewById(R.id.login_access));
    }
}
