/*
 * Drives the auto-set flow end to end. A button on the main screen starts AutoSetActivity; the
 * test fills and saves it and hands its result back to MainActivity. It then checks both the
 * stored settings string and the main screen's list. The first test adds, edits, removes and
 * finally opens a set; the second shows that an empty name keeps the editor open and that leaving
 * it changes nothing.
 */
package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.jaitsign.ui.activity.AutoSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.eform.session.PrefStore;

public class AutoSetTest extends AppTestBase {

    /**
     * Presses an auto-set button, fills the AutoSetActivity it starts and hands its result back.
     */
    private static AutoSetActivity runAutoSet(MainActivity main, int buttonId, String name, int... forms) {
        main.findViewById(buttonId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        AutoSetActivity autoSet = Robolectric.buildActivity(AutoSetActivity.class, started).setup().get();
        if (name != null) {
            autoSet.nameInput.setText(name);
        }
        for (int form : forms) {
            // Rows are toggled rather than checked, so in an edit the given indices flip forms
            // already checked. Editing 수술세트 (A01, A02) with index 0 unchecks A01 and keeps A02.
            autoSet.formList.setItemChecked(form, !autoSet.formList.isItemChecked(form));
        }
        autoSet.findViewById(R.id.autoset_save).performClick();
        // Only a save that passes its checks finishes the editor, and only then is the result
        // passed to main by hand.
        if (autoSet.isFinishing()) {
            shadowOf(main).receiveResult(started, shadowOf(autoSet).getResultCode(), shadowOf(autoSet).getResultIntent());
        }
        return autoSet;
    }

    @Test
    public void addEditRemoveAndOpenAnAutoSet() {
        MainActivity main = login("nurse1");
        runAutoSet(main, R.id.autoset_plus, "수술세트", 0, 1);
        // Forms 0 and 1 give codes A01 and A02, each followed by a comma, and the dash closes the
        // entry.
        assertEquals("수술세트,A01,A02,-", PrefStore.getAutoSettings());
        assertEquals(1, main.autoSetAdapter.items.size());
        assertEquals("수술세트", main.autoSetAdapter.items.get(0).getName());

        // Selects the row that the edit button below works on.
        tapRow(main.viewBinding.favoriteRecycler, 0);
        runAutoSet(main, R.id.autoset_edit, "마취세트", 0);
        assertEquals("마취세트,A02,-", PrefStore.getAutoSettings());
        assertEquals("마취세트", main.autoSetAdapter.items.get(0).getName());

        runAutoSet(main, R.id.autoset_plus, "수혈세트", 2);
        tapRow(main.viewBinding.favoriteRecycler, 1);
        // Minus, after row 1 is selected, removes 수혈세트 and leaves the edited entry as the whole
        // settings string.
        main.findViewById(R.id.autoset_minus).performClick();
        assertEquals("마취세트,A02,-", PrefStore.getAutoSettings());
        assertEquals(1, main.autoSetAdapter.items.size());

        runAutoSet(main, R.id.autoset_plus, "전체", 0, 1, 2);
        tapRow(main.viewBinding.favoriteRecycler, 1);
        selectFirstPatient(main);
        main.viewBinding.buttonBottom.performClick();
        waitFor(() -> main.eFormToolkit.viewer != null && main.eFormToolkit.viewer.isShowing());
        // All three forms of 전체 open in the viewer, and the second of them is 마취동의서.
        assertEquals(3, main.eFormToolkit.forms.size());
        assertEquals("마취동의서", main.eFormToolkit.forms.get(1).name);
    }

    @Test
    public void emptyNameStaysWithAMessageAndLeavingDoesNotCrash() {
        MainActivity main = login("nurse1");
        main.findViewById(R.id.autoset_plus).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        AutoSetActivity autoSet = Robolectric.buildActivity(AutoSetActivity.class, started).setup().get();
        autoSet.formList.setItemChecked(0, true);
        autoSet.findViewById(R.id.autoset_save).performClick();
        // The empty-name check fails before anything is stored, so the editor stays open with a
        // toast and the settings stay empty.
        assertFalse(autoSet.isFinishing());
        assertEquals("이름을 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefStore.getAutoSettings());

        autoSet.onBackPressed();
        assertTrue(autoSet.isFinishing());
        // Going back without saving gives RESULT_CANCELED, and after receiving it main's list is
        // still empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(autoSet).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(autoSet).getResultCode(), shadowOf(autoSet).getResultIntent());
        assertEquals(0, main.autoSetAdapter.items.size());
    }
}
