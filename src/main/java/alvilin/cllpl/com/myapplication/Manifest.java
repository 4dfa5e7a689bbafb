/*
 * Holds the custom permission names the app declares, as string constants, one per nested field.
 * Most follow the package plus permission dot name pattern, while MESSAGE has an extra push
 * segment before permission.
 */
package alvilin.cllpl.com.myapplication;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="alvilin.cllpl.com.myapplication.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE="alvilin.cllpl.com.myapplication.permission.JPUSH_MESSAGE";
        public static final java.lang.String MESSAGE="alvilin.cllpl.com.myapplication.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE="alvilin.cllpl.com.myapplication.permission.MIPUSH_RECEIVE";
        public static final java.lang.String PROCESS_PUSH_MSG="alvilin.cllpl.com.myapplication.permission.PROCESS_PUSH_MSG";
        public static final java.lang.String PUSH_PROVIDER="alvilin.cllpl.com.myapplication.permission.PUSH_PROVIDER";
        public static final java.lang.String PUSH_WRITE_PROVIDER="alvilin.cllpl.com.myapplication.permission.PUSH_WRITE_PROVIDER";
    }
}
