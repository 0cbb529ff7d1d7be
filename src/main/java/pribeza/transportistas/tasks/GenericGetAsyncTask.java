/*
 * Variant of the REST task base fixed to Void parameters and result, with the same constructor
 * setup of RestClient, preferences and SAP id.
 */
package pribeza.transportistas.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;

public abstract class GenericGetAsyncTask extends
        AsyncTask<Void, Void, Void> {

    protected Context context;
    protected ProgressDialog dialog;
    protected RestClient restClient;
    protected SharedPreferences preferences;
    protected final String idTransportista;

    public GenericGetAsyncTask(Context context) {
        this.context = context;
        this.restClient = new RestClient(context);
        this.preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
        this.idTransportista = this.preferences.getString(Configuration.USER_SAP_ID, "");
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created here but not shown; a subclass that overrides onPreExecute must
        // still call this method, or onPostExecute finds dialog null.
        this.dialog = new ProgressDialog(this.context);
        this.dialog.setMessage("Cargando...");
        this.dialog.setCancelable(false);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Dismisses only a dialog that a subclass has actually shown, so the base works whether or
        // not the dialog was displayed.
        if (this.dialog.isShowing())
            this.dialog.dismiss();
        super.onPostExecute(result);
    }
}
