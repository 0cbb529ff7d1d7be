/*
 * Holds one truck's tractor and trailer plates with the list of Viaje objects assigned to it.
 * getListaViajes returns the live list, so callers that add to it change this object. The expanded
 * flag is a boxed Boolean, so it is null rather than false until setExpanded is called.
 */
package pribeza.transportistas.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Camion implements Serializable {
	private String matriculaTractora;
	private String matriculaPlataforma;
	private ArrayList<Viaje> listaViajes = new ArrayList<Viaje>();
	private Boolean expanded;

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

	public ArrayList<Viaje> getListaViajes() {
		return listaViajes;
	}

	public void setListaViajes(ArrayList<Viaje> listaViajes) {
		this.listaViajes = listaViajes;
	}


	public Boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(Boolean expanded) {
		this.expanded = expanded;
	}
}
