package pribeza.transportistas.tasks;

import android.content.Context;
import android.util.Log;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.transportes.EntregaModificada;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.fragments.ListaViajesTabFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton that resends locally stored deliveries on a background thread, retrying every
 * WAIT_FOR_CHECK_CONEXION milliseconds until one pass sends all of them.
 */
public class UpdatePendingChangesBackground {
	private Context context;
	private static UpdatePendingChangesBackground instance;
	
	private UpdatePendingChangesBackground() { }
	
	public static UpdatePendingChangesBackground getInstance(Context context) {
		if (instance == null) {
			instance = new UpdatePendingChangesBackground();
		}
		// The context is replaced on every call, and the thread reads it when it runs, so it uses
		// the context from the most recent getInstance call.
		instance.context = context;
		return instance;
	}
	
	public void start() {
		createNewThread().start();
	}
	
	private Thread createNewThread() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean datosActualizados = false;
				boolean refrescado;
				DDBBService ddbbService = new DDBBService(context);
				// The thread sleeps after every pass, including the last one, so the final list
				// refresh after the loop comes one interval after the last send.
				do {
					refrescado = false;
					//si hay red
					if (isOnline()) {
						//obtenemos la lista local de entregas no enviadas
						ArrayList<Entrega> entregasPendientes = ddbbService.getListaEntregas();
						ArrayList<Entrega> entregasEnviadas = new ArrayList<Entrega>();
						
						Log.i("UpdatePendingChanges", "Hay " + entregasPendientes.size() + " entregas no actualizadas pendientes de enviar");

						int i=1;
						//enviamos cada entrega pendiente, si falla una se saldrá del bucle
						for (Entrega entrega : entregasPendientes) {
							// Deliveries go out in list order. Each one is removed from the local
							// database as soon as it is accepted, so a later failure in the same
							// pass never resends it.
							if (enviarEntregaPendiente(entrega)) {
								entregasEnviadas.add(entrega);
								ddbbService.EliminarEntrega(entrega);
								Log.i("UpdatePendingChanges", "Entrega " + i + " (" + entrega.getCodigoEntrega() + ") enviada correctamente");
							}
							else break;
							i++;
						}
						
						//si se han podido enviar todas las entregas pendientes terminaremos el sevicio
						if (entregasPendientes.size() == entregasEnviadas.size()) {
							datosActualizados = true;
							Log.i("UpdatePendingChanges", "Todas las entregas pendientes han sido actualizadas/enviadas");
						}
						
						//si se ha enviado alguna entrega, actualizaremos el listview (si la pantalla está activa y aún tiene conexion)
						if (entregasEnviadas.size() > 0 &&
								TransportesDisponibilidadesActivity.activity != null && isOnline()) {
							TransportesDisponibilidadesActivity.activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (ListaViajesTabFragment.fragment != null) {
										ListaViajesTabFragment.fragment.recargarListaViajes();
									}
								}
							});
							// This flag only reflects the last pass, because it is reset to false
							// at the start of every pass.
							refrescado = true;
						}
					}
					else {
						Log.i("UpdatePendingChanges", "No hay red, esperando " +
								Configuration.WAIT_FOR_CHECK_CONEXION / 1000 + " segundos para volver a intentar");
					}
					
					try {
						Thread.sleep(Configuration.WAIT_FOR_CHECK_CONEXION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				while(!datosActualizados);
				
				//si aún no hemos refrescado el listview con los nuevos datos, lo hacemos para que aparezcan los iconos
				//por si se ha perdido la conexión a mitad del envio y la función de refrescar no se ha llegado a ejecutar
				if (!refrescado && TransportesDisponibilidadesActivity.activity != null && isOnline()) {
					TransportesDisponibilidadesActivity.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ListaViajesTabFragment.fragment != null) {
								ListaViajesTabFragment.fragment.recargarListaViajes();
							}
						}
					});
				}
			}
			
		});
		return t;
	}
	
	private boolean enviarEntregaPendiente(Entrega entrega) {
		
		boolean enviada = false;
		RestClient restClient = new RestClient(context);
		Response response = new Response();
		try {
			//si es entrega confirmada se envía Entrega, si es incidencia se envía EntregaModificada
			if (entrega.getFechaFin() != null && !entrega.getFechaFin().equals("null")) {				
				//ENVIO DE LA ENTREGA
				response = restClient.update(entrega);
			}
			else {		
				//MODIFICAR SOLO EN EL CASO DE LA INCIDENCIA
				EntregaModificada entregaModificada = new EntregaModificada();
				entregaModificada.setCodigoEntrega(entrega.getCodigoEntrega());
				entregaModificada.setDescripcionIncidencia(entrega.getDescripcionIncidencia());
				entregaModificada.setIdTransportista(entrega.getIdTransportista());
				
				//ENVIO DE LAS IMAGENES, si se ha producido algún error no se renombrará la imagen de forma que intentará volver a enviarla
				File directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(entrega.getCodigoEntrega(), context);
				if (directorioImagenes != null) {
					File[] files = directorioImagenes.listFiles();
					for (File file : files) {
						try {
							// para obviar los archivos renombrados como enviados (previamente)
							if (!file.getName().substring(0, 1).equals("_")) {
								response = restClient.updateImage(file, entregaModificada.getCodigoEntrega());
								// si la imagen se ha enviado correctamente se añade un prefijo al nombre para no tener que volver a enviarla
								if (response.getCode() == 0){
									// Rename file
									String newFileName = String.format("%s/_%s", file.getParent(), file.getName());
									File renameFile = new File(newFileName);
									file.renameTo(renameFile);
									// Delete file
									file.delete();
								} else {
									// The incident itself is only sent after every pending image
									// of the delivery has been accepted.
									return false;
								}
							}
						}
						catch(Exception e) {
							Log.e("UpdatePendingChanges", "Error enviando la imagen " + file.getName());
							// The rethrown exception is caught by the outer catch, so the method
							// returns false.
							throw new Exception(e);
						}
					}
				}
				
				//ENVIO DE LAS INCIDENCIAS
				response = restClient.update(entregaModificada);
			}
			
		}
		catch(Exception e) {
			Log.i("UpdatePendingChanges", "Ha ocurrido un error enviando las entregas. En 2 minutos se volverá a intentar");
			return false;
		}
		
		//si ha llegado sin errores se marca la entrega como enviada
		if (response.getCode() == 0) {
			enviada = true;
		}
		
		return enviada;
	}
	
	/**
	 * Comprueba si hay conexión
	 */
	private boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
	}
}
