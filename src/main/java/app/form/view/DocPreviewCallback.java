/*
 * Retrofit callback for the document preview request. It shows the returned images in the fragment
 * or, if it can't, an error dialog. It hides the activity's loading indicator on every path.
 */
package app.form.view;

import com.example.jaitsign.MainActivity;

import app.eform.session.AlertHelper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocPreviewCallback implements Callback<Object> {
    public final FormFragment form;

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        if (response.code() == 200) {
            final Object base64Resp = response.body();
            if (base64Resp != null) {
                Map imageData = (Map) response.body();
                // A usable response is a map holding at least the key "0", the first page. An
                // empty or null body falls through to the error dialog.
                if (imageData.containsKey("0")) {
                    form.displayImages(imageData);
                    ((MainActivity) form.getActivity()).hideLoading();
                    // Returning here avoids reaching the second hideLoading call at the end of the
                    // method.
                    return;
                }
            }
            final String title = "오류발생";
            final String error = "이미지불러오기를 실패했습니다.";
            AlertHelper.showDialog(form.getContext(), title, error);
        } else {
            final String title = "오류발생";
            final String error = "이미지불러오기를 실패했습니다.";
            AlertHelper.showDialog(form.getContext(), title, error);
        }
        ((MainActivity) form.getActivity()).hideLoading();
    }

    public DocPreviewCallback(FormFragment form) {
        this.form = form;
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        final String title = "오류발생";
        final String error = "이미지불러오기를 실패했습니다.";
        AlertHelper.showDialog(form.getContext(), title, error);
        ((MainActivity) form.getActivity()).hideLoading();
    }
}
