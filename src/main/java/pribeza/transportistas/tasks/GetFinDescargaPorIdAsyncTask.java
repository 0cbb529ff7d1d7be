/*
 * Loads one finished trip by trip code for the user's SAP id and turns it into a single expanded
 * Camion. doInBackground first uploads deliveries still pending in the local database, so the
 * server has them before it is queried. onPostExecute stores the converted trip in camion, or null
 * when the returned trip has no code. It then notifies the optional listener, whose callbacks
 * carry no data.
 */
package pribeza.transportistas.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Camion;
import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.FinDescarga;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Viaje;
import pribeza.transportistas.model.entities.transportes.EntregaModificada;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.GalleryUtils;

import java.io.File;
import java.util.ArrayList;

public class GetFinDescargaPorIdAsyncTask extends AsyncTask<Void, Void, FinDescarga> {

	protected Camion camion;
    protected FinDescarga finDescarga;
    protected ProgressDialog dialog;
	private GetFinDescargasAsyncTaskListener listener;

	public final void setListener(GetFinDescargasAsyncTaskListener listenerLocal) {
        listener = listenerLocal;
    }

	public static interface GetFinDescargasAsyncTaskListener {
		void onFinDescargaPreExecuteConcluded();
        void onFinDescargaPostExecuteConcluded();
    }
	
	private final Context context;
	private final String idTransportista;
	private final String codigoViaje;
	private final RestClient restClient;

	public GetFinDescargaPorIdAsyncTask(Context context, String codigoViaje) {
		this.context = context;
		this.codigoViaje = codigoViaje;
		this.restClient = new RestClient(context);
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		this.idTransportista = preferences.getString(Configuration.USER_SAP_ID, "");
	}
	
	@Override
	protected void onPreExecute() {
		
		this.dialog = new ProgressDialog(this.context);
        this.dialog.setMessage("Buscando transportes finalizados...");
        this.dialog.setCancelable(false);

        if (listener != null)
            listener.onFinDescargaPreExecuteConcluded();
    }

	@Override
	protected FinDescarga doInBackground(Void... params) {

		// The lookup runs whatever the upload outcome is.
		sendPendingChanges(this.context);
		// If the REST call throws, this empty FinDescarga is what gets returned.
		this.finDescarga = new FinDescarga();
		
		try {
			this.finDescarga = this.restClient.getFinDescargasByIdViaje(this.idTransportista, this.codigoViaje);
		} catch (Exception ex) {
			Log.d("TAG", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
		
		return this.finDescarga;
	}
	
	@Override
	protected void onPostExecute(FinDescarga viaje) {
		
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		
		// A null trip code is taken as not found; the conversion reads the field, which holds the
		// same object as the parameter.
		if (viaje.getCodigoViaje() != null){
			Log.i("GetFinDescargaPorId", "Se ha encontrado un viaje "+viaje.getCodigoViaje());
			this.camion = dtoViajeConversor(this.finDescarga);	
		}else{
			Log.i("GetFinDescargaPorId", "No se ha encontrado ningún viaje");
			this.camion = null;
		}
		
		if (listener != null)
			listener.onFinDescargaPostExecuteConcluded();
		
	}
	
	/**
	 * Wraps one FinDescarga into a Camion holding one Viaje, expanded so it is shown open, and
	 * sets derived codes on the Cliente and Entrega objects it gets from it.
	 */
	private Camion dtoViajeConversor(FinDescarga finDescarga){

		Camion camion = new Camion();
		camion.setMatriculaPlataforma(finDescarga.getMatriculaPlataforma());
		camion.setMatriculaTractora(finDescarga.getMatriculaTractora());
		camion.setExpanded(true);
		
		ArrayList<Viaje> listaViajes = new ArrayList<Viaje>();
		camion.setListaViajes(listaViajes);
		Viaje viaje = new Viaje();
		viaje.setListaClientes(finDescarga.getListaClientes());
		viaje.setCodigoViaje(finDescarga.getCodigoViaje());
		// Only the class "Z003" gets a label, "Devolución"; any other class is shown as an empty
		// string.
		if(finDescarga.getClaseViaje().equals("Z003")){
			viaje.setClaseViaje("Devolución");
		}else{
			viaje.setClaseViaje("");
		}
		
		for(Cliente cliente : finDescarga.getListaClientes()){
			// The client code is the trip code followed by the client name, with every apostrophe
			// replaced by a dot; for example trip "100" and client "O'Neil" give "100O.Neil". The
			// entregas below copy this code.
			cliente.setCodigoCliente((finDescarga.getCodigoViaje()+cliente.getNombreCliente()).replaceAll("\'", "."));
			cliente.setCodigoViaje(finDescarga.getCodigoViaje());
			for(Entrega entrega : cliente.getListEntregas()){
				entrega.setCodigoCliente(cliente.getCodigoCliente());
				// A delivery starts selected only when it already carries a non-empty incidence
				// description.
				entrega.setSeleccionada((entrega.getDescripcionIncidencia()!=null )&&(!entrega.getDescripcionIncidencia().isEmpty()));
			}				
		}

		listaViajes.add(viaje);
		
		return camion;
	}

	/******************************************************/
	/** UPDATE CHANGES                                   **/
	/******************************************************/

	private boolean sendPendingChanges(Context context){
		// Deliveries are sent in the order the database returns them, and each is deleted locally
		// right after it is accepted. The loop stops at the first failure and leaves the rest for
		// a later call. For example, 3 pending with the second failing leaves 2 stored and returns
		// false, while an empty list returns true.
		boolean enviadas = false;

		DDBBService ddbbService = new DDBBService(context);
		ArrayList<Entrega> entregasPendientes = ddbbService.getListaEntregas();
		ArrayList<Entrega> entregasEnviadas = new ArrayList<Entrega>();

		Log.i("UpdatePendingChanges", "Hay "+entregasPendientes.size()+" entregas no actualizadas pendientes de enviar");
		int numeroEntrega = 1;
		for (Entrega entrega: entregasPendientes){

			if (!this.enviarEntregaPendiente(entrega)) break;
			entregasEnviadas.add(entrega);
			ddbbService.EliminarEntrega(entrega);

			Log.i("UpdatePendingChanges", "Entrega "+numeroEntrega+" ("+entrega.getCodigoEntrega()+") enviada correctamente");
			numeroEntrega++;
		}

		if (entregasPendientes.size() == entregasEnviadas.size()){
			enviadas = true;
			Log.i("UpdatePendingChanges", "Todas las entregas pendientes han sido actualizadas/enviadas");
		}

		return enviadas;
	}

	private boolean enviarEntregaPendiente(Entrega entrega){
		// When the end date is null or the text "null", images go first and then only code,
		// incidence and transportista id are sent; otherwise the whole Entrega is sent. Code 0
		// means success, and any exception means failure.
		boolean enviada = false;

		RestClient restClient = new RestClient(this.context);
		Response response = new Response();

		try {
			if (!(entrega.getFechaFin()!=null) || (entrega.getFechaFin().equals("null"))) {
				EntregaModificada entregaModificada = new EntregaModificada();
				entregaModificada.setCodigoEntrega(entrega.getCodigoEntrega());
				entregaModificada.setDescripcionIncidencia(entrega.getDescripcionIncidencia());
				entregaModificada.setIdTransportista(entrega.getIdTransportista());

				// Collect image responses. If no ok, return
				File directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(entrega.getCodigoEntrega(), this.context);
				if (directorioImagenes != null) {
					for (File file : directorioImagenes.listFiles()) {
						// Names starting with "_" mark images already uploaded. Renaming after
						// each success lets a retry skip them, and any non-zero code stops here,
						// leaving the rest for the next attempt.
						if (!file.getName().substring(0, 1).equals("_")) {
							response = restClient.updateImage(file, entregaModificada.getCodigoEntrega());
							if (response.getCode()!=0) return false;
							String newFileName = String.format("%s/_%s", file.getParent(), file.getName());
							File renameFile = new File(newFileName);
							file.renameTo(renameFile);
							file.delete();
						}
					}
				}
				response = restClient.update(entregaModificada);
			}else{
				response = restClient.update(entrega);
			}
		} catch (Exception ex) {
			Log.i("UpdatePendingChanges","Ha ocurrido un error enviando las entregas. En 2 minutos se volverá a intentar");
			return false;
		}

		if (response.getCode()==0) enviada = true;
		return enviada;
	}

}
