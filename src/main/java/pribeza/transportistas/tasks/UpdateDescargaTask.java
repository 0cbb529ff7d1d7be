/*
 * Finishes or reopens the unloading of a client's entregas. Each entrega is stamped with the given
 * date, the carrier id and the trip code, its pending images are uploaded, and it is sent with
 * RestClient.update; shared UI state and local storage are then updated. State is shared through
 * static members of TransportesDisponibilidadesActivity, IncidenciaDetalleActivity,
 * ListaClientesViajesAdapter and ListaViajesTabFragment, so clienteSeleccionado must be set before
 * execute. Entregas left unsent for lack of a connection are saved through DDBBService, and
 * UpdatePendingChangesBackground is started. Failures travel to onPostExecute through mensajeError
 * and the Response's huboError flag.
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
import android.view.View;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Token;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.utils.android.Logger;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.adapters.ListaClientesViajesAdapter;
import pribeza.transportistas.view.fragments.ListaViajesTabFragment;

import java.io.File;
import java.util.ArrayList;

public class UpdateDescargaTask extends AsyncTask<Void, Void, Response> {

    private static final String TAG = "SendDescargaTask";

    private final ArrayList<Entrega> listaEntregas;

    private final Context context;
    private ProgressDialog dialog;
    private Token token;

    private RestClient restClient;
    /**
     * Empty unless an image upload failed; onPostExecute then shows this text instead of the
     * generic error string.
     */
    private String mensajeError;
    private DDBBService ddbbService;
    /**
     * Written into every entrega's fechaFin; the value "00000000" switches the task from finishing
     * to reopening.
     */
    private String fecha;

    public UpdateDescargaTask(final Context context, ArrayList<Entrega> listaEntregas, String fecha) {
        this.context = context;
        this.dialog = new ProgressDialog(context);
        this.token = new Token();
        this.restClient = new RestClient(context);
        this.listaEntregas = listaEntregas;
        this.ddbbService = new DDBBService(context);
        this.fecha = fecha;
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
        token.setToken(preferences.getString(Configuration.USER_TOKEN, ""));
        token.setSapId(preferences.getString(Configuration.USER_SAP_ID, ""));
        token.setLogonId(preferences.getString(Configuration.USER_LOGON_ID, ""));

        // Runs on the UI thread before any upload, so every entrega carries fechaFin, the SAP id
        // and the selected client's trip code when update is called. The list is changed in place.
        for (Entrega entrega : listaEntregas){
            entrega.setFechaFin(fecha);
            entrega.setIdTransportista(token.getSapId());
            entrega.setIdTransporte(TransportesDisponibilidadesActivity.clienteSeleccionado.getCodigoViaje());
        }

        if (dialog.isShowing())
            dialog.dismiss();
        dialog.setMessage("Actualizando entregas...");
        dialog.setCancelable(false);
        dialog.show();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Response doInBackground(final Void... params) {

        Response response = new Response();
        // huboError starts false, so a run in which every entrega is sent, or one that stops for
        // lack of a connection, reports no error.
        response.setHuboError(false);
        mensajeError = "";

        try {
            for (Entrega entrega : listaEntregas) {
                // Connectivity is checked again for each entrega, so a connection lost partway
                // through stops the loop after some entregas have already been sent.
                if (isOnline()) {
                    //Enviar imagenes
                    File directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(entrega.getCodigoEntrega(), context);
                    // A null directory means the entrega has no images and goes straight to the
                    // update call.
                    if (directorioImagenes != null) {
                        Logger.writeLog(context, entrega.getCodigoEntrega() + ". Fin descarga con " + directorioImagenes.listFiles().length + " imágenes");
                        for (File file : directorioImagenes.listFiles()) {
                            try {
                                // Files already renamed with a leading "_" are skipped, so a later
                                // run sends only the images that are still pending.
                                if (file.getName().substring(0, 1).equals("_")) { //si el primer caracter del nombre de fichero es "_" la imagen ya se envió, continuar con el siguiente
                                    continue;
                                }
                                response = restClient.updateImage(file, entrega.getCodigoEntrega());
                                // A nonzero code is turned into an exception so the catch below
                                // records the file name. It rethrows, which ends the whole loop
                                // and leaves later entregas unsent.
                                if (response.getCode() != 0) {
                                    throw new Exception();
                                } else {
                                    Logger.writeLog(context, entrega.getCodigoEntrega() + ". Imagen " + file.getName() + " enviada correctamente.");
                                    //se renombra el fichero poniendo un "_" por delante
                                    String newFileName = String.format("%s/_%s", file.getParent(), file.getName());
                                    File renameFile = new File(newFileName);
                                    file.renameTo(renameFile);
                                    file.delete();
                                }
                            } catch (Exception e) {
                                mensajeError = "Ha ocurrido un error.\nNo se ha podido enviar la imagen " + file.getName();
                                Logger.writeLog(context, mensajeError + "\n" + e.toString());
                                response.setHuboError(true);
                                throw new Exception(e);
                            }
                        }
                    }

                    // Only the first entrega's date is checked, since onPreExecute gave every
                    // entrega the same fecha.
                    boolean desfinalizando = listaEntregas.get(0).getFechaFin().equals("00000000");
                    if (desfinalizando) {
                        Logger.writeLog(context, entrega.getCodigoEntrega() + ". Desfinalizando fin descarga (y borrando posibles imágenes)");
                        // When reopening, the entrega's image folder is deleted before the entrega
                        // is sent.
                        GalleryUtils.deleteFile(directorioImagenes);
                    }

                    //Permitir desfinalizar la descarga poniendo la fecha en nueva
                    response = restClient.update(entrega);
                    // A rejected entrega stops the loop at once with huboError set; earlier
                    // entregas stay marked as updated and later ones are not sent.
                    if (response.getCode() != 0) {
                        Logger.writeLog(context, entrega.getCodigoEntrega() + ". Error finalizando fin descarga: " + response.toString());
                        response.setHuboError(true);
                        return response;
                    } else {
                        Logger.writeLog(context, entrega.getCodigoEntrega() + ". Fin descarga enviado correctamente");
                        // With both flags true, onPostExecute does not store this entrega locally.
                        entrega.setEntregaActualizada(true);
                        entrega.setIncidenciaActualizada(true);
                    }
                    //si no hay conexión a internet poner entregaActualizada a false para que quede pendiente de enviar
                } else {
                    // Every entrega in the list is marked as not updated, including any already
                    // sent in this run, so onPostExecute saves all of them locally. huboError
                    // stays false.
                    for (Entrega e : listaEntregas) {
                        e.setEntregaActualizada(false);
                        e.setIncidenciaActualizada(false);
                    }
                    return response;
                }
            }
        } catch (final Exception e) {
            // Any other exception, including a rethrown image failure, ends here with huboError
            // set; mensajeError keeps the image text if one was written.
            Log.d(TAG, "ERROR: " + e.getMessage());
            Logger.writeLog(context, "Error finalizando fin descarga: " + e.toString());
            e.printStackTrace();
            response.setHuboError(true);
        }
        return response;
    }


    @Override
    protected void onPostExecute(final Response respuesta) {

        if (dialog.isShowing())
            dialog.dismiss();

        // Drops to false if any entrega has both flags false, that is, if it was left unsent
        // offline.
        boolean clienteActualizado = true;
        Activity activity = (Activity) context;
        // Uses the same test as doInBackground: any fechaFin other than "00000000" means
        // finishing.
        boolean finalizando = !listaEntregas.get(0).getFechaFin().equals("00000000");

        if (!respuesta.getHuboError()) {

            Log.d(TAG, "Descarga finalizada. No hubo error");
            IncidenciaDetalleActivity.listaEntregasSeleccionadas.clear();
            IncidenciaDetalleActivity.huboError = false;

            //guardar en bd las entregas que no se han podido actualizar
            for (Entrega entrega : listaEntregas){
                // Only entregas with both flags false are saved; an entrega rejected by the server
                // never reaches this loop, because huboError is then true.
                if (!entrega.isEntregaActualizada() && !entrega.isIncidenciaActualizada()) {
                    clienteActualizado = false;
                    ddbbService.guardarEntrega(entrega);
                }
            }

            TransportesDisponibilidadesActivity.clienteSeleccionado.setActualizado(clienteActualizado);
            // There are three outcomes. If everything was sent while finishing, the client is
            // marked finished, its stored descarga mark is removed and the screen closes. If
            // everything was sent while reopening, selections and incidents are reset to a new
            // descarga and the trip list reloads. If anything is still pending, the clock icon is
            // shown and the background updater starts.
            if (clienteActualizado && finalizando) {
                ListaClientesViajesAdapter.setBackgroundIconoFinDescarga(R.drawable.checkredondoabierto);
                TransportesDisponibilidadesActivity.clienteSeleccionado.setEstadoDescarga(Configuration.DESCARGA_FINALIZADA);
                if (IncidenciaDetalleActivity.tieneAlgunaIncidencia(TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()))
                    ListaClientesViajesAdapter.setVisibilidadIconoIncidencias(View.VISIBLE);
                else
                    ListaClientesViajesAdapter.setVisibilidadIconoIncidencias(View.GONE);

                ddbbService.eliminarMarcaDescargaCliente(TransportesDisponibilidadesActivity.clienteSeleccionado.getCodigoCliente());
                activity.finish();

            } else if (clienteActualizado && !finalizando) {
                for (Entrega entrega : listaEntregas){
                    entrega.setSeleccionada(false);
                    entrega.setDescripcionIncidencia(null);
                }
                TransportesDisponibilidadesActivity.clienteSeleccionado.setEstadoDescarga(Configuration.DESCARGA_NUEVA);
                ListaClientesViajesAdapter.setBackgroundIconoFinDescarga(R.drawable.redondovacioandroid);
                ListaClientesViajesAdapter.setVisibilidadIconoIncidencias(View.GONE);
                if (ListaViajesTabFragment.fragment != null)
                    ListaViajesTabFragment.fragment.recargarListaViajes();
            } else {
                ListaClientesViajesAdapter.setBackgroundIconoFinDescarga(R.drawable.relojandroid);
                // When finishing offline the screen still closes with the incidents icon visible;
                // when reopening offline it stays open.
                if (finalizando) {
                    ListaClientesViajesAdapter.setVisibilidadIconoIncidencias(View.VISIBLE);
                    activity.finish();
                }
                else
                    ListaClientesViajesAdapter.setVisibilidadIconoIncidencias(View.GONE);

                UpdatePendingChangesBackground.getInstance(context).start();
            }
        } else {
            Log.d(TAG, "ERROR: " + respuesta.toString());
            // The image-specific message takes precedence; otherwise the generic R.string.error
            // text is shown.
            String msg = mensajeError.isEmpty()? context.getResources().getString(R.string.error) : mensajeError;
            // The failure is recorded in the static IncidenciaDetalleActivity.huboError, so it
            // stays readable after this task ends.
            IncidenciaDetalleActivity.huboError = true;
            Logger.writeLog(context, "Error finalizando fin descarga: " + respuesta.toString());
            buildAlertDialogEntregasSent(respuesta.getCode(), msg, activity);
        }
    }

    /**
     * The context parameter shadows the field. The dialog cannot be cancelled, so the user must
     * press OK, which reloads the trip list only when the device is online and both the static
     * activity and the fragment exist.
     */
    private void buildAlertDialogEntregasSent(final int code, final String msg, Context context) {
        Activity activity = (Activity)context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Envío de entregas");
        builder.setMessage(msg);

        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (TransportesDisponibilidadesActivity.activity != null) {
                	if (isOnline()) {
	                    // The click handler already runs on the UI thread, where runOnUiThread
	                    // executes the action immediately.
	                    TransportesDisponibilidadesActivity.activity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if (ListaViajesTabFragment.fragment != null)
	                        		ListaViajesTabFragment.fragment.recargarListaViajes();
	                        }
	                    });
	                }
                }
            }
        });

        builder.show();
    }

    /**
     * A new ConnectionDetector is created on each call; it is used both by the background loop and
     * by the dialog's click handler.
     */
    public boolean isOnline(){
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }
}
