/*
 * Client entry within a trip, mapped by Gson from JSON keys that differ from the field names, such
 * as idTransporte, idCliente, cliente and listaEntregas. It carries the client's Entrega list and
 * an integer unloading state. The accessors read and write the fields with no checks.
 */
package pribeza.transportistas.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Cliente implements Serializable {

	@SerializedName("idTransporte")
	private String codigoViaje;
	@SerializedName("idCliente")
	private String codigoCliente;

	@SerializedName("cliente")
	private String nombreCliente;

	@SerializedName("poblacionCliente")
	private String poblacionCliente;

	@SerializedName("estadoDescarga")
	private int estadoDescarga;
	/**
	 * This flag has no SerializedName, so Gson reads and writes it under its own field name,
	 * actualizado. A payload without that key leaves it false.
	 */
	boolean actualizado;

	/**
	 * This list has no initial value, so getListEntregas returns null when the JSON lacks
	 * listaEntregas.
	 */
	@SerializedName("listaEntregas")
	ArrayList<Entrega> listEntregas;

	public int getEstadoDescarga() {
		return estadoDescarga;
	}

	public void setEstadoDescarga(int estadoDescarga) {
		this.estadoDescarga = estadoDescarga;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public ArrayList<Entrega> getListEntregas() {
		return listEntregas;
	}

	public void setListEntregas(ArrayList<Entrega> listEntregas) {
		this.listEntregas = listEntregas;
	}

	public String getCodigoViaje() {
		return codigoViaje;
	}

	public void setCodigoViaje(String codigoViaje) {
		this.codigoViaje = codigoViaje;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public String getPoblacionCliente() {
		return poblacionCliente;
	}

	public void setPoblacionCliente(String poblacionCliente) {
		this.poblacionCliente = poblacionCliente;
	}

	public boolean isActualizado() {
		return actualizado;
	}

	public void setActualizado(boolean actualizado) {
		this.actualizado = actualizado;
	}


}
