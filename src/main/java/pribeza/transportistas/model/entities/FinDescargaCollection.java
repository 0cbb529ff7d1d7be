/*
 * Gson target for a JSON object whose "descargas" array becomes the FinDescarga list. The list is
 * null when that key is absent.
 */
package pribeza.transportistas.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinDescargaCollection {
    @SerializedName("descargas")
    private List<FinDescarga> viajes;

    public List<FinDescarga> getViajes() {
        return viajes;
    }

    public void setViajes(List<FinDescarga> viajes) {
        this.viajes = viajes;
    }
}
