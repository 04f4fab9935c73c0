// The project's brightness kernel (res/raw/brightness), computed on the CPU over the Allocation API.
package filters;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/** Adds brightness * 255 to R, G and B of every pixel; alpha is kept. */
public class ScriptC_brightness extends ScriptC {

    private float brightness;
    private Allocation input;
    private Allocation output;
    private ScriptC_brightness script;

    /** The resource id names the compiled kernel; the Java version does not need it. */
    public ScriptC_brightness(RenderScript rs, Resources res, int id) {
        super(rs);
    }

    /** A fraction of 255: 0.2 adds 51. */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setOutput(Allocation output) {
        this.output = output;
    }

    /** The script whose kernel filter() runs (this one if never set). */
    public void setScript(ScriptC_brightness script) {
        this.script = script;
    }

    /** Runs the script's kernel from the input into the output allocation. */
    public void filter() {
        ScriptC_brightness s = script != null ? script : this;
        s.forEachRoot(input, output);
    }

    private void forEachRoot(Allocation in, Allocation out) {
        int[] px = new int[in.getType().getX() * in.getType().getY()];
        in.copyTo(px);
        float add = brightness * 255f;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000)
                    | channel((c >> 16) & 0xff, add) << 16
                    | channel((c >> 8) & 0xff, add) << 8
                    | channel(c & 0xff, add);
        }
        out.copyFrom(px);
    }

    private static int channel(int v, float add) {
        return Math.max(0, Math.min(255, Math.round(v + add)));
    }
}
