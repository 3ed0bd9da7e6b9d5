/*
 * Click handler shared by the form screen's buttons, with the behaviour chosen by the action code
 * given at construction. Action 0 previews the selected record. It either posts the record to the
 * preview API, where DocPreviewCallback finishes the work, or, for the demo login, encodes every
 * image in the demo directory. Action 1 resets the input fields and the date to today. Any other
 * code opens a date picker seeded from the fragment's calendar.
 */
package app.form.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.example.jaitsign.MainActivity;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.binding.FormBinding;
import app.eform.session.AlertHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

import retrofit2.Call;

public final class FormButtonListener implements View.OnClickListener {
    public final int action;
    public final FormFragment screen;

    public FormButtonListener(FormFragment fragment, int action) {
        this.action = action;
        this.screen = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                FormFragment form = this.screen;
                ((MainActivity) form.getActivity()).showLoading();
                if (form.getSelectedRecord() == null) {
                    final String error = "기록을 선택해주십시오";
                    AlertHelper.showMessage(form.getContext(), error);
                } else {
                    MainActivity activity = (MainActivity) form.getActivity();
                    if (!MainActivity.loginUser.getIdnumber().equals("demo")) {
                        JsonObject request = new JsonObject();
                        JsonObject formInfo = new JsonObject();
                        GsonBuilder serial = new GsonBuilder();
                        serial.setPrettyPrinting();
                        // The record is serialized to pretty-printed JSON and stored as the string
                        // "formInfo". That object is then stringified again into "contents", so
                        // the server receives JSON nested inside a string.
                        formInfo.addProperty("formInfo", serial.create().toJson(form.getSelectedRecord()));
                        request.addProperty("contents", String.valueOf(formInfo));
                        Call<Object> call = form.apiService.DocPreView(request);
                        DocPreviewCallback docCallback = new DocPreviewCallback(form);
                        // the callback hides the loading indicator
                        call.enqueue(docCallback);
                        // Returning here skips the hideLoading call below, because the loading
                        // indicator must stay up until the response arrives.
                        return;
                    } else {
                        // Keys are the decimal indexes stored as strings, so the TreeMap orders
                        // them as text. With eleven files, "10" sorts between "1" and "2".
                        TreeMap<String, Object> map = new TreeMap<>();
                        File dir = new File(((MainActivity) form.getActivity()).demoDir + File.separator);
                        int idx = 0;
                        for (File file : dir.listFiles()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Each file is decoded and re-encoded as JPEG at quality 100 before
                            // Base64 encoding, the same string form the preview API returns.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] imageBytes = stream.toByteArray();
                            String encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                            map.put(String.valueOf(idx), encoded);
                            idx++;
                        }
                        // idx counts the encoded files, so zero means the demo directory held
                        // nothing to show.
                        if (idx != 0) {
                            form.displayImages(map);
                        } else {
                            final String error = "'작성완료' 처리된 데이터가 있어야합니다.";
                            AlertHelper.showMessage(form.getContext(), error);
                        }
                    }
                }
                ((MainActivity) form.getActivity()).hideLoading();
                return;
            }
            case 1: {
                FormFragment form = this.screen;
                if (form.viewBinding != null) {
                    FormBinding b = form.viewBinding;
                    b.nameInput.setText("");
                    b.phoneInput.setText("");
                    // The calendar is reset to now, so a later date picker opens on today as well.
                    form.calendar.setTime(new Date());
                    TextView dateView = b.dateText;
                    Date date = form.calendar.getTime();
                    String text = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(date);
                    dateView.setText(text);
                    b.deptSpinner.setSelection(0);
                    b.wardSpinner.setSelection(0);
                    // When the inpatient box is checked, the date text is replaced by a marker
                    // instead of today's date.
                    if (b.inpatientCheck.isChecked()) {
                        TextView inpatient = b.dateText;
                        inpatient.setText("[입원중]");
                    }
                }
                return;
            }
            // Every action code other than 0 and 1 lands here and opens the date picker.
            default: {
                FormFragment form = this.screen;
                Objects.requireNonNull(form);
                DatePickerDialog.OnDateSetListener listener = form.datePickerListener;
                Context ctx = form.getContext();
                // MONTH is zero-based, as DatePickerDialog expects, so March is passed as 2.
                int year = form.calendar.get(Calendar.YEAR);
                int month = form.calendar.get(Calendar.MONTH);
                int day = form.calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(ctx, listener, year, month, day);
                dialog.setMessage("날짜 선택");
                dialog.show();
            }
        }
    }
}
