package pribeza.transportistas.sqlite.objects;

/**
 * Objeto que contiene la informacion preliminar de un viaje
 */
public class PViaje {

    //Codigo del viaje
    private String codigoViaje;
    //Matricula de la tractora del viaje
    private String matriculaTractora;
    //Matricula de la plataforma del viaje
    private String matriculaPlataforma;

    /**
     * Stores the three values as given, without null or format checks. There is no no-argument
     * constructor, so every PViaje gets all three fields at creation, even if null.
     */
    public PViaje(String codigoViaje, String matriculaTractora, String matriculaPlataforma) {
        this.codigoViaje = codigoViaje;
        this.matriculaTractora = matriculaTractora;
        this.matriculaPlataforma = matriculaPlataforma;
    }

    public String getCodigoViaje() {
        return codigoViaje;
    }

    public void setCodigoViaje(String codigoViaje) {
        this.codigoViaje = codigoViaje;
    }

    public String getMatriculaTractora() {
        return matriculaTractora;
    }

    public void setMatriculaTractora(String matriculaTractora) {
        this.matriculaTractora = matriculaTractora;
    }

    public String getMatriculaPlataforma() {
        return matriculaPlataforma;
    }

    public void setMatriculaPlataforma(String matriculaPlataforma) {
        this.matriculaPlataforma = matriculaPlataforma;
    }
}
