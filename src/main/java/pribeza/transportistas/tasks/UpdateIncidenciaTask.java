/*
 * Sends the incident of one delivery, with its photos, to the server and then leaves the incident
 * screen. onPreExecute stamps the delivery with the stored SAP id and shows a progress dialog.
 * doInBackground uploads the photos in directorioImagenes and then sends an EntregaModificada
 * built from the delivery. onPostExecute navigates according to the result. A failed or missing
 * response stores the delivery through DDBBService, marks the selected client's unloading as
 * pending and starts UpdatePendingChangesBackground.
 */
package pribeza.transportistas.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NavUtils;
import android.util.Log;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Token;
import pribeza.transportistas.model.entities.transportes.EntregaModificada;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;

import java.io.File;

/**
 * Actualiza la entrega con la nueva información de la incidencia.
 */
public class UpdateIncidenciaTask extends AsyncTask<Void, Void, Response> {
    private static final String TAG = "SendIncidenciaTask";

    private final Context context;
    private ProgressDialog dialog;
    private Token token;
    private RestClient restClient;

    private final Entrega entrega;
    private DDBBService ddbbService;
    /**
     * Folder holding the delivery's photos; null means there are no photos to send.
     */
    private File directorioImagenes;

    public UpdateIncidenciaTask(Context context, Entrega entrega, File directorioImagenes) {
        this.context = context;
        this.dialog = new ProgressDialog(context);
        this.token = new Token();
        this.restClient = new RestClient(context);
        this.entrega = entrega;
        this.ddbbService = new DDBBService(context);
        this.directorioImagenes = directorioImagenes;
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
        token.setToken(sharedPreferences.getString(Configuration.USER_TOKEN, ""));
        token.setSapId(sharedPreferences.getString(Configuration.USER_SAP_ID, ""));
        token.setLogonId(sharedPreferences.getString(Configuration.USER_LOGON_ID, ""));
        // Must run before doInBackground, which copies the carrier id from the delivery into the
        // object it sends.
        entrega.setIdTransportista(token.getSapId());

        dialog.setMessage("Actualizando entrega...");
        dialog.setCancelable(false);
        dialog.show();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Response doInBackground(Void... params) {
        Response respuesta = new Response();
        // Only the carrier id, delivery code and incident description are sent; the other fields
        // of the delivery stay local.
        EntregaModificada entregaModificada = new EntregaModificada();
        entregaModificada.setIdTransportista(entrega.getIdTransportista());
        entregaModificada.setCodigoEntrega(entrega.getCodigoEntrega());
        entregaModificada.setDescripcionIncidencia(entrega.getDescripcionIncidencia());

        try {
            if (isOnline()) {
                if ( directorioImagenes != null ) { //SI HAY FOTOS SE INTENTAN MANDAR
                    for(File imagen : directorioImagenes.listFiles()){
                        // Names starting with an underscore mark photos the server has already
                        // accepted, so they are not uploaded again. Example: after a successful
                        // upload, foto.jpg is renamed to _foto.jpg in the same folder.
                        if ( !imagen.getName().substring(0, 1).equals("_") ){
                            // A rejected photo keeps its name and does not affect respuesta; only
                            // the incident update below decides the result.
                            if ( restClient.updateImage(imagen, entregaModificada.getCodigoEntrega()).getCode() == 0 ) {
                                String newNameFile = String.format("%s/_%s", imagen.getParent(), imagen.getName());
                                File newNameFileImagen = new File(newNameFile);
                                imagen.renameTo(newNameFileImagen);
                                imagen.delete();
                            }
                        }
                    }
                }
                //SE MANDA LA INFORMACIÓN DE LA INCIDENCIA
                respuesta = restClient.update(entregaModificada);
                // The incident flag records whether the server accepted the incident. When offline
                // the flag is cleared and respuesta stays the Response created at the start.
                if (respuesta.getCode() == 0) {
                    entrega.setIncidenciaActualizada(true);
                } else {
                    entrega.setIncidenciaActualizada(false);
                }
            } else {
                entrega.setIncidenciaActualizada(false);
            }
        } catch (Exception e) {
            Log.d(TAG, "ERROR: " + e.getMessage());
            e.printStackTrace();
            // An exception from any photo call or the incident call turns the result into null,
            // which onPostExecute handles like a rejection.
            respuesta = null;
        }
        return respuesta;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    @Override
    protected void onPostExecute(Response respuesta) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // On code 0, the screen returns to its parent when
        // IncidenciaDetalleActivity.tieneAlgunaIncidencia is true for the selected client's
        // deliveries. Otherwise TransportesDisponibilidadesActivity is opened with
        // CODIGO_FIN_DESCARGA in the CODIGO_FRAGMENT extra.
        if (respuesta != null && respuesta.getCode() == 0) {
            if ( IncidenciaDetalleActivity.tieneAlgunaIncidencia( TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas() ) ){
                NavUtils.navigateUpFromSameTask((Activity) context);
            } else {
                Intent intent = new Intent(context, TransportesDisponibilidadesActivity.class);
                intent.putExtra(Configuration.CODIGO_FRAGMENT, Configuration.CODIGO_FIN_DESCARGA);
                context.startActivity(intent);
            }
        } else { //Aunque se produzca error de cara a la aplicación se finaliza bien.
            ddbbService.guardarEntrega(entrega);
            TransportesDisponibilidadesActivity.clienteSeleccionado.setEstadoDescarga(Configuration.DESCARGA_PENDIENTE);
            UpdatePendingChangesBackground.getInstance(context).start();
            NavUtils.navigateUpFromSameTask((Activity) context);
        }
    }

    /**
     * Checked once in doInBackground, before any upload; a new ConnectionDetector is built on each
     * call.
     */
    public boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }
}
