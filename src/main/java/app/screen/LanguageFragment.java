/*
 * Lists the app's languages as check rows, with the current language first, and closes after
 * applying the tapped one. onStart copies LocaleUtils' list into languages and sorts it, and the
 * adapter reads that copy. onResume redraws the rows so the check mark follows the current locale.
 */
package app.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import widgets.CheckItemView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;

import app.core.LocaleUtils;

import app.ui.drawable.ArrowMenuDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import widgets.CustomRecyclerView;

public class LanguageFragment extends SwipeListFragment {

    private LanguageAdapter languageAdapter;
    private ArrayList<LocaleUtils.LocaleInfo> languages;

    private void loadLanguages() {
        LocaleUtils.LocaleInfo currentInfo = LocaleUtils.getInstance().getCurrentLocale();
        // The current locale is captured once, so the order stays fixed to the locale that was
        // current when the list loaded.
        Comparator<LocaleUtils.LocaleInfo> comparator = (o1, o2) -> compareLanguages(currentInfo, o1, o2);

        // A fresh list is built each time, so sorting never reorders LocaleUtils' own list.
        languages = new ArrayList<>();

        ArrayList<LocaleUtils.LocaleInfo> arrayList = LocaleUtils.getInstance().languages;
        int count = arrayList.size();
        for (int a = 0; a < count; a++) {
            LocaleUtils.LocaleInfo info = arrayList.get(a);
            languages.add(info);
        }
        // For example, [German, English, French] with French current sorts to [French, English,
        // German].
        Collections.sort(languages, comparator);
    }

    private void selectLanguage(View view, int position) {
        try {
            // A tap is ignored unless the page is attached to an activity and a parent view and
            // the tapped view is a language row.
            if (getParentActivity() == null || parentView == null || !(view instanceof CheckItemView)) {
                return;
            }

            LocaleUtils.LocaleInfo localeInfo = languages.get(position);
            if (localeInfo != null) {
                // After the locale is applied the page closes. An exception anywhere in this block
                // is caught and discarded, and the page stays open.
                LocaleUtils.getInstance().applyLocale(localeInfo, true, false);
                finishFragment();
            }
        } catch (Exception e) {
        }
    }

    // The current locale comes first, the others are sorted by name
    private static int compareLanguages(LocaleUtils.LocaleInfo currentInfo, LocaleUtils.LocaleInfo o1, LocaleUtils.LocaleInfo o2) {
        // The current locale is picked by identity (==), not equals. Other names are compared with
        // String.compareTo, so an uppercase initial sorts before a lowercase one.
        if (o1 == currentInfo) {
            return -1;
        } else if (o2 == currentInfo) {
            return 1;
        }
        return o1.name.compareTo(o2.name);
    }

    @Override
    public boolean onStart() {
        loadLanguages();
        return super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // languageAdapter stays null until createView runs, so an early resume skips the redraw.
        if (languageAdapter != null) {
            languageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        super.createView(context);

        initDefaultActionBar();

        recyclerView.setAdapter(languageAdapter = new LanguageAdapter());
        recyclerView.setOnItemClickListener((view, position) -> selectLanguage(view, position));

        return fragmentView;
    }

    @Override
    protected void initDefaultActionBar() {
        actionBar.setTitle(LocaleUtils.getString(R.string.Language));
        actionBar.setBackButtonDrawable(new ArrowMenuDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 closes the page; other ids are ignored.
                if (id == -1) finishFragment();
            }
        });
    }

    @Override
    protected String getTitleKey() {
        return "LanguageSelect";
    }

    private class LanguageAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public boolean canHold(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CheckItemView cell = (CheckItemView) holder.itemView;
            LocaleUtils.LocaleInfo locale = languages.get(position);
            // The last flag passed to setData is false only for the final row.
            boolean isLastRow = position == languages.size() - 1;
            cell.setData(locale.name, locale.nativeName, false, false, !isLastRow);
            // The row is checked only when its LocaleInfo is the very object that getCurrentLocale
            // returns.
            cell.setChecked(locale == LocaleUtils.getInstance().getCurrentLocale());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckItemView view = new CheckItemView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new CustomRecyclerView.CellViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
