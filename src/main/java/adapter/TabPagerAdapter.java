/*
 * Builds a new FormFragment for each page and passes its position as the "tabIndex" argument that
 * FormFragment.onCreateView reads. The page count and titles both come from TITLES, so each title
 * is one tab.
 */
package adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.jaitsign.MainActivity;

import app.form.view.FormFragment;

/**
 * The six tabs of the main screen, each a FormFragment with its tabIndex.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public static final String[] TITLES = {"외래", "입원", "수술/응급", "임시저장", "기록", "공유"};

    public TabPagerAdapter(MainActivity activity, FragmentManager fm) {
        // Only the visible page is resumed; the other fragments that were created stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putInt("tabIndex", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
