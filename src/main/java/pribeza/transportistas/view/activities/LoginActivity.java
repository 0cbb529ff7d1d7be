package pribeza.transportistas.view.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Token;
import pribeza.transportistas.utils.android.ConnectionDetector;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Actividad principal de la aplicación, si el usuario no está autenticado le solicita usuario y contraseña,
 * sino puede logarse en automático siempre y cuando el token de usuario siga siendo válido
 *
 */
public class LoginActivity extends ActionBarActivity {
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	Context context;
	RestClient restClient;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = "LoginActivity";
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	Context appContext;
	String regid;
	public static final String EXTRA_MESSAGE = "message";

	private EditText etUsername;
	private EditText etPassword;
	private Button btLogin;
	private String token; 
	SharedPreferences preferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) { //FUNCIÓN EJECUTADA AL INICIAR LA ACTIVIDAD
		super.onCreate(savedInstanceState);

		//Si salimos de la aplicación no se vuelve a inicializar la actividad.
		if (!exitAppCheck()) {

			context = this;
			appContext = getApplicationContext();

			//Declaramos las preferencias con el nombre pribeza.transportes
			preferences = getSharedPreferences("pribeza.transportes", MODE_PRIVATE); //Cargo como grupos de preferencias, las que se comparten o se usan por toda la app pribeza.transportistas

			//Recuperamos el token del usuario
			token = preferences.getString(Configuration.USER_TOKEN, ""); //Si esxiste devuelvo token, sino devuelvo una vacía

			//Creamos la referencia con la clase que tiene los métodos que llaman al servicio REST
			restClient = new RestClient(context);

			//Si ya tenemos un token procedente de una anterior sesión, y estamos conectados, entonces consideramos que
			//el usuario se ha autenticado anteriormente y pasamos directamente a ejecutar la siguiente actividad
            if (!token.isEmpty() && isOnline()) {
				//registramos el servicio de google cloud messaging
				registerOnGCM();
				//comprobamos que el token es válido
				new checkValidAuthentication().execute();
			} else { //El usuario nunca se autenticó o no hay conexión
				displayElements();

			}
		}
	}


	/**
	 * Método que comprueba si debemos salir de la aplicación.
	 * @return - flag exit
	 */
	private boolean exitAppCheck() {
		
		boolean exit = false;

		if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            exit = true;
		}
		return exit;
		
	}
	public void iniciarMainActivity(){
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);

    }

	/**
	 * Valida que los campos de USUARIO y Contraseña estén correctamente informados
	 * @param username
	 * @param password
	 * @return - true only if the fields are not empty
	 */
	private boolean validateFields (String username, String password) {

		boolean validated = false;

		if (username.isEmpty() || password.isEmpty()) {
			Toast.makeText (this,"Usuario/Contraseña no pueden estar vacíos." , Toast.LENGTH_SHORT).show();
		} else 
			validated = true;

		return validated;
	}

	/**
	 * Registramos el Id de este dispositivo con el servicios GCM
	 */
	public void registerOnGCM(){

		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(appContext);
			// This returns "" when no ID is stored or the app version changed, and either case
			// triggers a fresh background registration. If the Play Services check fails, regid
			// keeps its previous value, which is null on the first call; hence the null check
			// below.
			regid = getRegistrationId(appContext);

			if (regid.trim().isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		if(regid != null)
			Log.d("REGID", regid);
		else Log.d("REGID", "NULL");

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The dialog is only offered for recoverable errors. The method returns false
				// either way, so this attempt skips GCM registration.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "Este dispositivo no soporta google play services.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg="";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // This local regid shadows the field, so the field is not updated by the
                    // background registration.
                    String regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    //Enviamos el ID de registro al servidor junto con el usuario
                    sendRegistrationIdToBackend(regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(appContext, regid);


                    Log.d("LoginActivity", "REGID: " + regid);
                } catch (Exception ex) {
                    // Errors are only turned into the returned text; onPostExecute does nothing
                    // with it.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null,null,null);
	}

	/**
	 * Sends the registration ID together with the user's logon id to the server,
	 * so it can send GCM messages to this device.
	 * @param regId
	 * @throws Exception
	 */
	private void sendRegistrationIdToBackend(String regId) throws Exception {
		// The user name typed in the form takes priority, as it is the one who just logged in. The
		// stored logon ID is read when the form is not shown or empty.
		String username = etUsername != null ? etUsername.getText().toString() : "";
		if (username.isEmpty())
			username = preferences.getString(Configuration.USER_LOGON_ID, "");
		Token t = new Token();
		t.setLogonId(username);
		t.setGoogleId(regId);

		restClient.setGoogleId(t);

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously and returns when the data is on disk.
		editor.commit();
	}


	private void saveUserPreferences (String sapId, String logonId, String token) {
		// Guardo los datos de autenticación, salvo el password por razones de seguridad.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(Configuration.USER_SAP_ID, sapId); 
		// El formulario puede no haberse mostrado todavía (autenticación automática)
		editor.putString(Configuration.USER_LOGON_ID, etUsername != null ? etUsername.getText().toString() : logonId);
		editor.putString(Configuration.USER_TOKEN, token);
		editor.commit();
	}
	/**
	 * Muestra los elementos de la clase en pantalla
	 */
    public void displayElements () {

		setContentView(R.layout.activity_login); 
		etUsername = (EditText) findViewById(R.id.login_username);
		etPassword = (EditText) findViewById(R.id.login_password);
		btLogin = (Button) findViewById(R.id.login_access);

		// Manejador del boton Login
        btLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { //AL HACER CLICK EN LOGIN
                Log.d("LoginActivity", "LoginClicked!");

				// El usuario ha presionado el botón "Validar", procedemos a validar sus datos
				// con el servicio REST.
				if (validateFields(etUsername.getText().toString(), etPassword.getText().toString())) {
					if (isOnline()) {
						new LoginOperation().execute();
					} else {
						Toast.makeText(LoginActivity.this, "No es posible autenticarse.\nNo hay conexión a Internet.", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
	}


	/****************************************************************************************
	 * Hilo que hace login con el servicio rest
	 *
	 */
	private class LoginOperation extends AsyncTask<Token, Void, Token> {

		private ProgressDialog dialog; 

		public LoginOperation() {
			dialog = new ProgressDialog(context);

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Comprobando credenciales...");
			// Not cancelable, so the user cannot act on the form while the credential check runs.
			dialog.setCancelable(false);
			dialog.show();


		}

		@Override
		protected Token doInBackground(Token... params) {
			// The stored-token field is cleared here. On success it is written again through
			// saveUserPreferences.
			token = null; 
			Token tok = new Token();
			

			try {
				tok = restClient.authenticate(etUsername.getText().toString(), etPassword.getText().toString());
				if (tok.getToken() != null) {
					if (!tok.getToken().isEmpty()) {

						// Registration only runs for a non-empty token. If register or the send
						// throws, tok already holds the authenticate result, so the login outcome
						// stands. The ID obtained here is not stored locally.
						gcm = GoogleCloudMessaging.getInstance(appContext);
						String regid = gcm.register(SENDER_ID);
						sendRegistrationIdToBackend(regid); // guarda el Id referente al dispositivo
					}
				}

			} catch (Exception e) {
				Log.d("LoginActivity", "ERROR: " + e.getStackTrace());
				e.printStackTrace();
			}

			return tok;
		}


		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Token tok) {
			if (dialog.isShowing())
				dialog.dismiss();


			// Three outcomes: a null token means a server error, "" means wrong credentials, and
			// anything else is a valid session.
			if (tok.getToken() == null) {
				Toast.makeText (LoginActivity.this, "Error en el servidor.", Toast.LENGTH_SHORT).show();

			} else if ("".equals(tok.getToken())) {//No estamos autenticados

				Toast.makeText (LoginActivity.this, "Error: Usuario o contraseña incorrectos.", Toast.LENGTH_SHORT).show();

			} else {
				// The session is saved before the next screen starts, so a later launch can log in
				// automatically.
				saveUserPreferences(tok.getSapId(), tok.getLogonId(), tok.getToken());

				iniciarMainActivity();

			}
			
		}

	}


	/****************************************************************************************
	 * Hilo que comprueba si la autenticación es válida
	 *  
	 */
	private class checkValidAuthentication extends AsyncTask<Boolean, Void, Boolean> {

		public checkValidAuthentication () {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean authenticated = false;

			try {
				// Checks the token saved from a previous session rather than any credentials.
				authenticated = restClient.authenticate(token);
                //Si el token del usuario es valido,
                //pasamos a la siguiente actividad
                if (authenticated) {
                    iniciarMainActivity();
                }

			} catch (Exception e) {
				e.printStackTrace();
			}

			return authenticated;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Boolean authenticated) {

			if (!authenticated) {
				// Writing "" to all three keys clears the session, so the next start shows the
				// form. The form is not yet built here, so the logon ID falls back to the ""
				// passed in.
				saveUserPreferences("", "", ""); //si no autenticamos, borramos todas las preferencias y volvemos a mostrar
				displayElements();  //el login para pedir los datos de usuario de nuevo
			}
		}

	}

	public boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector (context);
        return cd.isConnectingToInternet();

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
