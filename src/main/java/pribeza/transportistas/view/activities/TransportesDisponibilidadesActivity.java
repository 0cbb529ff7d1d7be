/*
 * Hosts three swipeable tabs in a ViewPager under a sliding tab strip, opening on the tab index
 * passed in the intent. Static fields keep the last created instance, the chosen tab and some
 * shared data reachable without a reference to the activity. Pressing back also starts the login
 * screen with an exit extra.
 */
package pribeza.transportistas.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.view.fragments.ViewPagerAdapter;
import pribeza.transportistas.view.helpers.sliders.SlidingTabLayout;

import java.util.ArrayList;

public class TransportesDisponibilidadesActivity extends ActionBarActivity{
		
	private Fragment fragment = null; 
	/**
	 * Titles and Numboftabs must agree; the adapter receives both.
	 */
	CharSequence Titles[] 	  = {"Transportes", "Disponibilidades", "Fin Descarga"};
	int Numboftabs 			  =  3;
	/**
	 * Static, so when the intent has no extras the pager opens on the tab from the previous
	 * launch, or on tab 0 the first time.
	 */
	public static int codigoFragment;
	public static int codigoProcedenciaNuevaIncidencia = 0;
	public static TransportesDisponibilidadesActivity activity;
	public static String fecha = "00000000";
	public static Cliente clienteSeleccionado;
	public static ArrayList<Entrega> entregasPendientes = new ArrayList<Entrega>();
	
	ViewPagerAdapter adapter;
	ViewPager pager;
	SlidingTabLayout tabs;        
	private Context context;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transportes_disponibilidades);     
        // Set again on each onCreate, and still points at the last created instance after that
        // instance finishes.
        activity = TransportesDisponibilidadesActivity.this;
        Bundle extra = getIntent().getExtras();
        if (extra != null) codigoFragment = getIntent().getExtras().getInt(Configuration.CODIGO_FRAGMENT);        
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs, this);
        this.context = this;        
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(codigoFragment);
        // With three tabs, a limit of 2 keeps the fragment of every tab alive whichever page is
        // shown.
        pager.setOffscreenPageLimit(2);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        tabs.setViewPager(pager); 
    }
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
    	// Starts LoginActivity before super finishes this one; FLAG_ACTIVITY_CLEAR_TOP removes
    	// activities stacked above an existing login instance, and the EXIT extra is left for that
    	// activity to read.
    	finishAll();
    	super.onBackPressed();
	}
        
    private void finishAll() {
		Intent i = new Intent(getApplicationContext(), LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("EXIT", true );
		startActivity(i);
	}
    
}
