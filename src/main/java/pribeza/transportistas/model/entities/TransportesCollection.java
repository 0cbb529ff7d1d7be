package pribeza.transportistas.model.entities;

import java.util.List;

/**
 * Answer of transporte/all: the transports under the JSON key "transportes".
 */
public class TransportesCollection {

    private List<Transporte> transportes;

    public List<Transporte> getTransportes() {
        return transportes;
    }

    public void setTransportes(List<Transporte> transportes) {
        this.transportes = transportes;
    }
}
