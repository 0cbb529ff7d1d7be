/*
 * Base for background tasks that use the REST service: the constructor creates a RestClient, opens
 * the "pribeza.transportes" preferences and reads the user's SAP id into idTransportista, which is
 * empty when absent, all on the creating thread. onPreExecute only builds a non-cancelable
 * "Cargando..." dialog without showing it, and doInBackground returns null unless a subclass
 * overrides it.
 */
package pribeza.transportistas.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;

public abstract class GenericAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	
	protected Context context;
	protected ProgressDialog dialog;
	protected RestClient restClient;
	protected SharedPreferences preferences;
	protected final String idTransportista;

	public GenericAsyncTask(Context context) {
		this.context = context;
		this.restClient = new RestClient(context);
		this.preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		this.idTransportista = this.preferences.getString(Configuration.USER_SAP_ID, "");
	}

	@Override
	protected void onPreExecute() {
		this.dialog = new ProgressDialog(this.context);
		this.dialog.setMessage("Cargando...");
		this.dialog.setCancelable(false);
		super.onPreExecute();
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
	}
}
