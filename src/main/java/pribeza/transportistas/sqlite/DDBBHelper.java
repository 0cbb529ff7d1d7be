package pribeza.transportistas.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pribeza.transportistas.sqlite.DDBBDataContract.DDBBControl;

/**
 * Crea la base de datos local con las tablas de DDBBDataContract. Las claves primarias hacen que
 * "insert or replace" sustituya la fila del mismo cliente o de la misma entrega.
 */
public class DDBBHelper extends SQLiteOpenHelper {

    private static final String NOMBRE_BBDD = "transportistas.db";
    private static final int VERSION_BBDD = 1;

    public DDBBHelper(Context context) {
        super(context, NOMBRE_BBDD, null, VERSION_BBDD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + DDBBControl.TABLA_CLIENTE + " ("
                + DDBBControl.COLUMNA_ID_CLIENTE + " text primary key, "
                + DDBBControl.COLUMNA_FIN_DESCARGA + " integer)");
        db.execSQL("create table " + DDBBControl.TABLA_ENTREGA + " ("
                + DDBBControl.COLUMNA_ID_ENTREGA + " text primary key, "
                + DDBBControl.COLUMNA_DESCRIPCION_INCIDENCIA + " text, "
                + DDBBControl.COLUMNA_ID_TRASNPORTISTA + " text, "
                + DDBBControl.COLUMNA_ID_TRASNPORTE + " text, "
                + DDBBControl.COLUMNA_FECHA_FIN + " text, "
                + DDBBControl.COLUMNA_ENTREGA_ACTUALIZADA + " integer, "
                + DDBBControl.COLUMNA_INCIDENCIA_ACTUALIZADA + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
