/*
 * One trip at unloading time as read by Gson: trip id and class, tractor and trailer plates, and a
 * list of Cliente entries that each carry their own deliveries. For an object built with new, the
 * plates default to empty strings and the client list to an empty list, so none of those three
 * starts as null.
 */
package pribeza.transportistas.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FinDescarga implements Serializable {
	@SerializedName("idTransporte")
	private String CodigoViaje;

	@SerializedName("claseTransporte")
	private String claseViaje;
	/**
	 * Boxed Boolean with no annotation or initial value, so it is null until set.
	 */
	private Boolean expanded;

	@SerializedName("matriculaTractora")
	private String matriculaTractora ="";

	@SerializedName("matriculaPlataforma")
	private String matriculaPlataforma="";

	@SerializedName("listaClientes")
	private ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();

	public String getClaseViaje() {
		return claseViaje;
	}

	public void setClaseViaje(String claseViaje) {
		this.claseViaje = claseViaje;
	}

	public String getCodigoViaje() {
		return CodigoViaje;
	}

	public void setCodigoViaje(String codigoViaje) {
		CodigoViaje = codigoViaje;
	}

	public Boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(Boolean expanded) {
		this.expanded = expanded;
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

	public ArrayList<Cliente> getListaClientes() {
		return listaClientes;
	}

	public void setListaClientes(ArrayList<Cliente> listaClientes) {
		this.listaClientes = listaClientes;
	}


}
