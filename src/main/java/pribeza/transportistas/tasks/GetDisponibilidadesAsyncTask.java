/*
 * Fetches all Disponibilidad entries for the user's SAP id, which is read from preferences at
 * construction, and stores them in the disponibilidades field. The optional listener is told
 * before the fetch starts and after it ends. Its callbacks carry no data, so the caller reads the
 * field once the post callback fires.
 */
package pribeza.transportistas.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Disponibilidad;

import java.util.ArrayList;
import java.util.List;

public class GetDisponibilidadesAsyncTask extends AsyncTask<Void, Void, List<Disponibilidad>> {
	
	protected List<Disponibilidad> disponibilidades;
	private GetDisponibilidadesAsyncTaskListener listener;


	public final void setListener(GetDisponibilidadesAsyncTaskListener listenerLocal) {
		listener = listenerLocal;
	}
	
	public static interface GetDisponibilidadesAsyncTaskListener {
		void onDisponibilidadesPreExecuteConcluded();
        void onDisponibilidadesPostExecuteConcluded();
    }
	
	private Context context;
	private RestClient restClient;
	private final String idTransportista;

	public GetDisponibilidadesAsyncTask(Context context) {
		this.context = context;
		this.restClient = new RestClient(context);
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		this.idTransportista = preferences.getString(Configuration.USER_SAP_ID, "");
	}
	
	@Override
	protected void onPreExecute() {
		
		if (listener != null)
			listener.onDisponibilidadesPreExecuteConcluded();	
	}

	@Override
	protected List<Disponibilidad> doInBackground(Void... params) {
		
		// Starts from an empty list so that, if the REST call throws, both the field and the
		// result are an empty list.
		this.disponibilidades = new ArrayList<Disponibilidad>();
		
		try {
			this.disponibilidades = this.restClient.getAllDisponibilidadesByIdTransportista(this.idTransportista);
		} catch (Exception ex) {
			Log.d("TAG", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
		
		return this.disponibilidades;
	}

	@Override
	protected void onPostExecute(List<Disponibilidad> disponibilidades) {
		
		// The result parameter is not read here; it is the same list already held in the field.
		if (listener != null)
			listener.onDisponibilidadesPostExecuteConcluded();
	}
}
