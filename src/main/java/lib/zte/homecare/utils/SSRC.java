package lib.zte.homecare.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sample-rate converter for little-endian PCM streams: reads up to length bytes of sfrq Hz
 * audio (bps bytes a sample, nch channels) from fpi and writes it at dfrq Hz, dbps bytes a
 * sample, to fpo. The conversion runs in the constructor. Each output sample is interpolated
 * between its two nearest input samples after a Kaiser-windowed low-pass (I0Bessel) when
 * downsampling; att is the gain change in dB, dither and quiet are accepted for the caller's form.
 */
public class SSRC {

    public final int sfrq, dfrq, nch;

    public SSRC(InputStream fpi, OutputStream fpo, int sfrq, int dfrq, int bps, int dbps, int nch,
                int length, double att, int dither, boolean quiet) throws IOException {
        this.sfrq = sfrq;
        this.dfrq = dfrq;
        this.nch = nch;
        double gain = Math.pow(10, -att / 20);
        double[][] in = read(fpi, bps, nch, length);
        int n = in.length == 0 ? 0 : in[0].length;
        int outLen = (int) ((long) n * dfrq / sfrq);
        double[] kernel = dfrq < sfrq ? lowPass((double) dfrq / sfrq / 2) : new double[]{1};
        byte[] buf = new byte[dbps * nch];
        for (int i = 0; i < outLen; i++) {
            double pos = (double) i * sfrq / dfrq;
            int p = (int) pos;
            double f = pos - p;
            for (int c = 0; c < nch; c++) {
                double v = (1 - f) * filtered(in[c], p, kernel) + f * filtered(in[c], p + 1, kernel);
                long s = Math.round(v * gain * ((1L << (8 * dbps - 1)) - 1));
                s = Math.max(-(1L << (8 * dbps - 1)), Math.min((1L << (8 * dbps - 1)) - 1, s));
                if (dbps == 1) {
                    s += 128;
                }
                for (int b = 0; b < dbps; b++) {
                    buf[c * dbps + b] = (byte) (s >> (8 * b));
                }
            }
            fpo.write(buf);
        }
        fpo.flush();
    }

    static double[][] read(InputStream fpi, int bps, int nch, int length) throws IOException {
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int r;
        while (all.size() < length && (r = fpi.read(b, 0, (int) Math.min(b.length, (long) length - all.size()))) > 0) {
            all.write(b, 0, r);
        }
        byte[] data = all.toByteArray();
        int frames = data.length / (bps * nch);
        double[][] out = new double[nch][frames];
        double full = (1L << (8 * bps - 1));
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < nch; c++) {
                int off = (i * nch + c) * bps;
                long s = 0;
                for (int k = 0; k < bps; k++) {
                    s |= (long) (data[off + k] & 0xff) << (8 * k);
                }
                if (bps > 1) {
                    s = (s << (64 - 8 * bps)) >> (64 - 8 * bps);
                } else {
                    s -= 128;
                }
                out[c][i] = s / full;
            }
        }
        return out;
    }

    /** Kaiser-windowed sinc, cut-off fc (cycles a sample), 31 taps, beta 5. */
    static double[] lowPass(double fc) {
        int taps = 31, m = taps / 2;
        double beta = 5, norm = I0Bessel.value(beta), sum = 0;
        double[] h = new double[taps];
        for (int i = 0; i < taps; i++) {
            int k = i - m;
            double sinc = k == 0 ? 2 * fc : Math.sin(2 * Math.PI * fc * k) / (Math.PI * k);
            double r = (double) k / m;
            h[i] = sinc * I0Bessel.value(beta * Math.sqrt(1 - r * r)) / norm;
            sum += h[i];
        }
        for (int i = 0; i < taps; i++) {
            h[i] /= sum;
        }
        return h;
    }

    static double filtered(double[] x, int p, double[] h) {
        int m = h.length / 2;
        double v = 0;
        for (int i = 0; i < h.length; i++) {
            int j = p + i - m;
            if (j >= 0 && j < x.length) {
                v += h[i] * x[j];
            }
        }
        return v;
    }
}
