package app.media.notify;

import androidx.palette.graphics.Palette;

public final class HueFilter implements Palette.Filter
{
   public final float hue;

   public HueFilter(float hue) {
      this.hue = hue;
   }

   // Rejects hues within 10 degrees of the given hue
   @Override
   public boolean isAllowed(int rgb, float[] hsl) {
      // Hue wraps at 360, so 355 against 5 gives 350 and is rejected too.
      float distance = Math.abs(hsl[0] - this.hue);
      return distance > 10.0F && distance < 350.0F;
   }
}
