/*
 * Submits one transporte to the server and tells the user the outcome in an alert. onPreExecute
 * loads the token data from preferences and shows a non-cancelable dialog. doInBackground either
 * updates or accepts the transporte through RestClient, and onPostExecute dismisses the dialog and
 * builds the alert. The returned string carries the result: empty means success, null means an
 * exception was thrown, and any other text is shown as the server's error.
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
import pribeza.transportistas.model.entities.Token;
import pribeza.transportistas.model.entities.Transporte;

public class SendTransporteTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SendTransporteTask";

	private final Transporte transporte;

	private final Context context;
	private ProgressDialog dialog;
	private Token token;

	private RestClient restClient;

	public SendTransporteTask(final Context context, Transporte transporte) {
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.token = new Token();
		this.restClient = new RestClient(context);
		this.transporte = transporte;
	}

	@Override
	protected void onPreExecute() {
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		token.setToken(preferences.getString(Configuration.USER_TOKEN, ""));
		token.setSapId(preferences.getString(Configuration.USER_SAP_ID, ""));
		token.setLogonId(preferences.getString(Configuration.USER_LOGON_ID, ""));

		dialog.setMessage("Actualizando transporte...");
		dialog.setCancelable(false);
		dialog.show();
	}

	@SuppressLint("LongLogTag")
	@Override
	protected String doInBackground(final Void... params) {
        // msg is null only when send throws, and onPostExecute treats that null as a generic
        // failure.
        String msg;
		try {
            msg = send();
		} catch (final Exception e) {
			Log.d(TAG, "ERROR: " + e.getMessage());
			e.printStackTrace();
            msg = null;
		}
		return msg;
	}

    /**
     * Actualiza el transporte si ya está aceptado y es modificable; si no, lo acepta.
     */
    private String send() throws Exception {
        // Whichever REST call runs, its String result is passed straight through as the outcome
        // message.
        return transporte.isAcceptedAndModificable() ? restClient.update(transporte) : restClient.accept(transporte);
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
	}

	@Override
	protected void onPostExecute(final String msg) {
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}

		this.buildAlertDialogTransporteSent(msg);
	}

	private void buildAlertDialogTransporteSent(final String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                // The button closes the Activity in both the success case and the exception case;
                // only a non-empty message leaves it open. The context must be an Activity for the
                // cast.
                if (msg == null || msg.equals("")) {
                    // Cerrar la actividad si se ha actualizado
                    // satisfactoriamente
                    ((Activity) context).finish();
                }
            }
        });

		// The empty check comes first and is written as "".equals(msg) because msg may be null,
		// which the next branch handles.
		if ("".equals(msg)) {
            builder.setTitle("Transporte actualizado.");
            builder.setMessage("El transporte ha sido actualizado correctamente");
        } else if (msg == null) {
            builder.setTitle("Error");
            builder.setMessage("Ha ocurrido un error al actualizar el transporte.");
        } else {
            builder.setTitle("Error");
            builder.setMessage(msg);
        }

		builder.show();

	}
}
