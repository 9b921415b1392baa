// Stand-in for stun4j's StunException.
package net.java.stun4j;

public class StunException extends Exception {
    private static final long serialVersionUID = 1L;

    public StunException(String message) {
        super(message);
    }

    public StunException(String message, Throwable cause) {
        super(message, cause);
    }
}
