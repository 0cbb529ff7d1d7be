package pribeza.transportistas.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.utils.android.DividerItemDecoration;
import pribeza.transportistas.view.adapters.ListaIncidenciasAdapter;

import java.util.ArrayList;

/**
 * Actividad que lista las entregas con incidencias de un transporte seleccionado
 */

public class ListaIncidenciasActivity extends ActionBarActivity {
    private TextView codigoViaje, nombreCliente, poblacion;
    /**
     * Static so that refrescarListaEntregasConIncidencias can reach it without an instance. It
     * always points at the view of the most recently created instance of this screen.
     */
    public static RecyclerView rvIncidencias;
    private ArrayList<Entrega> listaEntregasConIncidencias = new ArrayList<>();
    public static Entrega entregaSeleccionda;
    private RecyclerView.LayoutManager layoutManager;
    private ListaIncidenciasAdapter adapterIncidencias;
    private ImageView addIncidencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_incidencias);
        //Recuperar y visualizar los datos del cliente seleccionado
        codigoViaje = (TextView) findViewById(R.id.codigoViaje);
        nombreCliente = (TextView) findViewById(R.id.nombreCliente);
        poblacion = (TextView) findViewById(R.id.poblacion);
        //Agregar nueva incidencia
        addIncidencia = (ImageView) findViewById(R.id.add_Incidencia);
        //Lista de entregas con incidencias
        rvIncidencias = (RecyclerView) findViewById(R.id.view_lista_incidencias);
        layoutManager = new LinearLayoutManager(this);
        rvIncidencias.setLayoutManager(layoutManager);
        // The list's own size does not depend on its contents, so item changes do not trigger a
        // full relayout.
        rvIncidencias.setHasFixedSize(true);
        rvIncidencias.addItemDecoration(new DividerItemDecoration(this, 1));
        // clienteSeleccionado is a static shared with TransportesDisponibilidadesActivity. When it
        // is null, the header fields stay blank and the list is built empty.
        if (TransportesDisponibilidadesActivity.clienteSeleccionado != null) {
            codigoViaje.setText(TransportesDisponibilidadesActivity.clienteSeleccionado.getCodigoViaje());
            nombreCliente.setText(TransportesDisponibilidadesActivity.clienteSeleccionado.getNombreCliente());
            poblacion.setText(TransportesDisponibilidadesActivity.clienteSeleccionado.getPoblacionCliente());
            //Recuperamos la lista de entregas que tienen incidencias
            for (Entrega entrega : TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()) {
                // A delivery counts as having an incidence only if its description is non-null,
                // non-empty and not the literal text "null". All three cases are treated as "no
                // incidence".
                if (entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null") ){ //La entrega tiene incidencia
                    listaEntregasConIncidencias.add(entrega);
                }
            }
        }
        //Creamos el adapter para la lista de entregas con incidencias
        adapterIncidencias = new ListaIncidenciasAdapter(this, listaEntregasConIncidencias);
        rvIncidencias.setAdapter(adapterIncidencias);

        //Comprobamos si hay entregas sin incidencias, en caso negativo informamos al usuario de que no es posible agregar incidencias
        addIncidencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected client, as in onCreate, there is nothing to add an incidence to.
                if (TransportesDisponibilidadesActivity.clienteSeleccionado == null) return;
                // Only deliveries whose description is null lose their selection flag. An empty or
                // "null" description keeps whatever flag it had.
                for (Entrega entrega : TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()){
                    if (entrega.getDescripcionIncidencia() == null){
                        entrega.setSeleccionada(false);
                    }
                }
                // If every delivery already has an incidence, a toast is shown instead of opening
                // the creation screen.
                if (IncidenciaDetalleActivity.todasLasEntregasTienenIncidencias(TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas())){
                    Toast.makeText(ListaIncidenciasActivity.this, getResources().getString(R.string.entregasConIncidencias), Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(ListaIncidenciasActivity.this, IncidenciaDetalleActivity.class);
                    intent.putExtra(Configuration.MOSTRAR_CREAR_INCIDENCIA, Configuration.CODIGO_NUEVA_INCIDENCIA);
                    // Records on a shared static that the new incidence was started from this
                    // list. It is set before startActivity so the detail screen can read it when
                    // it opens.
                    TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia = Configuration.CODIGO_NUEVA_INCIDENCIA_LISTA_INCIDENCIAS;
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_incidencias, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Funcion que refresca la lista de entregas que tienen incidencias
     *
     * @param listaEntregasConIncidencias Lista de entregas con incidencias
     */
    public static void refrescarListaEntregasConIncidencias(ArrayList<Entrega> listaEntregasConIncidencias, Context context) {
        // Replaces the adapter with a new one built from the given list rather than updating the
        // current adapter. It acts on the list view held in the static field.
        ListaIncidenciasAdapter adapterIncidencias = new ListaIncidenciasAdapter(context, listaEntregasConIncidencias);
        rvIncidencias.setAdapter(adapterIncidencias);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden every time the screen comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // Back explicitly reopens TransportesDisponibilidadesActivity on the fin-descarga
        // fragment, then lets super finish this screen.
        Intent intent = new Intent(ListaIncidenciasActivity.this, TransportesDisponibilidadesActivity.class);
        intent.putExtra(Configuration.CODIGO_FRAGMENT, Configuration.CODIGO_FIN_DESCARGA);
        startActivity(intent);
        super.onBackPressed();

    }
}
