/*
 * Shows its items without a star and shares the selection of the activity's bottomListAdapter: a
 * row is highlighted when it is that adapter's selectedItem, and a tap sets it there and redraws
 * both lists, so the highlight moves in each.
 */
package adapter;

import android.view.View;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.initSet.CodeName;

/**
 * The favourite forms of an ordinary user. A tap selects that form for writing.
 */
public class FavoriteAdapter extends RowAdapter {
    public FavoriteAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CodeName item = items.get(position);
        holder.favorite.setVisibility(View.GONE);
        holder.bind(item.getName(), item == activity.bottomListAdapter.selectedItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.bottomListAdapter.selectedItem = item;
                activity.bottomListAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        });
    }
}
