/*
 * Marks one transporte as seen on the server through RestClient.setAsSeen in the background. The
 * constructor first sets four date and time fields of the passed object to null, so the caller's
 * instance is changed. The call's Response is returned without any onPostExecute handling, and it
 * is null when the call throws.
 */
package pribeza.transportistas.tasks;

import android.content.Context;
import android.os.AsyncTask;

import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Transporte;

public class SendTransporteSeenMark extends AsyncTask<Void, Void, Response>{

private final Transporte transporte;
	
	private final Context context;
	private final RestClient restClient;
	
	public SendTransporteSeenMark(final Context context, Transporte t) {
		t.setFechaCarga(null);
		t.setFechaDescarga(null);
		t.setFechaPlanifCarga(null);
		t.setHoraIniCarga(null);
		this.transporte = t;
		this.context = context;
		this.restClient = new RestClient(context);
	}

	@Override
	protected Response doInBackground(Void... params) {
		Response response = null;
		try {
			response = restClient.setAsSeen(transporte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
