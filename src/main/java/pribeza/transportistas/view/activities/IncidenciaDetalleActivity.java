/*
 * Lets a driver record an incident description, with optional photos, against one or more
 * deliveries of the client held in TransportesDisponibilidadesActivity.clienteSeleccionado.
 * onCreate sizes the deliveries and images containers at 48dp per row and wires the camera/gallery
 * picker, voice dictation and the select-all toggle. Photos are first saved to a temporary folder
 * and tracked in imagenesAñadidas. On save, each photo is copied into every selected delivery's
 * folder, the temporary folder is deleted and the description is written onto the selected
 * deliveries. Then, depending on
 * TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia, an UpdateDescargaTask or
 * UpdateIncidenciasNuevasTask is started; several static fields are reset in onCreate so each new
 * screen starts empty.
 */
package pribeza.transportistas.view.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Imagen;
import pribeza.transportistas.tasks.UpdateDescargaTask;
import pribeza.transportistas.tasks.UpdateIncidenciasNuevasTask;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.utils.android.DividerItemDecoration;
import pribeza.transportistas.view.adapters.ListaEntregasAdapter;
import pribeza.transportistas.view.adapters.ListaImagenesAdapter2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static pribeza.transportistas.config.Configuration.CAPTURA_FOTO_CAMARA;
import static pribeza.transportistas.config.Configuration.CAPTURA_FOTO_GALERIA;
import static pribeza.transportistas.config.Configuration.CODIGO_NUEVA_INCIDENCIA;
import static pribeza.transportistas.config.Configuration.CODIGO_NUEVA_INCIDENCIA_ACTIVITY_VIAJES;
import static pribeza.transportistas.config.Configuration.CODIGO_NUEVA_INCIDENCIA_LISTA_INCIDENCIAS;
import static pribeza.transportistas.config.Configuration.FORMATO_IMAGEN;
import static pribeza.transportistas.config.Configuration.MOSTRAR_CREAR_INCIDENCIA;
import static pribeza.transportistas.config.Configuration.VOICE_RECOGNITION_REQUEST_CODE;

public class IncidenciaDetalleActivity extends ActionBarActivity {

    //CONTROLES
    private EditText editIncidencia;
    /**
     * Select-all toggle. A CheckedTextView does not flip its own state on click, so the click
     * listener in onCreate sets the checked state explicitly in each branch.
     */
    public static CheckedTextView check_seleccionar_todas;
    private ListaEntregasAdapter adapterEntregas;
    private ListaImagenesAdapter2 adapterImagenes;
    /**
     * Container whose pixel height is set by hand to alturaListaImagenes every time an image is
     * added, so it grows one row at a time.
     */
    public static LinearLayout linearImagenes;

    /**
     * Deliveries that will receive the description and photos on save. It is static and is
     * replaced with a fresh list in onCreate, so a selection never carries over from an earlier
     * screen.
     */
    public static ArrayList<Entrega> listaEntregasSeleccionadas = new ArrayList<>();

    /**
     * Backing list shared with adapterImagenes; because it is an instance field, it is empty
     * whenever onCreate runs.
     */
    private ArrayList<Imagen> listImagenes = new ArrayList<>();
    /**
     * Filled by appending every delivery whose description is real, then passed to
     * ListaIncidenciasActivity.refrescarListaEntregasConIncidencias.
     */
    public ArrayList<Entrega> listaEntregasConIncidencias = new ArrayList<>();

    /**
     * Running pixel height of the images container, grown by height per image; e.g. three images
     * at density 2.0 give 3 × 96 = 288 px.
     */
    public static int alturaListaImagenes = 0;
    /**
     * Pixel height of one list row: 48dp converted with the display density, e.g. 144 px at
     * density 3.0.
     */
    public static int height;
    /**
     * Starts at 0 for each instance, so the sum built in onCreate covers only the current client's
     * deliveries.
     */
    int alturaListaEntregas = 0;

    //IMAGENES
    private static Imagen ultimaImagen;
    /**
     * Photos added in this session, still in the temporary folder; on save each one is copied to
     * every selected delivery. ultimaImagen above holds the photo currently being captured,
     * because the camera result does not carry the file path.
     */
    private static ArrayList<Imagen> imagenesAñadidas = new ArrayList<>();
    /**
     * When true, back closes the screen without a confirmation dialog; this class only ever resets
     * it to false, in onCreate.
     */
    public static boolean huboError = false;

    /**
     * Mode read from the launching intent; it stays 0 when there are no extras. Save acts only
     * when it equals CODIGO_NUEVA_INCIDENCIA, and that same mode hides the delete action.
     */
    private int codigoMostrarCrearIncidencia;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_incidencia);

        huboError = false;

        // The statics outlive any single activity instance, so they are reset here. Without this,
        // a previous screen's selection or photos would be saved again.
        listaEntregasSeleccionadas = new ArrayList<Entrega>();
        imagenesAñadidas = new ArrayList<Imagen>();
        alturaListaImagenes = 0;

        editIncidencia = (EditText) findViewById(R.id.editarIncidencia);

        //UNA LISTA QUE TIENE LAS ENTREGAS, Y OTRA TIENE LAS IMAGENES PERTENECIENTES A LA INCIDENCIA
        RecyclerView rvEntregas = (RecyclerView) findViewById(R.id.view_lista_entregas); //LISTA ENTREGAS
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvEntregas.setLayoutManager(linearLayoutManager);
        rvEntregas.setHasFixedSize(true);

        final LinearLayout linearEntregas = (LinearLayout) findViewById(R.id.linearEntregas);
        linearImagenes = (LinearLayout) findViewById(R.id.linearImagenes);
        ImageView añadirImagen = (ImageView) findViewById(R.id.añadirFoto);
        check_seleccionar_todas = (CheckedTextView) findViewById(R.id.check_seleccionar_todas);

        ImageView microphone = (ImageView) findViewById(R.id.microphone);
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognitionActivity();
            }
        });

        //RECOGE SI HA VENIDO AL DETALLE DE HABER CREADO UNA INCIDENCIA NUEVA O A MODIFICARLA
        Bundle extra = getIntent().getExtras();
        // A launch without extras leaves the mode at its default of 0, in which the save action
        // does nothing.
        if (extra != null) {
            codigoMostrarCrearIncidencia = extra.getInt(MOSTRAR_CREAR_INCIDENCIA);
        }

        // TransportesDisponibilidadesActivity.clienteSeleccionado must be set before this screen
        // opens; the delivery list is read from it here and again on every toggle and save.
        ArrayList<Entrega> listEntregas = TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas();
        //ALTURA DE LA LISTA DE ENTREGAS: 48dp POR ENTREGA
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // One 48dp row per delivery; e.g. four deliveries at density 2.0 give 4 × 96 = 384 px.
        for (int i = 0; i < listEntregas.size(); i++) {
            alturaListaEntregas += height;
        }

        // The deliveries container height is fixed once here and is not recalculated later.
        LinearLayout.LayoutParams layoutParams_linearentregas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaEntregas);
        linearEntregas.setLayoutParams(layoutParams_linearentregas);

        //SETEA EL ADAPTER PARA LAS ENTREGAS
        adapterEntregas = new ListaEntregasAdapter(this, listEntregas, R.layout.view_lista_entregas, codigoMostrarCrearIncidencia);
        rvEntregas.setAdapter(adapterEntregas);

        //LA LISTA DE IMAGENES
        RecyclerView rvImagenes = (RecyclerView) findViewById(R.id.view_lista_imagenes);

        LinearLayoutManager linearLayoutManagerImagenes = new LinearLayoutManager(this);
        rvImagenes.setLayoutManager(linearLayoutManagerImagenes);
        rvImagenes.setHasFixedSize(true);
        rvImagenes.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));

        // listImagenes is always empty at this point, so the height stays 0 until onActivityResult
        // adds photos.
        for (int i = 0; i < listImagenes.size(); i++) {
            alturaListaImagenes += height;
        }

        LinearLayout.LayoutParams layoutParams_linearimagenes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaImagenes);
        linearImagenes.setLayoutParams(layoutParams_linearimagenes); // VA ASOCIADO A LA PARTE DE LAS IMAGENES

        // The adapter gets the same list object that onActivityResult appends to, so
        // notifyDataSetChanged is enough to show a new photo.
        adapterImagenes = new ListaImagenesAdapter2(this, listImagenes);
        rvImagenes.setAdapter(adapterImagenes);

        //POPUP PARA ABRIR LA CAMARA O IR A LA GALERIA
        añadirImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crearDialogoCamaraOgaleria(IncidenciaDetalleActivity.this);
            }
        });
        check_seleccionar_todas.setChecked(false);

        // Checked branch: clears the selection and unselects deliveries without an incident.
        // Unchecked branch: selects every delivery without an incident and adds it to the
        // selection. Deliveries that already have a description are left untouched either way.
        check_seleccionar_todas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_seleccionar_todas.isChecked()) {
                    listaEntregasSeleccionadas.clear();
                    for (Entrega entrega : TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()) {
                        //DESELECCIONA LAS ENTREGAS QUE NO TIENEN INCIDENCIA
                        if ((entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty())) {

                        } else {
                            entrega.setSeleccionada(false);
                        }
                    }
                    check_seleccionar_todas.setChecked(false);

                    // Redraws the rows so their check marks match the seleccionada flags just
                    // changed.
                    adapterEntregas.notifyDataSetChanged();
                } else {
                    // Clearing first keeps repeated toggles from adding the same delivery twice
                    // through this loop.
                    listaEntregasSeleccionadas.clear();
                    for (Entrega entrega : TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()) {
                        if ((entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty())) {
                            //LAS ENTREGAS QUE YA TIENEN INCIDENCIA NO SE SELECCIONAN
                        } else {
                            entrega.setSeleccionada(true);
                            listaEntregasSeleccionadas.add(entrega);
                        }
                    }
                    check_seleccionar_todas.setChecked(true);
                    adapterEntregas.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * In new-incident mode there is nothing stored yet to delete, so the delete action is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nueva_incidencia, menu);
        if (codigoMostrarCrearIncidencia == CODIGO_NUEVA_INCIDENCIA) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow goes through onBackPressed, so it shows the same confirmation dialog as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            // Checks run in order: at least one delivery is selected, then the description is
            // non-empty, and only then does saving start.
            if (codigoMostrarCrearIncidencia == CODIGO_NUEVA_INCIDENCIA) {
                //SI NO HA SELECCIONADO NINGUNA ENTREGA
                if (listaEntregasSeleccionadas.size() > 0) {
                    //SI NO HA PUESTO UNA DESCRIPCION
                    if (editIncidencia.getText().toString().isEmpty()) {
                        Toast.makeText(this, getResources()
                                .getString(R.string.descripcionVacia), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // This checks the seleccionada flag, not the description. E.g. with 3
                        // deliveries of which 2 are selected, it returns false, and the user is
                        // asked whether to record another incident for the rest.
                        boolean todasSeleccioandas = todasLasEntregasTienenIncidencias(TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas());

                        if (!todasSeleccioandas) {
                            crearDialogoIncidenciaNueva(this);
                        } else {
                            guardarIncidenciasFinal(this, TransportesDisponibilidadesActivity.clienteSeleccionado);
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().
                            getString(R.string.entregasSeleccionadasVacia), Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        // True is returned for home and save, even when save does nothing in the current mode.
        return true;
    }

    //DIALOGO AL PULSAR GUARDAR PARA CREAR UNA NUEVA INCIDENCIA
    private void crearDialogoIncidenciaNueva(final Context context) {

        // The client is captured before the dialog is shown so both buttons act on the same
        // delivery list. Yes stores this incident and relaunches the screen for another incident
        // without starting any upload task; No stores the incident and starts the upload through
        // guardarIncidenciasFinal.
        final Cliente cliente = TransportesDisponibilidadesActivity.clienteSeleccionado;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.incidencias));
        // mostrar mensaje
        alertDialogBuilder.setMessage(getResources().getString(R.string.msg_incidencias_otra));

        // boton OK
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Each photo is copied to each selected delivery, so 2 deliveries and 3 photos
                // give 6 copies. A failed copy is only logged, and the loop carries on.
                for (Entrega entrega : listaEntregasSeleccionadas) {
                    File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(entrega.getCodigoEntrega(), context);

                    for (Imagen imagen : imagenesAñadidas) {
                        File newFile = new File(carpetaImagenes.getAbsolutePath() + "/" + imagen.getNombreImagen());
                        File oldFile = new File(imagen.getPath());

                        try {
                            ModificarIncidencia.copy(oldFile, newFile);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The temporary folder is deleted only after all copies have been made, because
                // they read from it.
                GalleryUtils.deleteFile(GalleryUtils.getDirectorioDeImagenesTemporal(context));

                actualizarEntregas(cliente.getListEntregas());

                // The new instance's onCreate resets the static selection. Deliveries that now
                // carry this description are then skipped by select-all.
                finish();
                Intent intent = new Intent(IncidenciaDetalleActivity.this, IncidenciaDetalleActivity.class);
                intent.putExtra(MOSTRAR_CREAR_INCIDENCIA, CODIGO_NUEVA_INCIDENCIA);
                startActivity(intent);
            }
        });
        // boton cancelar
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                guardarIncidenciasFinal(context, cliente);
            }
        });

        // crear y mostrar
        alertDialogBuilder.show();

    }

    @Override
    public void onBackPressed() {
        // After an error the screen closes directly instead of asking for confirmation.
        if (huboError) {
            finish();
        } else {
            crearDialogoBotonAtrasOhome();
        }
    }

    /**
     * Performs the same copy, delete and description steps as the Yes branch of
     * crearDialogoIncidenciaNueva, then starts the upload that matches the origin code. If the
     * code matches neither origin, nothing is sent. The activity itself is not finished here.
     */
    public void guardarIncidenciasFinal(Context context, Cliente cliente) {
        for (Entrega entrega : listaEntregasSeleccionadas) {
            File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(entrega.getCodigoEntrega(), context);

            for (Imagen imagen : imagenesAñadidas) {
                File newFile = new File(carpetaImagenes.getAbsolutePath() + "/" + imagen.getNombreImagen());
                File oldFile = new File(imagen.getPath());

                try {
                    ModificarIncidencia.copy(oldFile, newFile);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        GalleryUtils.deleteFile(GalleryUtils.getDirectorioDeImagenesTemporal(context));

        actualizarEntregas(cliente.getListEntregas());

        // Coming from the trips screen, the whole client delivery list is sent together with
        // TransportesDisponibilidadesActivity.fecha.
        if (TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia == CODIGO_NUEVA_INCIDENCIA_ACTIVITY_VIAJES) {

            UpdateDescargaTask task = new UpdateDescargaTask(context, TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas(), TransportesDisponibilidadesActivity.fecha);
            //CREAR LA DESCARGA TASK
            task.execute();

        } else if (TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia == CODIGO_NUEVA_INCIDENCIA_LISTA_INCIDENCIAS) {
            for (Entrega entrega : cliente.getListEntregas()) {
                //SI LA ENTREGA ACTUALIZADA TIENE INCIDENCIAS
                if (entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null")) {
                    listaEntregasConIncidencias.add(entrega);
                }
            }

            // The incidents list is refreshed before the task starts, using the in-memory
            // descriptions just written.
            ListaIncidenciasActivity.refrescarListaEntregasConIncidencias(listaEntregasConIncidencias, context);

            UpdateIncidenciasNuevasTask task = new UpdateIncidenciasNuevasTask(context, cliente.getListEntregas());
            //CREAR LA TASK DE INCIDENCIAS
            task.execute();
        }
    }

    /**
     * Back confirmation used when the origin is the trips screen. Yes starts the upload for the
     * deliveries as they are, without copying photos or writing the current description; No only
     * closes the dialog.
     */
    public void crearDialogoOnBackPressed(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.incidencias));
        // mostrar mensaje
        alertDialogBuilder.setMessage(getResources().getString(R.string.sinIncidenciaActual));

        // boton OK
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia == CODIGO_NUEVA_INCIDENCIA_ACTIVITY_VIAJES) {

                    UpdateDescargaTask task = new UpdateDescargaTask(context, TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas(), TransportesDisponibilidadesActivity
                            .fecha);
                    //CREAR LA DESCARGA TASK
                    task.execute();

                }

                // This is a separate if rather than else-if, but the origin code can match only
                // one of the two constants at a time.
                if (TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia == CODIGO_NUEVA_INCIDENCIA_LISTA_INCIDENCIAS) {
                    for (Entrega entrega : TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()) {
                        //SI LA ENTREGA ACTUALIZADA TIENE INCIDENCIAS
                        if (entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null")) {
                            listaEntregasConIncidencias.add(entrega);
                        }
                    }

                    ListaIncidenciasActivity.refrescarListaEntregasConIncidencias(listaEntregasConIncidencias, context);

                    UpdateIncidenciasNuevasTask task = new UpdateIncidenciasNuevasTask(context, TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas());
                    //CREAR LA TASK DE INCIDENCIAS
                    task.execute();
                }
            }
        });
        // boton cancelar
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        // crear y mostrar
        alertDialogBuilder.show();

    }

    /**
     * Back confirmation used when the origin is the incidents list. Yes refreshes that list and
     * sends the client's deliveries without saving the text being edited; No just closes the
     * dialog.
     */
    public void crearDialogoOnBackPressedCrearIncidencia(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getResources().getString(R.string.incidencias));
        // mostrar mensaje
        alertDialogBuilder.setMessage(getResources().getString(R.string.noIncidencia));

        // boton OK
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                for (Entrega entrega : TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas()) {
                    //SI LA ENTREGA ACTUALIZADA TIENE INCIDENCIAS
                    if (entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null")) {
                        listaEntregasConIncidencias.add(entrega);
                    }
                }

                ListaIncidenciasActivity.refrescarListaEntregasConIncidencias(listaEntregasConIncidencias, context);

                UpdateIncidenciasNuevasTask task = new UpdateIncidenciasNuevasTask(context, TransportesDisponibilidadesActivity.clienteSeleccionado.getListEntregas());
                //CREAR LA TASK DE INCIDENCIAS
                task.execute();
            }
        });
        // boton cancelar
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        // crear y mostrar
        alertDialogBuilder.show();

    }

    /**
     * Despite its name, it returns false at the first unselected delivery and true otherwise,
     * including for an empty list.
     */
    public static boolean todasLasEntregasTienenIncidencias(ArrayList<Entrega> listaEntregas) {
        for (Entrega entrega : listaEntregas) {
            if (!entrega.isSeleccionada()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches deliveries to the selection by codigoEntrega using equals, so a delivery's code must
     * be non-null. Each match gets the current description text and has incidenciaActualizada
     * cleared. The comparison runs every delivery against every selected one.
     */
    public void actualizarEntregas(ArrayList<Entrega> listaEntregasSinActualizar) {
        for (Entrega entrega : listaEntregasSinActualizar) {
            for (Entrega entregaSeleccionada : listaEntregasSeleccionadas) {
                if (entrega.getCodigoEntrega().equals(entregaSeleccionada.getCodigoEntrega())) {
                    entrega.setIncidenciaActualizada(false);
                    entrega.setDescripcionIncidencia(editIncidencia.getText().toString());
                }
            }
        }
    }

    /**
     * Returns true at the first delivery with a real description; null, empty and "null" all count
     * as none, and an empty list gives false.
     */
    public static boolean tieneAlgunaIncidencia(ArrayList<Entrega> listaEntregas) {
        for (Entrega entrega : listaEntregas) {
            if (entrega.getDescripcionIncidencia() != null && !entrega.getDescripcionIncidencia().isEmpty() && !entrega.getDescripcionIncidencia().equals("null")) {
                return true;
            }
        }
        return false;
    }


    /**
     * When the origin code matches neither constant, no dialog appears and the screen stays open.
     */
    public void crearDialogoBotonAtrasOhome() {

        if (TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia == CODIGO_NUEVA_INCIDENCIA_ACTIVITY_VIAJES) {
            crearDialogoOnBackPressed(this);
        } else if (TransportesDisponibilidadesActivity.codigoProcedenciaNuevaIncidencia == CODIGO_NUEVA_INCIDENCIA_LISTA_INCIDENCIAS) {
            crearDialogoOnBackPressedCrearIncidencia(this);
        }
    }

    public void crearDialogoCamaraOgaleria(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_camara_galeria);
        // Centres the picker dialog in the window.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.setCancelable(true);

        // Keeps the soft keyboard hidden while the picker dialog is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        RelativeLayout relativeCamara = (RelativeLayout) dialog.findViewById(R.id.relativeCamara);
        RelativeLayout relativeGaleria = (RelativeLayout) dialog.findViewById(R.id.relativeGaleria);

        relativeCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera intent is launched first, then the picker dialog closes.
                sacarFoto();
                dialog.dismiss();
            }
        });

        relativeGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen image comes back to onActivityResult under CAPTURA_FOTO_GALERIA,
                // where it is copied into the temporary folder.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, CAPTURA_FOTO_GALERIA);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Does nothing, without any message, when no app can handle the capture intent. The target
     * file is named CAMARA_ plus a yyyyMMdd_HHmmss timestamp and FORMATO_IMAGEN, inside the
     * temporary folder.
     */
    public void sacarFoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // The timestamp has one-second resolution, so two photos taken in the same second get
            // the same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            //SOLO PUEDE HABER UNA CARPETA TEMPORAL, NO NECESITA QUEDARSE
            File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesTemporal(this);

            String pathGuardarImagen = carpetaImagenes.getAbsolutePath() + "/CAMARA_" + timeStamp + "." + FORMATO_IMAGEN.toString();

            File pictureFile = new File(pathGuardarImagen);

            // The name and path are recorded before launching because, with EXTRA_OUTPUT, the
            // camera writes to this file and the result intent carries no path.
            ultimaImagen = new Imagen();
            ultimaImagen.setNombreImagen("CAMARA_" + timeStamp + "." + FORMATO_IMAGEN.toString());
            ultimaImagen.setPath(pathGuardarImagen);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
            startActivityForResult(takePictureIntent, CAPTURA_FOTO_CAMARA);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any result other than RESULT_OK is ignored; a cancelled photo leaves ultimaImagen set
        // but never adds it to the lists.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURA_FOTO_GALERIA) { //GALERIA

                Uri selectedImageUri = data.getData();
                // ModificarIncidencia.getRealPathFromURI turns the content URI into a file path,
                // which is then used as the copy source.
                String selectedImagePath = ModificarIncidencia.getRealPathFromURI(this, selectedImageUri);
                // A provider that gives no file path, such as a cloud gallery, leaves nothing to copy.
                if (selectedImagePath == null) return;

                File from = new File(selectedImagePath);

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                //SOLO PUEDE HABER UNA CARPETA TEMPORAL, NO NECESITA QUEDARSE
                File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesTemporal(this);

                // Gallery copies also get the CAMARA_ prefix, so gallery and camera photos are
                // named the same way.
                String pathGuardarImagen = carpetaImagenes.getAbsolutePath() + "/CAMARA_" + timeStamp + "." + FORMATO_IMAGEN.toString();

                File to = new File(pathGuardarImagen);


                try {
                    // The copy runs first, so a photo is added to the lists only if it succeeds;
                    // on failure the error is logged and nothing changes.
                    ModificarIncidencia.copy(from, to);

                    ultimaImagen = new Imagen();
                    ultimaImagen.setNombreImagen("CAMARA_" + timeStamp + "." + FORMATO_IMAGEN.toString());
                    ultimaImagen.setPath(pathGuardarImagen);

                    //AÑADIR UNA IMAGEN NUEVA A LA LISTA ACTUAL DE IMAGENES
                    listImagenes.add(ultimaImagen);

                    // Grows the container by one row per photo; e.g. the second photo at density
                    // 2.0 brings it from 96 to 192 px.
                    alturaListaImagenes += height;
                    LinearLayout.LayoutParams layoutParams_linearimagenes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaImagenes);
                    linearImagenes.setLayoutParams(layoutParams_linearimagenes);

                    adapterImagenes.notifyDataSetChanged();

                    imagenesAñadidas.add(ultimaImagen);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == CAPTURA_FOTO_CAMARA) { // CAMARA

                // Relies on the ultimaImagen that sacarFoto set. It is static and not reset in
                // onCreate, so it is still available here if this instance was recreated.
                String path = ultimaImagen.getPath();

                Bitmap correctBmp = GalleryUtils.getBitmapFromPath(path);

                // The bitmap returned by this call is not used; only its path is passed on.
                GalleryUtils.rotateAndResizeBitmap(correctBmp, path);



                //AÑADIR UNA IMAGEN NUEVA A LA LISTA
                listImagenes.add(ultimaImagen);

                //LAYOUTPARAMS LINEARIMAGENES
                alturaListaImagenes += height;
                LinearLayout.LayoutParams layoutParams_linearimagenes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaImagenes);
                linearImagenes.setLayoutParams(layoutParams_linearimagenes);

                imagenesAñadidas.add(ultimaImagen);

                adapterImagenes.notifyDataSetChanged();

            } else if(requestCode == VOICE_RECOGNITION_REQUEST_CODE){ // RECONOCIMIENTO DE VOZ

                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Takes the first recognition result and replaces any text already typed rather
                // than appending to it.
                String textoVoz = matches.get(0);

                editIncidencia.setText(textoVoz);
            }
        }
    }


    /**
     * Checks that a speech recognizer is installed before launching, so on devices without one the
     * user gets a toast instead of a failed start.
     */
    private void startVoiceRecognitionActivity() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } else {
            Toast.makeText(this, "Su dispositivo no dispone de reconocimiento de voz o no está activado", Toast.LENGTH_SHORT).show();
        }
    }
}
