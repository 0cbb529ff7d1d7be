/*
 * Looks up a market in the list given at construction by exact, case-sensitive name and returns
 * either the Mercado or its code. On duplicate names the first one in list order wins. A missing
 * name throws a plain Exception whose message includes that name.
 */
package pribeza.transportistas.view.helpers;

import pribeza.transportistas.model.entities.Mercado;

import java.util.List;

public class MercadosBuilder {

    List<Mercado> mercados;

    public MercadosBuilder(List<Mercado> mercados) {
        this.mercados = mercados;
    }

    public Mercado getMercadoByNombre(String nombre) throws Exception {
        for (Mercado m : mercados) {
            if (m.getMercado().equals(nombre)) {
                return m;
            }
        }
        throw new Exception("No se ha encontrado ningún mercado de nombre: " + nombre);
    }

    public String getCodigoMercadoByNombre(String nombre) throws Exception {
        for (Mercado m : mercados) {
            if (m.getMercado().equals(nombre)) {
                return m.getCodigoMercado();
            }
        }
        throw new Exception("No se ha encontrado ningún mercado de nombre: " + nombre);
    }
}
