/*
 * Keeps an ordered list of fragments and attaches only the last one's views to this frame. The
 * previously shown fragment is paused, and the new one is resumed only while the layout itself is
 * not paused. Before commit or rebuildStack first runs showLastFragment, the started flag is false
 * and pushes only collect in the list. After that, presentFragment, removeFragment and goBack
 * switch the screen at once. The shownFragment field, the layout's paused flag and each fragment's
 * own paused flag decide which lifecycle calls fire. Every list change ends by notifying the
 * delegate and then the stack listener.
 */
package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import threading.AndroidUtilities;

/**
 * A stack of fragments that shows the last one. Used as the activity's main layout and as the tab
 * pager of the main screen, where the tabs are reordered and the last one shown.
 */
public class FragmentLayout extends FrameLayout {

    /**
     * Hooks that let the owner veto switches and back navigation and hear about list changes; all
     * of them are skipped when no delegate is set.
     */
    public interface Delegate {
        /**
         * Asked before back pops the top fragment; false keeps it.
         */
        boolean onFragmentStackEmpty(FragmentLayout layout);

        boolean isBackNavigationBlocked();

        void onFragmentLayoutChanged(FragmentLayout layout, boolean isOpening);

        /**
         * Consulted only by presentFragment on a non-empty stack, with forward always true and
         * hasFinished carrying its removeLast flag.
         */
        boolean canSwitchFragment(BaseFragment fragment, boolean forward, boolean hasFinished, FragmentLayout layout);

        boolean canReplaceFragment(BaseFragment fragment, FragmentLayout layout);
    }

    // One list under two names: the activity reads stack, the main screen fragments.
    public List<BaseFragment> stack = new ArrayList<>();
    public List<BaseFragment> fragments = stack;

    private Delegate delegate;
    private Runnable stackChangedListener;
    // The fragment whose views are attached; started once the layout shows fragments.
    private BaseFragment shownFragment;
    private boolean started;
    /**
     * Starts true so fragments shown before the first onResume get their views attached but are
     * not resumed.
     */
    private boolean paused = true;

    public FragmentLayout(Context context, boolean isMainLayout) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setFragmentStackChangedListener(Runnable listener) {
        stackChangedListener = listener;
    }

    /**
     * Adopts the given list as the stack itself, so the caller's list stays the live stack. Views
     * that restored fragments built for an earlier activity are dropped.
     */
    public void restoreStack(List<BaseFragment> list) {
        // Assigning both fields keeps the two names on the same list; setting only one would leave
        // the other pointing at the old list.
        stack = fragments = list;
        for (BaseFragment fragment : list) {
            fragment.setParentLayout(this);
            // Dropping the references makes attachViews build fresh views with this layout's
            // context the next time the fragment becomes the top.
            clearViews(fragment);
        }
    }

    public void setFragments(List<BaseFragment> list) {
        restoreStack(list);
    }

    public void setRoot(BaseFragment fragment) {
        addFragment(fragment);
    }

    /**
     * Appends the fragment; once the layout shows something, it is shown as a push.
     */
    public void addFragment(BaseFragment fragment) {
        presentFragment(fragment, false, true, false);
    }

    /**
     * Vetoes run before the fragment is created: with a delegate and a non-empty stack,
     * canSwitchFragment and, when removeLast is set, canReplaceFragment can refuse. A false from
     * onFragmentCreate also refuses, and in each of these cases the stack is left untouched.
     * Returns true only when the fragment was pushed.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean noAnimation, boolean check) {
        if (fragment == null) {
            return false;
        }
        BaseFragment last = getLastFragment();
        if (delegate != null && last != null) {
            if (!delegate.canSwitchFragment(fragment, true, removeLast, this)) {
                return false;
            }
            if (removeLast && !delegate.canReplaceFragment(fragment, this)) {
                return false;
            }
        }
        fragment.setParentLayout(this);
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        stack.add(fragment);
        // The new fragment is shown before the old one is destroyed, so destroyFragment no longer
        // finds it as shownFragment and only pauses, removes and destroys it.
        if (started) {
            showLastFragment();
        }
        if (removeLast && last != null) {
            destroyFragment(last);
        }
        onStackChanged(true);
        return true;
    }

    /**
     * Removes the fragment from the stack; when it was on top, the one under it is shown.
     */
    public void removeFragment(BaseFragment fragment) {
        // A fragment not in the stack is ignored, so a second removal does nothing and fires no
        // listeners.
        if (!stack.contains(fragment)) {
            return;
        }
        // Read before destroyFragment removes the fragment, because afterwards the top is already
        // the fragment underneath it.
        boolean wasTop = fragment == getLastFragment();
        destroyFragment(fragment);
        if (wasTop && started) {
            showLastFragment();
        }
        onStackChanged(false);
    }

    public void goBack() {
        if (delegate != null && delegate.isBackNavigationBlocked()) {
            return;
        }
        BaseFragment last = getLastFragment();
        if (last == null || !last.isBackAllowed()) {
            return;
        }
        // Without a delegate, back always pops. Popping the only fragment leaves an empty stack
        // and an empty frame.
        if (delegate == null || delegate.onFragmentStackEmpty(this)) {
            removeFragment(last);
        }
    }

    public BaseFragment getLastFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Null for stacks of zero or one; with three fragments it returns the one at index 1.
     */
    public BaseFragment getPrevFragment() {
        return stack.size() < 2 ? null : stack.get(stack.size() - 2);
    }

    /**
     * First show: builds and attaches the last fragment's views.
     */
    public void commit() {
        // Also sets started, after which pushes and removals take effect on screen immediately.
        showLastFragment();
    }

    /**
     * Shows the last fragment after the stack was reordered.
     */
    public void rebuildStack() {
        showLastFragment();
        onStackChanged(true);
    }

    /**
     * Throws away every fragment's views and builds the top one again, e.g. after a language
     * change.
     */
    public void refreshAll(boolean clearStack, boolean animated) {
        // The shown fragment is detached before the references are cleared, so none of its views
        // stay in this frame. Resetting shownFragment makes showLastFragment treat the top as new
        // and build it again.
        BaseFragment shown = shownFragment;
        if (shown != null) {
            pauseFragment(shown);
            detachViews(shown);
            shownFragment = null;
        }
        for (BaseFragment fragment : stack) {
            clearViews(fragment);
        }
        // Before the first show nothing is rebuilt; the cleared views are created when commit
        // runs.
        if (started) {
            showLastFragment();
        }
        onStackChanged(false);
    }

    public void pauseFragments() {
        onPause();
    }

    public void onPause() {
        paused = true;
        // Only the shown fragment is paused here; fragments it covers were paused when
        // showLastFragment replaced them.
        if (shownFragment != null) {
            pauseFragment(shownFragment);
        }
    }

    public void resumeFragments() {
        onResume();
    }

    public void onResume() {
        paused = false;
        if (shownFragment != null) {
            resumeFragment(shownFragment);
        }
    }

    public void onDestroy() {
        // Walks from the top down, so fragments are paused and destroyed in reverse push order.
        // The list is cleared only after the loop, so the indexes stay valid while it runs.
        // started becomes false, so later pushes stay off screen until commit runs again.
        for (int a = stack.size() - 1; a >= 0; a--) {
            BaseFragment fragment = stack.get(a);
            pauseFragment(fragment);
            fragment.onFragmentDestroy();
        }
        removeAllViews();
        shownFragment = null;
        started = false;
        stack.clear();
    }

    public void onUserLeave() {
    }

    // ===== Internals =====

    private void showLastFragment() {
        started = true;
        BaseFragment last = getLastFragment();
        // When the top is already the shown fragment nothing is reattached. It is only resumed if
        // the layout is active, so repeated calls are harmless.
        if (last == shownFragment) {
            if (last != null && !paused) {
                resumeFragment(last);
            }
            return;
        }
        // The old fragment is paused before its views leave; the new one is resumed only after its
        // views are attached.
        if (shownFragment != null) {
            pauseFragment(shownFragment);
            detachViews(shownFragment);
        }
        shownFragment = last;
        // An empty stack leaves shownFragment null and the frame empty.
        if (last == null) {
            return;
        }
        attachViews(last);
        if (!paused) {
            resumeFragment(last);
        }
    }

    private void attachViews(BaseFragment fragment) {
        Context context = getContext();
        // Views are built once and reused until clearViews drops them. A fresh action bar is made
        // before createView runs. If createView returns null, a view the fragment stored in
        // fragmentView or rootView is used instead.
        if (fragment.fragmentView == null) {
            fragment.actionBar = fragment.toolbar = new ActionBarView(context);
            View view = fragment.createView(context);
            if (view == null) {
                view = fragment.fragmentView != null ? fragment.fragmentView : fragment.rootView;
            }
            fragment.fragmentView = fragment.rootView = view;
        }
        ActionBarView bar = fragment.actionBar;
        // The bar is added only when it has no parent, asks to be in the container and the
        // fragment has a back button. The content is then pushed down by the bar's total height: a
        // total of 80 pixels gives the content a topMargin of 80 and the bar a height of 80.
        boolean addBar = bar != null && bar.getParent() == null && bar.isAddToContainer() && fragment.hasBackButton();
        int top = addBar ? bar.getTotalHeight() : 0;
        View view = fragment.fragmentView;
        if (view != null) {
            // A view can have only one parent, so it is taken out of any other container first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = top;
            addView(view, params);
        }
        // Added after the content so the bar draws above it in this frame.
        if (addBar) {
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, top));
        }
    }

    private void detachViews(BaseFragment fragment) {
        // Views are removed only when this layout is their parent; views that now sit in another
        // container are left alone.
        if (fragment.fragmentView != null && fragment.fragmentView.getParent() == this) {
            removeView(fragment.fragmentView);
        }
        if (fragment.actionBar != null && fragment.actionBar.getParent() == this) {
            removeView(fragment.actionBar);
        }
        AndroidUtilities.hideKeyboard(findFocus());
    }

    private void clearViews(BaseFragment fragment) {
        if (fragment.fragmentView != null) {
            fragment.onDestroy();
        }
        fragment.fragmentView = fragment.rootView = null;
        fragment.actionBar = fragment.toolbar = null;
    }

    /**
     * Does not show the fragment underneath; callers run showLastFragment when the top changed.
     */
    private void destroyFragment(BaseFragment fragment) {
        pauseFragment(fragment);
        if (fragment == shownFragment) {
            detachViews(fragment);
            shownFragment = null;
        }
        stack.remove(fragment);
        fragment.onFragmentDestroy();
    }

    private void pauseFragment(BaseFragment fragment) {
        // The fragment's own flag makes pause and resume idempotent, so onFragmentPause and
        // onFragmentResume fire once per transition even when they are requested repeatedly.
        if (!fragment.paused) {
            fragment.paused = true;
            fragment.onFragmentPause();
        }
    }

    private void resumeFragment(BaseFragment fragment) {
        if (fragment.paused) {
            fragment.paused = false;
            fragment.onFragmentResume();
        }
    }

    private void onStackChanged(boolean opening) {
        // opening is true for pushes and rebuildStack, and false for removals and refreshAll.
        if (delegate != null) {
            delegate.onFragmentLayoutChanged(this, opening);
        }
        if (stackChangedListener != null) {
            stackChangedListener.run();
        }
    }
}
