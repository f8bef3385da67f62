/*
 * Forwards the navigation, dialog and parent-activity calls of an AbstractActionBarPage to another
 * BaseFragment. Code holding this page then acts on the delegate's screen stack and activity
 * instead of its own.
 */
package app.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.talmeria.videouget.skeleton.BaseFragment;

public class ForwardingFragment extends AbstractActionBarPage {

    /**
     * Receives every forwarded call. It is set only in the constructor, so a null argument fails
     * with a NullPointerException on the first forwarded call.
     */
    private BaseFragment delegate;

    @Override
    protected String getTitleKey() {
        throw new AbstractMethodError();
    }

    public ForwardingFragment(BaseFragment delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void finishFragment(boolean animated) {
        delegate.finishFragment(animated);
    }

    @Override
    public boolean presentFragment(BaseFragment page) {
        return delegate.presentFragment(page);
    }

    @Override
    public Dialog showDialog(Dialog dialog, boolean replace, DialogInterface.OnDismissListener onDismiss) {
        return delegate.showDialog(dialog, replace, onDismiss);
    }

    @Override
    public Activity getParentActivity() {
        return delegate.getParentActivity();
    }
}
