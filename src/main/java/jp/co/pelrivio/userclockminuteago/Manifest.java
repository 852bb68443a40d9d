/*
 * Declares the app's custom permission name as a string constant.
 */
package jp.co.pelrivio.userclockminuteago;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.pelrivio.userclockminuteago.permission.C2D_MESSAGE";
    }
}
