/*
 * Splits a list of availabilities into date groups and starts a new DisponibilidadPorFechas each
 * time fecha differs from the previous item's. Only neighbouring items merge, so the input must
 * already be ordered by date to get exactly one group per date.
 */
package pribeza.transportistas.view.helpers;

import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.DisponibilidadPorFechas;

import java.util.ArrayList;
import java.util.List;

public class DisponibilidadPorFechasBuilder {

    private List<Disponibilidad> disponibilidades;

    public DisponibilidadPorFechasBuilder(List<Disponibilidad> disponibilidades) {
        this.disponibilidades = disponibilidades;
    }


    /**
     * For dates A, A, B, A the result is three groups: [A, A], [B], [A]. An empty list gives an
     * empty result.
     */
    public List<DisponibilidadPorFechas> getGroupedDisponibilidadesByDate() {

        List<DisponibilidadPorFechas> dispsByDate = new ArrayList<>();

        if (!disponibilidades.isEmpty()) {

            String actualDate;
            DisponibilidadPorFechas dpf;

            actualDate = disponibilidades.get(0).getFecha();
            dpf = new DisponibilidadPorFechas();
            dpf.setFecha(actualDate);

            for(Disponibilidad d: disponibilidades) {

                if (actualDate.equals(d.getFecha())) {
                    dpf.setFecha(d.getFecha());
                    dpf.add(d);
                } else {
                    dispsByDate.add(dpf);
                    dpf = new DisponibilidadPorFechas();
                    actualDate = d.getFecha();
                    dpf.setFecha(actualDate);
                    dpf.add(d);
                }
            }

            // A group is only flushed when the date changes, so the last open group has to be
            // added here, after the loop.
            dispsByDate.add(dpf);
        }

        return dispsByDate;
    }
}
