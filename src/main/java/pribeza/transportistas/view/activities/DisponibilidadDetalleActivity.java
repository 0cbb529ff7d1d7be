package pribeza.transportistas.view.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.Fabrica;
import pribeza.transportistas.model.entities.Matricula;
import pribeza.transportistas.model.entities.Mercado;
import pribeza.transportistas.tasks.DeleteDisponibilidadTask;
import pribeza.transportistas.tasks.GetFabricasAsyncTask;
import pribeza.transportistas.tasks.GetMatriculasAsyncTask;
import pribeza.transportistas.tasks.GetMercadoAsyncTask;
import pribeza.transportistas.tasks.SendDisponibilidadTask;
import pribeza.transportistas.tasks.UpdateDisponibilidadTask;
import pribeza.transportistas.utils.android.AndroidUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity que muestra todos los datos de una disponibilidad y permite modificarlos.
 * 
 */
public class DisponibilidadDetalleActivity extends ActionBarActivity {
	public final static String DISPONIBILIDAD_DETALLE = "disponibilidad_detalle";
	private Disponibilidad disponibilidad;

	private Context context;

	/*
	 * La disponibilidad puede ser nueva (creada desde cero) o bien podemos
	 * haber abierto la pantalla para editar una disponibilidad existente.
	 * 
	 * Diferenciamos dos casos a través de OnCreate según esto.
	 */
	private boolean isNew;

	private View layoutMatriculaPlataforma;
	private View layoutFabricaCercana;
	private View layoutMercado1;
	private View layoutMercado2;
	private View layoutMercado3;
	private View layoutFecha;
	private View layoutHora;
	private View layoutObservaciones;

	private TextView tvMatriculaPlataformaSeleccionar;

	/*
	 * TextView por defecto, y tvMatriculaPlataforma en forma de
	 * AutoCompleteTextView.
	 */
	private TextView tvFabricaCercana;
	private TextView tvMercado1;
	private TextView tvMercado2;
	private TextView tvMercado3;
	private AutoCompleteTextView tvMatriculaPlataforma;
	private TextView tvFecha;
	private TextView tvHora;
	private TextView tvObservaciones;

	private ImageView microphone;

	private DatePickerDialog dpdFecha;
	private TimePickerDialog tpdHora;

	/**
	 * Start empty so that description and code lookups made before the tasks finish return ""
	 * instead of failing on a null list.
	 */
	private List<Mercado> mercs = new ArrayList<Mercado>();
	private List<Fabrica> fabs = new ArrayList<Fabrica>();
	private List<Matricula> mats = new ArrayList<Matricula>();
	private ArrayAdapter<String> matriculasAdapter;

	/** Objetos CharSequence necesarios para los listpopups. */
	private CharSequence[] codigosMercado;
	private CharSequence[] codigosFabrica;
	private CharSequence[] matsPlataforma;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disponibilidad_detalle);
		context = this;

		// Recuperamos el elemento del Intent.
		disponibilidad = (Disponibilidad) getIntent().getSerializableExtra(DISPONIBILIDAD_DETALLE);

		// Si no hemos recuperado ninguna disponibilidad, isNew es true y sino,
		// lo ponemos a false.
		if (disponibilidad == null)
			isNew = true;
		else
			isNew = false;

		assignLayoutResources();
		fillDataInScreen();

		// Runs after fillDataInScreen so that the completion callbacks, which run on the main
		// thread after onCreate returns, overwrite the codes shown for an existing disponibilidad.
		executeAsyncTasks();

		setLayoutElementsBehaviour();
	}

	private void executeAsyncTasks() {
		new GetLocalMercadoAsyncTask(context).execute();
		new GetFabricasLocalAsyncTask(context).execute();
		new GetMatriculasLocalAsyncTask(context, Matricula.MATRICULA_PLATAFORMA).execute();
	}

	/** Asignamos resources a todas las vistas por defecto a través de sus id's. */
	private void assignLayoutResources() {
		layoutMatriculaPlataforma 		 = findViewById(R.id.layout_disponibilidad_detalle_matricula_plataforma);
		layoutFabricaCercana 			 = findViewById(R.id.layout_disponibilidad_detalle_fabrica_cercana);
		layoutMercado1 					 = findViewById(R.id.layout_disponibilidad_detalle_mercado_1);
		layoutMercado2 					 = findViewById(R.id.layout_disponibilidad_detalle_mercado_2);
		layoutMercado3 					 = findViewById(R.id.layout_disponibilidad_detalle_mercado_3);
		tvMatriculaPlataforma 			 = (AutoCompleteTextView) findViewById(R.id.disponibilidad_detalle_matricula_plataforma);
		tvFabricaCercana 				 = (TextView) findViewById(R.id.disponibilidad_detalle_fabrica_cercana);
		tvMercado1 						 = (TextView) findViewById(R.id.disponibilidad_detalle_mercado_1);
		tvMercado2 						 = (TextView) findViewById(R.id.disponibilidad_detalle_mercado_2);
		tvMercado3 						 = (TextView) findViewById(R.id.disponibilidad_detalle_mercado_3);
		layoutFecha 					 = findViewById(R.id.layout_disponibilidad_detalle_fecha);
		layoutHora						 = findViewById(R.id.layout_disponibilidad_detalle_hora);
		layoutObservaciones 			 = findViewById(R.id.layout_disponibilidad_detalle_observaciones);
		tvFecha 						 = (TextView) findViewById(R.id.disponibilidad_detalle_fecha);
		tvHora 							 = (TextView) findViewById(R.id.disponibilidad_detalle_hora);
		tvObservaciones 				 = (TextView) findViewById(R.id.disponibilidad_detalle_observaciones);
		tvMatriculaPlataformaSeleccionar = (TextView) findViewById(R.id.disponibilidad_detalle_matricula_plataforma_seleccionar);
		microphone 						 = (ImageView) findViewById(R.id.microphone);
	}

	/** Rellenamos todos los campos de texto con los datos correspondientes. */
	private void fillDataInScreen() {
		/*
		 * Si es existente, rellenamos los TextView con la información del
		 * objeto.
		 * 
		 * Si es nuevo, los dejamos vacíos.
		 */
		if (!isNew) {
			tvMatriculaPlataforma.setText(disponibilidad.getMatriculaPlataforma());
			tvFabricaCercana.setText(disponibilidad.getFabricaCercana());
			tvMercado1.setText(disponibilidad.getMercadoI());
			tvMercado2.setText(disponibilidad.getMercadoII());
			tvMercado3.setText(disponibilidad.getMercadoIII());
			tvObservaciones.setText(disponibilidad.getObservaciones());
			/*
			 * En la descarga de los datos me llega la fecha en milisegundos así
			 * que no puedo asignarla directamente al TextView.
			 */
			if (disponibilidad.getFecha() != null && !disponibilidad.getFecha().isEmpty()) {
				// lo paso a String
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				// Edit mode only: the downloaded fecha is a millisecond count kept as text, so it
				// is formatted as dd-MM-yyyy and written back into disponibilidad. From here on
				// the object holds the display form. For example, "86400000" shows as "02-01-1970"
				// when the default time zone is UTC.
				String dateAsText = sdf.format(new Date(Long.parseLong(disponibilidad.getFecha())));
				// y lo asigno al objeto.
				disponibilidad.setFecha(dateAsText);
				tvFecha.setText(disponibilidad.getFecha());
			} else {
				tvFecha.setText("");
			}
			tvHora.setText(disponibilidad.getHora());
		} else {
			tvMatriculaPlataforma.setText("");
			tvFabricaCercana.setText("");
			tvMercado1.setText("");
			tvMercado2.setText("");
			tvMercado3.setText("");
			tvObservaciones.setText("");
			tvFecha.setText("");
			tvHora.setText("");
		}
	}

	/**
	 * Controlamos todo el behaviour de los elementos. Tanto los desplegables,
	 * como los lanzamiento de los iconos, toast pop-up (errores) y todo lo
	 * relacionado con los calendarios.
	 */
	private void setLayoutElementsBehaviour() {

		microphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startVoiceRecognitionActivity();
			}
		});

		// Callback a los TextViews
		layoutMatriculaPlataforma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// Row clicks are forwarded to the text views, so tapping anywhere on a row opens
				// the same dialog or picker.
				tvMatriculaPlataforma.callOnClick();
			}
		});
		layoutFabricaCercana.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				tvFabricaCercana.callOnClick();
			}
		});
		layoutMercado1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				tvMercado1.callOnClick();
			}
		});
		layoutMercado2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				tvMercado2.callOnClick();
			}
		});
		layoutMercado3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				tvMercado3.callOnClick();
			}
		});
		layoutFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				tvFecha.callOnClick();
			}
		});
		layoutHora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				tvHora.callOnClick();
			}
		});
		layoutObservaciones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// Forwarding the click alone does not move the cursor into the observations field;
				// requestFocus does.
				tvObservaciones.callOnClick();
				tvObservaciones.requestFocus();
			}
		});

		tvMercado1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una opción: ");
				builder.setItems(codigosMercado, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The list has one more item than mercs. That last index, mercs.size(), is
						// the "Limpiar" entry and clears the field instead of reading past the end
						// of mercs.
						if (item >= mercs.size())
							tvMercado1.setText("");
						else
							tvMercado1.setText(mercs.get(item).getMercado());
					}
				});
				builder.show();
			}
		});

		tvMercado2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una opción: ");
				builder.setItems(codigosMercado, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item >= mercs.size())
							tvMercado2.setText("");
						else
							tvMercado2.setText(mercs.get(item).getMercado());
					}
				});
				builder.show();
			}
		});

		tvMercado3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una opción: ");
				builder.setItems(codigosMercado, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item >= mercs.size())
							tvMercado3.setText("");
						else
							tvMercado3.setText(mercs.get(item).getMercado());
					}
				});
				builder.show();
			}
		});

		tvFabricaCercana.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Seleccione una opción: ");
				builder.setItems(codigosFabrica, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item >= fabs.size())
							tvFabricaCercana.setText("");
						else
							tvFabricaCercana.setText(fabs.get(item).getDescripcion());
					}
				});
				builder.show();
			}
		});

		setDateField();
		setTimeField();

		/*
		 * Si la disponibilidad es nueva, permitimos la visualización del icono
		 * desplegable y refrescamos la matrícula de la plataforma y asociamos
		 * un listener al tvMatriculaPlataforma de antes. Sino, desactivamos
		 * todo esto.
		 */
		if (isNew) {
			// Only new availabilities get the registration selector. It stays useless until
			// GetMatriculasLocalAsyncTask has filled matsPlataforma and mats.
			tvMatriculaPlataformaSeleccionar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/*
					 * Cuando tenga las matrículas, se mostrará, pero se
					 * cruzarán con el listPopup del teclado.
					 */
					AndroidUtilities.hideSoftKeyboard(DisponibilidadDetalleActivity.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Seleccione una opción: ");
					builder.setItems(matsPlataforma, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// matsPlataforma has no "Limpiar" entry, so every index maps directly
							// onto mats.
							tvMatriculaPlataforma.setText(mats.get(item).getMatricula());
						}
					});
					builder.show();
				}
			});
		} else {
			// When editing, the date and platform registration are locked and the selector icon is
			// hidden. Those fields keep the values loaded from the existing disponibilidad.
			tvFecha.setFocusable(false);
			tvFecha.setClickable(false);

			layoutFecha.setFocusable(false);
			layoutFecha.setClickable(false);

			tvMatriculaPlataforma.setFocusable(false);
			tvMatriculaPlataforma.setClickable(false);

			layoutMatriculaPlataforma.setFocusable(false);
			layoutMatriculaPlataforma.setClickable(false);

			tvMatriculaPlataformaSeleccionar.setVisibility(View.GONE);
		}
	}

	private void setDateField() {

		final DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

		tvFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dpdFecha.show();
			}
		});

		// Diálogo de selección de fecha para tvFecha
		Calendar newCalendar = Calendar.getInstance();
		dpdFecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// monthOfYear is zero-based like Calendar's month, so it is passed through
				// unchanged.
				newDate.set(year, monthOfYear, dayOfMonth);
				tvFecha.setText(dateFormatter.format(newDate.getTime()));
			}

		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

	}

	private void setTimeField() {
		tvHora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tpdHora.show();
			}
		});

		// Obtenemos la hora actual
		final Calendar currentTime = Calendar.getInstance();
		// Establecemos las horas y los minutos en los campos.
		final int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		final int minute = currentTime.get(Calendar.MINUTE);

		tpdHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// With the 24-hour flag set below, 9 and 5 become "09:05". createObject depends on
				// this two-part "HH:mm" form.
				tvHora.setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute));
			}
		}, hour, minute, true);
	}

	/**
	 * Hack para iniciar con el primer campo de texto deseleccionado y sin
	 * teclado.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Giving the focus to the observations field keeps the first field unselected. The
		// keyboard that this raises is hidden 100 ms later, once the window can accept the
		// request.
		tvObservaciones.requestFocus();
		tvObservaciones.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvObservaciones.getWindowToken(), 0);
			}
		}, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_disponibilidad_detalle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		if (id == R.id.menu_action_disponibilidad_crear) {
			try {
				// Any exception while sending is printed and swallowed; the menu event is still
				// reported as handled.
				sendDisponibilidad();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.menu_action_disponibilidad_eliminar) {
			// si el objeto es nuevo, no se edita en la BDD, sino, borramos el
			// objeto.
			if (!isNew) {
				deleteDisponibilidad();
			} else {
				Toast.makeText(context, "Se está añadiendo una nueva disponibilidad.", Toast.LENGTH_SHORT).show();
			}
		} else {
			/*
			 * En este punto no hacemos nada (podría devolver el objeto). Si ha
			 * sido nuevo y se crea para luego volver atrás. Si es antiguo, se
			 * hipotéticamente se actualizaría.
			 */
			finish();
		}

		return true;
	}

	/** Enviamos la disponibilidad mediante la tarea asíncrona de envío o de actualización. */
	private void sendDisponibilidad() {
		try {
			Disponibilidad d = createObject();

			if (d.validate()) {
				if (isNew)
					new SendDisponibilidadLocalTask(context, d).execute();
				else
					new UpdateDisponibilidadTask(context, d).execute();

			} else {
				// Only the first invalid attribute is reported, even when several are empty.
				Toast.makeText(context, "El campo " + d.getInvalidAttributes().get(0) + " no puede estar vacío.", Toast.LENGTH_SHORT).show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void deleteDisponibilidad() {
		try {
			// A ParseException while building the object aborts the deletion and shows the failure
			// toast.
			new DeleteDisponibilidadTask(context, createObject()).execute();
		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(this, "No se ha podido borrar la disponibilidad.", Toast.LENGTH_SHORT).show();
		}
	}

	private AlertDialog.Builder getBasicDialogBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		return builder;
	}

	/*****************************/
	/*** MÉTODOS AUXILIARES ***/
	/*****************************/

	/** Generamos un objeto Disponibilidad a partir de los campos de texto. */
	private Disponibilidad createObject() throws ParseException {
		Disponibilidad disponibilidad = new Disponibilidad();

		if (tvFecha.getText().toString() != null && tvFecha.getText().toString().trim().length() > 0) {
			String[] fechaSplit = tvFecha.getText().toString().split("-");
			// Reverses the screen format dd-MM-yyyy into yyyy-MM-dd, e.g. day "05", month "11",
			// year "yyyy" become "yyyy-11-05". The split expects exactly two hyphens, which both
			// the picker's formatter and the edit-mode conversion in fillDataInScreen produce.
			String s = fechaSplit[2] + "-" + fechaSplit[1] + "-" + fechaSplit[0];
			disponibilidad.setFecha("" + s);
		}

		String hora = tvHora.getText().toString();
		if (hora != null && !hora.isEmpty()) {
			String[] horaSplit = hora.split(":");
			// Turns the picker's "HH:mm" into an ISO-8601 duration with seconds fixed at zero,
			// e.g. "09:30" becomes "PT09H30M00S".
			disponibilidad.setHora("PT" + horaSplit[0] + "H" + horaSplit[1] + "M00S");
		}

		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		// If no SAP id is stored, the transportista id is sent as "".
		String sapId = preferences.getString(Configuration.USER_SAP_ID, "");
		disponibilidad.setIdTransportista(sapId);

		disponibilidad.setMatriculaPlataforma(tvMatriculaPlataforma.getText().toString().trim());

		if (!tvFabricaCercana.getText().toString().trim().isEmpty()) {
			// The screen shows descriptions but the object carries codes. A description not
			// present in fabs maps to "". The factory and market setters are skipped entirely when
			// the field is blank, so those attributes keep whatever a new Disponibilidad holds.
			String codFab = getCodigoFabricaByDescripcion(tvFabricaCercana.getText().toString());
			disponibilidad.setFabricaCercana(codFab);
		}

		if (!tvMercado1.getText().toString().trim().isEmpty()) {
			String codMerc1 = getCodigoMercadoByDescripcion(tvMercado1.getText().toString());
			disponibilidad.setMercadoI(codMerc1);
		}

		if (!tvMercado2.getText().toString().trim().isEmpty()) {
			String codMerc2 = getCodigoMercadoByDescripcion(tvMercado2.getText().toString());
			disponibilidad.setMercadoII(codMerc2);
		}

		if (!tvMercado3.getText().toString().trim().isEmpty()) {
			String codMerc3 = getCodigoMercadoByDescripcion(tvMercado3.getText().toString());
			disponibilidad.setMercadoIII(codMerc3);
		}

		disponibilidad.setObservaciones(tvObservaciones.getText().toString());

		return disponibilidad;
	}

	/** Obtenemos el código del objeto fábrica a partir de su descripción. */
	private String getCodigoFabricaByDescripcion(String desc) {
		String codFab = "";
		for (Fabrica f : fabs) {
			// The first match wins, so duplicate descriptions always resolve to the code of the
			// earliest entry.
			if (f.getDescripcion().equals(desc)) {
				codFab = f.getId();
				break;
			}
		}
		return codFab;
	}

	/** Obtenemos la descripción del objeto fábrica a partir de su código. Para EDICIÓN. */
	private String getDescripcionFabricaByCodigo(String cod) {
		String descMerc = "";
		for (Fabrica f : fabs) {
			if (f.getId().equals(cod)) {
				descMerc = f.getDescripcion();
				break;
			}
		}
		return descMerc;
	}

	/** Obtenemos el código del objeto mercado a partir de su descripción. */
	private String getCodigoMercadoByDescripcion(String desc) {
		String codMerc = "";
		for (Mercado m : mercs) {
			if (m.getMercado().equals(desc)) {
				codMerc = m.getCodigoMercado();
				break;
			}
		}
		return codMerc;
	}

	/** Obtenemos la descripción del objeto mercado a partir de su código. */
	private String getDescripcionMercadoByCodigo(String cod) {
		String descMerc = "";
		for (Mercado m : mercs) {
			if (m.getCodigoMercado().equals(cod)) {
				descMerc = m.getMercado();
				break;
			}
		}
		return descMerc;
	}

	/*****************************/
	/*** TAREAS ASÍNCRONAS ***/
	/*****************************/

	private class GetLocalMercadoAsyncTask extends GetMercadoAsyncTask implements GetMercadoAsyncTask.MercadoGetAsyncTaskListener {
		public GetLocalMercadoAsyncTask(Context context) {
			super(context);
			this.setListener(this);
		}

		@Override
		public void onPreExecuteConcluded() {
			// Only the market load shows the progress dialog.
			this.dialog.show();
		}

		@Override
		public void onPostExecuteConcluded() {
			// inicialización de variables
			mercs = this.mercados;
			List<String> mercadosList = new ArrayList<String>();
			for (Mercado m : mercs) {
				mercadosList.add(m.getMercado());
			}
			mercadosList.add("Limpiar");

			// Sized mercs.size() + 1 so the trailing "Limpiar" entry fits. The dialogs rely on the
			// index of each market matching its position in mercs.
			codigosMercado = mercadosList.toArray(new CharSequence[mercs.size() + 1]);

			// Actualización de datos
			if (!isNew) {
				// fillDataInScreen first showed the raw market codes. Once the markets arrive,
				// they are replaced by their descriptions. A code not found in the list leaves the
				// field empty.
				tvMercado1.setText(getDescripcionMercadoByCodigo(disponibilidad.getMercadoI()));
				tvMercado2.setText(getDescripcionMercadoByCodigo(disponibilidad.getMercadoII()));
				tvMercado3.setText(getDescripcionMercadoByCodigo(disponibilidad.getMercadoIII()));
			}
		}
	}

	private class GetFabricasLocalAsyncTask extends GetFabricasAsyncTask implements GetFabricasAsyncTask.AsyncTaskListener {
		public GetFabricasLocalAsyncTask(Context context) {
			super(context);
			this.setListener(this);
		}

		@Override
		public void onPreExecuteConcluded() {
		}

		@Override
		public void onPostExecuteConcluded() {
			// inicialización de datos
			fabs = this.fabricas;
			List<String> fabricasList = new ArrayList<String>();
			for (Fabrica m : fabs) {
				fabricasList.add(m.getDescripcion());
			}
			fabricasList.add("Limpiar");
			codigosFabrica = fabricasList.toArray(new CharSequence[fabs.size() + 1]);

			// Actualización de datos
			if (!isNew) {
				// Same replacement of code by description for the factory once the factories are
				// loaded. An unknown code empties the field.
				tvFabricaCercana.setText(getDescripcionFabricaByCodigo(disponibilidad.getFabricaCercana()));
			}
		}
	}

	private class GetMatriculasLocalAsyncTask extends GetMatriculasAsyncTask implements GetMatriculasAsyncTask.AsyncTaskListener {
		public GetMatriculasLocalAsyncTask(Context context, int tipoMatricula) {
			super(context, tipoMatricula);
			this.setListener(this);
		}

		@Override
		public void onPreExecuteConcluded() {
		}

		@Override
		public void onPostExecuteConcluded() {
			// inicialización de datos
			mats = this.matriculas;
			List<String> matriculasList = new ArrayList<String>();
			for (Matricula m : mats) {
				matriculasList.add(m.getMatricula());
			}

			// The same list feeds both the selection dialog and the autocomplete suggestions.
			matsPlataforma = matriculasList.toArray(new CharSequence[matriculasList.size()]);
			matriculasAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, matriculasList);
			tvMatriculaPlataforma.setAdapter(matriculasAdapter);
		}
	}

	/**
	 * Tarea asíncrona de envío de una disponibilidad nueva. Si se ha enviado,
	 * se vacían los campos de la pantalla.
	 */
	private class SendDisponibilidadLocalTask extends SendDisponibilidadTask implements SendDisponibilidadTask.AsyncTaskListener {
		public SendDisponibilidadLocalTask(Context context, Disponibilidad disponibilidad) {
			super(context, disponibilidad);
			this.setListener(this);
		}

		@Override
		public void onPreExecuteConcluded() {
		}

		@Override
		public void onPostExecuteConcluded(boolean sent) {
			// After a successful send on a new entry, disponibilidad is replaced by an empty
			// object and the screen is cleared. Because isNew stays true, fillDataInScreen takes
			// its empty-fields branch.
			if (sent && isNew) {
				disponibilidad = new Disponibilidad();
				fillDataInScreen();
			}
		}
	}

	/*****************************/
	/*** LECTOR DE VOZ ***/
	/*****************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == Configuration.VOICE_RECOGNITION_REQUEST_CODE) {
			// Cogemos la transcripción con mayor porcentaje de acierto
			String textoVoz = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);

			tvObservaciones.setText(textoVoz);
		}
	}

	/** Lanzamos la actividad con el SpeechRecognizer*/
	private void startVoiceRecognitionActivity() {
		// Detectamos si el dispositivo tiene un SpeechRecognizer
		PackageManager pm = getPackageManager();
		// Checking for a handler first avoids starting an Intent that no installed activity can
		// resolve.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		// Si no lo tiene, mostramos un error
		if (activities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			// A family of language models tuned for specific usage scenarios, e.g. VoiceSearch
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

			// Lanzamos el intent
			startActivityForResult(intent, Configuration.VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			Toast.makeText(this, "Su dispositivo no dispone de reconocimiento de voz o no está activado", Toast.LENGTH_SHORT).show();
		}
	}
}
