package alvilin.cllpl.com.myapplication.receiver;

/** Holds the push token this vendor's push service gave; MianHomePage clears it on start. */
public class QOppoMessageService {
    private static String pushtoken;

    public static void setpushtoken(String token) {
        pushtoken = token;
    }
}
