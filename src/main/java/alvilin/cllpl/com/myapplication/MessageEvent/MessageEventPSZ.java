/*
 * Immutable event carrying one string, fixed at construction and read back through getMessage.
 */
package alvilin.cllpl.com.myapplication.MessageEvent;

public class MessageEventPSZ {
    private final String message;

    public MessageEventPSZ(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
