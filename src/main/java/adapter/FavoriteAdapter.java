package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.initSet.CodeName;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite forms of an ordinary user. A tap selects that form for writing.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<RowHolder> {
    public final MainActivity activity;
    public final List<CodeName> items = new ArrayList<>();

    public FavoriteAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CodeName item = items.get(position);
        holder.favorite.setVisibility(View.GONE);
        holder.bind(item.getName(), item == activity.bottomListAdapter.selectedItem, v -> {
            activity.bottomListAdapter.selectedItem = item;
            activity.bottomListAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
