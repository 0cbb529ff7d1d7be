/*
 * Checks Disponibilidad.validate and getInvalidAttributes. A complete entry is valid. Fields are
 * then cleared one by one in reverse order, and after each step only the first missing field in
 * the order fecha, hora, Mercado I, Matrícula plataforma, Fábrica cercana is named.
 */
package pribeza.transportistas.model;

import org.junit.Test;

import java.util.Collections;

import pribeza.transportistas.model.entities.Disponibilidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DisponibilidadTest {

    /**
     * Sets exactly the five fields the validation checks; carrier and market II stay unset, yet
     * the entry validates.
     */
    private static Disponibilidad completa() {
        Disponibilidad d = new Disponibilidad();
        d.setFecha("2026-12-28");
        d.setHora("PT09H05M00S");
        d.setMercadoI("FR");
        d.setMatriculaPlataforma("R2222CCC");
        d.setFabricaCercana("F01");
        return d;
    }

    @Test
    public void soloFechaHoraMercadoIMatriculaYFabricaSonObligatoriosYSeNombraElPrimeroQueFalta() {
        Disponibilidad d = completa();
        assertTrue(d.validate());
        assertEquals(Collections.emptyList(), d.getInvalidAttributes());

        // A single space counts as missing, like null and "".
        d.setFabricaCercana(" ");
        assertFalse(d.validate());
        assertEquals(Collections.singletonList("'Fábrica cercana'"), d.getInvalidAttributes());
        d.setMatriculaPlataforma("");
        // Fábrica is still blank here, yet only the plate is named, because it comes first in the
        // checking order.
        assertEquals(Collections.singletonList("'Matrícula plataforma'"), d.getInvalidAttributes());
        d.setMercadoI(null);
        assertEquals(Collections.singletonList("'Mercado I'"), d.getInvalidAttributes());
        d.setHora(null);
        assertFalse(d.validate());
        // The field labels for hora and fecha are lowercase and have no accent, unlike the other
        // labels.
        assertEquals(Collections.singletonList("'hora'"), d.getInvalidAttributes());
        d.setFecha(null);
        assertEquals(Collections.singletonList("'fecha'"), d.getInvalidAttributes());
    }
}
