// Stand-in for the RenderScript support library: only the calls this app makes, computed on the CPU.
package android.support.v8.renderscript;

/** Separable Gaussian blur of every channel (alpha too), edges clamped. */
public class ScriptIntrinsicBlur extends Script {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        if (e != Element.U8_4(rs)) {
            throw new IllegalArgumentException("Unsupported element type.");
        }
        return new ScriptIntrinsicBlur(rs);
    }

    /** Radius in pixels, above 0 and at most 25. */
    public void setRadius(float radius) {
        if (!(radius > 0f && radius <= 25f)) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation in) {
        input = in;
    }

    /** Blurs the input into out, which must have the input's size. */
    public void forEach(Allocation out) {
        int w = input.getType().getX();
        int h = input.getType().getY();
        if (out.getType().getX() != w || out.getType().getY() != h) {
            throw new IllegalArgumentException("Input and output sizes differ");
        }
        // Normalised weights for offsets -half..half.
        int half = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * half + 1];
        float sum = 0f;
        for (int k = -half; k <= half; k++) {
            weights[k + half] = (float) Math.exp(-(k * k) / (2.0 * sigma * sigma));
            sum += weights[k + half];
        }
        for (int k = 0; k < weights.length; k++) {
            weights[k] /= sum;
        }

        int[] src = new int[w * h];
        input.copyTo(src);
        int[] dst = new int[w * h];
        float[] chan = new float[w * h];
        float[] tmp = new float[w * h];
        for (int shift = 0; shift < 32; shift += 8) {
            for (int i = 0; i < src.length; i++) {
                chan[i] = (src[i] >>> shift) & 0xff;
            }
            // Horizontal pass into tmp, then vertical pass back into chan.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float s = 0f;
                    for (int k = -half; k <= half; k++) {
                        s += weights[k + half] * chan[y * w + clamp(x + k, w - 1)];
                    }
                    tmp[y * w + x] = s;
                }
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float s = 0f;
                    for (int k = -half; k <= half; k++) {
                        s += weights[k + half] * tmp[clamp(y + k, h - 1) * w + x];
                    }
                    dst[y * w + x] |= clamp(Math.round(s), 255) << shift;
                }
            }
        }
        out.copyFrom(dst);
    }

    private static int clamp(int v, int max) {
        return v < 0 ? 0 : (v > max ? max : v);
    }
}
