// Stand-in for the RenderScript support library: only the calls this app makes, computed on the CPU.
package android.support.v8.renderscript;

/** The element of a cell; only U8_4 (four unsigned bytes, matching ARGB_8888) exists here. */
public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
