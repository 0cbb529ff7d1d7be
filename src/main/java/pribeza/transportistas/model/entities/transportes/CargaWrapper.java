/*
 * Groups the transports that share one transport id, together with the loading site and the
 * loading date and time as raw strings. getDateTimeCarga turns those two strings into a single
 * readable label. The transport list is never created here; it has to be supplied through
 * setTransportes.
 */
package pribeza.transportistas.model.entities.transportes;

import pribeza.transportistas.model.entities.Transporte;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CargaWrapper {

    private String idTransporte;
    private String idLocalCarga;
    private String fechaCarga;
    private String horaCarga;
    /**
     * Starts null; add works only after setTransportes has supplied a list.
     */
    private List<Transporte> transportes;

    public String getIdTransporte() {
        return idTransporte;
    }

    public void setIdTransporte(String idTransporte) {
        this.idTransporte = idTransporte;
    }

    public String getIdLocalCarga() {
        return idLocalCarga;
    }

    public void setIdLocalCarga(String idLocalCarga) {
        this.idLocalCarga = idLocalCarga;
    }

    public String getFechaCarga() {
        return fechaCarga;
    }

    public void setFechaCarga(String fechaCarga) {
        this.fechaCarga = fechaCarga;
    }

    public String getHoraCarga() {
        return horaCarga;
    }

    public void setHoraCarga(String horaCarga) {
        this.horaCarga = horaCarga;
    }

    public List<Transporte> getTransportes() {
        return transportes;
    }

    public void setTransportes(List<Transporte> transportes) {
        this.transportes = transportes;
    }

    /**
     * Throws NullPointerException if setTransportes has not been called first, because transportes
     * is still null.
     */
    public void add(Transporte t) {
        this.transportes.add(t);
    }

    /**
     * Returns "dd/MM/yyyy - HH:mm", just one part when the other field is null, and "" when both
     * are null. Joda parses each string as ISO 8601 in the default time zone.
     */
    public String getDateTimeCarga() {
        StringBuilder sb = new StringBuilder();
        if (this.fechaCarga != null) {
            // A fechaCarga that is not ISO 8601 text makes the DateTime constructor throw
            // IllegalArgumentException, and the whole label is lost.
            DateTime dateTime = new DateTime(this.fechaCarga);
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
            String fechaFormateada = dateTime.toString(dtf);
            sb.append(fechaFormateada);
        }
        // The separator is written only when both parts are present, so a date alone or a time
        // alone has no stray " - ".
        if ((this.fechaCarga != null && this.horaCarga != null)) {
            sb.append(" - ");
        }
        if (this.horaCarga != null) {
            // horaCarga is parsed as a full ISO date-time too, and only its hour and minute
            // survive the HH:mm pattern; any date part in it is dropped.
            DateTime dateTime = new DateTime(this.horaCarga);
            DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm");
            String horaFormateada = dateTime.toString(dtf);
            sb.append(horaFormateada);
        }
        return sb.toString();
    }


}
