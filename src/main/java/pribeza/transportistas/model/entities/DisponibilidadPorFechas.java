/*
 * Groups Disponibilidad entries under one fecha string, with an expanded flag that starts false.
 * add appends to the held list, which getDisponibilidades returns directly. setDisponibilidades
 * replaces that list, so passing null makes a later add throw.
 */
package pribeza.transportistas.model.entities;

import java.util.ArrayList;
import java.util.List;

public class DisponibilidadPorFechas {
    private String fecha;
    private List<Disponibilidad> disponibilidades = new ArrayList<Disponibilidad>();
    private boolean expanded = false;

    public String getFecha() {
        return fecha;
    }
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
    public List<Disponibilidad> getDisponibilidades() {
        return disponibilidades;
    }
    public void setDisponibilidades(List<Disponibilidad> disponibilidades) {
        this.disponibilidades = disponibilidades;
    }
    public void add(Disponibilidad d) {
        this.disponibilidades.add(d);
    }
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
