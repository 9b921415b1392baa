/*
 * Callback handed to VideoDownloadControler.start; it receives VideoDownloadBean state objects.
 */
package org.videolan.libijk;

public interface VideoDownloadWatcher {
    void downloadState(VideoDownloadBean downloadBean);
}
