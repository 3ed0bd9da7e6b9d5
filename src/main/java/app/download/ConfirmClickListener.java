package app.download;

import android.content.DialogInterface;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.Data;
import com.example.jaitsign.data.login.LoginUser;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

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
        JsonObject requestBodyLogin = new JsonObject();
        JsonObject requestParams = new JsonObject();

        GsonBuilder gson = new GsonBuilder();
        gson.setPrettyPrinting();
        requestBodyLogin.addProperty("formInfo", String.valueOf(gson.create().toJson(data)));
        requestParams.addProperty("contents", String.valueOf(requestBodyLogin));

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
