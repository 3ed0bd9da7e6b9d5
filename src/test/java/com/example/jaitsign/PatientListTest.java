/*
 * Exercises the patient search tabs, indexes 0 and 1. It covers choosing a date through the
 * DatePickerDialog and sending name, phone, department, ward and date to the server's list call.
 * It also covers sorting by tapping a column header, the clear button, and the inpatient option
 * with its ward saved in prefs and restored on the next login.
 */
package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.example.jaitsign.data.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.form.view.FormFragment;
import app.prefs.SharedPrefsHelper;

public class PatientListTest extends AppTestBase {

    /**
     * Reads one column from every adapter row, in the order the list currently shows.
     */
    private static List<String> column(FormFragment form, String title) {
        List<String> values = new ArrayList<>();
        for (Data row : form.selectedAdapter.rows) {
            values.add(row.get(title));
        }
        return values;
    }

    private static void search(MainActivity main, FormFragment form) {
        form.viewBinding.searchButton.performClick();
        // The progress bar going back to GONE marks that the search answer has been applied to the
        // list.
        waitFor(() -> main.viewBinding.progressBar.getVisibility() == View.GONE);
    }

    /**
     * DatePickerDialog months are zero-based, so month 2 means March, as checked below with 2026,
     * 2, 2 showing 2026-03-02. Idling the looper runs the date listener that updates dateText.
     */
    private static void pickDate(FormFragment form, int year, int month, int day) {
        form.viewBinding.dateButton.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsTheServersMatchingPatients() {
        MainActivity main = login("nurse1");
        FormFragment form = tab(main, 0);
        pickDate(form, 2026, 2, 2);
        assertEquals("2026-03-02", form.viewBinding.dateText.getText().toString());
        search(main, form);
        // For tab 0 the server matches the date against 진료일. An empty name, phone or department
        // matches every row.
        assertEquals("[홍길동, 김영희]", column(form, "성명").toString());

        // The phone filter is a substring match on PT_PHONE.
        form.viewBinding.phoneInput.setText("3333");
        search(main, form);
        assertEquals("[김영희]", column(form, "성명").toString());

        form.viewBinding.phoneInput.setText("");
        // Spinner position 1 stands for the first department code. The server compares it by exact
        // equality.
        form.viewBinding.deptSpinner.setSelection(1);
        search(main, form);
        assertEquals("[홍길동]", column(form, "성명").toString());

        form.viewBinding.nameInput.setText("없는사람");
        search(main, form);
        // A name no row contains leaves the list empty rather than keeping the old rows.
        assertEquals(0, form.selectedAdapter.rows.size());
    }

    @Test
    public void headerTapSortsAndTogglesTheOrder() {
        MainActivity main = login("nurse1");
        FormFragment form = tab(main, 0);
        assertEquals("성명", ((android.widget.TextView) form.getView().findViewById(FormFragment.viewIds[0])).getText().toString());
        pickDate(form, 2026, 2, 2);
        search(main, form);
        // viewIds[1] is the age column's header. Ages read back as 9.0 and 45.0 because the
        // server's Gson parses each row into a Map, which turns JSON numbers into Double.
        View ageHeader = form.getView().findViewById(FormFragment.viewIds[1]);
        ageHeader.performClick();
        assertEquals("[9.0, 45.0]", column(form, "나이").toString());
        // A second tap on the same header reverses the order.
        ageHeader.performClick();
        assertEquals("[45.0, 9.0]", column(form, "나이").toString());
    }

    @Test
    public void clearResetsTheInputsAndTheDate() {
        MainActivity main = login("nurse1");
        FormFragment form = tab(main, 0);
        form.viewBinding.nameInput.setText("홍");
        form.viewBinding.phoneInput.setText("010");
        form.viewBinding.deptSpinner.setSelection(2);
        pickDate(form, 2026, 2, 2);
        form.viewBinding.clearButton.performClick();
        assertEquals("", form.viewBinding.nameInput.getText().toString());
        assertEquals("", form.viewBinding.phoneInput.getText().toString());
        assertEquals(0, form.viewBinding.deptSpinner.getSelectedItemPosition());
        // Clearing resets the date to today, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), form.viewBinding.dateText.getText().toString());
    }

    @Test
    public void inpatientSearchIgnoresTheDateAndTheWardIsKept() {
        MainActivity main = login("nurse1");
        FormFragment form = tab(main, 1);
        form.viewBinding.inpatientCheck.setChecked(true);
        // Checking inpatient replaces the date text with a marker. The server then sends
        // inpatient=true and skips the date match.
        assertEquals("[입원중]", form.viewBinding.dateText.getText().toString());
        form.viewBinding.wardSpinner.setSelection(1);
        // Idles the looper so the ward spinner's listener runs, and stores the ward, before the
        // search is sent.
        shadowOf(Looper.getMainLooper()).idle();
        search(main, form);
        assertEquals("[박입원]", column(form, "성명").toString());
        // The chosen ward code is kept in prefs under shared_pref_tp_in. The next login below
        // restores the spinner to position 1 from it.
        assertEquals("W51", SharedPrefsHelper.prefs(main).getString("shared_pref_tp_in", ""));

        MainActivity again = login("nurse1");
        assertEquals(1, tab(again, 1).viewBinding.wardSpinner.getSelectedItemPosition());
    }
}
