/*
 * Declares two no-argument playback speed hooks, quickSpeed and slowSpeed, for implementers.
 */
package org.videolan.libijk;

public interface VideoPlayControl {
    void quickSpeed();

    void slowSpeed();
}
