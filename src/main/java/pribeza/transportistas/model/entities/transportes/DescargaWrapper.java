package pribeza.transportistas.model.entities.transportes;

import pribeza.transportistas.model.entities.Transporte;

import java.util.List;

/**
 * Transports of one loading that share the unloading date and the client.
 */
public class DescargaWrapper {

    /**
     * Longest client name shown whole in the unloading row.
     */
    private static final int LONGITUD_MAXIMA_CLIENTE = 25;

    private String idTransporte;
    private String idLocalCarga;
    private String fechaCarga;
    private String horaCarga;
    private String fechaDescarga;
    private String cliente;
    private List<Transporte> transportes;

    public void setIdTransporte(String idTransporte) {
        this.idTransporte = idTransporte;
    }

    public void setIdLocalCarga(String idLocalCarga) {
        this.idLocalCarga = idLocalCarga;
    }

    public void setFechaCarga(String fechaCarga) {
        this.fechaCarga = fechaCarga;
    }

    public void setHoraCarga(String horaCarga) {
        this.horaCarga = horaCarga;
    }

    public String getFechaDescarga() {
        return fechaDescarga;
    }

    public void setFechaDescarga(String fechaDescarga) {
        this.fechaDescarga = fechaDescarga;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public List<Transporte> getTransportes() {
        return transportes;
    }

    public void setTransportes(List<Transporte> transportes) {
        this.transportes = transportes;
    }

    /**
     * The client name, cut to LONGITUD_MAXIMA_CLIENTE characters with "..." at the end when it is
     * longer.
     */
    public String getClienteShortened() {
        if (cliente.length() <= LONGITUD_MAXIMA_CLIENTE) {
            return cliente;
        }
        return cliente.substring(0, LONGITUD_MAXIMA_CLIENTE - 3) + "...";
    }
}
