package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jaitsign.R;

/**
 * A row of the form, favourite and auto-set lists: the name, a favourite mark, and a highlight when
 * selected.
 */
public class RowHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final TextView favorite;

    public RowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form, parent, false));
        name = itemView.findViewById(R.id.form_name);
        favorite = itemView.findViewById(R.id.form_favorite);
    }

    public void bind(String text, boolean selected, View.OnClickListener onClick) {
        name.setText(text);
        itemView.setSelected(selected);
        itemView.setOnClickListener(onClick);
    }
}
