/*
 * Gives each test a fresh host: empty app folders on the emulated external storage, the ready flag
 * cleared, and a HospitalServer loaded from the seed file and stopped after the test. Helpers then
 * drive the app as a user would. They log in on the launcher, start the main screen, pick tabs,
 * patients and forms, and press buttons. Meanwhile waitFor runs the main looper and gives
 * background threads real time until each step's effect shows. A stalled step fails with the
 * latest dialog and toast text instead of hanging.
 */
package com.example.jaitsign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.form.view.FormFragment;
import hospital.HospitalServer;

/**
 * Runs the app in its host, Robolectric, against the hospital server stand-in on a free loopback
 * port, with external storage at /storage/emulated/0 as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final File STORAGE = new File("/storage/emulated/0");
    public HospitalServer server;

    @Before
    public void startHost() throws Exception {
        // Both app folders are removed before each test, so files written by an earlier test
        // cannot carry over.
        deleteTree(new File(STORAGE, "jaitsign"));
        deleteTree(new File(STORAGE, "CLIPe-Form"));
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // The flag is static and would otherwise keep an earlier test's state, so it is cleared
        // before each start.
        MainApplication.ready = false;
        server = new HospitalServer(0, new File("stubs/hospital/seed.json"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * listFiles returns null for plain files and missing paths, so both go straight to the single
     * delete.
     */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Runs the main looper until the condition holds, while network answers and background tasks
     * arrive.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time. idleFor, by contrast, moves the looper's own clock
        // ahead 10 ms each round and runs whatever has come due.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; latest dialog: " + dialogText() + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            try {
                // A short real sleep lets network and worker threads deliver before the next
                // round.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Logs in on the launcher as id and returns the started main screen once its init set is in.
     */
    public MainActivity login(String id) {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        launcher.addressInput.setText(server.address());
        launcher.idInput.setText(id);
        launcher.findViewById(R.id.login_button).performClick();
        // The launcher starts MainActivity only after the login answer arrives, so the test waits
        // for the started Intent and then builds the main screen from it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return startMain(shadowOf(launcher).getNextStartedActivity());
    }

    public static MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The progress bar going away is taken as the sign that loading has finished.
        waitFor(() -> activity.viewBinding.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    public static FormFragment tab(MainActivity activity, int index) {
        activity.viewBinding.tabLayout.getTabAt(index).select();
        // Idling carries out the tab change, so the selected tab's FormFragment exists. Fragments
        // are then matched by tabIndex, not by their position in the manager.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FormFragment && ((FormFragment) fragment).tabIndex == index) {
                return (FormFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /**
     * Title and message of the latest dialog.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return "";
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // The result is "title|message" with any missing part left empty, and "" when no dialog
        // has been shown.
        return (title == null ? "" : title.getText()) + "|" + (message == null ? "" : message.getText());
    }

    public static void click(View root, String text) {
        Button button = findButton(root, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first Button whose text equals text
     * exactly, or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean dialogShowing(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Taps row index of a list, as a user would.
     */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int index) {
        // A list that was never laid out has no view holders, so measuring and laying it out at
        // 1200 by 2000 px binds the rows and makes the one at index clickable.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 2000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /**
     * Searches tab 0 for the patients of 2026-03-02, selects the first (홍길동) and the form at
     * formIndex, and presses the bottom button; returns once the viewer is open.
     */
    public static void openFormForFirstPatient(MainActivity main, int formIndex) {
        selectFirstPatient(main);
        tapRow(main.viewBinding.bottomRecycler, formIndex);
        main.viewBinding.buttonBottom.performClick();
        waitFor(() -> main.eFormToolkit.viewer != null && main.eFormToolkit.viewer.isShowing());
    }

    public static void selectFirstPatient(MainActivity main) {
        FormFragment form = tab(main, 0);
        // Months here count from 0, so (2026, 2, 2) means 2 March 2026.
        form.datePickerListener.onDateSet(null, 2026, 2, 2);
        form.viewBinding.searchButton.performClick();
        waitFor(() -> form.selectedAdapter.rows.size() > 0);
        tapRow(form.viewBinding.list, 0);
    }

    public static void waitUntilIdle(MainActivity main) {
        waitFor(() -> main.viewBinding.progressBar.getVisibility() == View.GONE);
    }
}
