/*
 * Shows the main menu and, when the local database holds pending deliveries, starts a background
 * sync. The transport, availability and end-of-unloading entries all open
 * TransportesDisponibilidadesActivity, each passing a different fragment code. Pressing back goes
 * through finishAll to leave the app via LoginActivity.
 */
package pribeza.transportistas.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.tasks.UpdatePendingChangesBackground;

import java.util.ArrayList;

/**
 * Actividad para mostrar al usuario un menú principal de acceso a las distintas secciones de la aplicación
 *
 */

public class MainActivity extends Activity {
    private RelativeLayout layoutTransportes, layoutDisponibilidad, layoutDocumentacion, layoutFinDescarga;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Menú
        layoutTransportes = (RelativeLayout) findViewById(R.id.layoutTransportes);
        layoutDisponibilidad = (RelativeLayout) findViewById(R.id.layoutDisponibilidad);
        layoutDocumentacion = (RelativeLayout) findViewById(R.id.layoutDocumentacion);
        layoutFinDescarga = (RelativeLayout) findViewById(R.id.layoutFinDescarga);

        //Si hay entregas guardadas en la base de datos local, se sincronizan en segundo plano
        DDBBService ddbbService = new DDBBService(this);
        ArrayList<Entrega> entregasPendientes = ddbbService.getListaEntregas();
        // The sync starts only when getListaEntregas returns at least one delivery; with an empty
        // list no background task is started.
        if (entregasPendientes.size() > 0) {
            UpdatePendingChangesBackground.getInstance(this).start();
        }
        layoutTransportes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarTransportesDisponibilidadesActivity(Configuration.CODIGO_TRANSPORTES);
            }
        });

        layoutDisponibilidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarTransportesDisponibilidadesActivity(Configuration.CODIGO_DISPONIBILIDAD);
            }
        });

        layoutFinDescarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarTransportesDisponibilidadesActivity(Configuration.CODIGO_FIN_DESCARGA);
            }
        });


    }
    /**
     * The code is sent as the CODIGO_FRAGMENT extra, the same key ListaIncidenciasActivity uses
     * with CODIGO_FIN_DESCARGA when it returns here.
     */
    public void iniciarTransportesDisponibilidadesActivity(int codigoFragment){
        Intent intent = new Intent(MainActivity.this, TransportesDisponibilidadesActivity.class);
        intent.putExtra(Configuration.CODIGO_FRAGMENT, codigoFragment);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The exit intent is sent first, and then the default back handling finishes this
        // activity.
        finishAll();
        super.onBackPressed();

    }

    private void finishAll() {

        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP removes the activities above LoginActivity in the task. The EXIT extra makes
        // exitAppCheck in LoginActivity.onCreate finish it instead of showing the login form.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i);
    }
}
