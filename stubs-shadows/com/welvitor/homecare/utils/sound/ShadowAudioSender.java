// Robolectric shadow standing in for the native "G726EnDe" codec behind AudioSender. Skips
// System.loadLibrary. It is a real 4-bit ADPCM codec (IMA ADPCM step table) with the G.726-32
// sizes: 16-bit little-endian PCM, 2 samples per output byte (960 PCM bytes -> 240 bytes), low
// nibble first, each call coding one frame from a zero predictor. Its bit stream is NOT G.726:
// only data coded by this shadow decodes correctly. Both calls return the bytes written.
package com.welvitor.homecare.utils.sound;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument // its package is instrumented; the shadow itself must not be
@Implements(value = AudioSender.class, isInAndroidSdk = false)
public class ShadowAudioSender {

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};

    private static final int[] STEP_TABLE = {
        7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
        50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
        337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
        1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
        7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
        24623, 27086, 29794, 32767
    };

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected int VoiceEncode(byte[] pcm, byte[] out) {
        if (pcm == null || out == null) {
            return 0;
        }
        int samples = Math.min(pcm.length / 2, out.length * 2);
        int predictor = 0;
        int index = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            int step = STEP_TABLE[index];
            int diff = sample - predictor;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            int delta = step >> 3;
            if (diff >= step) {
                code |= 4;
                diff -= step;
                delta += step;
            }
            if (diff >= step >> 1) {
                code |= 2;
                diff -= step >> 1;
                delta += step >> 1;
            }
            if (diff >= step >> 2) {
                code |= 1;
                delta += step >> 2;
            }
            predictor = clamp(predictor + ((code & 8) != 0 ? -delta : delta));
            index = Math.max(0, Math.min(STEP_TABLE.length - 1, index + INDEX_TABLE[code & 7]));
            if ((i & 1) == 0) {
                out[i >> 1] = (byte) code;
            } else {
                out[i >> 1] = (byte) ((out[i >> 1] & 0x0f) | (code << 4));
            }
        }
        return (samples + 1) / 2;
    }

    @Implementation
    protected int VoiceDecode(byte[] in, byte[] pcm) {
        if (in == null || pcm == null) {
            return 0;
        }
        int samples = Math.min(in.length * 2, pcm.length / 2);
        int predictor = 0;
        int index = 0;
        for (int i = 0; i < samples; i++) {
            int code = (i & 1) == 0 ? in[i >> 1] & 0x0f : (in[i >> 1] >> 4) & 0x0f;
            int step = STEP_TABLE[index];
            int delta = step >> 3;
            if ((code & 4) != 0) {
                delta += step;
            }
            if ((code & 2) != 0) {
                delta += step >> 1;
            }
            if ((code & 1) != 0) {
                delta += step >> 2;
            }
            predictor = clamp(predictor + ((code & 8) != 0 ? -delta : delta));
            index = Math.max(0, Math.min(STEP_TABLE.length - 1, index + INDEX_TABLE[code & 7]));
            pcm[2 * i] = (byte) predictor;
            pcm[2 * i + 1] = (byte) (predictor >> 8);
        }
        return samples * 2;
    }

    private static int clamp(int v) {
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
    }
}
