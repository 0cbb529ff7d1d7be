/*
 * Loads all finished trips for the user's SAP id and groups them into Camion entries, one per
 * tractor and trailer plate pair. doInBackground first uploads deliveries still pending in the
 * local database, then fetches the trips into the viajes field. onPostExecute converts them into
 * the camiones field, sets the background of the static btnBuscarViaje when it is set, and
 * notifies the optional listener, whose callbacks carry no data.
 */
package pribeza.transportistas.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.R;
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
import pribeza.transportistas.view.fragments.ListaViajesTabFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetFinDescargasAsyncTask extends
		AsyncTask<Void, Void, List<FinDescarga>> {

	protected List<FinDescarga> viajes;
	/**
	 * Result for the caller, filled in onPostExecute before onFinDescargaPostExecuteConcluded is
	 * called.
	 */
	protected List<Camion> camiones;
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
	private final RestClient restClient;

	public GetFinDescargasAsyncTask(Context context) {
		this.context = context;
		this.restClient = new RestClient(context);
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		this.idTransportista = preferences.getString(Configuration.USER_SAP_ID, "");
	}
	
	@Override
	protected void onPreExecute() {
		
		this.dialog = new ProgressDialog(this.context);
        this.dialog.setMessage("Obteniendo listado de fin descargas...");
        this.dialog.setCancelable(false);

        if (listener != null)
            listener.onFinDescargaPreExecuteConcluded();
    }

	@Override
	protected List<FinDescarga> doInBackground(Void... params) {

		// send changes pending
		sendPendingChanges(this.context);

		// Starts empty so that a failed fetch yields an empty list and, later, no camiones.
		this.viajes = new ArrayList<FinDescarga>();
		
		try {
			this.viajes = this.restClient.getAllFinDescargasByIdTransportista(this.idTransportista);
		} catch (Exception ex) {
			Log.d("TAG", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
		
		return this.viajes;
	}
	
	@Override
	protected void onPostExecute(List<FinDescarga> viajes) {
		
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		
		// Reads the field, which holds the same list as the parameter; the conversion sorts that
		// list in place.
		this.camiones = dtoViajesConversor(this.viajes);
		
		// Null-checked because the static button field may be unset.
		if(ListaViajesTabFragment.btnBuscarViaje !=null) ListaViajesTabFragment.btnBuscarViaje.setBackgroundResource(R.drawable.buscarconcirculo);
		
		if (listener != null)
			listener.onFinDescargaPostExecuteConcluded();	
	}

	/******************************************************/
	/** UPDATE CHANGES AND UPDATE DATOS                  **/
	/******************************************************/

	private boolean sendPendingChanges(Context context){
		// Deliveries go in database order, and each is deleted locally once accepted; the first
		// failure stops the loop and leaves the rest stored. The method returns true only when all
		// pending deliveries were sent, so an empty list gives true.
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
		// A null end date or the text "null" selects the reduced update after the images are
		// uploaded; otherwise the full Entrega is sent. Success is response code 0, and an
		// exception returns false, which also ends the caller's loop.
		boolean enviada = false;

		RestClient restClient = new RestClient(this.context);
		Response response = new Response();

		try {
			if (!(entrega.getFechaFin()!=null) || (entrega.getFechaFin().equals("null"))){
				EntregaModificada entregaModificada = new EntregaModificada();
				entregaModificada.setCodigoEntrega(entrega.getCodigoEntrega());
				entregaModificada.setDescripcionIncidencia(entrega.getDescripcionIncidencia());
				entregaModificada.setIdTransportista(entrega.getIdTransportista());

				// Collect image responses. If no ok, return
				File directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(entrega.getCodigoEntrega(), this.context);
				if (directorioImagenes != null){
					for (File file : directorioImagenes.listFiles()) {
					    // Images whose names start with "_" were already uploaded. Each new
					    // success renames the file with that prefix, so after a non-zero code ends
					    // the method, a retry sends only the remaining ones.
					    if (!file.getName().substring(0,1).equals("_")) {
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

	/**
	 * Groups trips into trucks: sorting brings trips with the same plate pair together, and a new
	 * Camion starts whenever the pair differs from the previous one. For example, trips (A,P1,v2),
	 * (A,P2,v3) and (A,P1,v1) sort into v1, v2, v3 and give two collapsed camiones: A/P1 with v1
	 * and v2, and A/P2 with v3. Without the sort, A/P1 would appear twice.
	 */
	private List<Camion> dtoViajesConversor(List<FinDescarga> finDescargas){

		List<Camion> listaCamiones = new ArrayList<>();
		String previousMatriculaTractora = "";
		String previousMatriculaPlataforma = "";
		ArrayList<Viaje> listaViajes = null;

		// Primero, ordenamos la lista recibida del servidor por matrícula tractora, luego matrícula
		// plataforma y por último por identificador de viaje
		Collections.sort(finDescargas, new Comparator<FinDescarga>() {
			@Override
			public int compare(FinDescarga lhs, FinDescarga rhs) {
				// The sort changes the list passed in, which is the viajes field. All three keys
				// use String.compareTo, so the order is case-sensitive and lexicographic.
				int compare = lhs.getMatriculaTractora().compareTo(rhs.getMatriculaTractora());
				if (compare == 0) {
					compare = lhs.getMatriculaPlataforma().compareTo(rhs.getMatriculaPlataforma());
					if (compare == 0)
						compare = lhs.getCodigoViaje().compareTo(rhs.getCodigoViaje());
				}
				return compare;
			}
		});

		// Ahora se agrupan según la matrícula tractora de uno a n platafomas
		for (FinDescarga finDescarga: finDescargas){

			String currentMatriculaTractora = finDescarga.getMatriculaTractora();
			String currentMatriculaPlataforma = finDescarga.getMatriculaPlataforma();
			// A change in either plate opens a new Camion, so the same tractor with two trailers
			// gives two entries.
			if ((!currentMatriculaTractora.equals(previousMatriculaTractora)) || (!currentMatriculaPlataforma.equals(previousMatriculaPlataforma))){
				previousMatriculaTractora = currentMatriculaTractora;
				previousMatriculaPlataforma = currentMatriculaPlataforma;

				// Si no coincide la matrícula actual con el valor anterior se añade un nuevo camion
				Camion camion = new Camion();
				camion.setMatriculaTractora(finDescarga.getMatriculaTractora());
				camion.setMatriculaPlataforma(finDescarga.getMatriculaPlataforma());
				camion.setExpanded(false);

				listaViajes = new ArrayList<>();
				camion.setListaViajes(listaViajes);
				listaCamiones.add(camion);
			}

			// Se añaden a la lista el resto de viajes
			Viaje viaje = new Viaje();
			viaje.setListaClientes(finDescarga.getListaClientes());
			viaje.setCodigoViaje(finDescarga.getCodigoViaje());
			// Only the class "Z003" gets the label "Devolución"; any other class gets an empty
			// string.
			if(finDescarga.getClaseViaje().equals("Z003")){
				viaje.setClaseViaje("Devolución");
			}else{
				viaje.setClaseViaje("");
			}

			for (Cliente cliente : finDescarga.getListaClientes()) {
				String codigoCliente = finDescarga.getCodigoViaje() + cliente.getNombreCliente();
				// The client code is the trip code plus the client name with apostrophes turned
				// into dots; for example "100" and "O'Neil" give "100O.Neil". The deliveries below
				// copy it and start selected only when they have a non-empty incidence
				// description.
				cliente.setCodigoCliente(codigoCliente.replaceAll("\'", "."));
				cliente.setCodigoViaje(finDescarga.getCodigoViaje());
				for (Entrega entrega : cliente.getListEntregas()) {
					entrega.setCodigoCliente(cliente.getCodigoCliente());
					entrega.setSeleccionada((entrega.getDescripcionIncidencia() != null) && (!entrega.getDescripcionIncidencia().isEmpty()));
				}
			}

			// listaViajes refers to the list of the latest Camion added, so the trip joins its
			// plate group.
			listaViajes.add(viaje);
		}
		return listaCamiones;
	}

}
