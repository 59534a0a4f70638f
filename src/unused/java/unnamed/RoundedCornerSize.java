/*
 * Corner size made from a fixed value that is limited to what the bounds can hold, with equality
 * and hashing based only on that value.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class RoundedCornerSize implements CornerSize {

   public final float size;

   public RoundedCornerSize(float size) {
      this.size = size;
   }

   @Override
   public final float getCornerSize(RectF bounds) {
      // The upper bound is half the shorter side: a 40 by 100 rect gives min(20, 50) = 20 as the
      // clamp limit.
      float limit = Math.min(bounds.width() / 2.0F, bounds.height() / 2.0F);
      return Numbers.clamp(this.size, 0.0F, limit);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof RoundedCornerSize)) {
         return false;
      }
      RoundedCornerSize otherSize = (RoundedCornerSize) other;
      // Float == is used here, so a NaN size matches only through the identity check above.
      return this.size == otherSize.size;
   }

   @Override
   public final int hashCode() {
      Object[] values = new Object[1];
      Float boxed = Float.valueOf(this.size);
      values[0] = boxed;
      return Arrays.hashCode(values);
   }
}
