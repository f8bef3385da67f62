/*
 * Drives one action bar icon: a tap goes first to the popup, then to the search field, and only
 * then to the bar listener's onItemClick. An item with sub-items therefore never reports its own
 * id. Sub-items build a vertical popup lazily and report their own ids through the same listener
 * after dismissing it. The search EditText is created on first need, added to the parent bar
 * rather than to this item, and kept hidden until openSearch runs. Opening and closing notify both
 * the bar, through onSearchFieldVisible, and the SearchTextListener.
 */
package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

/**
 * An icon item of an ActionBarMenu. A tap goes to the bar's listener with the item's id, opens the
 * popup of its sub-items when it has some, or opens its search field when it is one.
 */
public class SearchToolbar extends FrameLayout {

    /**
     * Every callback does nothing by default, so subclasses override only what they need. The
     * default onTextChanged forwards to onSearchChanged, so an override that does not call super
     * stops onSearchChanged.
     */
    public static abstract class SearchTextListener {
        public void onTextChanged(EditText editText) {
            onSearchChanged(editText);
        }

        public void onSearchChanged(EditText editText) {
        }

        public void onSearchSubmit(EditText editText) {
        }

        public void onSearchExpand() {
        }

        public void onSearchCollapse() {
        }
    }

    private final ActionBarMenu parentMenu;
    private final int id;
    private final ImageView iconView;
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;

    private boolean searchField;
    private EditText searchEditText;
    private SearchTextListener searchListener;

    public SearchToolbar(Context context, ActionBarMenu parentMenu, int id, int icon) {
        super(context);
        this.parentMenu = parentMenu;
        this.id = id;
        // The selector and icon colors come from the bar and depend on whether the menu is in
        // action mode.
        setBackground(ThemeColors.createSelectorDrawable(parentMenu.parentBar.getItemsSelector(parentMenu.isActionMode)));
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setImageResource(icon);
        setIconColor(parentMenu.parentBar.getItemsColor(parentMenu.isActionMode));
        addView(iconView, LayoutParamsFactory.createFrame(-1, -1));
        setOnClickListener(v -> onClick());
    }

    private void onClick() {
        ActionBarView.ActionBarMenuListener listener = parentMenu.parentBar.listener;
        if (popupLayout != null) {
            // The popup opens unless a listener exists and its canOpenMenu refuses.
            if (listener == null || listener.canOpenMenu()) {
                showPopup();
            }
        } else if (searchField) {
            openSearch(true);
        } else if (listener != null) {
            listener.onItemClick(id);
        }
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    void setIconColor(int color) {
        iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    // ===== Popup =====

    public MenuSubItem addSubItem(int subId, int icon, String text) {
        // The container is created with the first sub-item, and nothing here removes it, so one
        // sub-item turns this item into a popup button.
        if (popupLayout == null) {
            popupLayout = new LinearLayout(getContext());
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            popupLayout.setMinimumWidth(AndroidUtilities.dp(196));
            popupLayout.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
            popupLayout.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhite"));
        }
        MenuSubItem item = new MenuSubItem(getContext(), icon, text);
        // Dismisses the popup before reporting, and reports subId rather than this item's id.
        item.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            ActionBarView.ActionBarMenuListener listener = parentMenu.parentBar.listener;
            if (listener != null) {
                listener.onItemClick(subId);
            }
        });
        popupLayout.addView(item, LayoutParamsFactory.createLinear(-1, 48));
        return item;
    }

    private void showPopup() {
        // Built on first show and reused afterwards. Being focusable lets a touch outside or the
        // back key dismiss it. The transparent background drawable is what lets the popup react to
        // outside touches.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setElevation(AndroidUtilities.dp(8));
        }
        // Shifting up by the item's own height makes the popup cover the item instead of hanging
        // below it: a 48-pixel item moves it up 48. The right gravity lines up the right edges.
        popupWindow.showAsDropDown(this, 0, -getHeight(), Gravity.TOP | Gravity.RIGHT);
    }

    // ===== Search field =====

    public SearchToolbar setSearchField(boolean value) {
        searchField = value;
        return this;
    }

    public SearchToolbar setSearchable(boolean value) {
        return setSearchField(value);
    }

    /**
     * With expanded set, the field opens without focus or keyboard.
     */
    public SearchToolbar setSearchShown(boolean value, boolean expanded) {
        setSearchField(value);
        if (expanded) {
            openSearch(false);
        }
        return this;
    }

    public SearchToolbar setSearchListener(SearchTextListener listener) {
        searchListener = listener;
        return this;
    }

    public SearchToolbar setSearchTextListener(SearchTextListener listener) {
        return setSearchListener(listener);
    }

    public SearchToolbar setSearchFieldHint(String hint) {
        // Setting a hint already creates the field, still hidden.
        createSearchField().setHint(hint);
        return this;
    }

    private EditText createSearchField() {
        if (searchEditText == null) {
            ActionBarView bar = parentMenu.parentBar;
            searchEditText = new EditText(getContext());
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchEditText.setTextColor(ThemeColors.getColor("actionBarDefaultTitle"));
            searchEditText.setHintTextColor(ThemeColors.getColor("actionBarDefaultSearchPlaceholder"));
            searchEditText.setBackground(null);
            searchEditText.setPadding(0, 0, 0, 0);
            searchEditText.setSingleLine(true);
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor,
            // for example in landscape.
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            searchEditText.setVisibility(GONE);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (searchListener != null) {
                        searchListener.onTextChanged(searchEditText);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Any editor action, not only search, submits and hides the keyboard; returning true
            // consumes it.
            searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (searchListener != null) {
                    searchListener.onSearchSubmit(searchEditText);
                }
                AndroidUtilities.hideKeyboard(searchEditText);
                return true;
            });
            // The field lives in the bar, spanning from getSearchFieldLeft to 16dp short of the
            // right edge, with a top margin equal to the status bar offset.
            FrameLayout.LayoutParams params = LayoutParamsFactory.createFrame(-1, 56, Gravity.TOP | Gravity.LEFT);
            params.leftMargin = bar.getSearchFieldLeft();
            params.rightMargin = AndroidUtilities.dp(16);
            params.topMargin = bar.getStatusBarOffset();
            bar.addView(searchEditText, params);
        }
        return searchEditText;
    }

    /**
     * Opens the search field and, when focus is true, focuses it and shows the keyboard.
     */
    public void openSearch(boolean focus) {
        EditText field = createSearchField();
        // The expand callbacks fire only on a change from hidden to visible, so repeated opens
        // only refocus the field.
        if (field.getVisibility() != VISIBLE) {
            ((FrameLayout.LayoutParams) field.getLayoutParams()).leftMargin = parentMenu.parentBar.getSearchFieldLeft();
            field.setVisibility(VISIBLE);
            parentMenu.parentBar.onSearchFieldVisible(this, true);
            if (searchListener != null) {
                searchListener.onSearchExpand();
            }
        }
        if (focus) {
            field.requestFocus();
            AndroidUtilities.showKeyboard(field);
        }
    }

    public void showSearch(boolean focus) {
        openSearch(focus);
    }

    public void setSearchFocused(boolean focus) {
        openSearch(focus);
    }

    /**
     * Closes the field; its text is cleared, which the text listener sees as typing.
     */
    void closeSearch() {
        // Does nothing for a field never created or already hidden, so collapse is never reported
        // twice.
        if (searchEditText == null || searchEditText.getVisibility() != VISIBLE) {
            return;
        }
        AndroidUtilities.hideKeyboard(searchEditText);
        // Clearing happens before hiding, so the text listener receives the empty text before
        // onSearchCollapse.
        searchEditText.setText("");
        searchEditText.setVisibility(GONE);
        parentMenu.parentBar.onSearchFieldVisible(this, false);
        if (searchListener != null) {
            searchListener.onSearchCollapse();
        }
    }

    /**
     * Sets the field's text; the text listener fires as if it were typed.
     */
    public void setSearchText(String text, boolean animated) {
        // Creates the field if needed but does not open it. The caret moves to the end: text of
        // length 5 puts it at 5.
        EditText field = createSearchField();
        field.setText(text);
        field.setSelection(field.length());
    }

    public void setQuery(String text, boolean animated) {
        setSearchText(text, animated);
    }
}
