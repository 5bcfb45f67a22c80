/*
 * Stand-in for the SlideView library (outside code that is not served): the slide-to-confirm view
 * that activities/LiveViewActivity binds with @BindView (R.id.slideView, R.id.slideViewCancel) and
 * configures with setOnSlideCompleteListener (a lambda), setButtonImage, setReverseSlide, setText
 * and getSlider().setScaleY.
 *
 * A FrameLayout holding a centred text and a slider button. Dragging the button moves it
 * horizontally with the finger, left to right (or right to left with setReverseSlide(true)); when
 * it reaches the other end, the listener is called once for that gesture, and the button goes back
 * to its start when the finger is lifted. Touches that do not start on the button, and a tap on the
 * button, are ordinary clicks of this view (LiveViewActivity's @OnClick / setOnClickListener).
 */
package ng.max.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SlideView extends FrameLayout {

    /** Called when a slide reaches the end. */
    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    private final TextView textView;
    private final ImageView slider;
    private final int touchSlop;

    private OnSlideCompleteListener onSlideCompleteListener;
    private boolean reverseSlide;

    private boolean dragging;
    private boolean moved;
    private boolean completed;
    private float downX;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        slider = new ImageView(context);
        slider.setScaleType(ImageView.ScaleType.FIT_CENTER);
        slider.setAdjustViewBounds(true);
        addView(slider, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START));
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.onSlideCompleteListener = listener;
    }

    public void setButtonImage(Drawable drawable) {
        slider.setImageDrawable(drawable);
    }

    /** true: the button starts at the right and slides to the left. */
    public void setReverseSlide(boolean reverseSlide) {
        this.reverseSlide = reverseSlide;
        LayoutParams params = (LayoutParams) slider.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL | (reverseSlide ? Gravity.END : Gravity.START);
        slider.setLayoutParams(params);
        slider.setTranslationX(0f);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** The button that follows the finger. */
    public View getSlider() {
        return slider;
    }

    /** How far the button can travel: from its start edge to the opposite one. */
    private float maxTravel() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - slider.getWidth());
    }

    private boolean isOnSlider(float x, float y) {
        return x >= slider.getLeft() + slider.getTranslationX()
                && x <= slider.getRight() + slider.getTranslationX()
                && y >= slider.getTop() && y <= slider.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The children are not clickable; all touches come to onTouchEvent.
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnSlider(event.getX(), event.getY())) {
                    dragging = true;
                    moved = false;
                    completed = false;
                    downX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setPressed(true);
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    moved = true;
                }
                float max = maxTravel();
                // Forward is to the right, or to the left in reverse; the button stays inside the view.
                float travel = Math.max(0f, Math.min(max, reverseSlide ? -dx : dx));
                slider.setTranslationX(reverseSlide ? -travel : travel);
                if (!completed && max > 0f && travel >= max) {
                    completed = true;
                    if (onSlideCompleteListener != null) {
                        onSlideCompleteListener.onSlideComplete(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                setPressed(false);
                slider.animate().translationX(0f).setDuration(150).start();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved && !completed) {
                    // A tap on the button is a click of the whole view.
                    performClick();
                }
                return true;
            default:
                return dragging || super.onTouchEvent(event);
        }
    }
}
