package org.videolan.libijk;

/**
 * Description of the talk-back (reverse) audio channel of a camera stream: codec type, sample
 * rate, channel count and transport.
 */
public class ReverseAudioInfo {

    private int eType;
    private int iSampleRate;
    private int iChannels = 1;
    private int eTransport;

    public ReverseAudioInfo() {
    }

    public ReverseAudioInfo(int eType, int iSampleRate, int iChannels, int eTransport) {
        this.eType = eType;
        this.iSampleRate = iSampleRate;
        this.iChannels = iChannels;
        this.eTransport = eTransport;
    }

    public int geteType() {
        return eType;
    }

    public int getiSampleRate() {
        return iSampleRate;
    }

    public void setiSampleRate(int iSampleRate) {
        this.iSampleRate = iSampleRate;
    }

    public int getiChannels() {
        return iChannels;
    }

    public int geteTransport() {
        return eTransport;
    }
}
