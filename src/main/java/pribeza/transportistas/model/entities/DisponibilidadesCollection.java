package pribeza.transportistas.model.entities;

import java.util.List;

/**
 * Answer of disponibilidad/all: the availabilities under the JSON key "disponibilidades".
 */
public class DisponibilidadesCollection {

    private List<Disponibilidad> disponibilidades;

    public List<Disponibilidad> getDisponibilidades() {
        return disponibilidades;
    }

    public void setDisponibilidades(List<Disponibilidad> disponibilidades) {
        this.disponibilidades = disponibilidades;
    }
}
