/*
 * Sorts the selected-items list when a column header is clicked. It uses the header's text as the
 * sort key and toggles the direction on repeated clicks of the same column.
 */
package app.form.view;

import android.view.View;
import android.widget.TextView;

import com.example.jaitsign.MainActivity;

import app.adapter.SelectedListAdapter;

import java.util.Collections;

public class SortHeaderClickListener implements View.OnClickListener {
    public final FormFragment form;

    @Override
    public void onClick(View view) {
        ((MainActivity) form.getActivity()).showLoading();
        SelectedListAdapter adapter = form.selectedAdapter;
        // The view must be a TextView, and its visible text is both the sort key and the value
        // stored in sortKey.
        String colTitle = ((TextView) view).getText().toString();
        // With no rows the sort state is left unchanged and only the loading indicator is toggled.
        if (adapter.rows.size() != 0) {
            String sort;
            // Clicking the same column flips the direction, so desc becomes asc and anything else
            // becomes desc. A different column always starts at asc. For example, clicking Name
            // twice gives asc then desc.
            if (adapter.sortKey.equals(colTitle)) {
                if (adapter.sortOrder.equals("desc")) {
                    sort = "asc";
                } else {
                    sort = "desc";
                }
            } else {
                sort = "asc";
            }
            adapter.sortOrder = sort;
            Collections.sort(adapter.rows, adapter.new SortComparator(colTitle, sort));
            // sortKey is updated only after sorting, so the next click compares against the column
            // just sorted.
            adapter.sortKey = colTitle;
            adapter.notifyDataSetChanged();
        }
        ((MainActivity) form.getActivity()).hideLoading();
    }

    public SortHeaderClickListener(FormFragment form) {
        this.form = form;
    }
}
