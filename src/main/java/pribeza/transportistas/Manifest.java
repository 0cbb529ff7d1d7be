/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package pribeza.transportistas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pribeza.transportistas.permission.C2D_MESSAGE";
    }
}
