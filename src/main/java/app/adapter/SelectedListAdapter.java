/*
 * Each row is a Data looked up by column title: binding builds one equal-width cell per title in
 * items, so changing items changes the columns of every row at the next redraw. The selection is
 * held by identity in selectedItem and set by a tap. SortComparator orders rows by the value of
 * one column, as numbers when both values parse.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jaitsign.R;
import com.example.jaitsign.data.Data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One tab's list: rows holds the rows, items the visible column titles whose values each row
 * shows. A tap selects a row.
 */
public class SelectedListAdapter extends RecyclerView.Adapter<SelectedListAdapter.RowView> {
    public final List<String> items = new ArrayList<>();
    public final List<Data> rows = new ArrayList<>();
    public Data selectedItem;
    public String sortKey = "";
    public String sortOrder = "asc";

    /**
     * Orders rows by the value under one column title, "asc" or "desc".
     */
    public class SortComparator implements Comparator<Data> {
        public final String key;
        public final String order;

        public SortComparator(String key, String order) {
            this.key = key;
            this.order = order;
        }

        @Override
        public int compare(Data a, Data b) {
            String first = String.valueOf(a.get(key));
            String second = String.valueOf(b.get(key));
            int result;
            try {
                result = Double.compare(Double.parseDouble(first), Double.parseDouble(second));
            } catch (NumberFormatException e) {
                result = first.compareTo(second);
            }
            // Any order other than "desc" sorts ascending.
            return order.equals("desc") ? -result : result;
        }
    }

    public static class RowView extends RecyclerView.ViewHolder {
        public final LinearLayout cells;

        public RowView(LinearLayout cells) {
            super(cells);
            this.cells = cells;
        }
    }

    @Override
    public RowView onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is a bare horizontal LinearLayout; its cells are added in onBindViewHolder.
        LinearLayout cells = new LinearLayout(parent.getContext());
        cells.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cells.setBackgroundResource(R.drawable.row_background);
        return new RowView(cells);
    }

    @Override
    public void onBindViewHolder(RowView holder, int position) {
        Data row = rows.get(position);
        // Holders are reused, so the cells left from the row bound before are removed first.
        holder.cells.removeAllViews();
        for (String title : items) {
            TextView cell = new TextView(holder.cells.getContext());
            cell.setText(row.get(title));
            cell.setPadding(8, 16, 8, 16);
            // Width 0 with weight 1 gives each column an equal share of the row.
            holder.cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Identity comparison: a row equal in content but a different object is not highlighted.
        holder.cells.setSelected(row == selectedItem);
        holder.cells.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = row;
                // Redraws all rows so the previous selection loses its highlight.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
