package pribeza.transportistas.sqlite;

import android.content.Context;

import pribeza.transportistas.model.entities.Entrega;

import java.util.ArrayList;

/**
 * Each method opens the data source, makes one call and closes it, so no connection stays open
 * between calls.
 */
public class DDBBService {

    private Context context;

    /**
     * Clase que implementa ls SQLiteDataSource
     */
    private DDBBDataSource dataSource=null;



    public DDBBService(Context context) {
        this.context=context;
        dataSource=new DDBBDataSource(context);
    }

    /**
     * Insertar marca descarga cliente.
     *
     * @param idCliente the id cliente
     * @param valor     the valor
     */
    public void insertarMarcaDescargaCliente(String idCliente, int valor) {
        // The first open may create the database.
        dataSource.open();
        dataSource.insertarMarcaDescargaCliente(idCliente,valor);
        dataSource.close();
    }

    /**
     * Eliminar marca descarga cliente.
     *
     * @param idCliente the id cliente
     */
    public void eliminarMarcaDescargaCliente(String idCliente) {
        dataSource.open();
        dataSource.eliminarMarcaDescargaCliente(idCliente);
        dataSource.close();
    }

    /**
     * Guardar entrega.
     *
     * @param entrega the entrega
     */
    public void guardarEntrega(Entrega entrega) {

        dataSource.open();
        dataSource.guardarEntrega(entrega);
        dataSource.close();
    }

    /**
     * Obtener Lista de Entregas
     *
     * @return the array list
     */
    public ArrayList<Entrega> getListaEntregas() {

        ArrayList<Entrega> listaEntregas = new ArrayList<>();
        dataSource.open();
        listaEntregas=dataSource.getListaEntregas();
        dataSource.close();
        return listaEntregas;

    }

    /**
     * Eliminar Entrega
     *
     * @param entrega the entrega
     */
    public void EliminarEntrega(Entrega entrega) {
        dataSource.open();
        // Deletes by getCodigoEntrega only; the other fields of entrega are not used.
        dataSource.EliminarEntrega(entrega.getCodigoEntrega());
        dataSource.close();
    }

}
