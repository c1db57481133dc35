/*
 * Mutable value holder for one ripple's position, alpha, progress, size range and highlight, with
 * field-by-field equality and a readable dump.
 */
package app.media.notify;

import app.base.util.StringBuilderUtils;

public final class RippleData {
   public float x;
   public float y;
   public float alpha;
   public float progress;
   public float minSize;
   public float maxSize;
   public float highlight;

   public RippleData(float x, float y, float alpha, float progress, float minSize, float maxSize, float highlight) {
      this.x = x;
      this.y = y;
      this.alpha = alpha;
      this.progress = progress;
      this.minSize = minSize;
      this.maxSize = maxSize;
      this.highlight = highlight;
   }

   /**
    * Two ripples are equal only when all seven fields match under Float.compare, so NaN equals NaN
    * while 0.0 and -0.0 differ; because the fields are public and mutable, equality can change
    * after construction.
    */
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(!(o instanceof RippleData)) {
         return false;
      } else {
         RippleData other = (RippleData)o;
         if(Float.compare(this.x, other.x) != 0) {
            return false;
         } else if(Float.compare(this.y, other.y) != 0) {
            return false;
         } else if(Float.compare(this.alpha, other.alpha) != 0) {
            return false;
         } else if(Float.compare(this.progress, other.progress) != 0) {
            return false;
         } else if(Float.compare(this.minSize, other.minSize) != 0) {
            return false;
         } else if(Float.compare(this.maxSize, other.maxSize) != 0) {
            return false;
         } else {
            return Float.compare(this.highlight, other.highlight) == 0;
         }
      }
   }

   /**
    * Prints every field in declaration order, e.g. RippleData(x=1.0, y=2.0, alpha=0.5,
    * progress=0.0, minSize=10.0, maxSize=40.0, highlight=0.0).
    */
   public String toString() {
      StringBuilder builder = StringBuilderUtils.newBuilder("RippleData(x=");
      builder.append(this.x);
      builder.append(", y=");
      builder.append(this.y);
      builder.append(", alpha=");
      builder.append(this.alpha);
      builder.append(", progress=");
      builder.append(this.progress);
      builder.append(", minSize=");
      builder.append(this.minSize);
      builder.append(", maxSize=");
      builder.append(this.maxSize);
      builder.append(", highlight=");
      builder.append(this.highlight);
      builder.append(")");
      return builder.toString();
   }
}
