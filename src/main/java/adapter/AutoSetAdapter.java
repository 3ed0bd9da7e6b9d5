package adapter;

import android.view.View;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.initSet.CodeName;

import app.eform.session.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-sets, read from PrefStore's auto settings ("name,code1,code2,-" per set). Each set is a
 * CodeName whose code lists its form codes, each followed by ",", so that openDocument opens them
 * together. A tap selects a set and clears the form-list selection, which would take priority.
 */
public class AutoSetAdapter extends RowAdapter {
    /**
     * The sets as read from the settings by the last reload.
     */
    public final List<CodeName> pending = new ArrayList<>();
    public StringBuilder autoSetBuilder;
    public CodeName selectedItem;

    public AutoSetAdapter(MainActivity activity) {
        super(activity);
        reload();
    }

    public void reload() {
        autoSetBuilder = new StringBuilder(PrefStore.getAutoSettings());
        pending.clear();
        for (String setting : autoSetBuilder.toString().split(",-")) {
            int comma = setting.indexOf(",");
            if (comma > 0) {
                pending.add(new CodeName(setting.substring(comma + 1) + ",", setting.substring(0, comma)));
            }
        }
        selectedItem = null;
        items.clear();
        items.addAll(pending);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CodeName item = items.get(position);
        holder.favorite.setVisibility(View.GONE);
        holder.bind(item.getName(), item == selectedItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                activity.bottomListAdapter.selectedItem = null;
                activity.bottomListAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        });
    }
}
