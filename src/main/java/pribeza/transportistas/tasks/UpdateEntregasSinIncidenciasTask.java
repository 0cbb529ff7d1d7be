/*
 * Sends a batch of deliveries that had no incidents to the server, one by one, and records which
 * ones still need sending. onPreExecute stamps each delivery with the given end date, the stored
 * SAP id and the trip code of the statically held
 * TransportesDisponibilidadesActivity.clienteSeleccionado. doInBackground updates the deliveries
 * in order and stops at the first rejected one or when the device is offline. onPostExecute saves
 * unsent deliveries through DDBBService and then either marks the client's unloading finished or
 * starts UpdatePendingChangesBackground. The selected client must be set before the task runs,
 * since both onPreExecute and onPostExecute read it.
 */
package pribeza.transportistas.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Token;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.adapters.ListaClientesViajesAdapter;
import pribeza.transportistas.view.fragments.ListaViajesTabFragment;

import java.util.ArrayList;

/**
 * Actualiza entregas sin indicencias pendientes de ser enviadas.
 */
public class UpdateEntregasSinIncidenciasTask extends AsyncTask<Void, Void, Response> {
    private static final String TAG = "SendDescargaTask";
    private ProgressDialog dialog;
    private final Context context;
    private Token token;
    private RestClient restClient;
    private final ArrayList<Entrega> listaEntregas;
    private DDBBService ddbbService;
    /**
     * End timestamp written into every delivery as its fechaFin in onPreExecute; it is passed
     * through unchanged.
     */
    String fecha;

    public UpdateEntregasSinIncidenciasTask(Context context, ArrayList<Entrega> listaEntregas, String fecha) {
        this.context = context;
        this.token = new Token();
        this.restClient = new RestClient(context);
        this.listaEntregas = listaEntregas;
        this.ddbbService = new DDBBService(context);
        this.fecha=fecha;
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
        token.setToken(sharedPreferences.getString(Configuration.USER_TOKEN, ""));
        token.setSapId(sharedPreferences.getString(Configuration.USER_SAP_ID, ""));
        token.setLogonId(sharedPreferences.getString(Configuration.USER_LOGON_ID, ""));
        // Runs on the UI thread before doInBackground, so every delivery already carries the end
        // date, carrier id and trip code when it is sent.
        for(Entrega entrega : listaEntregas){
            entrega.setFechaFin(fecha);
            entrega.setIdTransportista(token.getSapId());
            entrega.setIdTransporte(TransportesDisponibilidadesActivity.clienteSeleccionado.getCodigoViaje());
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Response doInBackground(Void... params) {
        Response respuesta = new Response();
        // huboError starts false and is set only when the server rejects a delivery; an offline
        // stop or an exception leaves it false.
        respuesta.setHuboError(false);
        for(Entrega entrega : listaEntregas){
            try {
                if ( isOnline() ) {
                    respuesta = restClient.update(entrega);
                    // A delivery counts as sent only on code 0, which sets both its delivery flag
                    // and its incident flag. The first non-zero code sets huboError and stops the
                    // loop, so later deliveries keep whatever flags they already had.
                    if ( respuesta.getCode() == 0 ) {
                        entrega.setEntregaActualizada(true);
                        entrega.setIncidenciaActualizada(true);
                    } else {
                        respuesta.setHuboError(true);
                        break;
                    }
                } else {
                    //Sin conexión: todas quedan pendientes
                    for(Entrega ent : listaEntregas ){
                        ent.setEntregaActualizada(false);
                        ent.setIncidenciaActualizada(false);
                    }
                    // Stopping here returns the last server response, or the initial one, with
                    // huboError false, so onPostExecute takes the success path and saves every
                    // delivery to the database.
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, "ERROR: " + e.getMessage());
                e.printStackTrace();
                // The loop goes on after an exception, so null reaches onPostExecute only when no
                // later iteration stores a new response.
                respuesta = null;
            }
        }
        return respuesta;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    @Override
    protected void onPostExecute(Response respuesta) {
        if ( respuesta != null) {
            if ( !respuesta.getHuboError() ) { //Todo OK
                //Miramos si todas se han enviado correctamente o no
                boolean todasActualizadas = true;
                for(Entrega entrega : listaEntregas){
                    // Picks the deliveries with neither flag set. Example: offline with three
                    // deliveries, all three are saved to the database and todasActualizadas ends
                    // false.
                    if ( !entrega.isEntregaActualizada() && !entrega.isIncidenciaActualizada() ){
                        todasActualizadas = false;
                        //Se guarda para que se actualice luego
                        ddbbService.guardarEntrega(entrega);
                    }
                }
                // The client's actualizado flag shows whether every delivery in the batch was
                // sent; an empty list counts as all sent.
                TransportesDisponibilidadesActivity.clienteSeleccionado.setActualizado(todasActualizadas);
                if ( todasActualizadas ){ //Si todas entregas han sido enviadas
                    ListaClientesViajesAdapter.setBackgroundIconoFinDescarga(R.drawable.checkredondoabierto);
                    TransportesDisponibilidadesActivity.clienteSeleccionado.setEstadoDescarga(Configuration.DESCARGA_FINALIZADA);
                    // Once all are sent, the client's unloading mark is removed from the local
                    // database, and the trip list is reloaded if its fragment is held in the
                    // static field.
                    ddbbService.eliminarMarcaDescargaCliente(TransportesDisponibilidadesActivity.clienteSeleccionado.getCodigoCliente());
                    if(ListaViajesTabFragment.fragment!=null){
                        ListaViajesTabFragment.fragment.recargarListaViajes();
                    }
                } else {
                    ListaClientesViajesAdapter.setBackgroundIconoFinDescarga(R.drawable.relojandroid);
                    // The unsent deliveries are already in the database when the background sender
                    // is started here.
                    UpdatePendingChangesBackground.getInstance(context).start();
                }
            } else { //Alguna entrega ha salido mal y no se ha enviado
                // A rejection and a null response give the same generic error text from resources,
                // and no delivery is saved to the database on either path.
                String mensajeError = context.getResources().getString(R.string.error);
                buildAlertDialogEntregasSinIncidenciasSent(mensajeError, context);
            }
        } else { //Error al obtener la respuesta
            String mensajeError = context.getResources().getString(R.string.error);
            buildAlertDialogEntregasSinIncidenciasSent(mensajeError, context);
        }
    }

    public boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    /**
     * The context is cast to Activity, so the task must be started from one. Pressing OK reloads
     * the trip list only when the static activity and fragment are set and the device is online.
     */
    private void buildAlertDialogEntregasSinIncidenciasSent( String msg, Context context) {
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Envío de entregas");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if ( TransportesDisponibilidadesActivity.activity != null && isOnline() ) {
                    TransportesDisponibilidadesActivity.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (ListaViajesTabFragment.fragment != null) {
                                ListaViajesTabFragment.fragment.recargarListaViajes();
                            }
                        }
                    });
                }
            }
        });
        builder.show();
    }
}
