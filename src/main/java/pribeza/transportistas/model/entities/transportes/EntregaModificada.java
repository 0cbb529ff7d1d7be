/*
 * Carries a delivery's id and incident text in JSON built by Gson. The fields appear under the
 * names idEntrega and textoIncidencia rather than the Java field names. The transport worker's id
 * is sent out but never read back in.
 */
package pribeza.transportistas.model.entities.transportes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntregaModificada {

    @Expose
    @SerializedName("idEntrega")
    private String codigoEntrega;
    @Expose
    @SerializedName("textoIncidencia")
    private String descripcionIncidencia;
    @Expose(deserialize = false)
    private String idTransportista;

    public String getCodigoEntrega() {
        return codigoEntrega;
    }

    public void setCodigoEntrega(String codigoEntrega) {
        this.codigoEntrega = codigoEntrega;
    }

    public String getDescripcionIncidencia() {
        return descripcionIncidencia;
    }

    public void setDescripcionIncidencia(String descripcionIncidencia) {
        this.descripcionIncidencia = descripcionIncidencia;
    }

    public String getIdTransportista() {
        return idTransportista;
    }

    public void setIdTransportista(String idTransportista) {
        this.idTransportista = idTransportista;
    }
}
