/*
 * Runs RestClient directly against the stub server, with no screens involved. The tests cover how
 * result codes become return values or exceptions, what happens to a reply that is not a JSON
 * object, and which tokens authenticate. The stub decides each outcome: it keys an availability by
 * carrier, date and platform plate, accepts a transport only at status 1 and modifies one only at
 * status 2 or 3.
 */
package pribeza.transportistas;

import org.junit.Test;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.RestClient;
import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Transporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RestClientTest extends PruebaApp {

    /**
     * The platform plate and the carrier are the same for every date, so two calls with one date
     * collide on the stub's key.
     */
    private static Disponibilidad disponibilidad(String fecha) {
        Disponibilidad d = new Disponibilidad();
        d.setIdTransportista("100200");
        d.setFecha(fecha);
        d.setHora("PT08H00M00S");
        d.setMatriculaPlataforma("R1111BBB");
        return d;
    }

    private static Transporte transporte(String id) {
        Transporte t = new Transporte();
        t.setIdTransporte(id);
        return t;
    }

    @Test
    public void elCodigo0EsExitoEl1002TraeLaDescripcionYLosDemasFallan() throws Exception {
        iniciarSesion();
        RestClient cliente = new RestClient(app);
        // The second create with the same date hits the existing key, and the stub answers 1002.
        assertEquals(0, cliente.create(disponibilidad("2026-12-30")).getCode());
        Response repetida = cliente.create(disponibilidad("2026-12-30"));
        assertEquals(1002, repetida.getCode());
        assertEquals("Ya existe una disponibilidad para esa fecha y matrícula", repetida.getDescription());

        // An empty string is what accept returns on success; on a 1002 it returns the description.
        assertEquals("", cliente.accept(transporte("50001")));
        assertEquals("El transporte no se puede aceptar", cliente.accept(transporte("50002")));
        assertEquals("El transporte no se puede modificar", cliente.update(transporte("50004")));

        // Replaces the stored token with one the stub never issued. The stub answers any non-GET
        // call from it with code 1001, which RestClient raises as an exception naming the code.
        preferencias().edit().putString("token", "otro").commit();
        try {
            new RestClient(app).create(disponibilidad("2027-01-04"));
            fail("Un token no emitido (1001) tiene que fallar");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("1001"));
        }
    }

    @Test
    public void unaRespuestaQueNoEsUnObjetoJsonFalla() throws Exception {
        try {
            // With no session token, the stub answers the bare string "1" instead of an object.
            new RestClient(app).sendPostRequest(Configuration.apiURL + "/users/authorization", "{}");
            fail();
        } catch (Exception e) {
            assertEquals("Objeto respuesta no es JSON: 1", e.getMessage());
        }
    }

    @Test
    public void soloElTokenEmitidoAutentica() throws Exception {
        iniciarSesion();
        RestClient cliente = new RestClient(app);
        assertTrue(cliente.authenticate(preferencias().getString("token", "")));
        assertFalse(cliente.authenticate("inventado"));
        // A failed login still gets an object from the stub, with token set to "".
        assertEquals("", cliente.authenticate("transportista1", "mala").getToken());
        // No trip matches, so the stub returns an empty object and the parsed result has no trip
        // code.
        assertNull(cliente.getFinDescargasByIdViaje("100200", "99999").getCodigoViaje());
    }
}
