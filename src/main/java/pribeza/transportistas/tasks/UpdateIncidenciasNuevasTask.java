/*
 * Sends the pending incidents of a batch of deliveries, photos first, and leaves the screen when
 * done. onPreExecute stamps each delivery with the stored SAP id. doInBackground walks the list:
 * it stores deliveries whose unloading was not sent, and for deliveries whose unloading was sent
 * but whose incident was not, it sends the photos and an EntregaModificada. onPostExecute then
 * either stores the deliveries still missing their incident and starts
 * UpdatePendingChangesBackground, or shows an error dialog. The mensajeError field carries the
 * text of the last failed photo from doInBackground to that dialog.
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
import pribeza.transportistas.model.entities.transportes.EntregaModificada;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.utils.android.ConnectionDetector;

import java.io.File;
import java.util.ArrayList;

/**
 * Actualiza entregas con indicencias pendientes de ser enviadas.
 */
public class UpdateIncidenciasNuevasTask extends AsyncTask<Void, Void, Response> {
    private static final String TAG = "SendNuevasIncidenciasTask";

    private final Context context;
    private ProgressDialog dialog;
    private Token token;
    private RestClient restClient;

    private ArrayList<Entrega> listaEntregas;
    private DDBBService ddbbService;
    /**
     * Reset at the start of doInBackground and set only when a photo fails; while it is empty,
     * onPostExecute falls back to the generic error string.
     */
    private String mensajeError;

    public UpdateIncidenciasNuevasTask(Context context, ArrayList<Entrega> listaEntregas) {
        this.context = context;
        this.dialog = new ProgressDialog(context);
        this.token = new Token();
        this.restClient = new RestClient(context);
        this.listaEntregas = listaEntregas;
        this.ddbbService = new DDBBService(context);
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
        token.setToken(sharedPreferences.getString(Configuration.USER_TOKEN, ""));
        token.setSapId(sharedPreferences.getString(Configuration.USER_SAP_ID, ""));
        token.setLogonId(sharedPreferences.getString(Configuration.USER_LOGON_ID, ""));
        for(Entrega entrega : listaEntregas){
            entrega.setIdTransportista(token.getSapId());
        }
        dialog.setMessage("Actualizando entrega...");
        dialog.setCancelable(false);
        dialog.show();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Response doInBackground(Void... params) {
        Response respuesta = new Response();
        respuesta.setHuboError(false);
        // A refused photo, kept apart from respuesta, which the incidence call replaces.
        boolean huboError = false;
        this.mensajeError = "";
        for(Entrega antiguaEntrega : listaEntregas){
            //Si no se ha actualizado la entrega, fuera, no puede haberse actualizado la incidencia.
            if ( !antiguaEntrega.isEntregaActualizada() || antiguaEntrega.isIncidenciaActualizada() ){
                // Example: for three deliveries whose unloading/incident flags are false/false,
                // true/true and true/false, the first is stored in the database, the second is
                // skipped, and only the third is sent. A delivery with false/true is also skipped.
                if ( !antiguaEntrega.isEntregaActualizada() && !antiguaEntrega.isIncidenciaActualizada()){
                    ddbbService.guardarEntrega(antiguaEntrega);
                } //En este caso no se entra por se una incidencia que ya tiene actualizada la descarga y la incidencia.
            } else {
                // Only the carrier id, delivery code and incident description go to the server.
                EntregaModificada entrega = new EntregaModificada();
                entrega.setIdTransportista(antiguaEntrega.getIdTransportista());
                entrega.setCodigoEntrega(antiguaEntrega.getCodigoEntrega());
                entrega.setDescripcionIncidencia(antiguaEntrega.getDescripcionIncidencia());
                try {
                    if ( isOnline() ) {
                        // The photo folder is looked up for each delivery through GalleryUtils;
                        // null means there are no photos.
                        File directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(antiguaEntrega.getCodigoEntrega(), context);
                        if ( directorioImagenes != null ) { //SI HAY FOTOS SE INTENTAN MANDAR
                            for(File imagen : directorioImagenes.listFiles()){
                                try {
                                    if ( !imagen.getName().substring(0, 1).equals("_") ){
                                        // Each photo response replaces respuesta. A photo that
                                        // succeeds gets an underscore prefix on its name, so the
                                        // check above skips it in later runs.
                                        respuesta = restClient.updateImage(imagen, entrega.getCodigoEntrega());
                                        if ( respuesta.getCode() == 0 ) {
                                            String newNameFile = String.format("%s/_%s", imagen.getParent(), imagen.getName());
                                            File newNameFileImagen = new File(newNameFile);
                                            imagen.renameTo(newNameFileImagen);
                                            imagen.delete();
                                        } else {
                                            // A refused photo does not stop the loop: the
                                            // remaining photos and the incident are still sent.
                                            mensajeError = "Ha ocurrido un error.\nNo se ha podido enviar la imagen " + imagen.getName();
                                            respuesta.setHuboError(true);
                                            huboError = true;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // The exception is rethrown to the outer catch, which skips
                                    // the rest of this delivery's photos and its incident and then
                                    // moves on to the next delivery.
                                    mensajeError = "Ha ocurrido un error.\nNo se ha podido enviar la imagen " + imagen.getName();
                                    respuesta.setHuboError(true);
                                    throw new Exception(ex);
                                }
                            }
                        }
                        //SE MANDA LA INFORMACIÓN DE LA INCIDENCIA
                        respuesta = restClient.update(entrega);
                        // The first rejected incident flags the error and stops the whole batch.
                        // Deliveries after it are not examined, so any with an unsent unloading
                        // are not stored in this run.
                        if (respuesta.getCode() == 0) {
                            antiguaEntrega.setIncidenciaActualizada(true);
                        } else {
                            respuesta.setHuboError(true);
                            break;
                        }
                    } else {
                        // Going offline clears every incident flag and stops the loop. huboError
                        // stays false unless a photo failed earlier, so onPostExecute stores the
                        // deliveries whose unloading was sent and starts the background job.
                        for(Entrega ent : listaEntregas ){
                            ent.setIncidenciaActualizada(false);
                        }
                        break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "ERROR: " + e.getMessage());
                    e.printStackTrace();
                    // The error is recorded on the current respuesta, and the loop continues with
                    // the next delivery.
                    respuesta.setHuboError(true);
                }
            }
        }
        // An empty list returns the initial Response with no error. A refused photo stays
        // reported even when the incidence calls succeeded.
        if (huboError) respuesta.setHuboError(true);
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
        boolean hayAlgunError = false;
        // The success path does not look at the response code; only huboError decides which branch
        // runs.
        if (!respuesta.getHuboError()) { //Todo OK
            for(Entrega entrega : listaEntregas){
                if ( entrega.isEntregaActualizada() && !entrega.isIncidenciaActualizada() ){
                    //Si se ha actualizado la descarga pero no la incidencia, preparaos para que se actualice luego
                    ddbbService.guardarEntrega(entrega);
                }
            }
            // Repeats the test of the loop above to decide whether any delivery was left for
            // UpdatePendingChangesBackground.
            for(Entrega ent : listaEntregas){
                if ( ent.isEntregaActualizada() && !ent.isIncidenciaActualizada() ){
                    hayAlgunError = true;
                    break;
                }
            }
            Log.i("Comprobar casos", "Para poner el reloj o no");
            if ( hayAlgunError ){
                UpdatePendingChangesBackground.getInstance(context).start();
            }
            ((Activity) context).finish();
        } else { //Alguna archivo ha salido mal y no se ha enviado
            Log.d("UpdateIncidenciaNueva", "ERROR: " + respuesta);
            String mensajeError;
            // The photo message from doInBackground takes precedence over the generic error
            // string.
            if ( this.mensajeError.isEmpty() ) {
                mensajeError = context.getResources().getString(R.string.error);
            } else {
                mensajeError = this.mensajeError;
            }
            buildAlertDialogEntregasSent(respuesta.getCode(), mensajeError, context);
        }
    }

    /**
     * The context must be an Activity. The dialog cannot be cancelled and closes that activity
     * when OK is pressed.
     */
    private void buildAlertDialogEntregasSent(final int codigo, String msg, Context context) {
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Envío de entregas");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.show();
    }

    public boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }
}
