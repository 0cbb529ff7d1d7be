/*
 * Checks rules of Transporte that need no screen. The status code decides the accept and modify
 * flags. getDateTimeCarga joins the loading date and start hour. convertDatesToStandard leaves the
 * dates as they were. getNormalizedIsDevolucion gives a label only for the return type code.
 */
package pribeza.transportistas.model;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.Date;

import pribeza.transportistas.model.entities.Transporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TransporteTest {

    private static Transporte conEstado(int status) {
        Transporte t = new Transporte();
        t.setStatus(status);
        return t;
    }

    @Test
    public void elEstadoDecideSiSeAceptaSeModificaONinguno() {
        // Status 1 can be accepted and modified. Statuses 2 and 3 are already accepted and can
        // still be modified. Status 4 allows neither.
        assertTrue(conEstado(1).isAcceptable() && conEstado(1).isModificable());
        assertFalse(conEstado(1).isAcceptedAndModificable());
        for (int aceptado : new int[]{2, 3}) {
            assertTrue(conEstado(aceptado).isAcceptedAndModificable() && conEstado(aceptado).isModificable());
            assertFalse(conEstado(aceptado).isAcceptable());
        }
        assertTrue(conEstado(4).isNotAceptableNorModificable());
        assertFalse(conEstado(4).isModificable());
        Transporte sinEstado = conEstado(0);
        // Status 0 matches none of the three flags.
        assertFalse(sinEstado.isAcceptable() || sinEstado.isModificable() || sinEstado.isNotAceptableNorModificable());
    }

    @Test
    public void elMomentoDeCargaJuntaFechaYHoraSoloSiEstanAmbas() {
        Transporte t = new Transporte();
        // With no date and no hour the result is "". The date alone gives dd/MM/yyyy, and both
        // together are joined by " - ".
        assertEquals("", t.getDateTimeCarga());
        t.setFechaCarga(new DateTime(2026, 12, 21, 0, 0).toDate());
        assertEquals("21/12/2026", t.getDateTimeCarga());
        t.setHoraIniCarga(new DateTime(2026, 12, 21, 7, 30).toDate());
        assertEquals("21/12/2026 - 07:30", t.getDateTimeCarga());
        t.setFechaCarga(null);
        t.setHoraIniCarga(new DateTime(2026, 12, 21, 0, 15).toDate());
        // The hour alone gives HH:mm, with a zero-padded hour; 00:15 stays "00:15".
        assertEquals("00:15", t.getDateTimeCarga());
    }

    @Test
    public void convertirLasFechasAntesDeEnviarLasConserva() {
        Transporte t = new Transporte();
        Date carga = new DateTime(2026, 12, 21, 7, 30).toDate();
        Date descarga = new DateTime(2026, 12, 22, 18, 0).toDate();
        t.setFechaCarga(carga);
        t.setHoraIniCarga(carga);
        t.setFechaDescarga(descarga);
        // The three dates compare equal afterwards, so the conversion can run before sending
        // without changing what the object holds.
        t.convertDatesToStandard();
        assertEquals(carga, t.getFechaCarga());
        assertEquals(carga, t.getHoraIniCarga());
        assertEquals(descarga, t.getFechaDescarga());
    }

    @Test
    public void soloZ003EsDevolucion() {
        Transporte t = new Transporte();
        t.setIsDevolucion("Z003");
        // "Z003" is the only code shown giving the label; "Z001" gives "".
        assertEquals("Tipo: devolución", t.getNormalizedIsDevolucion());
        t.setIsDevolucion("Z001");
        assertEquals("", t.getNormalizedIsDevolucion());
    }
}
