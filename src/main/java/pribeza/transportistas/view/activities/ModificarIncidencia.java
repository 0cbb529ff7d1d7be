/*
 * Screen for editing the incident note and photos of the delivery held in
 * ListaIncidenciasActivity.entregaSeleccionda. onCreate loads the existing images from that
 * delivery's folder into a RecyclerView whose surrounding LinearLayout is sized by hand at one row
 * height per image. Photos arrive from the camera or the gallery through a chooser dialog and are
 * handled in onActivityResult, which writes them into the delivery folder, grows the list and
 * records them in imagenesAnhadidas. A save or delete from the menu hands the delivery to
 * UpdateIncidenciaTask, while going back deletes any added files that were never saved.
 */
package pribeza.transportistas.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pribeza.transportistas.R;
import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Imagen;
import pribeza.transportistas.tasks.UpdateIncidenciaTask;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.view.adapters.ListaImagenesAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Several fields are static, so their values outlive a single instance of the screen for as long
 * as the process runs.
 */
public class ModificarIncidencia extends ActionBarActivity {

    private RecyclerView rvImagenes;
    private RecyclerView.LayoutManager layoutManager;
    private ListaImagenesAdapter adapterImagenes;
    private ArrayList<Imagen> listaImagenes;
    private EditText editIncidencia;
    private String selectedImagePath;
    public static LinearLayout linearImagenes;
    /**
     * Running pixel height of linearImagenes: reset to zero in onCreate, then raised by height for
     * each image listed or added.
     */
    public static int alturaListaImagenes = 0;
    /**
     * Pixel height of one image row, 49dp converted with the display density.
     */
    public static int height;
    /**
     * Set by sacarFoto before the camera starts and read by the camera branch of onActivityResult,
     * and by the gallery branch once it has copied a file. Being static, it is still there when
     * the result comes back, even to a new instance of this screen.
     */
    private static Imagen ultimaImagen;
    /**
     * Static, so additions recorded by one instance of this screen stay in the list for the next
     * instance until a save or back clears them.
     */
    public static ArrayList<Imagen>imagenesAnhadidas = new ArrayList<Imagen>();
    /**
     * Folder of the selected delivery's images, taken from GalleryUtils from the delivery code.
     */
    File directorioImagenes;
    private ImageView microphone;

    Entrega entrega;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modificar_incidencia);
        ImageView anhadirFoto = (ImageView)findViewById(R.id.anhadirFoto);
        TextView tvEntrega = (TextView)findViewById(R.id.tvEntrega);
        CheckBox checkEntrega = (CheckBox)findViewById(R.id.checkbox_entrega);
        rvImagenes = (RecyclerView)findViewById(R.id.view_lista_imagenes);
        editIncidencia = (EditText)findViewById(R.id.editarIncidencia);
        linearImagenes = (LinearLayout)findViewById(R.id.linearImagenes);

        microphone = (ImageView) findViewById(R.id.microphone);
        microphone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startVoiceRecognitionActivity();

            }
        });

        // The delivery checkbox is always shown ticked and cannot be changed here.
        checkEntrega.setChecked(true);
        checkEntrega.setEnabled(false);

        layoutManager = new LinearLayoutManager(this);
        rvImagenes.setLayoutManager(layoutManager);
        rvImagenes.setHasFixedSize(true);

        alturaListaImagenes = 0;


        // The description, code, folder and image list all come from the delivery chosen on the
        // list screen; listaImagenes is only filled inside this branch, yet the loop below reads
        // it.
        if(ListaIncidenciasActivity.entregaSeleccionda!=null){
            editIncidencia.setText(ListaIncidenciasActivity.entregaSeleccionda.getDescripcionIncidencia());
            tvEntrega.setText(ListaIncidenciasActivity.entregaSeleccionda.getCodigoEntrega());
            directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(ListaIncidenciasActivity.entregaSeleccionda.getCodigoEntrega(),this);

            listaImagenes = GalleryUtils.getBitmapsFromFile(directorioImagenes,this);
        }

        // For example, at a density of 2.0 the 49dp row is 98 pixels, so three stored images make
        // alturaListaImagenes 294.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getResources().getDisplayMetrics());

        for(int i=0;i<listaImagenes.size();i++){
            alturaListaImagenes +=height;
        }

        // The container is given exactly the height of every row, and with scrolling turned off on
        // the RecyclerView the rows are laid out at full length rather than scrolled.
        linearImagenes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaImagenes)); //Width , height

        //Creamos el Adapter para que se cargen la imágenes de la entrega
        adapterImagenes = new ListaImagenesAdapter(this,listaImagenes);
        rvImagenes.setAdapter(adapterImagenes);
        rvImagenes.setScrollContainer(false);

        anhadirFoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                crearDialogoCamaraOgaleria(ModificarIncidencia.this);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modificar_incidencia, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result =true;

        int id = item.getItemId();

        // Home does not return here, so after onBackPressed it also reaches the final else and
        // super.onOptionsItemSelected.
        if (id == android.R.id.home) onBackPressed();

        if(item.getItemId()==R.id.action_save){
            // An empty description only shows a toast; a description identical to the stored one
            // with no images added does nothing and shows no message.
            if(!editIncidencia.getText().toString().isEmpty()){
                if (!ListaIncidenciasActivity.entregaSeleccionda.getDescripcionIncidencia().equals(editIncidencia.getText().toString()) || imagenesAnhadidas.size()>0 ){
                    ListaIncidenciasActivity.entregaSeleccionda.setDescripcionIncidencia(editIncidencia.getText().toString());
                    directorioImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(ListaIncidenciasActivity.entregaSeleccionda.getCodigoEntrega(),this);
                    // The additions are cleared before the task runs, so a later back press no
                    // longer deletes these files.
                    imagenesAnhadidas.clear();
                    new UpdateIncidenciaTask(this,ListaIncidenciasActivity.entregaSeleccionda,directorioImagenes).execute();

                }
            }else{
                Toast.makeText(this,getResources().getString(R.string.descripcionVacia),Toast.LENGTH_LONG).show();
            }

        }else if( item.getItemId() == R.id.action_delete){
            // Deleting clears the description, unmarks the delivery and removes its whole image
            // folder from disk before the task runs with a null folder.
            ListaIncidenciasActivity.entregaSeleccionda.setDescripcionIncidencia(null);
            ListaIncidenciasActivity.entregaSeleccionda.setSeleccionada(false);
            File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(ListaIncidenciasActivity.entregaSeleccionda.getCodigoEntrega(),this);
            GalleryUtils.deleteFile(carpetaImagenes);
            new UpdateIncidenciaTask(this,ListaIncidenciasActivity.entregaSeleccionda,null).execute();
        }else{
            result =  super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*Crea un dialogo preguntando si quier abrir la cámara o la galería*/

    public void crearDialogoCamaraOgaleria(Context context){
        // Cancelable and centred, with the soft keyboard kept hidden; each choice closes the
        // dialog after starting its intent.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_camara_galeria);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        RelativeLayout relativeCamara=(RelativeLayout)dialog.findViewById(R.id.relativeCamara);
        RelativeLayout relativeGaleria=(RelativeLayout)dialog.findViewById(R.id.relativeGaleria);

        relativeCamara.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sacarFoto();
                dialog.dismiss();
            }
        });

        relativeGaleria.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picks from external image storage, and the result returns with request code
                // CAPTURA_FOTO_GALERIA.
                Intent galleryIntent =  new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, Configuration.CAPTURA_FOTO_GALERIA);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // A result that is not RESULT_OK is ignored, so a cancelled camera shot leaves
        // ultimaImagen set but adds nothing to the lists.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode==Configuration.CAPTURA_FOTO_GALERIA) { //Se ha elegido una imagen de la galería
                //Guardamos en la lista de imagenes a añadir a la entrega la nueva imagen. Luego se cargarán en la tabla

                ListaIncidenciasActivity.entregaSeleccionda.setIncidenciaActualizada(false);
                //Seleccionamos la imagen del dispositivo, obtenemos la ruta y creamos el objeto File
                Uri selectedImageUri = data.getData();
                // The chosen URI is resolved to a file path through the media store's DATA column.
                selectedImagePath = getRealPathFromURI(ModificarIncidencia.this, selectedImageUri);
                // A provider that gives no file path, such as a cloud gallery, leaves nothing to copy.
                if (selectedImagePath == null) return;

                File from = new File(selectedImagePath);

                //Creamos el nombre de la imagen
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


                // Obtenemos la carpeta donde se guardan las imágenes de la entrega.
                File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(ListaIncidenciasActivity.entregaSeleccionda.getCodigoEntrega(),this);

                // Gallery copies get the same CAMARA_ prefix and second-resolution timestamp as
                // camera shots, so two additions within the same second get the same name.
                String pathGuardarImagen =  carpetaImagenes.getAbsolutePath() + "/" + "CAMARA_" + timeStamp + "." +Configuration.FORMATO_IMAGEN.toString();

                File to = new File( pathGuardarImagen);

                // The list, layout height and additions are only updated if the copy finishes; on
                // an IOException the trace is printed and the screen stays unchanged.
                try {
                    //Copiamos la imagen desde la galería a la carpeta de la entrega
                    copy(from,to);

                    ultimaImagen=new Imagen();
                    ultimaImagen.setNombreImagen("CAMARA_" + timeStamp + "." +Configuration.FORMATO_IMAGEN.toString());
                    ultimaImagen.setPath(pathGuardarImagen);
                    listaImagenes.add(ultimaImagen);
                    alturaListaImagenes +=height;

                    linearImagenes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaImagenes)); //Width , height
                    adapterImagenes.notifyDataSetChanged();
                    imagenesAnhadidas.add(ultimaImagen);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else if (requestCode == Configuration.CAPTURA_FOTO_CAMARA){
                // The camera wrote its picture to the path fixed in sacarFoto, so this branch
                // reuses ultimaImagen without opening the file.
                ListaIncidenciasActivity.entregaSeleccionda.setIncidenciaActualizada(false);
                //Añade la imagen en la Lista de imágenes que luego se cargan en la tabla.
                listaImagenes.add(ultimaImagen);
                alturaListaImagenes +=height;

                linearImagenes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alturaListaImagenes)); //Width , height
                imagenesAnhadidas.add(ultimaImagen);
                adapterImagenes.notifyDataSetChanged();

            }else if(requestCode == Configuration.VOICE_RECOGNITION_REQUEST_CODE) { //Se anade al editText lo resultantes del reconocimineto de voz
                    // The first recognition match replaces the whole description rather than being
                    // appended to it.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String textoVoz = matches.get(0);
                    editIncidencia.setText(textoVoz);
            }
        }
    }

    /*Obtiene la ruta de la imagen en el dispositivo cuando la seleccionamos desde la galería*/

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested; the value is read from the first row, so it is
            // null when the provider stores no path there.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // The cursor is closed on every path, including when the column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*Método que saca la foto con la cámara y la guarda en el dispositivo*/
    public void sacarFoto(){
        // Without an app able to take pictures, nothing happens and no message is shown.
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


            File carpetaImagenes = GalleryUtils.getDirectorioDeImagenesEntrega(ListaIncidenciasActivity.entregaSeleccionda.getCodigoEntrega(),this);
            // The picture's target path is fixed before the camera starts: the delivery folder,
            // CAMARA_, a yyyyMMdd_HHmmss timestamp and the configured image format.
            String pathGuardarImagen =  carpetaImagenes.getAbsolutePath() + "/" + "CAMARA_" + timeStamp + "." +Configuration.FORMATO_IMAGEN.toString();
            File file=new File(pathGuardarImagen);
            ultimaImagen=new Imagen();
            ultimaImagen.setNombreImagen("CAMARA_" + timeStamp + "." +Configuration.FORMATO_IMAGEN.toString());
            ultimaImagen.setPath(pathGuardarImagen);
            // EXTRA_OUTPUT tells the camera app to write the full image to this file, so no image
            // data comes back in the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

            startActivityForResult(takePictureIntent, Configuration.CAPTURA_FOTO_CAMARA);
        }
    }

    /*Método que copia el fichero origen en el fichero destino.*/
    public static void copy(File src, File dst) throws IOException {
        // Opening the output stream creates dst, or truncates it if it already exists, before any
        // bytes are copied.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            // Reads up to 1024 bytes at a time and writes only the count read, stopping when read
            // returns -1 at end of file; both streams are closed in finally whether or not an
            // error occurs.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public  void onBackPressed(){
        // The screen is closed first, and the files are then removed using the paths stored on
        // each added Imagen.
        super.onBackPressed();
        // Images added but never saved are deleted from disk here. The list is filled on every
        // gallery or camera result and emptied by a save request or here.
        if(imagenesAnhadidas.size()>0){ //Si hemos añadido alguna imagen a la incidencia pero no la guardamos, se eliminan dichas imágenes al pulsar atrás.
            for(Imagen imagen: imagenesAnhadidas){
                File file = new File(imagen.getPath());
                file.delete();
            }
            imagenesAnhadidas.clear();
        }
    }

    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity()
    {
        PackageManager pm = getPackageManager();
        // Checks that some installed activity handles speech recognition before launching, so the
        // start call cannot fail for lack of a handler.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Uses the free-form language model, and the matches come back through
            // onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(intent, Configuration.VOICE_RECOGNITION_REQUEST_CODE);
        }else{
            Toast.makeText(this, "Su dispositivo no dispone de reconocimiento de voz o no está activado", Toast.LENGTH_SHORT).show();
        }

    }

}
