/*
 * Wraps the platform alert dialog so that its buttons run through bindButton rather than the
 * platform's click handling. The builder stores the listeners on the dialog and installs the
 * buttons with null listeners. onCreate, which runs when the dialog is first shown, then replaces
 * each button's click listener, so the stored listeners take effect only from show on. Whether the
 * positive button closes the dialog is decided once, from the custom view present at that moment.
 */
package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * The app's alert dialog: title, message or a custom view, and two buttons. A button runs its
 * listener, then closes the dialog, except the positive button of a dialog that holds a text
 * field: its listener checks the input and closes the dialog itself, so an invalid entry leaves
 * it open.
 */
public class AlertDialog extends android.app.AlertDialog {

    private View customView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The positive button does not dismiss when the custom view holds an EditText at any
        // depth, which leaves closing to its listener; the negative button always dismisses.
        bindButton(BUTTON_POSITIVE, positiveListener, !containsTextField(customView));
        bindButton(BUTTON_NEGATIVE, negativeListener, true);
    }

    private void bindButton(int which, DialogInterface.OnClickListener listener, boolean dismiss) {
        Button button = getButton(which);
        // getButton returns null for a button that was never set, so only buttons given through
        // the builder are bound.
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            // A button without a listener still closes the dialog, including the positive button
            // of a dialog with a text field.
            if (dismiss || listener == null) {
                dismiss();
            }
        });
    }

    /**
     * Walks the view tree depth first and stops at the first EditText; a null view is neither an
     * EditText nor a ViewGroup, so it yields false.
     */
    private static boolean containsTextField(View view) {
        if (view instanceof EditText) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int a = 0; a < group.getChildCount(); a++) {
                if (containsTextField(group.getChildAt(a))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False shows the dialog without darkening what lies behind it.
     */
    public void setDimmed(boolean dimmed) {
        if (dimmed) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static class DialogBuilder {

        private final AlertDialog dialog;

        public DialogBuilder(Context context) {
            dialog = new AlertDialog(context);
        }

        public DialogBuilder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public DialogBuilder setView(View view) {
            dialog.customView = view;
            dialog.setView(view);
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.positiveListener = listener;
            // The listener is kept on the dialog and attached in onCreate instead of being handed
            // to the platform here.
            dialog.setButton(BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.negativeListener = listener;
            dialog.setButton(BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public DialogBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
            dialog.setOnShowListener(listener);
            return this;
        }

        /**
         * Returns the one dialog the builder has been filling: calling create twice gives the same
         * instance, and builder calls made afterwards still change it.
         */
        public AlertDialog create() {
            return dialog;
        }
    }
}
