/*
 * Shows each client of a trip as a row with its town, its name, an unload-state icon and an
 * incidence icon, and drives the unload workflow from taps on the state icon. For a new unload, a
 * dialog asks about incidences. Either answer marks the client DESCARGA_PENDIENTE in memory and
 * through DDBBService; "Si" then opens the incidence detail screen and "No" runs
 * UpdateEntregasSinIncidenciasTask. A pending unload only shows a toast, and a finished one offers
 * an undo through UpdateDescargaTask. The selected client, the date and the origin code pass
 * through static fields of TransportesDisponibilidadesActivity.
 */
package pribeza.transportistas.view.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.tasks.UpdateDescargaTask;
import pribeza.transportistas.tasks.UpdateEntregasSinIncidenciasTask;
import pribeza.transportistas.view.activities.IncidenciaDetalleActivity;
import pribeza.transportistas.view.activities.ListaIncidenciasActivity;
import pribeza.transportistas.view.activities.TransportesDisponibilidadesActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListaClientesViajesAdapter extends RecyclerView.Adapter<ListaClientesViajesAdapter.ListaClientesViewHolder> {

    /*
    * Variables de la clase
    * */
    private List<Cliente> listClientes;
    private Context context;
    /**
     * One database helper per adapter, built from the same context, used to store the unload state
     * when a dialog answer is chosen.
     */
    private DDBBService ddbbService;

    /**
     * Static and shared by all instances: these point at the icons of the row whose unload icon
     * was tapped last, and they stay null until the first such tap.
     */
    private static ImageView iconoIncidencias;
    private static ImageView iconoFinDescarga;

    /**
     * context starts the incidence screen and builds dialogs, so it has to be an Activity.
     */
    public ListaClientesViajesAdapter(Context context, List<Cliente> listClientes) {
        this.context = context;
        this.listClientes = listClientes;
        ddbbService = new DDBBService(context);
    }

    @Override
    public ListaClientesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lista_viajes_sublist_clientes, parent, false);
        return new ListaClientesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListaClientesViewHolder listaClientesViewHolder, int position) {

        final Cliente cliente = listClientes.get(position);

        listaClientesViewHolder.tvPoblación.setText(cliente.getPoblacionCliente());
        // The state icon is set only for the three known states; any other value leaves the
        // background from the holder's previous bind.
        listaClientesViewHolder.tvCliente.setText(cliente.getNombreCliente());

        //Actualiza el icono que indica el estado de descarga
        if ((cliente.getEstadoDescarga() == Configuration.DESCARGA_NUEVA))
            listaClientesViewHolder.checkFinDescarga.setBackgroundResource(R.drawable.redondovacioandroid);
        else if ((cliente.getEstadoDescarga() == Configuration.DESCARGA_PENDIENTE))
            listaClientesViewHolder.checkFinDescarga.setBackgroundResource(R.drawable.relojandroid);
        else if (cliente.getEstadoDescarga() == Configuration.DESCARGA_FINALIZADA)
            listaClientesViewHolder.checkFinDescarga.setBackgroundResource(R.drawable.checkredondoabierto);

        //Actualiza el icono que indica si existen incidencias
        listaClientesViewHolder.incidencias.setVisibility(View.GONE);
        // The incidence icon is hidden first because a reused holder would otherwise keep it from
        // the client it showed before. A description counts only if it is non-null, non-empty and
        // not the literal text "null": for descriptions null, "" and "Rotura" the icon appears at
        // the third.
        for (Entrega entrega : cliente.getListEntregas()) {
            if ((entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null"))) {
                listaClientesViewHolder.incidencias.setVisibility(View.VISIBLE);
                break;
            }
        }

        listaClientesViewHolder.checkFinDescarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records this row's icons as the last tapped ones before any branch runs, so
                // later calls to the static setters act on this row.
                iconoIncidencias = listaClientesViewHolder.incidencias;
                iconoFinDescarga = listaClientesViewHolder.checkFinDescarga;

                // Branches on the client's current unload state; a state outside the three
                // constants does nothing.
                if (cliente.getEstadoDescarga() == Configuration.DESCARGA_NUEVA) {

                    // The date is taken when the dialog opens, not when a button is pressed, and
                    // the "No" path later hands it to UpdateEntregasSinIncidenciasTask.
                    TransportesDisponibilidadesActivity.fecha = getCurrentDate(Configuration.FORMATO_FECHA);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.incidencias));
                    builder.setMessage(context.getResources().getString(R.string.msg_incidencias));
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // crear incidencia
                            TransportesDisponibilidadesActivity.clienteSeleccionado = cliente;
                            // Both answers start with the same three steps (clock icon,
                            // DESCARGA_PENDIENTE on the Cliente, and the same mark stored through
                            // DDBBService), so the row shows pending before any further screen or
                            // task runs.
                            listaClientesViewHolder.checkFinDescarga.setBackgroundResource(R.drawable.relojandroid);
                            cliente.setEstadoDescarga(Configuration.DESCARGA_PENDIENTE);
                            ddbbService.insertarMarcaDescargaCliente(cliente.getCodigoCliente(), Configuration.DESCARGA_PENDIENTE);

                            //Llamar a la pantalla de incidencias
                            Intent intent = new Intent(context, IncidenciaDetalleActivity.class);
                            // The extra and the static origin code are both set before
                            // startActivity, so they are in place when the incidence screen
                            // starts.
                            intent.putExtra(Configuration.MOSTRAR_CREAR_INCIDENCIA, Configuration.CODIGO_NUEVA_INCIDENCIA);
                            TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia = Configuration.CODIGO_NUEVA_INCIDENCIA_ACTIVITY_VIAJES;
                            context.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // not create incidencia
                            TransportesDisponibilidadesActivity.clienteSeleccionado = cliente;
                            //Actualizar la descarga a estado Descarga_Pendiente, al no definir incidencias
                            listaClientesViewHolder.checkFinDescarga.setBackgroundResource(R.drawable.relojandroid);
                            cliente.setEstadoDescarga(Configuration.DESCARGA_PENDIENTE);
                            ddbbService.insertarMarcaDescargaCliente(cliente.getCodigoCliente(), Configuration.DESCARGA_PENDIENTE);

                            //Actualizar las entregas sin incidencias
                            new UpdateEntregasSinIncidenciasTask(context,
                                    TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas(),
                                    TransportesDisponibilidadesActivity.fecha).execute();

                        }
                    });
                    builder.show();
                } else if (cliente.getEstadoDescarga() == Configuration.DESCARGA_PENDIENTE) {

                    //Lanzar el toast: Descarga pendiente de Actualizar
                    Toast.makeText(context,
                            context.getResources().getString(R.string.pendienteActualizar),
                            Toast.LENGTH_LONG).show();
                } else if (cliente.getEstadoDescarga() == Configuration.DESCARGA_FINALIZADA) {
                    // The fixed date string and the selected client are written as soon as this
                    // dialog opens, so they are already overwritten even if the user answers "No".
                    TransportesDisponibilidadesActivity.fecha = "00000000";
                    TransportesDisponibilidadesActivity.clienteSeleccionado = cliente;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.deshacerIncidencia));
                    builder.setMessage(context.getResources().getString(R.string.msg_incidencias_deshacer));
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Runs UpdateDescargaTask with the client's deliveries and the fixed
                            // date; this listener does not change the row's icons or the Cliente's
                            // state.
                            new UpdateDescargaTask(context,cliente.getListEntregas(),
                                    TransportesDisponibilidadesActivity.fecha).execute();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        // Opens the incidence list for this client, which is passed through the static field
        // rather than as an Intent extra.
        listaClientesViewHolder.incidencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransportesDisponibilidadesActivity.clienteSeleccionado = cliente;
                Intent intent = new Intent(context, ListaIncidenciasActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /*
    * Actualiza la visibilidad del icono de incidencias
    * del último cliente pulsado
    * */
    public static void setVisibilidadIconoIncidencias(int visibilidad) {
        // Precondition: some row's unload icon must have been tapped first, or the static field is
        // null and this throws NullPointerException.
        iconoIncidencias.setVisibility(visibilidad);
    }

    /*
    * Actualiza el fondo del icono de fin de descarga
    * del último cliente pulsado
    * */
    public static void setBackgroundIconoFinDescarga(int drawable) {
        // Same precondition as above; takes a drawable resource id and applies it to the icon
        // captured at the last tap.
        iconoFinDescarga.setBackgroundResource(drawable);
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale; a
     * new formatter is built on each call, and an invalid pattern throws IllegalArgumentException.
     */
    public String getCurrentDate(String format) {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String date = formatter.format(currentDate);
        return date;
    }

    @Override
    public int getItemCount() {
        return listClientes.size();
    }


    /**
     * Inner holder that looks up the row's views once at creation, so each bind only sets values
     * and listeners.
     */
    public class ListaClientesViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout layoutMain;
        protected TextView tvCliente, tvPoblación;
        protected ImageView checkFinDescarga;
        protected ImageView incidencias;

        public ListaClientesViewHolder(View itemView) {
            super(itemView);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.view_lista_viajes_sublist_main);
            tvCliente = (TextView) itemView.findViewById(R.id.view_sublista_viajes_cliente);
            tvPoblación = (TextView) itemView.findViewById(R.id.view_sublista_viajes_poblacion);
            checkFinDescarga = (ImageView) itemView.findViewById(R.id.checkbox_fin_descarga);
            incidencias = (ImageView) itemView.findViewById(R.id.listaincidencias);
        }
    }
}
