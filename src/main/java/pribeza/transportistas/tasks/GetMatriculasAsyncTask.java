/*
 * Loads the carrier's matriculas of one kind from the REST client on a background thread and
 * leaves them in the protected matriculas field. The constructor reads the SAP id from the
 * preferences inherited from GenericGetAsyncTask, and doInBackground picks the REST call by
 * tipoMatricula. The optional listener is notified after the superclass pre- and post-execute
 * steps.
 */
package pribeza.transportistas.tasks;

import android.content.Context;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Matricula;

import java.util.ArrayList;
import java.util.List;

public class GetMatriculasAsyncTask extends GenericGetAsyncTask {

	protected int tipoMatricula;
	protected List<Matricula> matriculas;
	protected String idTransportista;
	private AsyncTaskListener listener;

	public GetMatriculasAsyncTask(Context context, int tipoMatricula) {
		super(context);
		this.tipoMatricula = tipoMatricula;
		matriculas = new ArrayList<Matricula>();
		
		// A missing SAP id becomes an empty string, which is passed unchanged to both REST calls.
		idTransportista = preferences.getString(Configuration.USER_SAP_ID, ""); 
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
			// Only the two known types load anything; otherwise, or on an exception, matriculas
			// keeps the empty list built in the constructor.
			if (this.tipoMatricula == Matricula.MATRICULA_TRACTORA)
				this.matriculas = this.restClient
						.getMatriculasTractoras(idTransportista);
			if (this.tipoMatricula == Matricula.MATRICULA_PLATAFORMA)
				this.matriculas = this.restClient
						.getMatriculasPlataforma(idTransportista);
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
