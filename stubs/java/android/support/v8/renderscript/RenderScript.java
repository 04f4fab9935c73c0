// Stand-in for the RenderScript support library: only the calls this app makes, computed on the CPU.
package android.support.v8.renderscript;

import android.content.Context;

/** A context handle; the CPU stand-in needs no state. */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Releases the context; the CPU stand-in holds nothing. */
    public void destroy() {
    }
}
