package adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.initSet.CodeName;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the main screen's bottom area: forms, favourites or auto-sets, one RowHolder each.
 */
public abstract class RowAdapter extends RecyclerView.Adapter<RowHolder> {
    public final MainActivity activity;
    public final List<CodeName> items = new ArrayList<>();

    public RowAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
