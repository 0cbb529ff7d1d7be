package pribeza.transportistas.view.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.transportes.TransporteWrapper;
import pribeza.transportistas.tasks.GetTransportesAsyncTask;
import pribeza.transportistas.utils.android.AlertDialogBasicBuilder;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.adapters.ListaTransportesAdapter;
import pribeza.transportistas.view.helpers.TransportesBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment de listado de transportes
 */
public class ListaTransportesTabFragment extends Fragment {

    // Fragment contexto
    private Context context;

    // Shared preferences
    SharedPreferences preferences;

    // Rest client
    RestClient restClient;

    // Vistas
    private RecyclerView rvTransportes;
    private Toolbar toolbar;

    // Transportes a mostrar
    private List<TransporteWrapper> trans;

    // Adapter para mostrar transportes
    private ListaTransportesAdapter adapter;

    // Administrador de layout del recycler view
    private RecyclerView.LayoutManager layoutManager;

    // Identificador del transportista
    private String idTransportista;

    /**
     * After a refresh this is the grouped list the adapter shows.
     */
    public List<TransporteWrapper> getTransportes() {
        return trans;
    }

    /**
     * Only replaces the field; the adapter keeps its own list until it is given a new one and
     * notified.
     */
    public void setTransportes(List<TransporteWrapper> trans) {
        this.trans = trans;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.activity_lista_transportes, container, false);
        // Indicamos que el fragment tiene menu de opciones
        setHasOptionsMenu(true);

        // El contexto del fragment es aquel de la activity que lo contiene
        context = getActivity();

        // Private preference file, also read for USER_SAP_ID below. A missing key leaves
        // idTransportista as an empty string.
        preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);

        // Obtenemos el identificador del transportista
        idTransportista = preferences.getString(Configuration.USER_SAP_ID, "");

        // Inicializamos la lista de transportes
        trans = new ArrayList<>();

        // Obtenemos el cliente rest
        restClient = new RestClient(getActivity());

        // Obtenemos la vista tipo lista que mostrara los transportes
        rvTransportes = (RecyclerView) v.findViewById(R.id.view_lista_transportes);
        rvTransportes.setHasFixedSize(true);

        // Para mostrar la lista de transportes necesitamos el administrador de layouts
        layoutManager = new LinearLayoutManager(context);

        // Ponemos el administrador de layouts al recycler view
        rvTransportes.setLayoutManager(layoutManager);

        // Inicializamos el adapter para la lista de transportes
        adapter = new ListaTransportesAdapter(context, trans);

        // Asociamos el adapter al recycler view
        rvTransportes.setAdapter(adapter);

        // Añadimos animaciones al precycle view
        rvTransportes.setItemAnimator(new DefaultItemAnimator());

        return v;
    }

    @Override
    public void onResume() {
        // Reloads on every resume when online, also the first one after onCreateView. Offline, the
        // old list stays and no message is shown.
        super.onResume();
        if(isOnline()){
            // Si hay conexion, se actualiza la lista de transportes
            new GetTransportesLocalTaskWithDialog(context).execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflamos el menú con los botones del toolbar
        inflater.inflate(R.menu.menu_transportes_disponibilidades, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;

        // Obtenemos el identificador del elemento sobre el que se ha pulsado
        int id = item.getItemId();

        // The sync item is always consumed, also when offline.
        if (id == R.id.menu_transportes_disponibilidades_sync) {

            if (isOnline()) {
                // Si hay conexion, se actualiza la lista de transportes
                new GetTransportesLocalTaskWithDialog(context).execute();
            } else {
                // No hay conexión, lanzamos un toast avisando al usuario
                Toast.makeText(context, "No es posible actualizar los datos.\nNo hay conexión a Internet.", Toast.LENGTH_SHORT).show();
            }
            retVal = true;
        }else {
            if (id == R.id.logout) {
                // Si el elemento es el botón de 'logout' se muestra el diálogo de logout
                AlertDialogBasicBuilder.getLogoutAlertDialogBuilder(getActivity()).show();
            }
            // Logout shows its dialog and still defers the return value to super.
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }



    /**
     * Task para obtener los transportes de la base de datos local
     */
    private class GetTransportesLocalTask extends GetTransportesAsyncTask implements GetTransportesAsyncTask.GetTransportesAsyncTaskListener{

        /**
         * Same reload as the task below, without showing a progress dialog.
         */
        public GetTransportesLocalTask(Context context) {
            super(context);
            setListener(this);
        }

        @Override
        public void onTransportesPreExecuteConcluded() {

        }

        @Override
        public void onTransportesPostExecuteConcluded() {


            // Obtenemos los transportes agrupados
            TransportesBuilder tb = new TransportesBuilder(this.transportes);
            // Unlike the availability list, no expanded state is carried over; the adapter
            // receives a fresh grouping.
            List<TransporteWrapper> groupedTrans = tb.getGroupedTransportes();

            // Keeps the field and the adapter on the same list, so getTransportes returns what is
            // shown.
            trans = groupedTrans;

            // Informamos al adapter de nuevos datos que mostrar
            adapter.setTransportes(groupedTrans);
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Task para obtener los transportes de la base de datos local.
     * Tiene un diálogo de progreso.
     */
    private class GetTransportesLocalTaskWithDialog extends GetTransportesAsyncTask implements  GetTransportesAsyncTask.GetTransportesAsyncTaskListener{

        /**
         * No dialog is built here; the dialog shown below is inherited from the base task.
         */
        public GetTransportesLocalTaskWithDialog(Context context) {
            super(context);
            setListener(this);
        }

        @Override
        public void onTransportesPreExecuteConcluded() {

            // Si se está mostrando el fragment actual, mostramos el diálogo de progreso
            if(TransportesDisponibilidadesActivity.codigoFragment == Configuration.CODIGO_TRANSPORTES) {
                // Shown only while the transport tab is the current one; a refresh of a hidden tab
                // runs without it.
                dialog.show();
            }
        }


        @Override
        public void onTransportesPostExecuteConcluded() {

            // Obtenemos los transportes agrupados
            TransportesBuilder tb = new TransportesBuilder(transportes);
            List<TransporteWrapper> groupedTrans = tb.getGroupedTransportes();

            trans = groupedTrans;

            // Informamos al adapter de nuevos datos que mostrar
            adapter.setTransportes(groupedTrans);
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Compruesba si el dispositivo está conectado a Internet
     *
     * @return  True en el caso de que el dispositivo esté conectado a Internet,
     *          False en caso contrario
     */
    public boolean isOnline() {
        // A new detector is built on each check, using the context set in onCreateView. Before
        // that call the context is null.
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }
}
