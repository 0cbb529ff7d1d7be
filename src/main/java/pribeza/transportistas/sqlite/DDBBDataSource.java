/*
 * Reads and writes the two SQLite tables named in DDBBDataContract: client unload marks and
 * delivery records. DDBBHelper creates or opens the database. open must run before any other
 * method, since each one reads the database field that open sets; close then releases it. Writes
 * use insert or replace, so a new row that breaks a unique key of its table replaces the stored
 * row. The two list methods read every row of their table and map each row onto a Cliente or an
 * Entrega.
 */
package pribeza.transportistas.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Entrega;

import java.util.ArrayList;
import java.util.List;

public class DDBBDataSource {

    /**
     * Base de Datos Sqlite
     */
    private SQLiteDatabase database;
    /**
     * Clase que implemete la BBDD
     */
    private DDBBHelper dbHelper;
    /**
     * Lista Sql
     */
    private ArrayList<String> listSQL;
    /**
     * Contexto actual
     */
    private Context context;
    /**
     *  Constante COMA
     */
    private static final String COMA = ",";

    /**
     * Constructor
     *
     * @param context
     */
    public DDBBDataSource(Context context) {
        // Only builds the helper; nothing is opened until open is called.
        dbHelper = new DDBBHelper(context);
        this.context = context;
    }

    /**
     * Abrirá la base de datos si existe, en caso de que no exista,
     * el método intentará crear una nueva.
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        // Sets database, which every data method reads; calling one of them before this throws
        // NullPointerException.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Close.
     */
    public void close() {
        // Closes through the helper, but the database field keeps its old reference, so open is
        // needed again before further use.
        dbHelper.close();
    }

    /**
     * Insertar marca descarga cliente
     *
     * @param idCliente the id cliente
     * @param valor     the valor
     */
    public void insertarMarcaDescargaCliente(String idCliente, int valor) {
        // Los valores se enlazan como texto
        String values = "values(?, ?)";
        // String.valueOf turns a null idCliente into the text "null", which is stored instead of
        // SQL NULL. valor is bound as text as well, so 1 is stored as "1".
        database.execSQL("insert or replace into " + DDBBDataContract.DDBBControl.TABLA_CLIENTE +
                "(" + DDBBDataContract.DDBBControl.COLUMNA_ID_CLIENTE + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_FIN_DESCARGA + ") "
                + values, new Object[]{String.valueOf(idCliente), String.valueOf(valor)});
    }

    /**
     * Eliminar marca descarga cliente.
     *
     * @param idCliente the id cliente
     */
    public void eliminarMarcaDescargaCliente(String idCliente) {

        // Deletes every row whose idCliente equals the given text; no match deletes nothing. A
        // null id is formatted as "null".
        database.delete(DDBBDataContract.DDBBControl.TABLA_CLIENTE, String.format("%s=?",
                DDBBDataContract.DDBBControl.COLUMNA_ID_CLIENTE),
                new String[]{String.format("%s", idCliente)});
    }

    /**
     * Guardar entrega.
     *
     * @param entrega the entrega
     */
    public void guardarEntrega(Entrega entrega) {

        // Los valores se enlazan como texto
        String values = "values(?, ?, ?, ?, ?, ?, ?)";
        // Null fields become the text "null" through String.valueOf. The two flags become "1" or
        // "0", which getListaEntregas reads back with getInt(...) == 1.
        Object[] args = new Object[]{
                String.valueOf(entrega.getCodigoEntrega())
                , String.valueOf(entrega.getDescripcionIncidencia())
                , String.valueOf(entrega.getIdTransportista())
                , String.valueOf(entrega.getIdTransporte())
                , String.valueOf(entrega.getFechaFin())
                , String.valueOf(entrega.isEntregaActualizada() ? 1 : 0)
                , String.valueOf(entrega.isIncidenciaActualizada() ? 1 : 0)
        };
        // The column order here must match the order of args above, or values land in the wrong
        // columns.
        database.execSQL("insert or replace into " + DDBBDataContract.DDBBControl.TABLA_ENTREGA +
                "(" + DDBBDataContract.DDBBControl.COLUMNA_ID_ENTREGA + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_DESCRIPCION_INCIDENCIA + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_ID_TRASNPORTISTA + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_ID_TRASNPORTE + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_FECHA_FIN + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_ENTREGA_ACTUALIZADA + COMA
                + DDBBDataContract.DDBBControl.COLUMNA_INCIDENCIA_ACTUALIZADA + ") "
                + values, args);

    }

    /**
     * Eliminar entrega.
     *
     * @param codigoEntrega the codigo entrega
     */
    public void EliminarEntrega(String codigoEntrega) {
        // Removes the rows with this delivery id; a null id is formatted as "null" and matches
        // only a row stored with that text.
        database.delete(DDBBDataContract.DDBBControl.TABLA_ENTREGA, String.format("%s=?",
                DDBBDataContract.DDBBControl.COLUMNA_ID_ENTREGA),
                new String[]{String.format("%s", codigoEntrega)});
    }

    /**
     * Obtener lista entregas.
     *
     * @return the array list
     */
    public ArrayList<Entrega> getListaEntregas() {

        ArrayList<Entrega> listaEntregas = new ArrayList<>();

        String[] columnas = new String[]{
                DDBBDataContract.DDBBControl.COLUMNA_ID_ENTREGA,
                DDBBDataContract.DDBBControl.COLUMNA_DESCRIPCION_INCIDENCIA,
                DDBBDataContract.DDBBControl.COLUMNA_ID_TRASNPORTISTA,
                DDBBDataContract.DDBBControl.COLUMNA_ID_TRASNPORTE,
                DDBBDataContract.DDBBControl.COLUMNA_FECHA_FIN,
                DDBBDataContract.DDBBControl.COLUMNA_ENTREGA_ACTUALIZADA,
                DDBBDataContract.DDBBControl.COLUMNA_INCIDENCIA_ACTUALIZADA
        };

        StringBuilder sb = new StringBuilder();

        // "1=1" with an empty argument array matches every row of the table.
        sb.append("1=1");
        List<String> valueList = new ArrayList<>();

        // No ORDER BY is passed, so row order is whatever SQLite returns.
        Cursor cursor = database.query(DDBBDataContract.DDBBControl.TABLA_ENTREGA, columnas, sb.toString(),
                valueList.toArray(new String[valueList.size()]), null, null, null);
        Integer index;
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // index walks columnas in order; reordering that array without reordering these reads
            // would swap fields.
            index = 0;
            Entrega entrega = new Entrega(cursor.getString(index++));
            entrega.setDescripcionIncidencia(cursor.getString(index++));
            entrega.setIdTransportista((cursor.getString(index++)));
            entrega.setIdTransporte(cursor.getString(index++));
            entrega.setFechaFin(cursor.getString(index++));
            // Any stored value other than 1 reads as false, including the text "null".
            entrega.setEntregaActualizada(cursor.getInt(index++) == 1);
            entrega.setIncidenciaActualizada(cursor.getInt(index++) == 1);
            listaEntregas.add(entrega);
            cursor.moveToNext();
        }
        // Closes the cursor before returning; the database itself stays open until close is
        // called.
        cursor.close();
        return listaEntregas;
    }

    /**
     * Obtener Lista Clientes con Indicaciones de Descarga ya realizada
     *
     * @return the array list
     */
    public ArrayList<Cliente> getListaClientes() {

        ArrayList<Cliente> listaClientes = new ArrayList<>();

        String[] columnas = new String[]{
                DDBBDataContract.DDBBControl.COLUMNA_ID_CLIENTE,
                DDBBDataContract.DDBBControl.COLUMNA_FIN_DESCARGA
        };

        StringBuilder sb = new StringBuilder();

        // Same match-all condition as in getListaEntregas.
        sb.append("1=1");
        List<String> valueList = new ArrayList<>();
        Cursor cursor = database.query(DDBBDataContract.DDBBControl.TABLA_CLIENTE, columnas,
                sb.toString(), valueList.toArray(new String[valueList.size()]), null, null, null);
        Integer index;
        // An empty table skips the loop and yields an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            index = 0;
            String idCliente = cursor.getString(index++);
            Cliente cliente = new Cliente();
            cliente.setCodigoCliente(idCliente);
            // The unload mark stored as text by insertarMarcaDescargaCliente, such as "1", comes
            // back as the int 1 through getInt.
            cliente.setEstadoDescarga(cursor.getInt(index++));
            listaClientes.add(cliente);
            cursor.moveToNext();
        }
        cursor.close();
        return listaClientes;
    }
}
