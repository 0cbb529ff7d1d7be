package pribeza.transportistas.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Camion;
import pribeza.transportistas.model.entities.Viaje;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.tasks.GetFinDescargaPorIdAsyncTask;
import pribeza.transportistas.tasks.GetFinDescargasAsyncTask;
import pribeza.transportistas.utils.android.AlertDialogBasicBuilder;
import pribeza.transportistas.utils.android.ConnectionDetector;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;
import pribeza.transportistas.view.adapters.ListaCamionAdapter;

import java.util.ArrayList;

public class ListaViajesTabFragment extends Fragment {

    /*ATRIBUTOS VISTA*/
    private RecyclerView rvViajes;
    public static ImageView btnBuscarViaje;
    private Context context;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Search state: 0 means no search is active and 1 means a trip search is active. It is static,
     * so it survives fragment recreation and picks the button icon when the view is rebuilt.
     */
    private static int BUSQUEDA_ACTIVA = 0;
    private Dialog dialogoBuscarViaje;

    /*ATRIBUTOS MODELO*/
    public static ArrayList<Camion> listaCamiones;
    private static ListaCamionAdapter adapter;

    /*SERVICIO BASE DE DATOS*/
    private DDBBService serviceDDBB;

    /*ATRIBUTOS TEMPORALES*/
    private int primeravez = 0;
    public static ListaViajesTabFragment fragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lista_viajes_tab, container, false);

        context = getActivity();
        serviceDDBB = new DDBBService(context);
        // The static reference always points to the instance whose view was created last.
        fragment = this;

        /*Establecemos el menu del action bar*/
        setHasOptionsMenu(true);

        //VISTAS
        rvViajes = (RecyclerView) v.findViewById(R.id.view_lista_viajes);
        rvViajes.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        rvViajes.setLayoutManager(layoutManager);

        //VISTAS
        btnBuscarViaje = (ImageView) v.findViewById(R.id.buscarViaje);

        /*
            LISTA DE CAMIONES

            La lista es estatica y se conserva entre instancias del fragmento.
            Solo se crea vacia si todavia no existe.
         */
        if (listaCamiones == null) {
            listaCamiones = new ArrayList<>();
        }

        // The adapter is static and is rebuilt on every view creation, so it is bound to the
        // current activity context.
        adapter = new ListaCamionAdapter(context, listaCamiones);
        adapter.setCamiones(listaCamiones);
        rvViajes.setAdapter(adapter);
        rvViajes.setLayoutManager(layoutManager);

        /*Icono del boton de busqueda segun haya o no una busqueda activa*/
        if(BUSQUEDA_ACTIVA == 0)
        {
            btnBuscarViaje.setBackgroundResource(R.drawable.buscarconcirculo);
        }else{
            btnBuscarViaje.setBackgroundResource(R.drawable.filtrarconcirculo);
        }

        /*DECLARACION LISTENERS*/
        /*Listener del boton de busqueda de viajes*/
        btnBuscarViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BUSQUEDA_ACTIVA == 0) {
                    // The flag is set to 1 once a trip is found, with the filter icon. A tap on the
                    // button then clears the search instead of opening another dialog.
                    crearDialogoBuscarViaje(getActivity());

                } else {
                    BUSQUEDA_ACTIVA = 0;
                    btnBuscarViaje.setBackgroundResource(R.drawable.buscarconcirculo);

                    // This clears the list the adapter currently holds, so the list empties at
                    // once while the full reload runs in the background.
                    listaCamiones.clear();
                    adapter.notifyDataSetChanged();
                    new GetFinDescargasLocalTask(context).execute();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Automatic reloads are skipped while a search is active, so a filtered result is not
        // overwritten when the fragment comes back to the foreground.
        if(BUSQUEDA_ACTIVA == 0 && isOnline()){
            new GetFinDescargasAsyncTaskOpenLastTruck(context).execute();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refrescar
     * Refresca la lista
     */
    public void refrescarDatos(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_transportes_disponibilidades, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Si se pulsa el boton del menu sincronizar
        if (id == R.id.menu_transportes_disponibilidades_sync) {

            //Ponemos el icono de buscar el que indica que se borra la busqueda si se pulsa
            BUSQUEDA_ACTIVA = 0;
            btnBuscarViaje.setBackgroundResource(R.drawable.buscarconcirculo);

            /*
                Se comprueba si hay conexion a internet, si es asi se ejecuta un hilo que descarga los datos.
                Si no es asi mostramos mensaje de no hay conexion
            */
            if (isOnline()) {
                new GetFinDescargasLocalTask(context).execute();
            } else {
                Toast.makeText(context, "No es posible actualizar los datos.\n" +
                        "No hay conexión a Internet.", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        if (id == R.id.logout) {
            //DEBUG PARA SABER CUANTOS DATOS HAY EN BD
            Log.i("tamaño entregas", String.valueOf(serviceDDBB.getListaEntregas().size()));

            AlertDialogBasicBuilder.getLogoutAlertDialogBuilder(getActivity()).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * CrearDialogoBuscarViaje
     * Crea el diálogo para buscar los viajes
     *
     * @param context
     */
    public void crearDialogoBuscarViaje(final Context context) {
        //Se instancia el Dialogo
        dialogoBuscarViaje = new Dialog(context);

        //Se establecen sus propiedades
        dialogoBuscarViaje.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoBuscarViaje.setContentView(R.layout.dialogo_buscar_viajes);
        dialogoBuscarViaje.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        dialogoBuscarViaje.setCancelable(true);
        // The keyboard starts hidden. After show() the mode is switched to visible, so it opens
        // over the code field.
        dialogoBuscarViaje.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Se obtiene la referencia a sus componentes graficos
        final Button acceptButton = (Button) dialogoBuscarViaje.findViewById(R.id.accept_button);
        final Button cancelButton = (Button) dialogoBuscarViaje.findViewById(R.id.cancel_button);
        final EditText campoViaje = (EditText) dialogoBuscarViaje.findViewById(R.id.campoViaje);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codigoViaje = campoViaje.getText().toString();
                // Only an empty field is rejected. A code made only of spaces is still sent to the
                // search.
                if(codigoViaje.isEmpty()) {
                    Toast.makeText(context, "Por favor, inserte un código de búsqueda.", Toast.LENGTH_SHORT).show();
                }else{
                    if (isOnline()) {
                        new GetFinDescargasPorIdLocalTask(context, codigoViaje).execute();

                    } else {
                        Toast.makeText(context, "No se puede realizar la búsqueda.\n" +
                                "No hay conexión a Internet.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoBuscarViaje.dismiss();
            }
        });

        dialogoBuscarViaje.show();
        dialogoBuscarViaje.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * RecargarListaViajes
     * Recarga la lista
     */
    public void recargarListaViajes(){
        BUSQUEDA_ACTIVA = 0;
        btnBuscarViaje.setBackgroundResource(R.drawable.buscarconcirculo);
        // This reuses the resume path to reload. The flag must be reset first, or onResume would
        // skip the reload.
        onResume();
    }

    /**
     * isOnline
     * Consulta a la clase Connection Detector sin hay conexión
     *
     * @return boolean indicando si hay alguna conexión o no
     */
    public boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }


    /*CLASE PRIVADA PARA GESTIONAR LAS PETICIONES DE TABLET A SERVICIO WEB*/
    private class GetFinDescargasLocalTask extends GetFinDescargasAsyncTask implements GetFinDescargasAsyncTask.GetFinDescargasAsyncTaskListener {

        public GetFinDescargasLocalTask(Context context) {
            super(context);
            setListener(this);
        }

        @Override
        public void onFinDescargaPreExecuteConcluded() {
            // The progress dialog is shown only when the activity's current fragment code equals
            // CODIGO_FIN_DESCARGA. Otherwise the load runs without it.
            if (TransportesDisponibilidadesActivity.codigoFragment == Configuration.CODIGO_FIN_DESCARGA) {
                dialog.show();
            }
        }


        @Override
        public void onFinDescargaPostExecuteConcluded() {
            // This replaces the static list with the task's own list, so setCamiones is needed to
            // point the adapter at it. Notifying the adapter alone would leave it holding the
            // previous list.
            listaCamiones = (ArrayList<Camion>) camiones;
            adapter.setCamiones(listaCamiones);
            adapter.notifyDataSetChanged();
        }
    }

    /*CLASE PRIVADA PARA GESTIONAR LAS PETICIONES DE TABLET A SERVICIO WEB*/
    private class GetFinDescargasPorIdLocalTask extends GetFinDescargaPorIdAsyncTask implements GetFinDescargaPorIdAsyncTask.GetFinDescargasAsyncTaskListener {

        public GetFinDescargasPorIdLocalTask(Context context, String codigoViaje) {
            super(context, codigoViaje);
            setListener(this);
        }

        @Override
        public void onFinDescargaPreExecuteConcluded() {
            // The progress dialog is always shown for a search by code.
            dialog.show();
        }

        @Override
        public void onFinDescargaPostExecuteConcluded() {
            // When no truck is found, the search dialog stays open so another code can be entered.
            if(camion != null) {
                dialogoBuscarViaje.dismiss();
                // A new one-element list replaces the static list. Because the list is static, the
                // filtered result also appears in a fragment created later, until the search is
                // cleared.
                listaCamiones = new ArrayList<>();
                listaCamiones.add(camion);

                adapter.setCamiones(listaCamiones);
                adapter.notifyDataSetChanged();
                BUSQUEDA_ACTIVA = 1;
                btnBuscarViaje.setBackgroundResource(R.drawable.filtrarconcirculo);
            }else{
                Toast.makeText(ListaViajesTabFragment.this.context, getResources().getString(R.string.viajeNoEncontrado), Toast.LENGTH_LONG).show();
            }
        }
    }

    /*CLASE PRIVADA PARA GESTIONAR LAS PETICIONES DE TABLET A SERVICIO WEB*/
    private class GetFinDescargasAsyncTaskOpenLastTruck extends GetFinDescargasAsyncTask implements GetFinDescargasAsyncTask.GetFinDescargasAsyncTaskListener {

        public GetFinDescargasAsyncTaskOpenLastTruck(Context context) {
            super(context);
            setListener(this);
        }

        @Override
        public void onFinDescargaPreExecuteConcluded() {
            if (TransportesDisponibilidadesActivity.codigoFragment == Configuration.CODIGO_FIN_DESCARGA) {
                dialog.show();
            }
        }


        @Override
        public void onFinDescargaPostExecuteConcluded() {
            listaCamiones = (ArrayList<Camion>) camiones;

            /*CONTROL DE ESTADO EXPANDIDO DE LA LISTA*/
            if (TransportesDisponibilidadesActivity.clienteSeleccionado != null) {
                // Obtenemos solo el probable elemento deseado dentro de la lista
                for (Camion camion : listaCamiones) {
                    for (Viaje viaje : camion.getListaViajes()) {
                        if (viaje.getCodigoViaje().equals(TransportesDisponibilidadesActivity.clienteSeleccionado.getCodigoViaje())) {
                            camion.setExpanded(true);
                            // This break leaves only the inner loop over trips, so every truck is
                            // still checked and several trucks can end up expanded.
                            break;
                        }
                    }
                }
            }

            adapter.setCamiones(listaCamiones);
            adapter.notifyDataSetChanged();
        }
    }

}
