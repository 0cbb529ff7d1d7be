/*
 * One transport order: load and unload dates, load site, plates, weight, notes, client contact and
 * schedule details, carrier id and an integer status. The is* methods translate status codes 1 to
 * 4 into the actions the order allows, and the string getters format dates for display with
 * Joda-Time. convertDatesToStandard round-trips the three main dates through text and stores the
 * results in place.
 */
package pribeza.transportistas.model.entities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Transporte implements Serializable {

	private String idTransporte;
	private Date fechaCarga;
	private Date horaIniCarga;
	private Date fechaPlanifCarga;
	private String idLocalCarga;
	private String localCarga;
	private String isDevolucion;
	private Date fechaDescarga;
	private String matriculaTractora;
	private String matriculaPlataforma;
	private String peso;
	private String nota;
	private String idcliente;
	private String nombreCliente;
	private String paisCliente;
	private String poblacionCliente;
	private String regionCliente;
	private String telefonoCliente;
	/**
	 * Codes 1 to 4 drive the is* checks. Any other value, including the default 0, makes all four
	 * return false.
	 */
	private int status;
	private String festivosCliente;
	private String horarioNormalCliente;
	private String horarioEspecialCliente;
	private String idTransportista;

    /**
     * Status 2 and 3 pass here. isModificable also accepts 1, which is the only code isAcceptable
     * accepts, so 1 is modifiable and acceptable but not accepted.
     */
    public boolean isAcceptedAndModificable() {
        return (status == 2 || status == 3);
    }

    public boolean isModificable() {
        return (status == 1 || status == 2 || status == 3);
    }

    /**
     * Only status 4 passes, and no other is* check accepts it.
     */
    public boolean isNotAceptableNorModificable() {
        return (status == 4);
    }

    public boolean isAcceptable() { return (status == 1);  }

	/**
	 * Builds "dd/MM/yyyy - HH:mm". A null part is omitted, and " - " appears only when both parts
	 * are present, so the result is "" when both are null. A quarter past midnight shows as
	 * "00:15".
	 */
	public String getDateTimeCarga() {

		StringBuilder sb = new StringBuilder();

		if (this.fechaCarga != null) {
			// A DateTime built from a java.util.Date uses the default zone, so the day shown
			// follows the device's zone.
			DateTime dateTime = new DateTime(fechaCarga);
			DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");

			String fechaTexto = dateTime.toString(dtf);
			sb.append(fechaTexto);
		}

		if (this.fechaCarga != null && this.getHoraIniCarga() != null) {
			sb.append(" - ");
		}
		if (horaIniCarga != null) {
			// Only the hour and minute of horaIniCarga are used; its date part is ignored.
			DateTime dateTime = new DateTime(horaIniCarga);
			DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm");
			String horaTexto = dateTime.toString(dtf);
			sb.append(horaTexto);
		}

		return sb.toString();
	}

	/**
	 * Unlike getDateTimeCarga, this has no null check. Joda treats a null instant as the current
	 * time, so a missing fechaDescarga prints today's day.
	 */
	public String getStringFechaDescarga() {
		DateTime dateTime = new DateTime(fechaDescarga);
		DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");

		return dateTime.toString(dtf);
	}

	public String getNormalizedIsDevolucion() {
		// isDevolucion is the receiver of equals, so a null value throws NullPointerException. Any
		// value other than "Z003" yields "".
		return isDevolucion.equals("Z003") ? "Tipo: devolución" : "";
	}

	/**
	 * Each of fechaCarga, horaIniCarga and fechaDescarga that is not null is replaced twice: first
	 * by the Date from convertToStandardDateTime, then by one parsed back from SimpleDateFormat
	 * text with milliseconds and offset. Neither step loses precision, so the instant stays the
	 * same and each field ends up holding a new Date object. Null fields are left untouched.
	 */
	public void convertDatesToStandard() {
		if (this.fechaCarga != null) {
			Date cargaDate = convertToStandardDateTime(this.fechaCarga);
			this.setFechaCarga(cargaDate);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
			try {
				// A ParseException here is only printed, and the field keeps the Date already set
				// by convertToStandardDateTime.
				Date fechaFormateada = sdf.parse(sdf.format(fechaCarga));
				this.setFechaCarga(fechaFormateada);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		if (this.horaIniCarga != null) {
			Date horaIniCargaDate = convertToStandardDateTime(this.horaIniCarga);
			this.setHoraIniCarga(horaIniCargaDate);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
			try {
				Date fechaFormateada = sdf.parse(sdf.format(horaIniCarga));
				this.setHoraIniCarga(fechaFormateada);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (this.fechaDescarga != null) {
			Date fechaDescargaDate = convertToStandardDateTime(this.fechaDescarga);
			this.setFechaDescarga(fechaDescargaDate);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
			try {
				Date fechaFormateada = sdf.parse(sdf.format(fechaDescarga));
				this.setFechaDescarga(fechaFormateada);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Formats with milliseconds and a numeric offset, then parses the same pattern back. The text
	 * loses nothing, so the returned Date holds the same instant as the input.
	 */
	private Date convertToStandardDateTime(Date toConvert) {
		DateTime dateTime = new DateTime(toConvert);
		DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		String dateString = dateTime.toString(dtf);
		DateTime fechaParseada = dtf.parseDateTime(dateString);

		return fechaParseada.toDate();
	}

	public int getIntegerIdTransporte() {
		// Integer.parseInt throws NumberFormatException for a null, empty or non-numeric id, and
		// for values beyond the int range such as "2147483648".
		return Integer.parseInt(this.idTransporte);
	}

	public String getIdTransporte() {
		return idTransporte;
	}

	public void setIdTransporte(String idTransporte) {
		this.idTransporte = idTransporte;
	}

	public Date getFechaCarga() {
		return fechaCarga;
	}

	public void setFechaCarga(Date fechaCarga) {
		this.fechaCarga = fechaCarga;
	}

	public Date getHoraIniCarga() {
		return horaIniCarga;
	}

	public void setHoraIniCarga(Date horaIniCarga) {
		this.horaIniCarga = horaIniCarga;
	}

	public Date getFechaPlanifCarga() {
		return fechaPlanifCarga;
	}

	public void setFechaPlanifCarga(Date fechaPlanifCarga) {
		this.fechaPlanifCarga = fechaPlanifCarga;
	}

	public String getIdLocalCarga() {
		return idLocalCarga;
	}

	public void setIdLocalCarga(String idLocalCarga) {
		this.idLocalCarga = idLocalCarga;
	}

	public String getLocalCarga() {
		return localCarga;
	}

	public void setLocalCarga(String localCarga) {
		this.localCarga = localCarga;
	}

	public String getIsDevolucion() {
		return isDevolucion;
	}

	public void setIsDevolucion(String isDevolucion) {
		this.isDevolucion = isDevolucion;
	}

	public Date getFechaDescarga() {
		return fechaDescarga;
	}

	public void setFechaDescarga(Date fechaDescarga) {
		this.fechaDescarga = fechaDescarga;
	}

	public String getMatriculaTractora() {
		return matriculaTractora;
	}

	public void setMatriculaTractora(String matriculaTractora) {
		this.matriculaTractora = matriculaTractora;
	}

	public String getMatriculaPlataforma() {
		return matriculaPlataforma;
	}

	public void setMatriculaPlataforma(String matriculaPlataforma) {
		this.matriculaPlataforma = matriculaPlataforma;
	}

	public String getPeso() {
		return peso;
	}

	public void setPeso(String peso) {
		this.peso = peso;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public String getIdcliente() {
		return idcliente;
	}

	public void setIdcliente(String idcliente) {
		this.idcliente = idcliente;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public String getPaisCliente() {
		return paisCliente;
	}

	public void setPaisCliente(String paisCliente) {
		this.paisCliente = paisCliente;
	}

	public String getPoblacionCliente() {
		return poblacionCliente;
	}

	public void setPoblacionCliente(String poblacionCliente) {
		this.poblacionCliente = poblacionCliente;
	}

	public String getRegionCliente() {
		return regionCliente;
	}

	public void setRegionCliente(String regionCliente) {
		this.regionCliente = regionCliente;
	}

	public String getTelefonoCliente() {
		return telefonoCliente;
	}

	public void setTelefonoCliente(String telefonoCliente) {
		this.telefonoCliente = telefonoCliente;
	}

	public int getStatus() { return status; }

    public  void setStatus(int status) { this.status = status; }

	public String getFestivosCliente() {
		return festivosCliente;
	}

	public void setFestivosCliente(String festivosCliente) {
		this.festivosCliente = festivosCliente;
	}

	public String getHorarioNormalCliente() {
		return horarioNormalCliente;
	}

	public void setHorarioNormalCliente(String horarioNormalCliente) {
		this.horarioNormalCliente = horarioNormalCliente;
	}

	public String getHorarioEspecialCliente() {
		return horarioEspecialCliente;
	}

	public void setHorarioEspecialCliente(String horarioEspecialCliente) {
		this.horarioEspecialCliente = horarioEspecialCliente;
	}

	public String getIdTransportista() {
		return idTransportista;
	}

	public void setIdTransportista(String idTransportista) {
		this.idTransportista = idTransportista;
	}

}
