/*
 * A factory as an id and a description, exposed through getters only.
 */
package pribeza.transportistas.model.entities;

public class Fabrica {

    private String id;
    private String descripcion;

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
