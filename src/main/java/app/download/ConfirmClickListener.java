package app.download;

import android.content.DialogInterface;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.Data;
import com.example.jaitsign.data.login.LoginUser;

import m2.k_2;
import m2.s_2;

import retrofit2.Call;

/**
 * Positive button of the tab-4 warning. Sends data through DocComple_Update, and DataLoadCallback
 * opens the returned document.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Data data;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        Data data = this.data;

        LoginUser user = MainActivity.loginUser;

        // Loading is shown again here. DataLoadCallback hides it on every outcome.
        mainActivity.showLoading();
        // Json 으로 변환
        s_2 requestBodyLogin = new s_2();
        s_2 requestParams = new s_2();

        k_2 gson = new k_2();
        gson.g = true;
        requestBodyLogin.b("formInfo", String.valueOf(gson.a().f(data)));
        requestParams.b("contents", String.valueOf(requestBodyLogin));

        Call<Object> call = mainActivity.apiService.DocComple_Update(requestParams);
        call.enqueue(new DataLoadCallback(mainActivity));

        // The dialog is dismissed only after the request is enqueued.
        dialogInterface.dismiss();
    }

    public ConfirmClickListener(MainActivity activity, Data data) {
        this.activity = activity;
        this.data = data;
    }
}
