/*
 * Drives the temp-saved, records and shared tabs (tab indexes 3, 4 and 5) against the
 * HospitalServer held in the base class's server field. Each test logs in as a seeded user and
 * writes or temp-saves a form through the viewer. It then reads that tab's FormFragment adapter
 * rows and reopens, previews or saves the chosen row. Asynchronous work is waited out with waitFor
 * conditions on server or adapter state, or with waitUntilIdle, before each assertion. The
 * viewer's buttons are pressed by their label text.
 */
package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.form.view.FormFragment;
import crypto.CryptoHelper;
import hospital.HospitalServer;

/**
 * The temp-saved (3), records (4) and shared (5) tabs.
 */
public class DocumentTabsTest extends AppTestBase {

    /**
     * The page images of a preview dialog.
     */
    private static int images(View view) {
        // Walks the view tree depth first and counts the ImageViews that hold a drawable. An
        // ImageView whose picture was never set adds 0, and any other leaf view also adds 0. Only
        // pages that actually show an image are counted.
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null ? 0 : 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += images(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /**
     * The viewer refuses a second open within two seconds.
     */
    private static void afterTwoSeconds() {
        // Moves Robolectric's main-looper clock forward by two seconds without real waiting. The
        // next buttonBottom click then falls outside the viewer's refusal window instead of
        // raising the slow-down dialog.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static void viewerButton(MainActivity main, String text) {
        // Needs a viewer already opened on main, because it reaches through eFormToolkit.viewer to
        // that window's decor view.
        click(main.eFormToolkit.viewer.getWindow().getDecorView(), text);
    }

    private void saveRecord(MainActivity main) {
        // Writes the form at list position 0 for the first patient and saves it. The wait for
        // exactly one server record assumes nothing was saved earlier in the same test.
        openFormForFirstPatient(main, 0);
        viewerButton(main, "저장");
        waitFor(() -> server.records.size() == 1);
        waitUntilIdle(main);
    }

    @Test
    public void tempTabListsTempDocumentAndSavingCompletesIt() throws Exception {
        MainActivity main = login("doctor1");
        // Position 1 is the form whose text is later checked for the anesthesia explanation.
        // Temp-saving it as doctor1 keeps the document on the device only.
        openFormForFirstPatient(main, 1);
        viewerButton(main, "임시저장");
        waitUntilIdle(main);

        FormFragment temp = tab(main, 3);
        assertEquals(1, temp.selectedAdapter.rows.size());
        assertEquals("홍길동", temp.selectedAdapter.rows.get(0).get("성명"));
        // Path of the encrypted temp file. It is used again below to check the department rewrite
        // and the deletion after the final save.
        String tempFile = temp.selectedAdapter.rows.get(0).get("파일위치");

        // replaceDeptInFile rewrites the DEPT value inside the file itself. Decrypting the file
        // with CryptoHelper(3) must then show only the new value.
        main.replaceDeptInFile(tempFile, "DEPT", "GS", "IM");
        String text = new CryptoHelper(3).decrypt(new String(Files.readAllBytes(new File(tempFile).toPath())));
        assertTrue(text.contains("DEPT:\"IM\"") && !text.contains("DEPT:\"GS\""));

        // Reopening a temp row loads a copy under tempDir, not the file in docSaveDir. The copy
        // must still carry the form text.
        tapRow(temp.viewBinding.list, 0);
        afterTwoSeconds();
        main.viewBinding.buttonBottom.performClick();
        waitFor(() -> main.eFormToolkit.viewer.isShowing());
        assertTrue(main.eFormToolkit.forms.get(0).path.startsWith(main.tempDir));
        assertTrue(new String(Files.readAllBytes(new File(main.eFormToolkit.forms.get(0).path).toPath()), "UTF-8").contains("마취에 대한 설명"));

        viewerButton(main, "저장");
        // A completed save both reaches the server and deletes the temp file. It also empties tab
        // 3 and leaves one completed file named with the patient number and name.
        waitFor(() -> server.records.size() == 1 && !new File(tempFile).exists());
        waitUntilIdle(main);
        assertEquals(0, temp.selectedAdapter.rows.size());
        String[] complete = new File(main.docCompleteSaveDir).list();
        assertEquals(1, complete.length);
        assertTrue(complete[0], complete[0].contains("_P0001_홍길동_"));
    }

    @Test
    public void recordsTabPreviewsAndOnlyAdministratorsEdit() throws Exception {
        MainActivity nurse = login("nurse1");
        // The nurse saves a record and must press search before tab 4 lists anything.
        saveRecord(nurse);
        FormFragment records = tab(nurse, 4);
        records.viewBinding.searchButton.performClick();
        waitFor(() -> records.selectedAdapter.rows.size() == 1);
        tapRow(records.viewBinding.list, 0);
        records.viewBinding.previewButton.performClick();
        waitFor(() -> dialogText().startsWith("미리보기"));
        waitUntilIdle(nurse);
        // The preview dialog is expected to show exactly one page image for the single saved page.
        assertEquals(1, images(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        nurse.viewBinding.buttonBottom.performClick();
        // A non-administrator pressing write on the records tab only gets a refusal dialog.
        assertTrue(dialogText().contains("기록탭에서는 동의서작성이 불가능합니다."));

        // A second login on the same server and device storage. The admin therefore sees the
        // nurse's record and later finds two completed files.
        MainActivity admin = login("admin1");
        FormFragment adminRecords = tab(admin, 4);
        adminRecords.viewBinding.searchButton.performClick();
        waitFor(() -> adminRecords.selectedAdapter.rows.size() == 1);
        tapRow(adminRecords.viewBinding.list, 0);
        admin.viewBinding.buttonBottom.performClick();
        assertTrue(dialogText().startsWith("- 경고 -"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "확인");
        waitFor(() -> admin.eFormToolkit.viewer != null && admin.eFormToolkit.viewer.isShowing());
        viewerButton(admin, "저장");
        // The record is taken before the wait. The lambda only sees 최종작성자 change if the server
        // updates this same Document in place, and the count check of 1 after the wait confirms
        // that no second record was added.
        HospitalServer.Document record = server.records.get(0);
        waitFor(() -> "admin1".equals(record.formInfo.get("최종작성자")));
        waitUntilIdle(admin);
        assertEquals(1, server.records.size());
        assertEquals("작성완료", MainActivity.dialogMessage);
        assertEquals(2, new File(admin.docCompleteSaveDir).list().length);
    }

    @Test
    public void demoRecordsTabPreviewsTheDemoImages() {
        MainActivity main = login("demo");
        openFormForFirstPatient(main, 0);
        viewerButton(main, "저장");
        // No search press is needed before tab 4 here. The records tab of the demo user already
        // holds the demo patient's row after saving.
        waitFor(() -> MainActivity.dialogMessage.startsWith("작성완료"));
        waitUntilIdle(main);
        FormFragment records = tab(main, 4);
        assertEquals("김데모", records.selectedAdapter.rows.get(0).get("환자명"));
        tapRow(records.viewBinding.list, 0);
        records.viewBinding.previewButton.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(1, images(preview.getWindow().getDecorView()));
    }

    @Test
    public void sharedTabOpensASharedDocumentAndSavingTakesItOff() throws Exception {
        MainActivity main = login("nurse1");
        openFormForFirstPatient(main, 1);
        viewerButton(main, "임시저장");
        // nurse1's temp save is shared to the server, shown by the 공유완료 message.
        waitFor(() -> "공유완료".equals(MainActivity.dialogMessage));

        FormFragment shared = tab(main, 5);
        shared.viewBinding.searchButton.performClick();
        waitFor(() -> shared.selectedAdapter.rows.size() == 1);
        assertEquals("마취동의서", shared.selectedAdapter.rows.get(0).get("서식명"));
        tapRow(shared.viewBinding.list, 0);
        afterTwoSeconds();
        main.viewBinding.buttonBottom.performClick();
        waitFor(() -> main.eFormToolkit.viewer.isShowing() && main.eFormToolkit.forms.get(0).path.startsWith(main.tempDir));
        // The reopened document's file location in MainActivity.formData must match the shared
        // row's location. The later save then refers to the same shared entry.
        assertEquals(MainActivity.formData.get("파일위치"), shared.selectedAdapter.rows.get(0).get("파일위치"));

        // page images are named by the save's second, which the share just used
        Thread.sleep(1000);
        // Saving as a record makes HospitalServer.save drop the shared entry with the same 서식지순번.
        // Tab 5 then empties and the viewer closes.
        viewerButton(main, "저장");
        waitFor(() -> server.records.size() == 1 && server.shared.isEmpty());
        waitFor(() -> shared.selectedAdapter.rows.isEmpty());
        waitUntilIdle(main);
        assertFalse(main.eFormToolkit.viewer.isShowing());
    }
}
