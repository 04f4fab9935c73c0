// The project's saturation kernel, computed on the CPU over the Allocation API.
package filters;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/** Moves each pixel towards (below 1) or away from (above 1) its grey; alpha is kept. */
public class ScriptC_saturation extends ScriptC {

    private float saturation = 1f;

    public ScriptC_saturation(RenderScript rs) {
        super(rs);
    }

    /** 0 gives grey, 1 leaves the colour, 2 doubles the distance from grey. */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /** Filters in into out (same size). */
    public void process(Allocation in, Allocation out) {
        int[] px = new int[in.getType().getX() * in.getType().getY()];
        in.copyTo(px);
        float s = saturation;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            px[i] = (c & 0xff000000)
                    | channel(grey + (r - grey) * s) << 16
                    | channel(grey + (g - grey) * s) << 8
                    | channel(grey + (b - grey) * s);
        }
        out.copyFrom(px);
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
