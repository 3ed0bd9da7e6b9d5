/*
 * Holds direct references to the main screen's views, so MainActivity and the tests reach them as
 * fields instead of looking each one up. The constructor only assigns fields: it never inflates,
 * finds or checks views, so whoever builds it must pass views taken from one inflated layout.
 */
package binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jaitsign.view.NonSwipeViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of activity_main that MainActivity uses.
 */
public class MainBinding {
    public final ImageButton autosetEdit;
    public final ImageButton autosetMinus;
    public final ImageButton autosetPlus;
    /**
     * The tests press it after choosing a patient and a form, and then wait for the viewer to
     * show.
     */
    public final Button buttonBottom;
    public final EditText searchEdit;
    /**
     * The tests take its GONE state as the end of loading.
     */
    public final ProgressBar progressBar;
    /**
     * The form list; the tests choose a form by tapping its row index.
     */
    public final RecyclerView bottomRecycler;
    /**
     * Lists the auto-sets; the tests tap a row here before pressing edit or minus.
     */
    public final RecyclerView favoriteRecycler;
    public final SwipeRefreshLayout swipeRefresh;
    public final TabLayout tabLayout;
    /**
     * txt_autoset, the title of the right-hand list.
     */
    public final TextView headerText;
    public final TextView userText;
    /**
     * Its page changes only through the tabs, because NonSwipeViewPager ignores touch.
     */
    public final NonSwipeViewPager pager;

    public MainBinding(ConstraintLayout root, ImageButton autosetEdit, ImageButton autosetMinus, ImageButton autosetPlus, Button buttonBottom,
                       EditText searchEdit, LinearLayout headerLayout, LinearLayout bottomLeft, LinearLayout bottomRight, ProgressBar progressBar,
                       RecyclerView bottomRecycler, RecyclerView favoriteRecycler, SwipeRefreshLayout swipeRefresh, TabLayout tabLayout,
                       TextView headerText, TextView userText, NonSwipeViewPager pager) {
        this.autosetEdit = autosetEdit;
        this.autosetMinus = autosetMinus;
        this.autosetPlus = autosetPlus;
        this.buttonBottom = buttonBottom;
        this.searchEdit = searchEdit;
        this.progressBar = progressBar;
        this.bottomRecycler = bottomRecycler;
        this.favoriteRecycler = favoriteRecycler;
        this.swipeRefresh = swipeRefresh;
        this.tabLayout = tabLayout;
        this.headerText = headerText;
        this.userText = userText;
        this.pager = pager;
    }
}
