/*
 * Covers the main screen after login. This includes the form list built from the server's init set
 * and the form files written from it, and the tab labels per user group. It also covers search
 * filtering, favourites that persist across logins, pull-to-refresh and the two-press back exit.
 * Finally it checks the start-up cleanup and trimming of files under the app's storage root,
 * seeded by backdating file timestamps.
 */
package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import adapter.FavoriteAdapter;
import com.example.jaitsign.data.initSet.CodeName;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    /**
     * Keeps the items' display names in list order so whole lists compare as one string.
     */
    private static List<String> names(List<CodeName> items) {
        List<String> names = new ArrayList<>();
        for (CodeName item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Joins the first six tab labels, each followed by a comma. It assumes the layout has at least
     * six tabs, since getTabAt returns null past the end.
     */
    private static String tabTitles(MainActivity main) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            titles.append(main.viewBinding.tabLayout.getTabAt(i).getText()).append(",");
        }
        return titles.toString();
    }

    @Test
    public void initSetListsServerFormsAndWritesMissingFormFiles() throws Exception {
        MainActivity main = login("nurse1");
        // The order follows the server's seed forms. Each form's text is written to docSaveDir as
        // code_version.ept, such as A01 at version 3 giving A01_3.ept.
        assertEquals("[수술동의서, 마취동의서, 수혈동의서]", names(main.bottomListAdapter.items).toString());
        File a01 = new File(main.docSaveDir, "A01_3.ept");
        assertTrue(new String(Files.readAllBytes(a01.toPath()), StandardCharsets.UTF_8).contains("수술에 대한 설명"));
        assertTrue(MainApplication.isReady());
        // serverIp comes from the SERVER_IP_1 entry that the server builds from its own address
        // plus /jaitsign/.
        assertTrue(main.serverIp.endsWith(server.address() + "/jaitsign/"));
        // the next start sends the forms on the device, so the server leaves their text out
        MainActivity again = login("nurse1");
        for (CodeName form : again.initSet.getBottomlist()) {
            assertNull(form.formdata);
        }
        assertEquals("외래,입원,수술/응급,임시저장,기록,공유,", tabTitles(again));
        // a failed init set still lifts the loading overlay
        server.stop();
        // Restarts MainActivity with the same intent while the server is down. Masking the window
        // flags with FLAG_NOT_TOUCHABLE must give 0, meaning the flag was cleared.
        MainActivity offline = startMain(again.getIntent());
        assertEquals(0, offline.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void tabsAreRelabelledForCst33AndUsersOutsideCst30And50() {
        // Tabs outside a user's group are labelled "-". quick1 keeps only the temp-saved and
        // records tabs, and doctor1 loses only the shared tab.
        assertEquals("-,-,-,임시저장,기록,-,", tabTitles(login("quick1")));
        assertEquals("외래,입원,수술/응급,임시저장,기록,-,", tabTitles(login("doctor1")));
    }

    @Test
    public void searchTextNarrowsTheFormList() {
        MainActivity main = login("nurse1");
        // Setting the text filters the list at once, with no wait. Clearing it brings back all
        // three forms.
        main.viewBinding.searchEdit.setText("마취");
        assertEquals("[마취동의서]", names(main.bottomListAdapter.items).toString());
        main.viewBinding.searchEdit.setText("");
        assertEquals(3, main.bottomListAdapter.items.size());
    }

    @Test
    public void favouriteMovesToFavouritesAndSurvivesRestart() {
        MainActivity main = login("doctor1");
        assertNull(main.autoSetAdapter);
        assertEquals("즐겨찾기", main.viewBinding.headerText.getText().toString());
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls findViewHolderForAdapterPosition returns null.
        main.viewBinding.bottomRecycler.measure(0, 0);
        main.viewBinding.bottomRecycler.layout(0, 0, 600, 600);
        // Position 1 is the second seed form, the anesthesia consent. Its star moves it into
        // favoriteAdapter.
        main.viewBinding.bottomRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.form_favorite).performClick();
        FavoriteAdapter favorites = main.bottomListAdapter.favoriteAdapter;
        assertEquals("[마취동의서]", names(favorites.items).toString());

        // A fresh login must rebuild the favourites and the item's favourite flag from what the
        // first session stored.
        MainActivity again = login("doctor1");
        assertEquals("[마취동의서]", names(again.bottomListAdapter.favoriteAdapter.items).toString());
        assertTrue(again.bottomListAdapter.items.get(1).isFavorite());
    }

    @Test
    public void pullToRefreshReloadsTheFormList() {
        MainActivity main = login("nurse1");
        JsonObject form = new JsonObject();
        form.addProperty("code", "A04");
        form.addProperty("name", "검사동의서");
        form.addProperty("version", "1");
        form.addProperty("text", "<eform id=\"A04\"/>");
        // initSet reads server.seed on every request, so a form added here is listed on the next
        // refresh without restarting the server.
        server.seed.getAsJsonArray("forms").add(form);
        // Set first, as the swipe gesture would, because the wait below only passes once the
        // listener turns refreshing off again.
        main.swipeRefresh.setRefreshing(true);
        new app.download.RefreshListener(main).onRefresh();
        waitFor(() -> !main.swipeRefresh.isRefreshing());
        assertEquals(4, main.bottomListAdapter.items.size());
        // The new form's text has to be written as A04_1.ept.
        assertTrue(new File(main.docSaveDir, "A04_1.ept").exists());
    }

    @Test
    public void backPressedTwiceAsksToQuit() {
        MainActivity main = login("nurse1");
        // The first back press only arms the exit, so no dialog shows yet.
        main.onBackPressed();
        assertFalse(dialogShowing(main));
        main.onBackPressed();
        assertTrue(dialogText().contains("앱을 종료하시겠습니까?"));
    }

    /**
     * Creates the folder if needed and writes a one-byte file. It then backdates the file's
     * modified time by ageMillis, so ageMillis 0 leaves it about now.
     */
    private static File file(File dir, String name, long ageMillis) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1});
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    @Test
    public void startUpPurgesAndTrimsOldFiles() throws Exception {
        File root = new File(STORAGE, "jaitsign");
        long day = 24L * 3600 * 1000;
        // Both temp-save files below get age 0. So their purge must go by the timestamp in the
        // name: the 2020 one is removed and the one stamped six days ago stays.
        String recent = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date(System.currentTimeMillis() - 6 * day));
        File oldTemp = file(new File(root, "doc_temp_save"), "2020-01-01-00-00-00_P0001_미완료", 0);
        File recentTemp = file(new File(root, "doc_temp_save"), recent + "_P0001_미완료", 0);
        // Share files are judged by modified time, with 61 days removed and 59 days kept. Images
        // follow the same rule at 31 and 29 days.
        File oldShare = file(new File(root, "doc_temshare_save"), "old", 61 * day);
        File newShare = file(new File(root, "doc_temshare_save"), "new", 59 * day);
        File oldImage = file(new File(root, "img"), "old.jpg", 31 * day);
        File newImage = file(new File(root, "img"), "new.jpg", 29 * day);
        File demo = file(new File(root, "demo"), "page_0.jpg", 0);
        // Creates 101 files t0 to t100. File i is (101 - i) seconds old, so t0 at 101000 ms is the
        // oldest and t100 at 1000 ms the newest. Trimming to 100 must remove exactly t0.
        for (int i = 0; i <= 100; i++) {
            file(new File(root, "temp"), "t" + i, (101 - i) * 1000L);
        }

        login("nurse1");

        assertFalse(oldTemp.exists());
        assertTrue(recentTemp.exists());
        assertFalse(oldShare.exists());
        assertTrue(newShare.exists());
        assertFalse(oldImage.exists());
        assertTrue(newImage.exists());
        assertFalse(demo.exists());
        assertEquals(100, new File(root, "temp").list().length);
        assertFalse(new File(root, "temp/t0").exists());
        // Start-up also creates these folders when they are missing.
        for (String dir : new String[]{"doc_complete_save", "record", "mp4", "ept"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
    }
}
