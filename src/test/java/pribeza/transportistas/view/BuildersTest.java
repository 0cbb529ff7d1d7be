/*
 * Checks the builders that shape the lists shown on screen. TransportesBuilder groups rows by
 * transport id, then splits a group into loadings and a loading into clients.
 * DisponibilidadPorFechasBuilder groups availabilities that share a date and sit next to each
 * other.
 */
package pribeza.transportistas.view;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.DisponibilidadPorFechas;
import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.model.entities.transportes.CargaWrapper;
import pribeza.transportistas.model.entities.transportes.DescargaWrapper;
import pribeza.transportistas.model.entities.transportes.TransporteWrapper;
import pribeza.transportistas.view.helpers.DisponibilidadPorFechasBuilder;
import pribeza.transportistas.view.helpers.TransportesBuilder;

import static org.junit.Assert.assertEquals;

public class BuildersTest {

    /**
     * Every row shares local L01 and midnight of the given December day, so rows differ only where
     * a test sets them apart.
     */
    private static Transporte transporte(String id, int status, String devolucion, String cliente, int diaCarga) {
        Transporte t = new Transporte();
        t.setIdTransporte(id);
        t.setStatus(status);
        t.setIsDevolucion(devolucion);
        t.setNombreCliente(cliente);
        t.setIdLocalCarga("L01");
        t.setFechaCarga(new DateTime(2026, 12, diaCarga, 0, 0).toDate());
        return t;
    }

    private static List<String> ids(List<TransporteWrapper> grupos) {
        List<String> ids = new ArrayList<>();
        for (TransporteWrapper g : grupos) ids.add(g.getIdTransporte());
        return ids;
    }

    @Test
    public void losTransportesSeAgrupanPorIdYSeOrdenanPorEstadoSegunSuPrimeraFila() {
        // Transport 3 has two rows, status 2 then status 1. Transport 8 has status 0.
        List<Transporte> filas = Arrays.asList(
                transporte("7", 4, "", "A", 21),
                transporte("3", 2, "", "A", 21),
                transporte("5", 4, "Z003", "A", 21),
                transporte("2", 1, "", "A", 21),
                transporte("3", 1, "", "B", 21),
                transporte("8", 0, "", "A", 21),
                transporte("1", 3, "", "A", 21));
        List<TransporteWrapper> grupos = new TransportesBuilder(filas).getGroupedTransportes();

        // The first-row statuses of the result are 1, 3, 2, 4, 4. Group 3 is placed by its first
        // row's status 2, not by its second row's 1. Group 8, with status 0, does not appear.
        assertEquals(Arrays.asList("2", "1", "3", "5", "7"), ids(grupos));
        // Index 2 is transport 3, and both of its rows stay in the one group.
        assertEquals(2, grupos.get(2).getTransportes().size());
    }

    @Test
    public void cadaTransporteSeDivideEnCargasYCadaCargaEnClientes() {
        List<Transporte> filas = Arrays.asList(
                transporte("3", 1, "", "Frutas García", 22),
                transporte("3", 1, "", "Mercado Central", 21),
                transporte("3", 1, "", "Frutas García", 21));
        // The three rows become two loadings: day 22 and day 21.
        List<CargaWrapper> cargas = new TransportesBuilder(filas).getGroupedTransportesByCarga();
        assertEquals(2, cargas.size());
        // The first loading holds the two day-21 rows, so loadings are not kept in the order of
        // their first input row, which is day 22.
        assertEquals(2, cargas.get(0).getTransportes().size());

        // Those two day-21 rows have different clients, so each client group holds one row.
        List<DescargaWrapper> clientes = new TransportesBuilder(cargas.get(0).getTransportes()).getGroupedTransportesByDescarga();
        assertEquals(2, clientes.size());
        assertEquals(1, clientes.get(0).getTransportes().size());
    }

    @Test
    public void lasDisponibilidadesSeAgrupanPorFechasSeguidas() {
        List<Disponibilidad> lista = new ArrayList<>();
        // The dates "1", "1", "2", "1" give the groups [1, 1], [2], [1]. The last "1" is not
        // merged with the first group because "2" lies between them.
        for (String fecha : new String[]{"1", "1", "2", "1"}) {
            Disponibilidad d = new Disponibilidad();
            d.setFecha(fecha);
            lista.add(d);
        }
        List<DisponibilidadPorFechas> grupos = new DisponibilidadPorFechasBuilder(lista).getGroupedDisponibilidadesByDate();
        assertEquals(3, grupos.size());
        assertEquals(2, grupos.get(0).getDisponibilidades().size());
        assertEquals("2", grupos.get(1).getFecha());
        // An empty input gives an empty list, not a group with nothing in it.
        assertEquals(Collections.emptyList(), new DisponibilidadPorFechasBuilder(new ArrayList<>()).getGroupedDisponibilidadesByDate());
    }
}
