/*
 * Keeps the full form list in allItems and shows the matches of the last filter in items. The
 * tapped row becomes selectedItem, which FavoriteAdapter and AutoSetAdapter also set or clear.
 * Favourite codes are loaded from the preferences in the constructor, and toggleFavorite keeps
 * favoriteCodes, the FavoriteAdapter's items and the stored string in step.
 */
package adapter;

import android.content.SharedPreferences;
import android.view.View;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.initSet.CodeName;

import app.prefs.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The form list. A tap selects a form for writing. With a FavoriteAdapter (ordinary users) each
 * row has a favourite mark; marked forms are listed there too, and their codes are kept in the
 * preferences.
 */
public class BottomListAdapter extends RowAdapter {
    public static final String FAVORITES = "shared_pref_favorites";
    public final FavoriteAdapter favoriteAdapter;
    /**
     * Every form; filter copies its matches into items, so this list must be filled before filter
     * is called.
     */
    public final ArrayList<CodeName> allItems = new ArrayList<>();
    public final List<String> favoriteCodes = new ArrayList<>();
    public String searchText;
    public Map<String, String> codeNames;
    /**
     * Compared by identity in onBindViewHolder, so it must be the same CodeName object that is in
     * the list.
     */
    public CodeName selectedItem;

    public BottomListAdapter(MainActivity activity) {
        // Without a FavoriteAdapter the star is hidden, so toggleFavorite is never reached.
        this(null, activity);
    }

    public BottomListAdapter(FavoriteAdapter favoriteAdapter, MainActivity activity) {
        super(activity);
        this.favoriteAdapter = favoriteAdapter;
        String saved = SharedPrefsHelper.prefs(activity).getString(FAVORITES, "");
        // The isEmpty check keeps "" from being split into one empty code; "A1,B2" gives the codes
        // A1 and B2.
        if (!saved.isEmpty()) {
            favoriteCodes.addAll(Arrays.asList(saved.split(",")));
        }
    }

    /**
     * Lists the forms whose names contain text.
     */
    public void filter(String text) {
        searchText = text;
        items.clear();
        for (CodeName item : allItems) {
            // Uses contains, so an empty text keeps every form; the selection is left as it was.
            if (item.getName().toLowerCase().contains(text)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reached only from a star tap, which exists only when favoriteAdapter is set.
     */
    public void toggleFavorite(CodeName item) {
        item.setFavorite(!item.isFavorite());
        if (item.isFavorite()) {
            favoriteCodes.add(item.getCode());
            favoriteAdapter.items.add(item);
        } else {
            favoriteCodes.remove(item.getCode());
            favoriteAdapter.items.remove(item);
        }
        SharedPreferences.Editor editor = SharedPrefsHelper.prefs(activity).edit();
        // Stores the whole list each time, joined by commas, e.g. A1 and B2 become "A1,B2", the
        // form the constructor splits back.
        editor.putString(FAVORITES, String.join(",", favoriteCodes)).apply();
        notifyDataSetChanged();
        favoriteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CodeName item = items.get(position);
        holder.bind(item.getName(), item == selectedItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                // Redraws every row so the highlight leaves the previously selected row.
                notifyDataSetChanged();
            }
        });
        if (favoriteAdapter == null) {
            holder.favorite.setVisibility(View.GONE);
        } else {
            // A filled star marks a favourite and an outline star marks the rest.
            holder.favorite.setText(item.isFavorite() ? "★" : "☆");
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(item);
                }
            });
        }
    }
}
