package pribeza.transportistas.sqlite;

import android.provider.BaseColumns;

/**
 * Representa las tablas de la base de Datos
 *
 */
public class DDBBDataContract {

    /**
     * BaseColumns adds the _ID and _COUNT names.
     */
    public static abstract class DDBBControl implements BaseColumns {

        /**
         * Nombre de la tabla donde se guardaran los clientes y sus respectivas marcas
         */
        public static final String TABLA_CLIENTE = "Cliente";
        /**
         * Columnas de la tabla TABLA_CLIENTE
         */
        public static final String COLUMNA_ID_CLIENTE = "idCliente";
        /**
         * Holds the int passed to insertarMarcaDescargaCliente, read back into estadoDescarga.
         */
        public static final String COLUMNA_FIN_DESCARGA = "finDescarga";
        /**
         * Nombre de la tabla para guardar Entregas
         */
        public static final String TABLA_ENTREGA = "Entrega";

        /**
         * Columnas de la tabla TABLA_ENTREGA
         */
        public static final String COLUMNA_ID_ENTREGA = "idEntrega";
        /**
         * These strings go straight into SQL text and must match the names the tables were created
         * with.
         */
        public static final String COLUMNA_ID_TRASNPORTE = "idTransporte";
        public static final String COLUMNA_ID_TRASNPORTISTA = "idTrasnportista";
        /**
         * Both flags are stored as 1 or 0; reading treats only 1 as true.
         */
        public static final String COLUMNA_ENTREGA_ACTUALIZADA = "entregaActualizada";
        public static final String COLUMNA_INCIDENCIA_ACTUALIZADA = "IncidenciaActulizada";
        public static final String COLUMNA_DESCRIPCION_INCIDENCIA = "descripcionIncidencia";
        public static final String COLUMNA_FECHA_FIN = "fechaFin";
    }
}
