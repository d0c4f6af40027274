/*
 * Shows a bitmap under a frame bitmap and lets the user pinch-zoom, drag and rotate the bitmap,
 * reporting the result as fractions of the view size. Setting a frame triggers measuring, which
 * sizes the view to the frame's aspect ratio, and the resulting size change fits and centers the
 * image. Touch events go to a ScaleGestureDetector and a RotationDetector, whose callbacks change
 * the zoom and rotation, while onTouchEvent handles panning and tracks the primary pointer. onDraw
 * applies rotation, offset and scale to the image and then draws the frame on top, untransformed.
 */
package velmeria.flower.photo.photoframing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class FramedImageView extends View implements ScaleGestureDetector.OnScaleGestureListener, RotationDetector.OnRotationListener {
    private boolean allowTranslate;
    private boolean allowRotate;
    private Bitmap frame;
    private Bitmap image;
    private int viewWidth;
    private int viewHeight;
    private ScaleGestureDetector scaleDetector;
    private RotationDetector rotationDetector;
    private float minScale = 0.25f;
    private float maxScale = 5.0f;
    /**
     * Effective draw scale: the fit scale from fitImage times userScale, a ratio that onScale
     * keeps when zoom changes.
     */
    private float scale = 1.0f;
    /**
     * Pinch zoom alone, relative to the fitted size and clamped to minScale..maxScale by onScale;
     * getScale returns it.
     */
    private float userScale = 1.0f;
    private Rect frameRect = new Rect();
    /**
     * Image rotation in degrees, accumulated from the rotation detector and drawn negated about
     * rotationCenter.
     */
    private float rotation = 0.0f;
    /**
     * Angle last reported by the rotation detector. Rotation is applied as a delta from it, so it
     * must be reset to 0 on ACTION_UP and ACTION_CANCEL.
     */
    private float lastAngle = 0.0f;
    /**
     * Id of the pointer used for panning, or -1 while no gesture is in progress.
     */
    private int activePointerId = -1;
    private PointF offset = new PointF();
    /**
     * Rotation pivot in view pixels; it is set to the primary touch point while rotating and
     * shifted along with the pan.
     */
    private PointF rotationCenter = new PointF();
    /**
     * Last position of the primary pointer; both the pan delta and the rotation pivot come from
     * it.
     */
    private float touchX;
    private float touchY;

    public FramedImageView(Context context) {
        super(context);
        init(context, null);
    }

    public FramedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FramedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FramedImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Scales the image to fit inside the view with its aspect ratio kept and centers it, resetting
     * zoom and rotation but not rotationCenter. For a 1000x800 view and a 2000x1000 bitmap, scale
     * is min(0.5, 0.8) = 0.5, the drawn size is 1000x500 and the offset is (0, 150). Before the
     * first measure the view size is 0, so scale stays 0 until onSizeChanged fits again.
     */
    public void fitImage() {
        if (image != null) {
            float bmpWidth = image.getWidth();
            float bmpHeight = image.getHeight();

            // fit image
            scale = Math.min(viewWidth / bmpWidth, viewHeight / bmpHeight);
            userScale = 1.0f;

            offset.x = (viewWidth - bmpWidth * scale) / 2;
            offset.y = (viewHeight - bmpHeight * scale) / 2;

            rotation = 0;
        }
    }

    /**
     * Layout attributes are optional; without them, translation and rotation stay disabled and the
     * scale range stays 0.25 to 5. The detectors are created last and call back into this view.
     */
    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FramedImageView, 0, 0);

            int image = ta.getResourceId(R.styleable.FramedImageView_image, -1);
            if (-1 != image) {
                setImage(image);
            }

            int frame = ta.getResourceId(R.styleable.FramedImageView_frame, -1);
            if (-1 != frame) {
                setFrame(frame);
            }

            // get default min, max scale value if attribute is not found in layout xml
            minScale = ta.getFloat(R.styleable.FramedImageView_minScale, minScale);
            maxScale = ta.getFloat(R.styleable.FramedImageView_maxScale, maxScale);

            // get default translate, rotate capability if attribute is not found in layout xml
            allowTranslate = ta.getBoolean(R.styleable.FramedImageView_allowTranslate, allowTranslate);
            allowRotate = ta.getBoolean(R.styleable.FramedImageView_allowRotate, allowRotate);

            ta.recycle();
        }

        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationDetector(this);
    }

    @Override
    public void onRotate(RotationDetector rotationDetector) {
        if (allowRotate) {
            // Adds only the change since the last reported angle; lastAngle is 0 at the start of
            // each gesture, so the first callback adds the whole reported angle.
            rotation += rotationDetector.getAngle() - lastAngle;
            lastAngle = rotationDetector.getAngle();
            // The pivot follows the pointer tracked by onTouchEvent, so the image turns around
            // that finger.
            rotationCenter.x = touchX;
            rotationCenter.y = touchY;
            invalidate();
        }
    }

    /**
     * Returns the pan offset as fractions of the view size; an offset of (0, 150) in a 1000x800
     * view gives (0, 0.1875).
     */
    public PointF getOffset() {
        return new PointF(offset.x / viewWidth, offset.y / viewHeight);
    }

    /**
     * Overrides View.getRotation to report the image's rotation rather than the view's, negated to
     * match the angle passed to canvas.rotate in onDraw.
     */
    @Override
    public float getRotation() {
        return -rotation;
    }

    /**
     * Returns the pivot as fractions of the view width and height, in the same way as getOffset.
     */
    public PointF getRotationCenter() {
        return new PointF(rotationCenter.x / viewWidth, rotationCenter.y / viewHeight);
    }

    public float getScale() {
        return userScale;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != image) {
            canvas.save();

            // Rotation comes first, in view coordinates about rotationCenter, so the translate and
            // scale below happen inside the rotated space and zoom grows the image from its
            // top-left corner.
            if (allowRotate) {
                canvas.rotate(-rotation, rotationCenter.x, rotationCenter.y);
            }

            // The offset holds fitImage's centering, and the user's pan when allowTranslate is set.
            canvas.translate(offset.x, offset.y);

            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.restore();
        }

        // Drawn after restore, the frame is never rotated, moved or zoomed; it is stretched to
        // frameRect, which onMeasure sets to the whole view.
        if (null != frame) {
            canvas.drawBitmap(frame, null, frameRect, null);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Without a frame the view takes the spec sizes as given.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (null != frame) {

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            float frameWidth = frame.getWidth();
            float frameHeight = frame.getHeight();

            // With no limit from the parent, the frame's own pixel size is used.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                viewWidth = (int) frameWidth;
            }

            if (heightMode == MeasureSpec.UNSPECIFIED) {
                viewHeight = (int) frameHeight;
            }

            // fit frame image
            float frameScale = Math.min(viewWidth / frameWidth, viewHeight / frameHeight);
            viewWidth = (int) (frameScale * frameWidth);
            viewHeight = (int) (frameScale * frameHeight);
        }

        frameRect.right = viewWidth;
        frameRect.bottom = viewHeight;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Re-fits only when the laid-out size changes, so a relayout at the same size keeps the
     * user's pan, zoom and rotation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ScaleGestureDetector.OnScaleGestureListener#onScale(android
     * .view.ScaleGestureDetector)
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // This ratio is the fit scale from fitImage, kept so that the new scale equals fit scale
        // times the new zoom.
        float scaleRatio = scale / userScale;

        // clamp into range
        userScale = Math.max(minScale, Math.min(userScale * scaleFactor, maxScale));

        scale = userScale * scaleRatio;

        invalidate();

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleBegin(
     * android.view .ScaleGestureDetector)
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to send onScale for this gesture.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleEnd
     * (android.view.ScaleGestureDetector)
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the switch, including events this method then
        // reports as unhandled.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        float x = 0;
        float y = 0;

        try {
            int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    touchX = event.getX(activePointerId);
                    touchY = event.getY(activePointerId);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    lastAngle = 0;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // When the tracked finger lifts, tracking passes to the other of the first two
                    // pointers and touchX/touchY jump to it, so the next move does not add the
                    // distance between the fingers to the pan.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        int newPointerIndex = 0;
                        if (pointerIndex == newPointerIndex) {
                            newPointerIndex = 1;
                        }

                        touchX = event.getX(newPointerIndex);
                        touchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The tracked pointer's index is looked up by id because indices shift as
                    // fingers go down and up.
                    pointerIndex = event.findPointerIndex(activePointerId);
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);

                    // Only move if translation is allowed.
                    if (allowTranslate) {
                        offset.x += x - touchX;
                        offset.y += y - touchY;

                        // Moving the pivot by the same delta keeps the rotation anchored to the
                        // same spot on the image.
                        rotationCenter.x += x - touchX;
                        rotationCenter.y += y - touchY;

                        invalidate();
                    }

                    // Updated even when panning is off, because onRotate uses it as the pivot.
                    touchX = x;
                    touchY = y;
                    break;

                // Other actions, such as a second finger going down, report the event as
                // unhandled.
                default:
                    return false;
            }
        } catch (Exception e) {
            // Any exception while reading pointer data marks the event as unhandled.
            return false;
        }

        return true;
    }

    public void setFrame(int imageResId) {
        setFrame(BitmapFactory.decodeResource(getResources(), imageResId));
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        // Layout is requested because onMeasure sizes the view from the frame.
        requestLayout();
    }

    public void setImage(int imageResId) {
        setImage(BitmapFactory.decodeResource(getResources(), imageResId));
    }

    public void setImage(Bitmap image) {
        // Fits the new image to the current view size and redraws, discarding any zoom, pan and
        // rotation.
        this.image = image;
        fitImage();
        invalidate();
    }
}
