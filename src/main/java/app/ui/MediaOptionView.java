/*
 * Base row that creates four trailing controls — options menu, drag handle, delete and a check box
 * — all hidden and tinted with the secondary text colour. It also holds the bound MediaItem and
 * the dark-mode flag for subclasses. Subclasses place the controls, setOptionMode shows at most
 * one of them, and the setters attach listeners to each.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.components.checkbox.CheckBoxView;

import app.core.ThemeColors;

import downloads.MediaItem;

public class MediaOptionView extends FrameLayout {
    protected boolean darkMode;
    protected CheckBoxView checkBox;
    protected ImageView optionsButton;
    protected ImageView deleteButton;
    protected ImageView moveButton;
    protected MediaItem media;

    // The buttons are only created here; subclasses add them to their layout.
    public MediaOptionView(Context context, boolean dark) {
        super(context);
        darkMode = dark;

        optionsButton = new ImageView(context);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setImageResource(R.drawable.ic_more_vertical);
        optionsButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"), PorterDuff.Mode.MULTIPLY));
        // Only the options button gets a selector background.
        optionsButton.setBackgroundDrawable(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        optionsButton.setVisibility(GONE);

        moveButton = new ImageView(context);
        moveButton.setScaleType(ImageView.ScaleType.CENTER);
        moveButton.setImageResource(R.drawable.ic_drag_handle);
        moveButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"), PorterDuff.Mode.MULTIPLY));
        moveButton.setVisibility(GONE);

        deleteButton = new ImageView(context);
        deleteButton.setScaleType(ImageView.ScaleType.CENTER);
        deleteButton.setImageResource(R.drawable.ic_close);
        deleteButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"), PorterDuff.Mode.MULTIPLY));
        deleteButton.setVisibility(GONE);

        checkBox = new CheckBoxView(context, 20);
        checkBox.setBgColor("windowBackgroundWhiteSecondaryText");
        // The check box does not take taps itself; its state changes only through setChecked.
        checkBox.setClickable(false);
        checkBox.setVisibility(GONE);
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public MediaItem getMedia() {
        return media;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns false, so the row itself never consumes a touch; touches reach the child
        // buttons or go back up to the parent.
        return false;
    }

    public void setMedia(MediaItem m) {
        media = m;
    }

    public void setOnDeleteButtonClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setOnMoveButtonTouchListener(OnTouchListener listener) {
        moveButton.setOnTouchListener(listener);
    }

    public void setOnOptionButtonClickListener(OnClickListener listener) {
        optionsButton.setOnClickListener(listener);
    }

    //-1 all hidden  0 optionsButton  1 checkBox  2 moveButton  3 deleteButton
    public void setOptionMode(int mode) {
        // Values outside 0 to 3 hide all four controls as well, since the else branch matches no
        // button; for example, 4 hides everything just as -1 does.
        if (mode == -1) {
            optionsButton.setVisibility(GONE);
            checkBox.setVisibility(GONE);
            moveButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
        } else {
            optionsButton.setVisibility(mode == 0 ? VISIBLE : GONE);
            checkBox.setVisibility(mode == 1 ? VISIBLE : GONE);
            moveButton.setVisibility(mode == 2 ? VISIBLE : GONE);
            deleteButton.setVisibility(mode == 3 ? VISIBLE : GONE);
        }
    }
}
