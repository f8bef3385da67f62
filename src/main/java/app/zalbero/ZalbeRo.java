/*
 * A fixed-size round floating button that shows a download icon and swaps it for a spinning
 * progress ring while its status is 4. setStatus picks the background colour and greys the button
 * out for status 1. It then calls showProgress, which cross-fades and scales the icon and the ring
 * against each other. Pressing raises the elevation, and an oval outline shapes the shadow to
 * match the measured size.
 */
package app.zalbero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import animation.curve.CubicBezier;
import app.core.ThemeColors;
import com.talmeria.videouget.R;
import com.talmeria.videouget.components.common.RadialProgressView;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

public class ZalbeRo extends FrameLayout {
    private ImageView imageView;
    private RadialProgressView progressView;

    /**
     * The last value passed to setStatus. It only decides the colour and whether progress is
     * shown.
     */
    private int status;
    private AnimatorSet animatorSet;
    /**
     * The state being shown or animated towards. It is set when an animation starts, so a repeat
     * call with the same value returns early even while that animation still runs.
     */
    private boolean progressShown;

    public ZalbeRo(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhite"), PorterDuff.Mode.MULTIPLY));
        imageView.setImageResource(R.drawable.ic_download);
        addView(imageView, LayoutParamsFactory.createFrame(-1, -1.0f));
        progressView = new RadialProgressView(context);
        progressView.setProgressColor(ThemeColors.getColor("windowBackgroundWhite"));
        // The ring starts small, transparent and gone, the same end state that showProgress(false,
        // false) produces.
        progressView.setScaleX(0.1f);
        progressView.setScaleY(0.1f);
        progressView.setAlpha(0.0f);
        progressView.setVisibility(View.GONE);
        progressView.setSize(AndroidUtilities.dp(22));
        addView(progressView, LayoutParamsFactory.createFrame(-1, -1.0f));
        StateListAnimator animator = new StateListAnimator();
        // While pressed, the elevation animates from 2dp to 4dp, and back to 2dp on release, each
        // over 200 ms.
        animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(this, View.TRANSLATION_Z, AndroidUtilities.dp(2), AndroidUtilities.dp(4)).setDuration(200));
        animator.addState(new int[]{}, ObjectAnimator.ofFloat(this, View.TRANSLATION_Z, AndroidUtilities.dp(4), AndroidUtilities.dp(2)).setDuration(200));
        setStateListAnimator(animator);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval matches the 56dp size forced in onMeasure, so the shadow follows the
                // circle.
                outline.setOval(0, 0, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
            }
        });
    }

    public static int getFabSize() {
        return AndroidUtilities.dp(60);
    }

    private void showProgress(final boolean show, boolean animated) {
        if (imageView == null || progressView == null) {
            return;
        }
        if (animated) {
            if (show == progressShown) {
                return;
            }
            // A running cross-fade is cancelled before the new one starts, so two sets never
            // animate the same views at once.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            progressShown = show;
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(imageView, View.ALPHA, show ? 0.0f : 1.0f),
                    ObjectAnimator.ofFloat(imageView, View.SCALE_X, show ? 0.1f : 1.0f),
                    ObjectAnimator.ofFloat(imageView, View.SCALE_Y, show ? 0.1f : 1.0f),
                    ObjectAnimator.ofFloat(progressView, View.ALPHA, show ? 1.0f : 0.0f),
                    ObjectAnimator.ofFloat(progressView, View.SCALE_X, show ? 1.0f : 0.1f),
                    ObjectAnimator.ofFloat(progressView, View.SCALE_Y, show ? 1.0f : 0.1f)
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the set still stored in animatorSet hides the faded-out view and clears
                    // the field.
                    if (animation.equals(animatorSet)) {
                        if (show) {
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                        } else {
                            if (imageView != null) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        animatorSet = null;
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Both views are made visible at the start so the cross-fade can show them
                    // together.
                    progressView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
            // Both views move together over 150 ms with the same easing curve.
            animatorSet.setDuration(150);
            animatorSet.setInterpolator(CubicBezier.EASE);
            animatorSet.start();
        } else {
            // The non-animated path jumps straight to the final alpha, scale and visibility the
            // animated path ends with.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            progressShown = show;
            if (show) {
                imageView.setAlpha(0.0f);
                imageView.setScaleX(0.1f);
                imageView.setScaleY(0.1f);
                imageView.setVisibility(GONE);
                progressView.setAlpha(1.0f);
                progressView.setScaleX(1.0f);
                progressView.setScaleY(1.0f);
                progressView.setVisibility(VISIBLE);
            } else {
                imageView.setAlpha(1.0f);
                imageView.setScaleX(1.0f);
                imageView.setScaleY(1.0f);
                imageView.setVisibility(VISIBLE);
                progressView.setAlpha(0.0f);
                progressView.setScaleX(0.1f);
                progressView.setScaleY(0.1f);
                progressView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is always 56dp by 56dp, whatever the parent allows.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setStatus(int status) {
        this.status = status;
        int color;
        int pressed;
        boolean disabled;

        color = ThemeColors.getColor("primary");
        // The pressed colour equals the normal colour, so pressing changes only elevation, not
        // colour.
        pressed = ThemeColors.getColor("primary");

        int disabledColor = ThemeColors.getColor("floating_button_disable");

        // Only status 1 is drawn disabled, with the disabled colour used for both the normal and
        // pressed states.
        disabled = status == 1;
        setBackground(ThemeColors.createCircleSelectorDrawable(AndroidUtilities.dp(56), disabled ? disabledColor : color, disabled ? disabledColor : pressed));


        // Status 4 animates to the ring, and every other status animates back to the icon. An
        // unchanged state returns early inside showProgress.
        showProgress(this.status == 4, true);

    }

}
