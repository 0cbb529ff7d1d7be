package pribeza.transportistas.model.entities;

/**
 * One plate of the carrier. The constants tell which of its two plate lists is asked for.
 */
public class Matricula {

    public static final int MATRICULA_TRACTORA = 1;
    public static final int MATRICULA_PLATAFORMA = 2;

    private String matricula;

    public String getMatricula() {
        return matricula;
    }
}
