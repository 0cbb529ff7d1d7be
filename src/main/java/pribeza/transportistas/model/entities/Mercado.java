/*
 * Market entry holding a name, a code and a language string, each exposed through a plain getter
 * and setter with no validation or defaults.
 */
package pribeza.transportistas.model.entities;

public class Mercado {
	private String mercado;

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	private String codigoMercado;
	private String idioma;

	public String getCodigoMercado() {
		return codigoMercado;
	}

	public void setCodigoMercado(String codigoMercado) {
		this.codigoMercado = codigoMercado;
	}

	public String getMercado() {
		return mercado;
	}

	public void setMercado(String mercado) {
		this.mercado = mercado;
	}

}
