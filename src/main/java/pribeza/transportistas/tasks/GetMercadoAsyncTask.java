/*
 * Fetches the mercados from the REST client in the background, keeping them in the mercados field
 * and also returning them to onPostExecute. The class is abstract, so subclasses supply any
 * further use of the data. The optional listener is called once the progress dialog has been
 * prepared and again after it is dismissed.
 */
package pribeza.transportistas.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Mercado;

import java.util.ArrayList;
import java.util.List;

public abstract class GetMercadoAsyncTask extends AsyncTask<Void, Void, List<Mercado>> {

	protected List<Mercado> mercados;
	protected Context context;
	protected ProgressDialog dialog;

	private final RestClient restClient;
	private MercadoGetAsyncTaskListener listener;

	public interface MercadoGetAsyncTaskListener {
		public void onPreExecuteConcluded();

		public void onPostExecuteConcluded();
	}

	public final void setListener(final MercadoGetAsyncTaskListener listener) {
		this.listener = listener;
	}

	public GetMercadoAsyncTask(final Context context) {
		this.restClient = new RestClient(context);
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is configured here but not shown; onPostExecute dismisses it only if it is
		// showing.
		this.dialog = new ProgressDialog(context);
		this.dialog.setMessage("Cargando datos de disponibilidad...");
		this.dialog.setCancelable(false);
		if (listener != null)
			listener.onPreExecuteConcluded();
	}

	@Override
	protected List<Mercado> doInBackground(final Void... params) {
		// This fresh empty list is what gets returned when getMercados throws.
		this.mercados = new ArrayList<Mercado>();
		try {
			this.mercados = this.restClient.getMercados();
		} catch (Exception e) {
			Log.d("TAG", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return this.mercados;
	}

	@Override
	protected void onPostExecute(final List<Mercado> mercados) {
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		if (listener != null)
			listener.onPostExecuteConcluded();
	}
}
