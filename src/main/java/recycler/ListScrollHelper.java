/*
 * The constructor keeps neither argument, so an instance holds no state.
 */
package recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Built by the tab pager for each tab's list; nothing in the app uses it afterwards. */
public class ListScrollHelper {

    public ListScrollHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
    }
}
