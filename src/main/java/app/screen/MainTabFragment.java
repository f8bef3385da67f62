/*
 * Hosts the main tabbed screen: a FragmentLayout holding the four tab pages, a mini player near
 * the bottom and a tab bar along the bottom edge. Tab ids 0 to 3 map to Home, Download, Video and
 * Music. Selecting a tab moves that page to the end of the pager's list, and the last page is the
 * one asked about back navigation. Lifecycle calls are forwarded to the pager. While started, the
 * fragment listens for DOWNLOAD_BADGE_UPDATED to redraw the download tab's badge.
 */
package app.screen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.skeleton.FragmentLayout;
import com.talmeria.videouget.skeleton.TabsView;

import app.core.LocaleUtils;
import app.core.ThemeColors;

import app.download.DownloadManager2;

import app.download3.DownloadFragment;

import java.util.ArrayList;

import layout.LayoutParamsFactory;

import app.medialist.MusicFragment;

import app.miniplayer.MiniPlayerView;

import threading.AndroidUtilities;
import threading.NotificationCenter;

public class MainTabFragment extends BaseFragment implements NotificationCenter.EventListener {

    private TabsView tabBar;
    private FragmentLayout pager;
    private MiniPlayerView miniPlayer;
    private View downloadTab;

    // Moves the fragment of the chosen tab to the top of the pager's stack
    private void selectTab(int id) {
        // For example, with fragments [Home, Download, Video, Music] and id 2, Video is found at
        // index 2, removed and appended, giving [Home, Download, Music, Video]. An id outside 0 to
        // 3, or a page not in the list, matches nothing and leaves the stack unchanged.
        int currentPosition = -1;
        for (int a = 0; a < pager.fragments.size(); a++) {
            // && binds tighter than ||, so each line pairs exactly one id with one fragment type.
            if (id == 0 && pager.fragments.get(a) instanceof HomeFragment ||
                    id == 1 && pager.fragments.get(a) instanceof DownloadFragment ||
                    id == 2 && pager.fragments.get(a) instanceof VideoTabFragment ||
                    id == 3 && pager.fragments.get(a) instanceof MusicFragment) {
                currentPosition = a;
                break;
            }
        }

        if (currentPosition != -1) {
            BaseFragment fragment = pager.fragments.remove(currentPosition);
            pager.fragments.add(fragment);
            pager.rebuildStack();
        }
    }

    @Override
    public boolean isBackAllowed() {
        // Defers to the last page, which is the selected tab. Before createView has made the
        // pager, the base class decides.
        if (pager != null) {
            return pager.getLastFragment().isBackAllowed();
        }
        return super.isBackAllowed();
    }

    @Override
    public boolean onStart() {
        // The observer is added here and removed in onStop, so badge events are handled only while
        // the fragment is started.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DOWNLOAD_BADGE_UPDATED);
        return super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (miniPlayer != null) {
            // The mini player's own observers are released here, next to this fragment's.
            miniPlayer.unregisterObservers();
        }
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DOWNLOAD_BADGE_UPDATED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pager exists only after createView, so this and the following lifecycle forwards check
        // for null.
        if (pager != null) {
            pager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pager != null) {
            pager.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            pager.onDestroy();
        }
    }

    @Override
    public void onEvent(int i, Object... objects) {
        if (i == NotificationCenter.DOWNLOAD_BADGE_UPDATED) {
            // Invalidating the tab makes it redraw, which runs the badge drawer again against
            // DownloadManager2's current state.
            if (downloadTab != null) {
                downloadTab.invalidate();
            }
        }
    }

    @Override
    public View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        fragmentView = root;

        // Each page gets this fragment as its parent.
        pager = new FragmentLayout(getParentActivity(), false);
        pager.setFragments(new ArrayList<>());
        pager.addFragment(new HomeFragment(this));
        pager.addFragment(new DownloadFragment(this));
        pager.addFragment(new VideoTabFragment(this));
        pager.addFragment(new MusicFragment(this));
        // Moves Home to the end, giving [Download, Video, Music, Home], so Home is the selected
        // page at start.
        selectTab(0);

        // A bottom inset of 48 keeps the pages clear of the bottom band where the tab bar and the
        // mini player's margin sit.
        root.addView(pager, LayoutParamsFactory.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 48));

        miniPlayer = new MiniPlayerView(context, this);
        // The mini player's bottom margin of dp(48) matches the pager's inset, so the player rests
        // just above that band.
        root.addView(miniPlayer, LayoutParamsFactory.createFrameGravity(-1, -2, Gravity.LEFT | Gravity.BOTTOM));
        ((FrameLayout.LayoutParams) miniPlayer.getLayoutParams()).bottomMargin = AndroidUtilities.dp(48);

        tabBar = new TabsView(context);
        tabBar.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhite"));
        tabBar.setDelegate(new TabsView.TabSelectedListener() {
            @Override
            public void onTabSelected(int id, boolean scroll) {
                selectTab(id);
            }
        });

        // In right-to-left locales the tabs are added in reverse order, so Home ends up at the far
        // side. The ids stay the same in both orders, so selectTab works unchanged.
        if (LocaleUtils.isRTL) {
            tabBar.setSelectedTabId(0);
            tabBar.addTab(3, LocaleUtils.getString(R.string.Music), R.drawable.ic_tab_music, R.drawable.ic_tab_music_fill);
            tabBar.addTab(2, LocaleUtils.getString(R.string.Video), R.drawable.ic_tab_video, R.drawable.ic_tab_video_fill);
            // downloadTab keeps the view of the badge tab so that onEvent can invalidate it.
            downloadTab = tabBar.addTabWithBadge(1, LocaleUtils.getString(R.string.Download), R.drawable.ic_tab_download, R.drawable.ic_tab_download_fill, new TabsView.BadgeDrawer() {
                @Override
                public void drawBadge(View view, Canvas canvas) {
                    DownloadManager2.getInstance().drawCenterBadge(view, canvas);
                }
            });
            tabBar.addTab(0, LocaleUtils.getString(R.string.Home), R.drawable.ic_tab_home, R.drawable.ic_tab_home_fill);
        } else {
            tabBar.addTab(0, LocaleUtils.getString(R.string.Home), R.drawable.ic_tab_home, R.drawable.ic_tab_home_fill);
            downloadTab = tabBar.addTabWithBadge(1, LocaleUtils.getString(R.string.Download), R.drawable.ic_tab_download, R.drawable.ic_tab_download_fill, new TabsView.BadgeDrawer() {
                @Override
                public void drawBadge(View view, Canvas canvas) {
                    DownloadManager2.getInstance().drawCenterBadge(view, canvas);
                }
            });
            tabBar.addTab(2, LocaleUtils.getString(R.string.Video), R.drawable.ic_tab_video, R.drawable.ic_tab_video_fill);
            tabBar.addTab(3, LocaleUtils.getString(R.string.Music), R.drawable.ic_tab_music, R.drawable.ic_tab_music_fill);
        }
        // Called once, after every tab has been added in either branch.
        tabBar.layoutTabs();
        root.addView(tabBar, LayoutParamsFactory.createFrameGravity(-1, -2, Gravity.LEFT | Gravity.BOTTOM));

        return fragmentView;
    }

    @Override
    public boolean onDialogShown(Dialog dialog) {
        return false;
    }

    public int getCurrentTabId() {
        // Returns -1 before createView has made the tab bar.
        if (tabBar == null) {
            return -1;
        }

        return tabBar.getCurrentTabId();
    }

    @Override
    protected String getTitleKey() {
        return "";
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }
}
