// Stand-in for the RenderScript support library: only the calls this app makes, computed on the CPU.
package android.support.v8.renderscript;

/** Base class of the generated kernel classes (ScriptC_*); they compute in Java here. */
public class ScriptC extends Script {

    protected ScriptC(RenderScript rs) {
        super(rs);
    }
}
