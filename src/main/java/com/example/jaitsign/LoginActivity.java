/*
 * Reads a server address and a user id, then either builds a local demo user or sends the id to
 * the server's login call. On success it starts MainActivity with the user and the address as
 * extras and closes itself. Server answers arrive on the main thread, so the callbacks show alerts
 * and start activities directly.
 */
package com.example.jaitsign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.jaitsign.api.RetrofitService;
import com.example.jaitsign.data.login.LoginUser;

import app.eform.session.AlertHelper;
import app.eform.session.PrefStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: logs in to the server at the given address ("host:port") and opens MainActivity.
 * The id "demo" logs in without a server.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * AppTestBase and AppHost set these fields directly before the login button is clicked.
     */
    public EditText addressInput;
    public EditText idInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        addressInput = findViewById(R.id.server_address);
        idInput = findViewById(R.id.user_id);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login() {
        String ip = addressInput.getText().toString().trim();
        String id = idInput.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty and ends
        // here with an alert.
        if (ip.isEmpty() || id.isEmpty()) {
            AlertHelper.showAlert(this, "로그인", "서버주소와 아이디를 입력하세요.");
            return;
        }
        // The demo id never reaches the network. It gets a fixed user with class cst0 and an empty
        // department code, and no shared id or logo is stored.
        if (id.equals("demo")) {
            openMain(new LoginUser("demo", "데모", "cst0", "데모병원", ""), ip);
            return;
        }
        RetrofitService.create(ip).login(id).enqueue(new Callback<LoginUser>() {
            @Override
            public void onResponse(Call<LoginUser> call, Response<LoginUser> response) {
                // Any other status, or a 200 answer with no body, is reported as an unknown id;
                // connection errors go to onFailure instead.
                if (response.code() == 200 && response.body() != null) {
                    // Both values are stored before openMain, so they are in place when
                    // MainActivity starts.
                    PrefStore.setSharedId(id);
                    MainApplication.pendingLogo = response.body().gethos_logo();
                    openMain(response.body(), ip);
                } else {
                    AlertHelper.showAlert(LoginActivity.this, "로그인", "등록되지 않은 아이디입니다.");
                }
            }

            @Override
            public void onFailure(Call<LoginUser> call, Throwable t) {
                AlertHelper.showAlert(LoginActivity.this, "오류발생", "서버연결실패 - 서버주소를 확인해주십시오.");
            }
        });
    }

    public void openMain(LoginUser user, String ip) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("ip", ip);
        startActivity(intent);
        // finish() removes the launcher, so going back from the main screen does not return to
        // login.
        finish();
    }
}
