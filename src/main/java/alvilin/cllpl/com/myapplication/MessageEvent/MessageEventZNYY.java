/*
 * Immutable event holding a single string message, set once and returned by getMessage.
 */
package alvilin.cllpl.com.myapplication.MessageEvent;

public class MessageEventZNYY {
    private final String message;

    public MessageEventZNYY(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
