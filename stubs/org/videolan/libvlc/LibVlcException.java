// Stand-in for the LibVLC 1.x LibVlcException.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
    private static final long serialVersionUID = 1L;

    public LibVlcException() {
        super();
    }

    public LibVlcException(String message) {
        super(message);
    }
}
