/*
 * Base event with an integer type plus either up to two long arguments or one float argument. Each
 * constructor sets the fields it does not take to zero, and all fields are final once built.
 */
package org.videolan.libijk;

public abstract class VideoEvent {
    public final int type;

    public final long arg1;
    public final long arg2;
    public final float argf1;

    public VideoEvent(int type) {
        this.type = type;
        this.arg1 = 0;
        this.arg2 = 0;
        this.argf1 = 0;
    }

    public VideoEvent(int type, long arg1) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = 0;
        this.argf1 = 0;
    }

    public VideoEvent(int type, long arg1, long arg2) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.argf1 = 0;
    }

    public VideoEvent(int type, float argf1) {
        this.type = type;
        this.arg1 = 0;
        this.arg2 = 0;
        this.argf1 = argf1;
    }

    /**
     * Does nothing here, so subclasses may override it to free what they hold.
     */
    public void release() {

    }

    public interface Listener<T extends VideoEvent> {
        void onEvent(T event);
    }
}
