package unnamed;

import android.graphics.Bitmap;

/**
 * The watermark: source is the decoded art, bitmap the copy scaled for the encode size
 * width x height it was last built for.
 */
public final class BitmapHolder {
    /**
     * Both are 0 until a size is recorded.
     */
    public int width = 0;
    public int height = 0;
    public Bitmap bitmap = null;
    public Bitmap source = null;
}
