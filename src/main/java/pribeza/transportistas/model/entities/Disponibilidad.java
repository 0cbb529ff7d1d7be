/*
 * Availability record for a carrier: date and time, trailer plate, a nearby factory, up to three
 * markets, notes and carrier id. validate reports whether the required fields fecha, hora,
 * mercadoI, matriculaPlataforma and fabricaCercana are filled. getInvalidAttributes names the
 * first one that is not, checking in the same order. setFechaStandardFormat rewrites fecha in
 * place from Date.toString-style text into a day string, so each value can be converted only once.
 */
package pribeza.transportistas.model.entities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Disponibilidad implements Serializable {

    /**
     * Holds either Date.toString-style text or, after setFechaStandardFormat, the
     * "yyyy-MM-dd'T'00:00:00" form. getFechaString and getFecha both return whatever is stored.
     */
    private String fecha;
    private String hora;

    private int diaSemana;
    private String matriculaPlataforma;
    private String idfabricaCercana;
    private String fabricaCercana;
    private String mercadoI;
    private String mercadoII;
    private String mercadoIII;
    private String observaciones;
    private String idTransportista;

    public String getFechaString() {
        return this.fecha;
    }

    public void setFechaStandardFormat() throws ParseException {

        // The pattern matches Date.toString output. Locale.ENGLISH lets day and month
        // abbreviations such as "Mon" parse when the device's default locale is different. A null
        // fecha throws NullPointerException on toString, and text of any other shape throws
        // ParseException.
        SimpleDateFormat dateFormatBase = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        String fechaTexto = fecha.toString();
        Date parsedDate = dateFormatBase.parse(fechaTexto);

        // Keeps only the calendar day and writes a literal T00:00:00, so the time of day is
        // dropped. Formatting uses the device's default time zone, so the day can differ from the
        // one in the source text when the zones differ.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");
        String fechaString = dateFormat.format(parsedDate);
        // A second call on an already converted value throws ParseException, because the new text
        // no longer matches the input pattern.
        this.fecha = fechaString;


    }

    /**
     * Returns false at the first missing required field. Whitespace-only strings count as missing
     * for the three text fields, but fecha and hora are only checked for null.
     */
    public boolean validate() {
        boolean toret = true;

        if (fecha == null || hora == null)
            return false;

        if (getMercadoI() == null || getMercadoI().trim().isEmpty())
            return false;

        if (getMatriculaPlataforma() == null || getMatriculaPlataforma().trim().isEmpty())
            return false;

        if (fabricaCercana == null || fabricaCercana.trim().isEmpty())
            return false;

        return toret;
    }

    public List<String> getInvalidAttributes() {
        List<String> attrs = new ArrayList<String>();

        // The else-if chain stops at the first failure, so the list holds at most one quoted
        // label. It is empty exactly when validate returns true.
        if (fecha == null)
            attrs.add("'fecha'");
        else if (hora == null)
            attrs.add("'hora'");
        else if (getMercadoI() == null || getMercadoI().trim().isEmpty())
            attrs.add("'Mercado I'");
        else if (getMatriculaPlataforma() == null || getMatriculaPlataforma().trim().isEmpty())
            attrs.add("'Matrícula plataforma'");
        else if (fabricaCercana == null || fabricaCercana.trim().isEmpty())
            attrs.add("'Fábrica cercana'");


        return attrs;
    }


    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }

    public String getMatriculaPlataforma() {
        return matriculaPlataforma;
    }

    public void setMatriculaPlataforma(String matriculaPlataforma) {
        this.matriculaPlataforma = matriculaPlataforma;
    }

    public String getIdfabricaCercana() {
        return idfabricaCercana;
    }

    public void setIdfabricaCercana(String idfabricaCercana) {
        this.idfabricaCercana = idfabricaCercana;
    }

    public String getFabricaCercana() {
        return fabricaCercana;
    }

    public void setFabricaCercana(String fabricaCercana) {
        this.fabricaCercana = fabricaCercana;
    }

    public String getMercadoI() {
        return mercadoI;
    }

    public void setMercadoI(String mercadoI) {
        this.mercadoI = mercadoI;
    }

    public String getMercadoII() {
        return mercadoII;
    }

    public void setMercadoII(String mercadoII) {
        this.mercadoII = mercadoII;
    }

    public String getMercadoIII() {
        return mercadoIII;
    }

    public void setMercadoIII(String mercadoIII) {
        this.mercadoIII = mercadoIII;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getIdTransportista() {
        return idTransportista;
    }

    public void setIdTransportista(String idTransportista) {
        this.idTransportista = idTransportista;
    }

    @Override
    public String toString() {
        return "Disponibilidad [fecha=" + fecha + ", hora=" + hora + ", diaSemana=" + diaSemana
                + ", matriculaPlataforma=" + matriculaPlataforma + ", idfabricaCercana=" + idfabricaCercana
                + ", fabricaCercana=" + fabricaCercana + ", mercadoI=" + mercadoI + ", mercadoII=" + mercadoII
                + ", mercadoIII=" + mercadoIII + ", observaciones=" + observaciones + ", idTransportista="
                + idTransportista + "]";
    }
}
