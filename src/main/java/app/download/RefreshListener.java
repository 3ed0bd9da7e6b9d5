package app.download;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jaitsign.MainActivity;

/**
 * Pull-to-refresh of the main screen: loads the init set again, which ends the refreshing state.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadInitSetFromServer(activity.initSet);
    }
}
