package app.ui.motion.arc;

import android.graphics.PointF;

// The geometry of a circular arc from start to end, filled in by CardMotionAnimator.
public final class ArcPath {
    public final PointF start = new PointF();
    public final PointF end = new PointF();
    public final PointF mid = new PointF();
    public final PointF pathEnd = new PointF();
    // The two candidate arc centres, one on each side of the chord.
    public final PointF[] controlPoints = new PointF[2];

    // The angle the arc sweeps, in degrees.
    public float angle;
    public float chord;
    public float baseAngle;
    public float radius;
    public float controlOffset;
    public float endDistance;
    public float arcAngle;
    public float startAngle;
    public float endAngle;
    // Which control point is the centre: 0 or 1.
    public int side;

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
