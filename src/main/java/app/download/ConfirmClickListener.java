/*
 * Positive-button listener for the tab 4 warning dialog. It sends the stored Data record to
 * apiService.DocComple_Update and hands the reply to DataLoadCallback, which reopens the record in
 * the viewer or shows an error.
 */
package app.download;

import android.content.DialogInterface;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.Data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import retrofit2.Call;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Data data;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.showLoading();
        // Json 으로 변환
        JsonObject requestBodyLogin = new JsonObject();
        JsonObject requestParams = new JsonObject();

        GsonBuilder gson = new GsonBuilder();
        gson.setPrettyPrinting();
        // formInfo holds the record as pretty-printed JSON text, and contents holds that whole
        // object as a string, the same nesting ActionClickListener uses for tab 5.
        requestBodyLogin.addProperty("formInfo", gson.create().toJson(data));
        requestParams.addProperty("contents", String.valueOf(requestBodyLogin));

        Call<Object> call = activity.apiService.DocComple_Update(requestParams);
        call.enqueue(new DataLoadCallback(activity));

        dialogInterface.dismiss();
    }

    public ConfirmClickListener(MainActivity activity, Data data) {
        this.activity = activity;
        this.data = data;
    }
}
