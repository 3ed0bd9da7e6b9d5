/*
 * Covers writing a form. It checks the viewer opening with patient parameters and a save that
 * reaches the server and docCompleteSaveDir. It checks the fallback to a local temp file when the
 * server is gone, and temp save staying local for doctor1 but being shared for nurse1. It checks
 * the demo form asset with its two-second reopen refusal, quick1 opening a form with no patient,
 * and the toasts shown when the patient or form is missing.
 */
package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import crypto.CryptoHelper;
import hospital.HospitalServer;
import kr.co.clipsoft.eform.EFormToolkit;

public class WriteTest extends AppTestBase {

    /**
     * Asserts the folder holds exactly one entry and returns its name. A missing folder makes
     * File.list return null, so the check fails with an exception instead.
     */
    private static String onlyFile(String dir) {
        String[] names = new File(dir).list();
        assertEquals(1, names.length);
        return names[0];
    }

    @Test
    public void writeOpensViewerWithPatientAndSaveReachesServer() throws Exception {
        MainActivity main = login("nurse1");
        openFormForFirstPatient(main, 0);
        EFormToolkit viewer = main.eFormToolkit;
        // Values from the selected patient row reach the viewer as strings, age included.
        assertEquals("홍길동", viewer.parameters.get("ptname"));
        assertEquals("45", viewer.parameters.get("age"));
        assertEquals("GS", viewer.parameters.get("dept"));
        assertEquals("제이병원", viewer.parameters.get("hos_name"));
        // The form is opened from docSaveDir as code_version.ept, written during the init set.
        assertEquals(main.docSaveDir + "/A01_3.ept", viewer.forms.get(0).path);

        click(viewer.viewer.getWindow().getDecorView(), "저장");
        waitFor(() -> server.records.size() == 1 && main.viewBinding.progressBar.getVisibility() == View.GONE);
        HospitalServer.Document record = server.records.get(0);
        assertEquals("P0001", record.row.get("환자번호"));
        assertEquals("수술동의서", record.row.get("서식명"));
        assertTrue(record.text.contains("수술에 대한 설명"));
        assertEquals("작성완료", MainActivity.dialogMessage);
        String saved = onlyFile(main.docCompleteSaveDir);
        // The file name starts with the server's 작성일시, with the space and colons turned into
        // hyphens, so yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd-HH-mm-ss. Then come the patient
        // number, name and form code.
        assertTrue(saved, saved.startsWith(record.row.get("작성일시").replace(" ", "-").replace(":", "-") + "_P0001_홍길동_A01_"));
        String document = new CryptoHelper(3).decrypt(new String(java.nio.file.Files.readAllBytes(new File(main.docCompleteSaveDir, saved).toPath())));
        // The decrypted header marks the stored copy as completed (저장여부 완료).
        assertTrue(document.contains("저장여부:\"완료\""));
        assertFalse(viewer.viewer.isShowing());
    }

    @Test
    public void unreachableServerOnSaveLeavesTempFileAndFailureDialog() {
        MainActivity main = login("nurse1");
        openFormForFirstPatient(main, 0);
        // The server is stopped after the viewer opens, so only the save itself fails. The
        // document falls back to docTempSaveDir with the _미완료 suffix.
        server.stop();
        click(main.eFormToolkit.viewer.getWindow().getDecorView(), "저장");
        waitFor(() -> dialogText().contains("오류발생 - 임시저장처리"));
        assertTrue(onlyFile(main.docTempSaveDir).endsWith("_미완료"));
        waitUntilIdle(main);
    }

    @Test
    public void tempSaveKeepsTheDocumentOnTheDeviceAndCst30SharesIt() {
        MainActivity doctor = login("doctor1");
        openFormForFirstPatient(doctor, 1);
        click(doctor.eFormToolkit.viewer.getWindow().getDecorView(), "임시저장");
        waitUntilIdle(doctor);
        assertTrue(onlyFile(doctor.docTempSaveDir).contains("_P0001_홍길동_"));
        assertEquals("임시저장 완료", MainActivity.dialogMessage);
        // A doctor1 temp save sends nothing to the server's shared list.
        assertEquals(0, server.shared.size());

        MainActivity nurse = login("nurse1");
        openFormForFirstPatient(nurse, 1);
        click(nurse.eFormToolkit.viewer.getWindow().getDecorView(), "임시저장");
        // For nurse1 the same temp save is shared to the server and the local copy goes to
        // docTempShareDir.
        waitFor(() -> server.shared.size() == 1 && "공유완료".equals(MainActivity.dialogMessage));
        assertEquals("마취동의서", server.shared.get(0).row.get("서식명"));
        assertTrue(onlyFile(nurse.docTempShareDir).endsWith("_미완료"));
        // no data from the viewer: told, nothing written
        nurse.tempSaveDocument("마취동의서", new ArrayList<>(), new ArrayList<>(), "", new File(nurse.docSaveDir).listFiles()[0].getPath());
        assertTrue(dialogText().contains("data null - 임시저장이 실패하였습니다."));
        assertTrue(onlyFile(nurse.docTempShareDir).endsWith("_미완료"));
    }

    @Test
    public void demoOpensTheEptAssetAndASecondOpenWithinTwoSecondsIsRefused() {
        MainActivity main = login("demo");
        openFormForFirstPatient(main, 0);
        // The demo user opens the form from eptDir under its form name, not from docSaveDir.
        assertEquals(main.eptDir + "/surgery-consent.ept", main.eFormToolkit.forms.get(0).path);
        assertEquals("김데모", main.eFormToolkit.parameters.get("ptname"));
        click(main.eFormToolkit.viewer.getWindow().getDecorView(), "닫기");
        assertEquals(View.GONE, main.viewBinding.progressBar.getVisibility());

        // No afterTwoSeconds before this click, so the reopen falls inside the refusal window. The
        // progress bar must stay hidden.
        main.viewBinding.buttonBottom.performClick();
        waitFor(() -> dialogText().contains("천천히 동의서를 열어주십시오"));
        assertEquals(View.GONE, main.viewBinding.progressBar.getVisibility());
    }

    @Test
    public void cst33OpensTheFormWithoutAPatient() {
        MainActivity main = login("quick1");
        // With no form chosen, write only shows a toast. quick1 needs no patient.
        main.viewBinding.buttonBottom.performClick();
        assertEquals("서식을 선택하세요.", ShadowToast.getTextOfLatestToast());
        tapRow(main.viewBinding.bottomRecycler, 2);
        main.viewBinding.buttonBottom.performClick();
        waitFor(() -> main.eFormToolkit.viewer != null && main.eFormToolkit.viewer.isShowing());
        EFormToolkit.Form form = main.eFormToolkit.forms.get(0);
        assertEquals("수혈동의서", form.name);
        assertEquals("A03", form.id);
        // The form opened without a patient carries serverIp as its path.
        assertEquals(main.serverIp, form.path);
    }

    @Test
    public void writingWithoutPatientOrFormIsTold() {
        MainActivity main = login("nurse1");
        main.viewBinding.buttonBottom.performClick();
        // The expected toast ends with a space, so the text must match exactly, trailing space
        // included.
        assertEquals("환자를 선택하세요. ", ShadowToast.getTextOfLatestToast());
        selectFirstPatient(main);
        main.viewBinding.buttonBottom.performClick();
        assertEquals("서식을 선택하세요.", ShadowToast.getTextOfLatestToast());
    }
}
