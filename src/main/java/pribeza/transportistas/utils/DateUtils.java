package pribeza.transportistas.utils;

public class DateUtils {

    private static final String[] DIAS_SEMANA = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};

    /**
     * Spanish name of an ISO day of the week, 1 (Monday) to 7 (Sunday). Any other number throws.
     */
    public static String getWeekDay(int diaSemana) {
        return DIAS_SEMANA[diaSemana - 1];
    }
}
