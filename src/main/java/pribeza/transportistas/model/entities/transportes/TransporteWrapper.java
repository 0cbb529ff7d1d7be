/*
 * Pairs a transport id, held as text, with the list of transports grouped under it.
 */
package pribeza.transportistas.model.entities.transportes;

import pribeza.transportistas.model.entities.Transporte;

import java.util.List;

public class TransporteWrapper {

    private String idTransporte;

    /**
     * Starts null; add needs setTransportes first.
     */
    private List<Transporte> transportes;

    public String getIdTransporte() {
        return idTransporte;
    }

    public void setIdTransporte(String idTransporte) {
        this.idTransporte = idTransporte;
    }

    public List<Transporte> getTransportes() {
        return transportes;
    }

    public void setTransportes(List<Transporte> transportes) {
        this.transportes = transportes;
    }

    public void add(Transporte t) {
        this.transportes.add(t);
    }

    /**
     * Parses the id as a base-10 int; a null or non-numeric id, or one outside int range, throws
     * NumberFormatException.
     */
    public int getIntegerIdTransporte(){
        return Integer.parseInt(idTransporte);
    }

}
