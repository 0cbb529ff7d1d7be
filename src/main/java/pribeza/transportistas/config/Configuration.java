/*
 * Holds constants and static settings shared across the app: storage paths, request codes, string
 * keys, fragment, incident and download codes, a date pattern and the image format. Most fields
 * lack final, so any code can reassign them at runtime, and every reader then sees the new value.
 */
package pribeza.transportistas.config;

import android.graphics.Bitmap;

public class Configuration {

    final static public String PATH_PRIBEZA = "/Pribeza/Transportes";
    /**
     * Built from PATH_PRIBEZA, giving "/Pribeza/Transportes/Imagenes"; changing PATH_PRIBEZA moves this
     * path as well.
     */
    final static public String PATH_IMAGENES = PATH_PRIBEZA + "/Imagenes";

    final static public String TIPO_CAMARA = "CAMARA";

    /**
     * The camera and gallery codes differ from each other and from VOICE_RECOGNITION_REQUEST_CODE,
     * so one result callback can tell the three sources apart.
     */
    final static public int CAPTURA_FOTO_CAMARA = 1;
    final static public int CAPTURA_FOTO_GALERIA = 2;

    final static public int VOICE_RECOGNITION_REQUEST_CODE = 3;

    /**
     * Not final, so the URL can be reassigned at runtime. The system property pribeza.apiURL, when
     * set, replaces the default (runs and tests point it at the stub API server).
     */
    static public String apiURL = System.getProperty("pribeza.apiURL", "https://api.transportes.example/APITransportes/api");

    static public int WAIT_FOR_CHECK_CONEXION = 15000;

    static public String USER_SAP_ID = "sapId";
    static public String USER_LOGON_ID = "logonId";
    static public String USER_TOKEN = "token";
    static public String USER_NAME = "name";
    static public String EXIT = "exit";

    /**
     * Groups reuse the same small numbers; for example, 1 appears in several groups below, so
     * compare a value only against members of its own group.
     */
    static public int CODIGO_TRANSPORTES = 0;
    static public int CODIGO_DISPONIBILIDAD = 1;
    static public int CODIGO_FIN_DESCARGA = 2;

    static public String CODIGO_FRAGMENT = "CodigoFragment";
    static public String OBJETO_CLIENTE = "ObjetoCliente";
    static public String OBJETO_INCIDENCIA = "ObjetoIncidencia";
    static public String LISTA_ENTREGAS = "ListaEntregas";
    static public String MOSTRAR_CREAR_INCIDENCIA = "MostrarCrearIncidencia";
    static public String PROCEDENCIA_NUEVA_INCIDENCIA = "ProcedenciaNuevaIncidencia";

    static public int CODIGO_MOSTRAR_INCIDENCIA = 1;
    static public int CODIGO_NUEVA_INCIDENCIA = 2;

    static public int CODIGO_NUEVA_INCIDENCIA_LISTA_INCIDENCIAS = 1;
    static public int CODIGO_NUEVA_INCIDENCIA_ACTIVITY_VIAJES = 2;

    static public int DESCARGA_NUEVA = 0;
    static public int DESCARGA_PENDIENTE = 1;
    static public int DESCARGA_FINALIZADA = 2;

    static public String INCIDENCIAS_BORRADAS = "IncidenciasBorradas";
    static public int CODIGO_INCIDENCIAS_BORRADAS = 0;

    /**
     * Date pattern in SimpleDateFormat syntax: HH is a 24-hour clock, and MM means month while mm
     * means minutes, so changing the letter case changes the meaning.
     */
    static public String FORMATO_FECHA = "yyyy/MM/dd HH:mm:ss";

    /**
     * Unlike most fields here, this one is final. JPEG is lossy, so saved images lose detail
     * depending on the quality value passed to Bitmap.compress.
     */
    public static final Bitmap.CompressFormat FORMATO_IMAGEN = Bitmap.CompressFormat.JPEG;

}
