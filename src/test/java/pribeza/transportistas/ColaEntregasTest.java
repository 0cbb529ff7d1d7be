/*
 * Tests the local queue of deliveries kept by DDBBService and how the download list sends that
 * queue and groups trips into trucks, running against the server held by the base class. The first
 * test works on the queue alone. The others log in, seed the queue or the server's downloads, open
 * the list and then check what the server received, the files on disk and what is still queued.
 */
package pribeza.transportistas;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pribeza.transportistas.model.entities.Camion;
import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.sqlite.DDBBService;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.view.fragments.ListaViajesTabFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ColaEntregasTest extends PruebaDescargas {

    /**
     * Delivery codes still queued, in the order DDBBService returns them.
     */
    private List<String> cola() {
        List<String> ids = new ArrayList<>();
        for (Entrega e : new DDBBService(app).getListaEntregas()) ids.add(e.getCodigoEntrega());
        return ids;
    }

    @Test
    public void guardarOtraVezLaMismaEntregaLaSustituyeYEliminarLaQuita() {
        DDBBService cola = new DDBBService(app);
        Entrega entrega = finalizadaSinRed("E1001");
        entrega.setEntregaActualizada(true);
        cola.guardarEntrega(entrega);
        entrega.setDescripcionIncidencia("Golpe en la puerta");
        entrega.setEntregaActualizada(false);
        entrega.setIncidenciaActualizada(true);
        // Saving the same code again replaces the row, since the delivery table is keyed by its
        // id, so only this second state remains.
        cola.guardarEntrega(entrega);

        List<Entrega> guardadas = cola.getListaEntregas();
        assertEquals(1, guardadas.size());
        assertEquals("Golpe en la puerta", guardadas.get(0).getDescripcionIncidencia());
        assertFalse(guardadas.get(0).isEntregaActualizada());
        assertTrue(guardadas.get(0).isIncidenciaActualizada());
        cola.EliminarEntrega(entrega);
        assertTrue(cola.getListaEntregas().isEmpty());
    }

    @Test
    public void laColaSeEnviaEnOrdenYLaPrimeraQueFallaDetieneElEnvio() throws Exception {
        iniciarSesion();
        DDBBService cola = new DDBBService(app);
        Entrega incidencia = new Entrega("E1004");
        incidencia.setDescripcionIncidencia("Caja rota y abierta");
        cola.guardarEntrega(incidencia);
        File foto = new File(GalleryUtils.getDirectorioDeImagenesEntrega("E1004", app), "CAMARA_1.JPEG");
        // A two-byte photo in the delivery's image folder, expected to be uploaded together with
        // the incident text.
        Files.write(foto.toPath(), new byte[]{7, 7});
        // Queued after the incident in this order; E9999 is expected to fail on the server, and
        // E1002 after it is never sent.
        for (String id : new String[]{"E1001", "E9999", "E1002"}) cola.guardarEntrega(finalizadaSinRed(id));

        abrirLista(2);
        assertEquals("Caja rota y abierta", entrega("E1004").get("textoIncidencia").getAsString());
        assertEquals(2, servidor.getImagenes("E1004").get("CAMARA_1.JPEG").length);
        // The uploaded photo is expected under its old name with a leading underscore.
        assertTrue(new File(foto.getParent(), "_CAMARA_1.JPEG").exists());
        assertTrue(finalizada("E1001"));
        assertFalse(finalizada("E1002"));
        // Sent deliveries leave the queue, while the failed one and everything after it stay, in
        // their order.
        assertEquals(List.of("E9999", "E1002"), cola());
    }

    @Test
    public void hayUnCamionPorParDeMatriculasConSusViajes() throws Exception {
        iniciarSesion();
        // A download for a new pair of plates, whose client name holds an apostrophe and whose
        // transport class is Z001.
        servidor.getDatos().getAsJsonArray("descargas").add(JsonParser.parseString("""
                {"idTransportista": "100200", "idTransporte": "80009", "claseTransporte": "Z001",
                 "matriculaTractora": "1234BCD", "matriculaPlataforma": "R9999ZZZ",
                 "listaClientes": [{"cliente": "O'Brien", "listaEntregas": [{"idEntrega": "E1008"}]}]}"""));
        abrirLista(3);

        List<Camion> lista = ListaViajesTabFragment.listaCamiones;
        assertEquals("R1111BBB", lista.get(0).getMatriculaPlataforma());
        assertEquals(2, lista.get(0).getListaViajes().size());
        assertEquals("Devolución", lista.get(0).getListaViajes().get(1).getClaseViaje());
        Cliente devolucion = lista.get(0).getListaViajes().get(1).getListaClientes().get(0);
        // In the return trip only the client's first delivery starts selected.
        assertTrue(devolucion.getListEntregas().get(0).isSeleccionada());
        assertFalse(devolucion.getListEntregas().get(1).isSeleccionada());

        assertEquals("1234BCD", lista.get(1).getMatriculaTractora());
        assertEquals("R9999ZZZ", lista.get(1).getMatriculaPlataforma());
        Cliente cliente = lista.get(1).getListaViajes().get(0).getListaClientes().get(0);
        // The client code joins the transport id and the client name with the apostrophe turned
        // into a dot: 80009 + O'Brien gives 80009O.Brien, and each of its deliveries carries the
        // same code.
        assertEquals("80009O.Brien", cliente.getCodigoCliente());
        assertEquals("80009O.Brien", cliente.getListEntregas().get(0).getCodigoCliente());
        // Transport class Z001 is given an empty trip class.
        assertEquals("", lista.get(1).getListaViajes().get(0).getClaseViaje());
        // The truck with the new plates is second, ahead of the one with tractor 5678FGH.
        assertEquals("5678FGH", lista.get(2).getMatriculaTractora());
    }
}
