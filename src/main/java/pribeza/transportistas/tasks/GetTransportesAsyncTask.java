/*
 * Downloads every transporte for the logged-in carrier, identified by the SAP id saved in
 * preferences, and sorts them before notifying the listener. onPreExecute builds a non-cancelable
 * progress dialog, and doInBackground calls the REST client. onPostExecute sorts the list,
 * dismisses the dialog if it is showing and fires onTransportesPostExecuteConcluded. The listener
 * therefore finds the transportes field already ordered by the devolucion value.
 */
package pribeza.transportistas.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Transporte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetTransportesAsyncTask extends
		AsyncTask<Void, Void, List<Transporte>> {

	protected List<Transporte> transportes;
	protected ProgressDialog dialog;

	private final RestClient restClient;
	private final String idTransportista;
	private final Context context;
	private GetTransportesAsyncTaskListener listener;

	public interface GetTransportesAsyncTaskListener {
		public void onTransportesPreExecuteConcluded();

		public void onTransportesPostExecuteConcluded();
	}

	public final void setListener(
			final GetTransportesAsyncTaskListener listener) {
		this.listener = listener;
	}

	public GetTransportesAsyncTask(final Context context) {
		this.context = context;
		this.restClient = new RestClient(context);

		// "pribeza.transportes" is the same preferences file the send tasks read the token and ids
		// from. A missing SAP id becomes an empty string.
		SharedPreferences preferences = context.getSharedPreferences(
				"pribeza.transportes", Context.MODE_PRIVATE);
		this.idTransportista = preferences.getString(Configuration.USER_SAP_ID,
				"");
	}

	@Override
	protected void onPreExecute() {

		this.dialog = new ProgressDialog(context);
		this.dialog.setMessage("Obteniendo listado de transportes...");
		this.dialog.setCancelable(false);

		if (listener != null)
			listener.onTransportesPreExecuteConcluded();
	}

	@Override
	protected List<Transporte> doInBackground(final Void... params) {

		// Initialised first, so an exception from the REST call still returns an empty list rather
		// than null.
		this.transportes = new ArrayList<Transporte>();
		try {
			this.transportes = this.restClient
					.getAllTransportesByIdTransportista(idTransportista);
		} catch (Exception e) {
			Log.d("TAG", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return this.transportes;
	}

	@Override
	protected void onPostExecute(final List<Transporte> transportes) {

		// Orders entries by getIsDevolucion using that value's own compareTo; because
		// Collections.sort is stable, entries with equal values keep the order the server gave.
		class CustomComparator implements Comparator<Transporte> {

			@Override
			public int compare(final Transporte o1, final Transporte o2) {
				int comparation = o1.getIsDevolucion().compareTo(
						o2.getIsDevolucion());
				return comparation;
			}
		}

		// This sorts the same list object held in transportes, since doInBackground returned that
		// field.
		Collections.sort(transportes, new CustomComparator());

		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}

		if (listener != null)
			listener.onTransportesPostExecuteConcluded();

	}

}
