/*
 * One delivery: its id, an incident text, a selected flag, the transport, carrier, end-date and
 * client ids, and two local flags marking whether the delivery or its incident has been updated.
 * Gson annotations map the fields to JSON keys. The accessors set and return fields with no
 * checks, and toString lists every field except codigoCliente.
 */
package pribeza.transportistas.model.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Entrega implements Serializable {

    private boolean entregaActulizada;
    private boolean incidenciaActulizada;
    @SerializedName("idTransporte")
    @Expose(deserialize = false)
    String idTransporte;
    @SerializedName("idTransportista")
    @Expose(deserialize = false)
    private String idTransportista;
    @SerializedName("fechaFin")
    @Expose(deserialize = false)
    String fechaFin;
    @SerializedName("idEntrega")
    @Expose()
    private String codigoEntrega;
    @SerializedName("textoIncidencia")
    @Expose()
    private String descripcionIncidencia;
    /**
     * seleccionada works the other way: under such a Gson it is read from JSON but not written
     * back.
     */
    @SerializedName("seleccionada")
    @Expose(serialize = false)
    private boolean seleccionada;

    private String codigoCliente;

    /**
     * This is the only constructor. Because there is no no-argument constructor, Gson allocates
     * instances without running it, and codigoEntrega then comes from the idEntrega key.
     */
    public Entrega(String codigoEntrega) {
        this.codigoEntrega = codigoEntrega;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public boolean isEntregaActualizada() {
        return entregaActulizada;
    }

    public void setEntregaActualizada(boolean entregaActulizada) {
        this.entregaActulizada = entregaActulizada;
    }

    public String getIdTransporte() {
        return idTransporte;
    }

    public void setIdTransporte(String idTransporte) {
        this.idTransporte = idTransporte;
    }

    public String getIdTransportista() {
        return idTransportista;
    }

    public void setIdTransportista(String idTransportista) {
        this.idTransportista = idTransportista;
    }

    public String getDescripcionIncidencia() {
        return descripcionIncidencia;
    }

    public void setDescripcionIncidencia(String descripcionIncidencia) {
        this.descripcionIncidencia = descripcionIncidencia;
    }

    public boolean isSeleccionada() {
        return seleccionada;
    }

    public void setSeleccionada(boolean seleccionada) {
        this.seleccionada = seleccionada;
    }

    public String getCodigoEntrega() {
        return codigoEntrega;
    }

    public void setCodigoEntrega(String codigoEntrega) {
        this.codigoEntrega = codigoEntrega;
    }

    public boolean isIncidenciaActualizada() {
        return incidenciaActulizada;
    }

    public void setIncidenciaActualizada(boolean incidenciaActulizada) {
        this.incidenciaActulizada = incidenciaActulizada;
    }

    @Override
    public String toString() {
        return "Entrega{" +
                "codigoEntrega='" + codigoEntrega + '\'' +
                ", descripcionIncidencia='" + descripcionIncidencia + '\'' +
                ", idTransportista='" + idTransportista + '\'' +
                ", idTransporte='" + idTransporte + '\'' +
                ", fechaFin='" + fechaFin + '\'' +
                ", seleccionada=" + seleccionada +
                ", entregaActulizada=" + entregaActulizada +
                ", incidenciaActulizada=" + incidenciaActulizada +
                '}';
    }
}
