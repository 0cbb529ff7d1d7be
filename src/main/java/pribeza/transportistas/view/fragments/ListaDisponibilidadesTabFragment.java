package pribeza.transportistas.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.DisponibilidadPorFechas;
import pribeza.transportistas.tasks.GetDisponibilidadesAsyncTask;
import pribeza.transportistas.utils.android.AlertDialogBasicBuilder;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.view.activities.DisponibilidadDetalleActivity;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.adapters.ListaDisponibilidadesAdapter;
import pribeza.transportistas.view.helpers.DisponibilidadPorFechasBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment de listado de disponibilidades
 */
public class ListaDisponibilidadesTabFragment extends Fragment {

    // Fragment contexto
    private Context context;

    // Vistas
    private RecyclerView rvDisponibilidad;
    /**
     * Package-private, unlike the other views.
     */
    ImageView btAddDisponibilidad;

    // Disponibilidades a mostrar
    private List<DisponibilidadPorFechas> dispsByDate;

    // Adapter para mostrar disponibilidades
    private ListaDisponibilidadesAdapter adapter;

    // Administrador de layout del recycler view
    private RecyclerView.LayoutManager layoutManager;

    // Diálogo de progreso de la última carga
    private ProgressDialog dialogoCarga;

    /**
     * Reloads on every resume when online, including the first one after onCreateView. Offline,
     * the previous list stays and the user is not told.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isOnline()){
            // Si hay conexion, se actualiza la lista de disponibilidades
            new GetDisponibilidadesLocalTaskWithDialog(context).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v =inflater.inflate(R.layout.activity_lista_disponibilidades, container, false);

        // Nos quedamos con el contexto del fragment
        context = getActivity();

        // Indicamos que este fragment tiene menú de opciones
        setHasOptionsMenu(true);

        // Obtenemos las vistas del layout del fragment
        rvDisponibilidad = (RecyclerView) v.findViewById(R.id.view_lista_disponibilidades);
        btAddDisponibilidad = (ImageView) v.findViewById(R.id.activity_lista_disponibilidades_add);

        rvDisponibilidad.setHasFixedSize(true);

        // Para mostrar la lista de disponibilidades necesitamos el administrador de layouts
        layoutManager = new LinearLayoutManager(context);

        // Ponemos el administrador de layouts al recycler view
        rvDisponibilidad.setLayoutManager(layoutManager);

        // Inicializamos el array de disponibilidades por fechas
        dispsByDate = new ArrayList<>();

        // Cuando se pulsa en el botón para añadir una disponibilidad, se inicia la activity detalle
        btAddDisponibilidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisponibilidadDetalleActivity.class);
                // Returning from this screen resumes the fragment, which reloads the list when
                // online.
                startActivity(intent);
            }
        });

        // Inicializamos el adapter para la lista de disponibilidades
        adapter = new ListaDisponibilidadesAdapter(context, dispsByDate);

        // Asociamos el adapter al recycler view
        rvDisponibilidad.setAdapter(adapter);

        // Asociamos el administrador de layout al recycler view
        rvDisponibilidad.setLayoutManager(layoutManager);

        // Añadimos animaciones al precycle view
        rvDisponibilidad.setItemAnimator(new DefaultItemAnimator());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog on the window of a screen that is gone.
        if (dialogoCarga != null) dialogoCarga.dismiss();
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

        // The sync item is always consumed, also when offline and nothing is loaded.
        if (id == R.id.menu_transportes_disponibilidades_sync) {

            if(isOnline()){
                // Si hay conexion, se actualiza la lista de disponibilidades
                new GetDisponibilidadesLocalTaskWithDialog(context).execute();
            }else{
                // No hay conexión, lanzamos un toast avisando al usuario
                Toast.makeText(context, "No es posible actualizar los datos.\nNo hay conexión a Internet.", Toast.LENGTH_SHORT).show();
            }
            retVal = true;
        }else {
            if (id == R.id.logout) {
                // Si el elemento es el botón de 'logout' se muestra el diálogo de logout
                AlertDialogBasicBuilder.getLogoutAlertDialogBuilder(getActivity()).show();
            }
            // Logout shows its dialog and still falls through to super, so super's return value
            // decides whether the item counts as handled.
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }


    /**
     * Task para obtener las disponibilidades de la base de datos local.
     * Tiene dialog de progreso
     */
    private class GetDisponibilidadesLocalTaskWithDialog extends GetDisponibilidadesAsyncTask implements GetDisponibilidadesAsyncTask.GetDisponibilidadesAsyncTaskListener{

        /**
         * Each execution builds its own dialog, so a task instance is never reused.
         */
        private ProgressDialog dialog;

        /**
         * The task is its own listener, so the pre- and post-execute callbacks below run on this
         * instance.
         */
        public GetDisponibilidadesLocalTaskWithDialog(Context context) {
            super(context);
            setListener(this);
            dialog = new ProgressDialog(context);
            dialog.setMessage("Obteniendo listado de disponibilidades...");
            dialogoCarga = dialog;
        }

        /**
         * Keeps expanded groups open across a refresh. The dates of groups expanded in the old
         * list are collected, and the new groups with an equal date are expanded again. Example:
         * with groups for dates A and B and only A expanded, after reload A opens again, B stays
         * closed and a new date C starts closed.
         */
        @Override
        public void onDisponibilidadesPostExecuteConcluded() {
            // Must run before dispsByDate is reassigned below, otherwise the old expansion state
            // is lost.
            List<String> fechasExpand = new ArrayList<String>();

            for(DisponibilidadPorFechas dpfechas : dispsByDate){
                if(dpfechas.isExpanded()){
                    fechasExpand.add(dpfechas.getFecha());
                }
            }

            // Tenemos la lista de disponibilidades en la variable disponibilidades
            DisponibilidadPorFechasBuilder builder = new DisponibilidadPorFechasBuilder(this.disponibilidades);

            // Obtenemos las disponibilidades agrupadas en funcion de la fecha
            dispsByDate = builder.getGroupedDisponibilidadesByDate();


            // Matching is by string equality of getFecha, so a group whose date text changes loses
            // its expanded state.
            for (int i = 0; i < dispsByDate.size(); i++) {
                DisponibilidadPorFechas dpfechas = dispsByDate.get(i);
                if (fechasExpand.contains(dpfechas.getFecha())) {
                    dispsByDate.get(i).setExpanded(true);
                }
            }

            // Si se está mostrando el dialogo de progreso lo ocultamos
            if(dialog.isShowing()){
                // The dialog is only shown when this tab was current at the start, so it is
                // dismissed only if it is showing.
                dialog.dismiss();
            }

            // Informamos al adapter de nuevos datos que mostrar
            adapter.setDispsAgrupadas(dispsByDate);
            // The adapter now points to the new list; the list created in onCreateView is no
            // longer used.
            adapter.notifyDataSetChanged();

        }

        private void organize(){
            DisponibilidadPorFechasBuilder builder = new DisponibilidadPorFechasBuilder(disponibilidades);
            builder.getGroupedDisponibilidadesByDate();
        }

        @Override
        public void onDisponibilidadesPreExecuteConcluded() {
            // Si se está mostrando el fragment actual, mostramos el diálogo de progreso
            if(TransportesDisponibilidadesActivity.codigoFragment == Configuration.CODIGO_DISPONIBILIDAD) {
                // Shown only while the availability tab is the current one; a refresh of a hidden
                // tab runs without a dialog.
                dialog.show();
            }
        }

    }


    /**
     * Task para obtener las disponibilidades de la base de datos local
     */
    private class GetDisponibilidadesLocalTask extends GetDisponibilidadesAsyncTask implements GetDisponibilidadesAsyncTask.GetDisponibilidadesAsyncTaskListener{

        /**
         * Same reload and expansion merge as the task above, without a progress dialog.
         */
        public GetDisponibilidadesLocalTask(Context context) {
            super(context);
            setListener(this);
        }

        @Override
        public void onDisponibilidadesPreExecuteConcluded() {

        }

        @Override
        public void onDisponibilidadesPostExecuteConcluded() {

            List<String> fechasExpand = new ArrayList<String>();

            for(DisponibilidadPorFechas dpfechas : dispsByDate){
                if(dpfechas.isExpanded()){
                    fechasExpand.add(dpfechas.getFecha());
                }
            }

            // Tenemos la lista de disponibilidades en la variable disponibilidades
            DisponibilidadPorFechasBuilder builder = new DisponibilidadPorFechasBuilder(this.disponibilidades);

            // Obtenemos las disponibilidades agrupadas en funcion de la fecha
            dispsByDate = builder.getGroupedDisponibilidadesByDate();


            for (int i = 0; i < dispsByDate.size(); i++) {
                DisponibilidadPorFechas dpfechas = dispsByDate.get(i);
                if (fechasExpand.contains(dpfechas.getFecha())) {
                    dispsByDate.get(i).setExpanded(true);
                }
            }

            // Informamos al adapter de nuevos datos que mostrar
            adapter.setDispsAgrupadas(dispsByDate);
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
        // A new detector is built on each check, using the context captured in onCreateView.
        // Before that call the context is null.
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

}
