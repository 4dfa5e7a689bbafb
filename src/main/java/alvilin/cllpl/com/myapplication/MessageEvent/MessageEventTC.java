/*
 * Immutable one-string event; LogUtils.logout posts it with "1" to trigger the logout.
 */
package alvilin.cllpl.com.myapplication.MessageEvent;

public class MessageEventTC {
    private final String message;

    public MessageEventTC(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
