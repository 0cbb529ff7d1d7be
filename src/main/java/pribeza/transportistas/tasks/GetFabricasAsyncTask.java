package pribeza.transportistas.tasks;

import android.content.Context;

import pribeza.transportistas.model.entities.Fabrica;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the factories into fabricas. Readers take the result from that field, because
 * doInBackground always returns null.
 */
public class GetFabricasAsyncTask extends GenericGetAsyncTask {

	protected List<Fabrica> fabricas;
	private AsyncTaskListener listener;

	public GetFabricasAsyncTask(Context context) {
		super(context);
		fabricas = new ArrayList<Fabrica>();
	}

	public interface AsyncTaskListener {
		public void onPreExecuteConcluded();

		public void onPostExecuteConcluded();
	}

	public void setListener(final AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null)
			listener.onPreExecuteConcluded();
	}

	@Override
	protected Void doInBackground(final Void... params) {
		try {
			// A failed request keeps the empty list from the constructor.
			this.fabricas = this.restClient.getFabricas();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);
		if (listener != null)
			listener.onPostExecuteConcluded();
	}

}
