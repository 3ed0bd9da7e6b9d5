/*
 * Checks the outcomes of logging in. A server user reaches MainActivity with the hospital and user
 * name shown and the id stored in prefs. The demo id works with the server stopped, using bundled
 * forms. An empty id, an unknown id or an unreachable server each keep LoginActivity open with an
 * alert and start no activity.
 */
package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.jaitsign.data.initSet.CodeName;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.SharedPrefsHelper;

public class LoginTest extends AppTestBase {

    @Test
    public void serverUserOpensMainScreenWithNameAndHospital() {
        MainActivity main = login("nurse1");
        String userLine = main.viewBinding.userText.getText().toString();
        assertTrue(userLine, userLine.contains("제이병원") && userLine.contains("김간호"));
        assertEquals("nurse1", SharedPrefsHelper.prefs(main).getString("shared_pref_id", ""));
        assertTrue(main.hospitalLogo.startsWith("iVBOR"));
    }

    @Test
    public void demoOpensWithoutServer() {
        // The server is stopped first, so the demo login and its form list must come from data on
        // the device.
        server.stop();
        MainActivity main = login("demo");
        assertEquals("demo", MainActivity.loginUser.getIdnumber());
        List<String> names = new ArrayList<>();
        for (CodeName item : main.bottomListAdapter.items) {
            names.add(item.getName());
        }
        assertTrue(names.containsAll(Arrays.asList("surgery-consent", "anesthesia-consent")));
        // The demo form files are written into eptDir under the form names.
        assertTrue(new File(main.eptDir, "surgery-consent.ept").exists());
        assertNotNull(main.autoSetAdapter);
    }

    @Test
    public void emptyOrUnknownIdStaysWithAlert() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The address is valid but the id field is empty. The first click must be refused by the
        // empty-id check.
        launcher.addressInput.setText(server.address());
        launcher.findViewById(R.id.login_button).performClick();
        assertTrue(dialogText().contains("아이디를 입력하세요"));

        launcher.idInput.setText("nobody");
        launcher.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogText().contains("등록되지 않은 아이디"));
        // A null next started activity means MainActivity was never launched.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void unreachableServerStaysWithAlert() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        launcher.addressInput.setText(server.address());
        // The address field still points at the server's port, but the server is stopped, so the
        // login request cannot connect.
        server.stop();
        launcher.idInput.setText("nurse1");
        launcher.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogText().contains("서버연결실패"));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
