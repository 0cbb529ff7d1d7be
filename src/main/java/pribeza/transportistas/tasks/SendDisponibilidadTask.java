/*
 * Sends one Disponibilidad to the server through RestClient.create while a blocking progress
 * dialog is shown, then reports the outcome in an alert and to an optional listener. onPreExecute
 * loads the token, SAP id and logon id from the "pribeza.transportes" preferences into a Token and
 * shows the dialog. doInBackground makes the call, and onPostExecute maps the response code to a
 * message. Code 0 counts as success and lets the alert's button finish the hosting Activity, so
 * the context must be an Activity.
 */
package pribeza.transportistas.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Token;

public class SendDisponibilidadTask extends
		AsyncTask<Void, Void, Response> {

	private static final String TAG = "SendDisponibilidadTask";

	private final Disponibilidad disponibilidad;

	private final Context context;
	private ProgressDialog dialog;
	private Token token;

	private RestClient restClient;
	private AsyncTaskListener listener;

	public interface AsyncTaskListener {
		public void onPreExecuteConcluded();

		public void onPostExecuteConcluded(boolean success);
	}

	public void setListener(final AsyncTaskListener listener) {
		this.listener = listener;
	}

	public SendDisponibilidadTask(final Context context, Disponibilidad disponibilidad) {
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.token = new Token();
		this.restClient = new RestClient(context);
		this.disponibilidad = disponibilidad;
	}

	@Override
	protected void onPreExecute() {
		SharedPreferences preferences = context.getSharedPreferences(
				"pribeza.transportes", Context.MODE_PRIVATE);
		// The Token is filled on the UI thread before doInBackground runs; missing entries become
		// empty strings.
		token.setToken(preferences.getString(Configuration.USER_TOKEN, ""));
		token.setSapId(preferences.getString(Configuration.USER_SAP_ID, ""));
		token.setLogonId(preferences.getString(Configuration.USER_LOGON_ID, ""));

		dialog.setMessage("Enviando disponibilidad...");
		dialog.setCancelable(false);
		dialog.show();

		if (listener != null)
			listener.onPreExecuteConcluded();
	}

	@SuppressLint("LongLogTag")
	@Override
	protected Response doInBackground(final Void... params) {
		// A default Response is returned when create throws, so onPostExecute always receives an
		// object, and its code then selects the error text.
		Response response = new Response();
		try {
			response = this.restClient.create(disponibilidad);
		} catch (final Exception e) {
			Log.d(TAG, "ERROR: " + e.getMessage());
			e.printStackTrace();
		}
		return response;
	}
	
	@Override
	protected void onProgressUpdate(final Void... values) {
	}
	

	@Override
	protected void onPostExecute(final Response response) {
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}

		String msg = "";
		// Code 1000 and any unlisted nonzero code give almost the same connection text, the
		// fallback only adding a final period. Code 1002 appends the server's description after
		// "Ha ocurrido un error. ".
		if (response.getCode() == 0)
			msg = "Disponibilidad actualizada.";
		else if (response.getCode() == 1000)
			msg = "Error de conexión: No se ha podido crear la disponibilidad";
		else if (response.getCode() == 1002)
			msg = "Ha ocurrido un error. " + response.getDescription();
		else
			msg = "Error de conexión: No se ha podido crear la disponibilidad.";

		this.buildAlertDialogDisponibilidadSent(response.getCode(), msg);
		
		// Success is reported only for code 0, the same case in which the alert's button closes
		// the Activity.
		if (listener != null)
			listener.onPostExecuteConcluded(response.getCode() == 0);
	}

	private void buildAlertDialogDisponibilidadSent(final int code,
			final String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		builder.setPositiveButton(
				"Aceptar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {

						// Only a successful send closes the screen; after an error the Activity
						// stays open.
						if (code == 0) {
							// Cerrar la actividad si se ha actualizado
							// satisfactoriamente
							((Activity) context).finish();
						}
					}
				});

		// MENSAJE:
		if (code == 0) {
			// Errors show msg under an "Error" title, while success uses this fixed title and
			// text.
			builder.setTitle("Disponibilidad creada.");
			builder.setMessage("La disponibilidad ha sido creada correctamente.");
		} else {
			builder.setTitle("Error");
			builder.setMessage(msg);
		}

		builder.show();

	}
}
