/*
 * Shows one transport passed in through the launching intent, lets the driver pick tractor and
 * platform plates, and sends the transport back. onCreate starts two plate-loading tasks and a
 * seen-mark task, then finds the views, fills them from the Transporte and wires the listeners.
 * Task callbacks run on the main thread only after onCreate returns, so the views already exist
 * when a load callback attaches its adapter. The loaded plate lists, their adapters and the code
 * arrays are state shared between the load callbacks and the pick dialogs. The options menu either
 * checks the tractor plate and sends, or closes the screen.
 */
package pribeza.transportistas.view.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Matricula;
import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.tasks.GetMatriculasAsyncTask;
import pribeza.transportistas.tasks.SendTransporteSeenMark;
import pribeza.transportistas.tasks.SendTransporteTask;
import pribeza.transportistas.utils.android.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class TransporteDetalleActivity extends ActionBarActivity {

	/**
	 * Intent extra key under which the launcher must put a Serializable Transporte; onCreate
	 * dereferences the result without a null check.
	 */
	public static final String TRANSPORTE_DETALLE = "transporte_detalle";
	public static final String TAG = "TransporteDetalleActivity";
	private Context context;
	private Transporte transporte;
	private TextView tvNombre;
	private TextView tvTelefonoCliente;
	private TextView tvMatriculaTractoraSeleccionar;
	private TextView tvMatriculaPlataformaSeleccionar;
	private TextView tvPeso;
	private AutoCompleteTextView tvMatriculaPlataforma;
	private AutoCompleteTextView tvMatriculaTractora;
	private TextView tvNota;
	private TextView tvPoblacionCliente;
	private TextView tvRegionCliente;
	private TextView tvHorarioNormalCliente;
	private TextView tvHorarioEspecialCliente;
	private TextView tvFestivosCliente;
	private ImageView callPhone;
	private ImageView openMaps;
	private ImageView openMaps2;
	/**
	 * Full plate objects kept in load order; the pick dialogs index into them with the position
	 * chosen from the matching code array.
	 */
	private List<Matricula> matsPlataforma = new ArrayList<Matricula>();
	private List<Matricula> matsTractora = new ArrayList<Matricula>();
	/**
	 * Plate strings built from the same list, in the same order, as the dialog items; null until
	 * the matching load task finishes.
	 */
	private CharSequence[] codigosPlataforma;
	private CharSequence[] codigosTractora;
	private ArrayAdapter<String> matriculasPlataformaAdapter;
	private ArrayAdapter<String> matriculasTractoraAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transporte_detalle);   
        this.context 		= this;                
        // This same object is later updated in place by initSendTask and handed to the send task.
        this.transporte 	= (Transporte) getIntent().getSerializableExtra(TRANSPORTE_DETALLE);
        // The two loads run independently and may finish in either order; each callback fills only
        // the fields for its own plate type.
        new GetMatriculasLocalAsyncTask(this.context, Matricula.MATRICULA_PLATAFORMA).execute();
        new GetMatriculasLocalAsyncTask(this.context, Matricula.MATRICULA_TRACTORA).execute();
        new SendTransporteSeenMark(this.context, this.transporte).execute();
        // The id arrives as a string; parsing it drops leading zeros, so "000123" shows as
        // "Transporte 123", and a non-numeric id throws NumberFormatException.
        getSupportActionBar().setTitle("Transporte " + Long.parseLong(transporte.getIdTransporte()));
        // Must run before setViewData and setLayoutElementsBehaviour, which both use the found
        // views.
        findViewResources();
        setViewData();
        setLayoutElementsBehaviour();
    }
    
	private void setLayoutElementsBehaviour() {
		// For transports that can be neither accepted nor changed, both plate fields become
		// read-only labels with no background, the pick buttons are removed and the keyboard stays
		// hidden; the listeners below are still attached, but a GONE button cannot be tapped.
		if (transporte.isNotAceptableNorModificable()){
			tvMatriculaPlataforma.setFocusable(false);  
			tvMatriculaPlataforma.setClickable(false);  
			tvMatriculaPlataforma.setFocusableInTouchMode(false);  
			tvMatriculaPlataforma.setBackgroundResource(0);
			tvMatriculaPlataformaSeleccionar.setVisibility(View.GONE);
			tvMatriculaTractora.setFocusable(false);  
			tvMatriculaTractora.setClickable(false);  
			tvMatriculaTractora.setFocusableInTouchMode(false);  
			tvMatriculaTractora.setBackgroundResource(0);
			tvMatriculaTractoraSeleccionar.setVisibility(View.GONE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		tvMatriculaTractoraSeleccionar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AndroidUtilities.hideSoftKeyboard(TransporteDetalleActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una opción: ");				
				builder.setItems(codigosTractora, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selectedIndex) {
						// The index is valid for matsTractora because codigosTractora was built
						// from that list in the same order; the chosen plate replaces whatever was
						// typed.
						TransporteDetalleActivity.this.tvMatriculaTractora.setText(matsTractora.get(selectedIndex).getMatricula());
					}
				});				
				builder.show();				
			}
		});
		tvMatriculaPlataformaSeleccionar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AndroidUtilities.hideSoftKeyboard(TransporteDetalleActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una opción: ");				
				builder.setItems(codigosPlataforma, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selectedIndex) {
						// Same index alignment as the tractor dialog, between codigosPlataforma
						// and matsPlataforma.
						TransporteDetalleActivity.this.tvMatriculaPlataforma.setText(matsPlataforma.get(selectedIndex).getMatricula());
					}
				});				
				builder.show();				
			}
		});
		this.callPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reads the shown text, not the hint, so when no phone was set the URI is just
				// "tel:".
				String phone = TransporteDetalleActivity.this.tvTelefonoCliente.getText().toString();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});
		this.openMaps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				String poblacion = TransporteDetalleActivity.this.tvPoblacionCliente.getText().toString();
				// Coordinates 0,0 with a q parameter make Maps search for the encoded text; for
				// example "San Sebastián" becomes "San%20Sebasti%C3%A1n".
				Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(poblacion));
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				// Restricting the intent to the Google Maps package makes resolveActivity return
				// null when Maps is missing or disabled, which selects the toast branch instead of
				// calling startActivity with no handler.
				mapIntent.setPackage("com.google.android.apps.maps");
				if (mapIntent.resolveActivity(getPackageManager()) != null) startActivity(mapIntent);
				else Toast.makeText(
						TransporteDetalleActivity.this, 
						"No se puede usar la localización.\nEl dispositivo no tiene Google Maps instalado o está desactivado.", 
						Toast.LENGTH_SHORT
				).show();
			}
		});
		this.openMaps2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Same flow as the town button, but searches for the region text.
				String region = TransporteDetalleActivity.this.tvRegionCliente.getText().toString();
				Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(region));
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				if (mapIntent.resolveActivity(getPackageManager()) != null) startActivity(mapIntent);
				else Toast.makeText(
						TransporteDetalleActivity.this, 
						"No se puede usar la localización.\nEl dispositivo no tiene Google Maps instalado o está desactivado.", 
						Toast.LENGTH_SHORT
				).show();
			}
		});
	}

	private void findViewResources() {
        this.tvNombre  						= (TextView)  				findViewById(R.id.transporte_detalle_cliente_nombre);
        this.tvTelefonoCliente  			= (TextView)  				findViewById(R.id.transporte_detalle_cliente_telefono);
        this.tvPeso  						= (TextView)  				findViewById(R.id.transporte_detalle_peso_carga);
        this.tvMatriculaPlataforma  		= (AutoCompleteTextView)  	findViewById(R.id.transporte_detalle_matricula_plataforma);
        this.tvMatriculaTractora  			= (AutoCompleteTextView)  	findViewById(R.id.transporte_detalle_matricula_tractora);
        this.tvNota  						= (TextView)  				findViewById(R.id.transporte_detalle_nota);
        this.tvPoblacionCliente  			= (TextView)  				findViewById(R.id.transporte_detalle_cliente_poblacion);
        this.tvRegionCliente  			    = (TextView)  				findViewById(R.id.transporte_detalle_cliente_region);
        this.tvHorarioNormalCliente  		= (TextView)  				findViewById(R.id.transporte_detalle_cliente_horario_normal);
        this.tvHorarioEspecialCliente  		= (TextView)  				findViewById(R.id.transporte_detalle_cliente_horario_especial);
        this.tvFestivosCliente  			= (TextView)  				findViewById(R.id.transporte_detalle_cliente_festivos);
        this.tvMatriculaPlataformaSeleccionar= (TextView)  				findViewById(R.id.transporte_detalle_matricula_plataforma_seleccionar);
        this.tvMatriculaTractoraSeleccionar  = (TextView)  				findViewById(R.id.transporte_detalle_matricula_tractora_seleccionar);
        this.callPhone = (ImageView) findViewById(R.id.callPhone);
        this.openMaps  = (ImageView) findViewById(R.id.openMaps);  
        this.openMaps2 = (ImageView) findViewById(R.id.openMaps2);  
    }
	
	/**
	 * Missing values show the "not set" text, as a hint for the phone and the plates, so it is
	 * never dialled or sent. Town, region, schedules and holidays keep the layout's default text
	 * when null or blank.
	 */
	private void setViewData() {
        if (this.transporte.getNombreCliente()!=null) this.tvNombre.setText(this.transporte.getNombreCliente());
        else this.tvNombre.setText(R.string.dato_no_establecido);
        if (this.transporte.getTelefonoCliente()!=null && !this.transporte.getTelefonoCliente().trim().isEmpty()) this.tvTelefonoCliente.setText(this.transporte.getTelefonoCliente());
        else this.tvTelefonoCliente.setHint(R.string.dato_no_establecido);
        // The weight is parsed as a decimal and truncated, not rounded: "1250.7" shows as "1250
        // KG"; a non-numeric value throws NumberFormatException.
        if (this.transporte.getPeso()!=null && !this.transporte.getPeso().trim().isEmpty()) this.tvPeso.setText((int)Double.parseDouble(this.transporte.getPeso()) + " KG");
        else this.tvPeso.setText(this.getString(R.string.dato_no_establecido));
        if (this.transporte.getMatriculaPlataforma()!=null) this.tvMatriculaPlataforma.setText(this.transporte.getMatriculaPlataforma());
        else this.tvMatriculaPlataforma.setHint(this.getString(R.string.dato_no_establecido));
        if (this.transporte.getMatriculaTractora()!=null) this.tvMatriculaTractora.setText(this.transporte.getMatriculaTractora());
        else this.tvMatriculaTractora.setHint(this.getString(R.string.dato_no_establecido));
        if (this.transporte.getPoblacionCliente()!=null && !this.transporte.getPoblacionCliente().trim().isEmpty()) this.tvPoblacionCliente.setText(this.transporte.getPoblacionCliente());
        if (this.transporte.getRegionCliente()!=null && !this.transporte.getRegionCliente().trim().isEmpty()) this.tvRegionCliente.setText(this.transporte.getRegionCliente());
        if (this.transporte.getNota()!=null && !this.transporte.getNota().trim().isEmpty()) this.tvNota.setText(this.transporte.getNota());
        else this.tvNota.setText("No establecido");
        if (this.transporte.getHorarioNormalCliente()!=null && !this.transporte.getHorarioNormalCliente().trim().isEmpty()) this.tvHorarioNormalCliente.setText(this.transporte.getHorarioNormalCliente());
        if (this.transporte.getHorarioEspecialCliente()!=null && !this.transporte.getHorarioEspecialCliente().trim().isEmpty()) this.tvHorarioEspecialCliente.setText(this.transporte.getHorarioEspecialCliente());
        if (this.transporte.getFestivosCliente()!=null && !this.transporte.getFestivosCliente().trim().isEmpty()) this.tvFestivosCliente.setText(this.transporte.getFestivosCliente());
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Focus goes to the tractor plate field, the one needed for sending, and the keyboard is
		// hidden 300 ms later, after the focus change has had time to raise it.
		this.tvMatriculaTractora.requestFocus();
		this.tvMatriculaTractora.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TransporteDetalleActivity.this.tvMatriculaTractora.getWindowToken(), 0);
			}
		}, 300);
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// The first menu item serves as save for accepted, modifiable transports and as accept for
		// acceptable ones, and is hidden otherwise; the checks run in this order, so a transport
		// matching both gets the save icon.
		if (this.transporte.isAcceptedAndModificable()) menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.save));
		else if (this.transporte.isAcceptable()) menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.check_circle));
		else menu.findItem(R.id.menu_transporte_detalle_accept).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	};
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated once; onPrepareOptionsMenu then picks the icon or hides the item each time the
        // menu is prepared.
        getMenuInflater().inflate(R.menu.menu_transporte_detalle, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_transporte_detalle_accept) {        
        	// Returning false leaves the event unhandled; the error-dialog and send paths both
        	// return true.
        	if (!this.transporte.isModificable()){
        		Toast.makeText(this.context, "No está permitido editar este transporte.", Toast.LENGTH_SHORT).show();;
    			return false;
    		}
        	else if (this.tvMatriculaTractora.getText().toString().trim().isEmpty()){
        		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        		builder.setPositiveButton("Aceptar", null);
        		builder.setTitle("Error");
        		builder.setMessage("Para poder enviar el transporte debe rellenar el campo matrícula tractora.");
        		builder.show();
    		} else initSendTask();
        } else finish();
        return true;
    }

	private void initSendTask() {
		// Text from the fields overrides the plates loaded in onCreate, so a typed plate that is
		// not in the loaded lists is sent as well.
		this.transporte.setMatriculaPlataforma(this.tvMatriculaPlataforma.getText().toString());
		this.transporte.setMatriculaTractora(this.tvMatriculaTractora.getText().toString());
		// Runs just before sending; the send task gets this same, already converted object.
		this.transporte.convertDatesToStandard();
		Log.d(TAG, "Estado: " + this.transporte.getStatus());
		new SendTransporteTask(this.context, this.transporte).execute();

	}

	/**
	 * The yes button sends the transport as it stands, without first copying the plate fields as
	 * initSendTask does; no only cancels the dialog.
	 */
	private AlertDialog.Builder getBasicSenderDialogBuilder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new SendTransporteTask(context, transporte).execute();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		return builder;
	} 
	
	/**
	 * Binds GetMatriculasAsyncTask's callbacks to this screen by registering itself as its own
	 * listener, and reads the inherited dialog, matriculas, tipoMatricula and context fields.
	 */
	private class GetMatriculasLocalAsyncTask extends GetMatriculasAsyncTask implements GetMatriculasAsyncTask.AsyncTaskListener {

		public GetMatriculasLocalAsyncTask(Context context, int tipo) {
			super(context, tipo);	
			setListener(this);
		}

		@Override
		public void onPreExecuteConcluded() {
			// Each of the two load tasks shows its own dialog with the same loading message.
			this.dialog.setMessage(TransporteDetalleActivity.this.getString(R.string.cargando_transporte));
			this.dialog.show();
		}

		@Override
		public void onPostExecuteConcluded() {
			List<String> matriculasList = new ArrayList<String>();
			// The strings keep the order of this.matriculas; the adapter and code array built from
			// them must stay index-aligned with the stored list.
			for (Matricula m: this.matriculas) matriculasList.add(m.getMatricula());
			// A type that matches neither constant leaves every field unchanged.
			if (this.tipoMatricula == Matricula.MATRICULA_PLATAFORMA){
				matsPlataforma = this.matriculas;
				matriculasPlataformaAdapter = new ArrayAdapter<String>(
						this.context, 
						android.R.layout.simple_dropdown_item_1line, 
						matriculasList
				);	
				tvMatriculaPlataforma.setAdapter(matriculasPlataformaAdapter);
				codigosPlataforma = matriculasList.toArray(new CharSequence[matriculasList.size()]);
			}
			else if (this.tipoMatricula == Matricula.MATRICULA_TRACTORA){
				matsTractora = this.matriculas;
				matriculasTractoraAdapter = new ArrayAdapter<String>(
						this.context, 
						android.R.layout.simple_dropdown_item_1line, 
						matriculasList
				);	
				tvMatriculaTractora.setAdapter(matriculasTractoraAdapter);
				codigosTractora   = matriculasList.toArray(new CharSequence[matriculasList.size()]);
			}
		}		
	}	
}
