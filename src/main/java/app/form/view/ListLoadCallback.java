/*
 * Retrofit callback that passes the loaded list to the fragment. A non-200 status or a failed call
 * gives setListData null, and a 200 response may also carry a null body.
 */
package app.form.view;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListLoadCallback implements Callback<List<Object>> {
    public final FormFragment form;

    @Override
    public void onFailure(Call<List<Object>> call, Throwable t) {
        form.setListData(null);
    }

    @Override
    public void onResponse(Call<List<Object>> call, Response<List<Object>> resp) {
        List<Object> list = null;
        if (resp.code() == 200) {
            list = resp.body();
        }
        form.setListData(list);
    }

    public ListLoadCallback(FormFragment fragment) {
        this.form = fragment;
    }
}
