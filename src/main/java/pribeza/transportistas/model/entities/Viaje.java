/*
 * Holds a trip's code, its class and the clients on it. The class implements Serializable, and the
 * client list starts empty, not null.
 */
package pribeza.transportistas.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Viaje implements Serializable{

    private String CodigoViaje;
    private String claseViaje;
    private ArrayList<Cliente> listaClientes = new ArrayList<>();

    public String getCodigoViaje() {
        return CodigoViaje;
    }

    public void setCodigoViaje(String codigoViaje) {
        CodigoViaje = codigoViaje;
    }

    public String getClaseViaje() {
        return claseViaje;
    }

    public void setClaseViaje(String claseViaje) {
        this.claseViaje = claseViaje;
    }

    /**
     * Returns the stored list itself, so callers that add or remove clients change this trip
     * directly.
     */
    public ArrayList<Cliente> getListaClientes() {
        return listaClientes;
    }

    public void setListaClientes(ArrayList<Cliente> listaClientes) {
        this.listaClientes = listaClientes;
    }

}
