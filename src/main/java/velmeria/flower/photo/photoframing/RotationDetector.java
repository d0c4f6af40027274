package velmeria.flower.photo.photoframing;

import android.view.MotionEvent;

/**
 * Follows the first two pointers and reports how far, in degrees, the line between them has
 * turned since the second one went down. Counter-clockwise on screen is positive.
 */
public class RotationDetector {
    public interface OnRotationListener {
        void onRotate(RotationDetector rotationDetector);
    }

    private final OnRotationListener listener;
    /**
     * -1 means no pointer is tracked.
     */
    private int firstId = -1;
    private int secondId = -1;
    private float startAngle;
    private float angle;

    public RotationDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts, so any earlier second pointer is forgotten.
                firstId = event.getPointerId(0);
                secondId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger counts; a third one is ignored while two are
                // tracked.
                if (secondId == -1) {
                    secondId = event.getPointerId(event.getActionIndex());
                    // The line at this moment is the zero angle.
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (secondId != -1) {
                    // Example: start 170, now -170 gives -340 before wrapping and 20 after it.
                    angle = lineAngle(event) - startAngle;
                    // Keeps the turn within (-180, 180] so crossing the +-180 line does not jump.
                    if (angle > 180) angle -= 360;
                    if (angle <= -180) angle += 360;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int liftedId = event.getPointerId(event.getActionIndex());
                // Lifting either tracked finger stops the turn until another finger goes down. If
                // the first one lifts, the pointer at index 0 or 1 that remains takes its place.
                if (liftedId == firstId || liftedId == secondId) {
                    secondId = -1;
                    if (liftedId == firstId) {
                        firstId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                break;
        }
        // Always true, so the caller keeps receiving this gesture.
        return true;
    }

    private float lineAngle(MotionEvent event) {
        // Called only while both ids are tracked and present in the event.
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        // Screen y grows downwards, so it is flipped to make a counter-clockwise turn positive.
        double dx = event.getX(second) - event.getX(first);
        double dy = event.getY(first) - event.getY(second);
        // Example: the second pointer 100 px right of and 50 px above the first gives atan2(50,
        // 100), about 26.57 degrees.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
