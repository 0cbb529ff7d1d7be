/*
 * Sends the carrier's availability to the server in the background and reports the outcome in a
 * dialog. onPreExecute reads the session values from the "pribeza.transportes" preferences, stamps
 * the availability with the stored SAP id and shows a non-cancellable progress dialog.
 * doInBackground makes the single RestClient.update call. onPostExecute closes the progress dialog
 * and maps the response code to a message for buildAlertDialogDisponibilidadSent. The context is
 * cast to Activity when the user accepts a successful result, so the task must be started from an
 * Activity.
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

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Token;

/**
 * Actualiza la disponibilidad del transportista
 */
public class UpdateDisponibilidadTask extends AsyncTask<Void, Void, Response> {
    private static final String TAG = "SendDisponibilidadTask";

    private final Context context;
    private ProgressDialog dialog;
    /**
     * Filled in onPreExecute on the UI thread before doInBackground runs; only its SAP id is used
     * here, and it is copied into the availability.
     */
    private Token token;
    private RestClient restClient;

    private final Disponibilidad disponibilidad;

    public UpdateDisponibilidadTask(Context context, Disponibilidad disponibilidad) {
        this.context = context;
        this.dialog = new ProgressDialog(context);
        this.token = new Token();
        this.restClient = new RestClient(context);
        this.disponibilidad = disponibilidad;
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
        token.setToken(sharedPreferences.getString(Configuration.USER_TOKEN, ""));
        token.setSapId(sharedPreferences.getString(Configuration.USER_SAP_ID, ""));
        token.setLogonId(sharedPreferences.getString(Configuration.USER_LOGON_ID, ""));
        // Must happen before doInBackground, because the update sends the availability exactly as
        // it stands at that point.
        disponibilidad.setIdTransportista(token.getSapId());

        dialog.setMessage("Actualizando disponibilidad...");
        dialog.setCancelable(false);
        dialog.show();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Response doInBackground(Void... params) {
        Response respuesta = new Response();
        try {
            respuesta = restClient.update(disponibilidad);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: " + e.getMessage());
            e.printStackTrace();
            // Any exception from the call becomes null, which onPostExecute reports with the same
            // code 1000 and connection message as a failed server answer.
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
        if (respuesta == null) { //Error al obtener la respuesta
            buildAlertDialogDisponibilidadSent(1000, "Error de conexión: No se ha podido actualizar la disponibilidad");
            return;
        }
        String mensajeError;
        // Code 0 is success. Code 1002 appends the server description, so a description "X" gives
        // "Ha ocurrido un error: X". Code 1000 and every other non-zero code get the same
        // connection message.
        if (respuesta.getCode() == 0) {
            mensajeError = "Disponibilidad actualizada.";
        } else if (respuesta.getCode() == 1000) {
            mensajeError = "Error de conexión: No se ha podido actualizar la disponibilidad";
        } else if (respuesta.getCode() == 1002){
            mensajeError = "Ha ocurrido un error: " + respuesta.getDescription();
        } else {
            mensajeError = "Error de conexión: No se ha podido actualizar la disponibilidad";
        }
        buildAlertDialogDisponibilidadSent(respuesta.getCode(), mensajeError);
    }

    /**
     * The title and body depend only on codigo. For 0 the fixed success texts are used and mensaje
     * is ignored; otherwise the title is "Error" and mensaje is the body.
     */
    private void buildAlertDialogDisponibilidadSent(final int codigo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only a successful update closes the calling activity when Aceptar is pressed; on
                // an error the dialog just closes.
                if ( codigo == 0) {
                    ((Activity) context).finish();
                }
            }
        });
        if ( codigo == 0 ){
            builder.setTitle("Disponibilidad actualizada.");
            builder.setMessage("La disponibilidad ha sido actualizada correctamente.");
        } else {
            builder.setTitle("Error");
            builder.setMessage(mensaje);
        }
        builder.show();
    }
}
