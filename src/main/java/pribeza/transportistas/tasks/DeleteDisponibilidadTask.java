/*
 * Deletes one Disponibilidad on the server in the background and shows a non-cancelable progress
 * dialog while it runs. onPreExecute fills the token from the "pribeza.transportes" preferences
 * and shows the dialog. doInBackground calls send and turns any exception into false.
 * onPostExecute dismisses the dialog and reports the outcome in an alert. The context must be an
 * Activity, because a successful deletion closes it once the user accepts.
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
import pribeza.transportistas.model.entities.Token;

public class DeleteDisponibilidadTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "SendDisponibilidadTask";

	private final Context context;
	private ProgressDialog dialog;
	private Token token;
	private RestClient restClient;
	private final Disponibilidad disponibilidad;

	public DeleteDisponibilidadTask(Context context, Disponibilidad disponibilidad) {
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.token = new Token();
		this.restClient = new RestClient(context);
		this.disponibilidad = disponibilidad;
	}

	// ON PREEXECUTE
	@Override
	protected void onPreExecute() {
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		this.token.setToken(preferences.getString(Configuration.USER_TOKEN, ""));
		this.token.setSapId(preferences.getString(Configuration.USER_SAP_ID, ""));
		this.token.setLogonId(preferences.getString(Configuration.USER_LOGON_ID, ""));
		this.dialog.setMessage("Eliminando disponibilidad...");
		this.dialog.setCancelable(false);
		this.dialog.show();
	}


	// DO IN BACKGROUND
	@Override
	@SuppressLint("LongLogTag")
    protected Boolean doInBackground(Void... params) {

		// Stays false if send throws, so the alert shows the error text.
		boolean sent = false;

		try {
			sent = send();
		} catch (Exception ex) {
			Log.d(TAG, "ERROR: " + ex.getMessage());
			ex.printStackTrace();
		}

		return sent;
	}

	/**
	 * Success means only that the delete call returned without throwing; the exception is left to
	 * doInBackground, which logs it and reports false.
	 */
	private boolean send() throws Exception {

		this.restClient.delete(disponibilidad);
		return true;
	}

	// ON PROGRESS UPDATE
	@Override
	protected void onProgressUpdate(Void... values) {/* Default */
	}

	// ON POST EXECUTE
	@Override
	protected void onPostExecute(final Boolean sent) {
		// Checked so that dismissing is skipped when the dialog is no longer on screen.
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}

		buildAlertDialogDisponibilidadSent(sent);
	}

	/**
	 * Private Methods
	 */
	// BUILD ALERT DIALOG DISPONIBILIDAD SENT
	private void buildAlertDialogDisponibilidadSent(final Boolean sent) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// The Activity is finished only after a successful deletion; on error, accepting just
		// closes the alert and the user stays on the screen.
		builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sent) {
					((Activity)context).finish();
				}
			}
		});

		if (sent) {
			builder.setTitle("Disponibilidad eliminada.");
			builder.setMessage("La disponibilidad ha sido eliminada correctamente.");
		} else {
			builder.setTitle("Error");
			builder.setMessage("Ha ocurrido un error al eliminar la disponibilidad.");
		}
		builder.show();
	}
}
