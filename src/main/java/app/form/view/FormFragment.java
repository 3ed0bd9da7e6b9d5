/*
 * One pager tab: onCreateView reads tabIndex, inflates the layout through FormBinding and attaches
 * a SelectedListAdapter, and reloadList fills that adapter from encrypted temp files on the device
 * (tab 3), from demo data for the demo login, or from the server through apiService with a
 * ListLoadCallback. The local lists end in setRows, which clears the selection and hides the
 * loading indicator reloadList showed. The calendar holds the search date, changed by the date
 * picker and formatted by date(), and initSet supplies the department and ward codes matched to
 * spinner positions.
 */
package app.form.view;

import android.app.DatePickerDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.R;
import com.example.jaitsign.api.RetrofitService;
import com.example.jaitsign.data.Data;
import com.example.jaitsign.data.DemoData;
import com.example.jaitsign.data.initSet.CodeName;
import com.example.jaitsign.data.initSet.InitSet;

import app.adapter.SelectedListAdapter;
import app.binding.FormBinding;
import app.prefs.SharedPrefsHelper;
import crypto.CryptoHelper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One tab of the main screen. Tabs 0-2 list patients found on the server, 3 the temp documents on
 * the device, 4 the saved records and 5 the shared temp documents; a selected row is what the
 * bottom button writes or opens.
 */
public class FormFragment extends Fragment {
    public static final String[] demoNamesO = {"성명", "나이", "성별", "환자번호", "진료일", "DEPT", "의사"};
    public static final String[] demoNamesI = {"성명", "나이", "성별", "환자번호", "입원일", "DEPT", "WARD", "의사"};
    public static final String[] demoNamesE = {"성명", "나이", "성별", "환자번호", "수술일자", "DEPT", "의사"};
    public static final String[] demoNamesT = {"임시저장일시", "환자번호", "성명", "서식명", "저장형태"};
    /**
     * These titles are the keys that listDemoRecords writes.
     */
    public static final String[] demoNamesS = {"작성일시", "환자번호", "환자명", "서식명", "작성자"};
    /**
     * The header TextViews, in order; applyInitSet fills one per visible column.
     */
    public static final int[] viewIds = {R.id.col_0, R.id.col_1, R.id.col_2, R.id.col_3, R.id.col_4,
            R.id.col_5, R.id.col_6, R.id.col_7, R.id.col_8, R.id.col_9};
    /**
     * The patient parameters of the forms, filled with "1" when cst33 users open a form without a
     * patient.
     */
    public static final String[] formIds = {"ptname", "age", "sex", "ptno", "JUMIN_NO", "PT_BIRTHDAY", "PT_ADDRESS",
            "PT_PHONE", "DEPT", "WARD", "DR_NAME", "ROOM"};
    /**
     * The preference keys of the ward chosen on tabs 1, 2 and 4.
     */
    public static final String[] wardKeys = {null, "shared_pref_tp_in", "shared_pref_tp_em", null, "shared_pref_tp_doc", null};

    /**
     * Taken from the "tabIndex" argument; it picks the data source, the visible controls and the
     * ward key.
     */
    public int tabIndex;
    /**
     * Null until assigned; reloadList and the ward listener check it before reading codes.
     */
    public InitSet initSet;
    public String[] deptNames;
    public String[] wardNames;
    public FormBinding viewBinding;
    public SelectedListAdapter selectedAdapter;
    public RetrofitService apiService;
    /**
     * The search date, starting at the current time.
     */
    public final Calendar calendar = Calendar.getInstance();
    public final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, as Calendar.set expects, so the month passes through
            // unchanged.
            calendar.set(year, month, day);
            showDate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments bundle that TabPagerAdapter.getItem sets.
        tabIndex = getArguments().getInt("tabIndex");
        MainActivity activity = (MainActivity) getActivity();
        apiService = activity.apiService;
        viewBinding = new FormBinding(inflater.inflate(R.layout.fragment_form, container, false));
        selectedAdapter = new SelectedListAdapter();
        viewBinding.list.setLayoutManager(new LinearLayoutManager(activity));
        viewBinding.list.setAdapter(selectedAdapter);
        showDate();
        // Tab 3 lists files on the device, so it has no search fields.
        viewBinding.searchBar.setVisibility(tabIndex == 3 ? View.GONE : View.VISIBLE);
        viewBinding.previewButton.setVisibility(tabIndex == 4 ? View.VISIBLE : View.GONE);
        viewBinding.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadList();
            }
        });
        // The number tells the shared listener which of the three buttons was pressed.
        viewBinding.previewButton.setOnClickListener(new FormButtonListener(this, 0));
        viewBinding.clearButton.setOnClickListener(new FormButtonListener(this, 1));
        viewBinding.dateButton.setOnClickListener(new FormButtonListener(this, 2));
        viewBinding.inpatientCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    // Only the text changes; the calendar keeps its date, so unchecking shows it
                    // again.
                    viewBinding.dateText.setText("[입원중]");
                } else {
                    showDate();
                }
            }
        });
        viewBinding.wardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only tabs with a ward key save the choice. The spinner position indexes the ward
                // code list, so the spinner must list the wards in the same order.
                if (wardKeys[tabIndex] != null && initSet != null) {
                    SharedPrefsHelper.prefs(activity).edit().putString(wardKeys[tabIndex], initSet.getWardcode().get(position).getCode()).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return viewBinding.root;
    }

    public String date() {
        // Four-digit year, month and day joined by dashes; the same text is shown and sent with
        // the search.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(calendar.getTime());
    }

    public void showDate() {
        viewBinding.dateText.setText(date());
    }

    public void bindSpinner(Spinner spinner, String[] names) {
        // requireContext throws if the fragment is not attached.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public Data getSelectedRecord() {
        // Null before onCreateView has made the adapter.
        return selectedAdapter == null ? null : selectedAdapter.selectedItem;
    }

    /**
     * Lists this tab's rows again: the device's temp documents on tab 3, the demo data for the demo
     * user, and otherwise the server's answer to the search fields.
     */
    public void reloadList() {
        MainActivity activity = (MainActivity) getActivity();
        // Shown before any branch; setRows hides it once rows are in place.
        activity.showLoading();
        if (tabIndex == 3) {
            setRows(listTempDocuments(activity));
        } else if (MainActivity.loginUser.getIdnumber().equals("demo")) {
            // Demo user: tabs 0 to 2 get the demo patients, tab 4 the record built from demoDir,
            // and tab 5 a null list, which setListData turns into an empty one.
            setListData(tabIndex < 3 ? new DemoData("initJson").getList("patients") : tabIndex == 4 ? listDemoRecords(activity) : null);
        } else {
            // Without an init set both codes become "".
            String dept = selectedCode(viewBinding.deptSpinner, initSet == null ? null : initSet.getDeptcode());
            String ward = selectedCode(viewBinding.wardSpinner, initSet == null ? null : initSet.getWardcode());
            apiService.getList(tabIndex, date(), dept, ward, viewBinding.nameInput.getText().toString().trim(),
                    viewBinding.phoneInput.getText().toString().trim(), viewBinding.inpatientCheck.isChecked())
                    .enqueue(new ListLoadCallback(this));
        }
    }

    private static String selectedCode(Spinner spinner, List<CodeName> codes) {
        int position = spinner.getSelectedItemPosition();
        // With three codes, positions 0 to 2 give a code, while -1 (nothing selected) or 3 give
        // "".
        return codes == null || position < 0 || position >= codes.size() ? "" : codes.get(position).getCode();
    }

    /**
     * Shows the rows of a list answer (maps of column title to value); null empties the list.
     */
    public void setListData(List<Object> list) {
        List<Data> rows = new ArrayList<>();
        if (list != null) {
            for (Object object : list) {
                Data row = new Data();
                // Each element must be a Map; keys become strings and null values become "".
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                    row.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                }
                rows.add(row);
            }
        }
        setRows(rows);
    }

    public void setRows(List<Data> rows) {
        // Rows are compared by identity, so the old selection can never match a new row and is
        // dropped.
        selectedAdapter.selectedItem = null;
        selectedAdapter.rows.clear();
        selectedAdapter.rows.addAll(rows);
        selectedAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).hideLoading();
    }

    /**
     * One row per temp document, from the key:"value" pairs of its header, with 파일위치 set to the
     * file's path.
     */
    public static List<Data> listTempDocuments(MainActivity activity) {
        List<Data> rows = new ArrayList<>();
        // listFiles gives null when the directory is missing or unreadable; the list is then
        // empty.
        File[] files = new File(activity.docTempSaveDir).listFiles();
        if (files == null) {
            return rows;
        }
        for (File file : files) {
            try {
                // The whole file is read and decrypted; any failure here or below skips just that
                // file.
                String text = new CryptoHelper(3).decrypt(new String(Files.readAllBytes(file.toPath())));
                Data row = new Data();
                // Keeps the text before the first "/rowdata marker and splits it at ",: for
                // 환자번호:"12",성명:"A"/rowdata the pairs are 환자번호:"12 and 성명:"A, which then give
                // 환자번호=12 and 성명=A.
                for (String pair : text.split("\"/rowdata")[0].split("\",", -1)) {
                    // The -1 limit keeps an empty value, so a:" gives a with "". A part with no :"
                    // or with more than one is skipped.
                    String[] keyValue = pair.split(":\"", -1);
                    if (keyValue.length == 2) {
                        row.put(keyValue[0], keyValue[1]);
                    }
                }
                // Put after the header pairs, so it replaces any header value stored under the
                // same key.
                row.put("파일위치", file.getPath());
                rows.add(row);
            } catch (Exception e) {
                // not a temp document of this app
            }
        }
        return rows;
    }

    /**
     * The demo user's saved record: its page images in demoDir are named
     * ptno_ptname_type_today_DEPT_ward_docname_writer_yyyy-MM-dd_HH-mm-ss_1_page.jpg.
     */
    public static List<Object> listDemoRecords(MainActivity activity) {
        List<Object> rows = new ArrayList<>();
        File[] files = new File(activity.demoDir).listFiles();
        // Only the first file of the listing is used.
        if (files != null && files.length > 0) {
            String[] parts = files[0].getName().split("_");
            // With fewer than ten underscore fields no row is made.
            if (parts.length >= 10) {
                Data row = new Data();
                // Joins the date field and the time field, whose dashes become colons, so HH-mm-ss
                // reads HH:mm:ss.
                row.put("작성일시", parts[8] + " " + parts[9].replace("-", ":"));
                row.put("환자번호", parts[0]);
                row.put("환자명", parts[1]);
                row.put("서식명", parts[6]);
                row.put("작성자", parts[7]);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Shows a record's page images, given as Base64 under "0", "1", ... in page order.
     */
    public void displayImages(Map images) {
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        // Stops at the first missing key, so a gap in the numbering hides every later page.
        for (int i = 0; images.containsKey(String.valueOf(i)); i++) {
            byte[] bytes = Base64.decode(String.valueOf(images.get(String.valueOf(i))), Base64.DEFAULT);
            ImageView page = new ImageView(getContext());
            page.setAdjustViewBounds(true);
            // decodeByteArray gives null for bytes that are no image, which leaves that page
            // blank.
            page.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            pages.addView(page);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(pages);
        // The pages sit in a ScrollView so a long record can be scrolled inside the dialog.
        new AlertDialog.Builder(requireContext()).setTitle("미리보기").setView(scroll).setPositiveButton("닫기", null).show();
    }
}
