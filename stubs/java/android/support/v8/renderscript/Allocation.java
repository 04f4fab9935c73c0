// Stand-in for the RenderScript support library: only the calls this app makes, computed on the CPU.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** A 2D block of U8_4 cells, kept as non-premultiplied ARGB ints, row by row. */
public class Allocation {

    public enum MipmapControl { MIPMAP_NONE }

    public static final int USAGE_SCRIPT = 0x0001;

    private final Type type;
    private final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getCount()];
    }

    /** A copy of the bitmap's pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        int w = b.getWidth();
        int h = b.getHeight();
        Allocation a = new Allocation(new Type(Element.U8_4(rs), w, h));
        b.getPixels(a.pixels, 0, w, 0, 0, w, h);
        return a;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
    }

    /** An allocation of the given type, all cells zero. */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the cells into the bitmap, which must be ARGB_8888 and of the same size. Works on
     * immutable bitmaps too, as the real runtime does: the raw memory is overwritten. The bytes
     * are packed by a scratch bitmap, so the host's byte order and premultiplication are kept.
     */
    public void copyTo(Bitmap b) {
        if (b.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Only ARGB_8888 bitmaps are supported");
        }
        int w = type.getX();
        int h = type.getY();
        if (b.getWidth() != w || b.getHeight() != h) {
            throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        Bitmap tmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tmp.setPremultiplied(b.isPremultiplied());
        tmp.setPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer buf = ByteBuffer.allocate(tmp.getByteCount());
        tmp.copyPixelsToBuffer(buf);
        tmp.recycle();
        buf.rewind();
        b.copyPixelsFromBuffer(buf);
    }

    /** Copies the cells (ARGB ints, row by row) into the array. */
    public void copyTo(int[] d) {
        checkLength(d);
        System.arraycopy(pixels, 0, d, 0, pixels.length);
    }

    /** Replaces the cells with the array's ARGB ints, row by row. */
    public void copyFrom(int[] d) {
        checkLength(d);
        System.arraycopy(d, 0, pixels, 0, pixels.length);
    }

    private void checkLength(int[] d) {
        if (d.length < pixels.length) {
            throw new IllegalArgumentException("Array too small for allocation type");
        }
    }
}
