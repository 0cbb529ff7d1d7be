package pribeza.transportistas.tasks;

import android.content.Context;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Token;

/**
 * Null means the association succeeded. Any failure is returned instead of thrown, so the caller
 * has to check the result.
 */
public class AssociateDeviceToTransportistaAsyncTask extends GenericAsyncTask<Void, Void, Exception> {

    public AssociateDeviceToTransportistaAsyncTask(Context context) {
        super(context);
    }

    /**
     * Asocia el identificador de registro del dispositivo al usuario guardado en preferencias.
     * Resultado: la excepción producida, o null si todo ha ido bien
     */
    @Override
    protected Exception doInBackground(Void... params) {

        Exception ex = null;
        // Missing preference keys read as empty strings, so the request is still sent, with blank
        // ids.
        String regId = preferences.getString("registration_id", "");
        String username = preferences.getString(Configuration.USER_NAME, "");
        try {
            Token t = new Token();
            t.setLogonId(username);
            t.setGoogleId(regId);
            restClient.setGoogleId(t);
        } catch (Exception e) {
            e.printStackTrace();
            ex = e;
        }
        return ex;
    }

    @Override
    protected void onPostExecute(Exception result) {
        super.onPostExecute(result);
    }
}
