// Stand-in for the RenderScript support library: only the calls this app makes, computed on the CPU.
package android.support.v8.renderscript;

/** Base class of scripts. */
public class Script {

    protected final RenderScript rs;

    protected Script(RenderScript rs) {
        this.rs = rs;
    }
}
