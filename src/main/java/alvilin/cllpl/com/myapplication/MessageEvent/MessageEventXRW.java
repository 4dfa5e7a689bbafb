/*
 * Immutable event carrying one string, fixed at construction and read back through getMessage.
 */
package alvilin.cllpl.com.myapplication.MessageEvent;

public class MessageEventXRW {
    private final String message;

    public MessageEventXRW(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
