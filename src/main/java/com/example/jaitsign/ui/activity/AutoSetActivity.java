/*
 * Shows the forms passed in as a multiple-choice list, checks a set's forms in advance when
 * editing, and on save turns the name and the checked forms' codes into one entry of the stored
 * auto settings. List positions match the forms list index for index, and that is how checked rows
 * map back to codes. Both checks run before storage is touched, so a rejected save leaves the
 * settings and the screen as they were.
 */
package com.example.jaitsign.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.jaitsign.R;
import com.example.jaitsign.data.initSet.CodeName;

import app.eform.session.AlertHelper;
import app.eform.session.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds ("plus") or edits ("edit") an auto-set: a name and the forms opened together. Saving
 * writes "name,code1,code2,-" into PrefStore's auto settings and returns RESULT_OK with "type".
 */
public class AutoSetActivity extends AppCompatActivity {
    /**
     * "edit" turns on the pre-filled fields and the in-place replacement; any other value appends
     * a new entry.
     */
    public String type;
    public ArrayList<CodeName> forms;
    /**
     * Read only when type is "edit"; its code holds the set's form codes separated by commas.
     */
    public CodeName selected;
    public EditText nameInput;
    public ListView formList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoset);
        type = getIntent().getStringExtra("type");
        forms = (ArrayList<CodeName>) getIntent().getSerializableExtra("data");
        selected = (CodeName) getIntent().getSerializableExtra("selcode");
        nameInput = findViewById(R.id.autoset_name);
        formList = findViewById(R.id.autoset_forms);
        List<String> names = new ArrayList<>();
        for (CodeName form : forms) {
            names.add(form.getName());
        }
        formList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        if ("edit".equals(type)) {
            nameInput.setText(selected.getName());
            // String.split drops trailing empty pieces, so a code string that ends in a comma
            // still yields only real codes.
            List<String> codes = Arrays.asList(selected.getCode().split(","));
            for (int i = 0; i < forms.size(); i++) {
                formList.setItemChecked(i, codes.contains(forms.get(i).getCode()));
            }
        }
        findViewById(R.id.autoset_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        String name = nameInput.getText().toString().trim();
        // Each checked code is followed by a comma. For example, the name 수술세트 with forms A01 and
        // A02 builds "수술세트,A01,A02," before the closing dash.
        StringBuilder entry = new StringBuilder(name + ",");
        SparseBooleanArray checked = formList.getCheckedItemPositions();
        for (int i = 0; i < forms.size(); i++) {
            if (checked.get(i)) {
                entry.append(forms.get(i).getCode()).append(",");
            }
        }
        if (name.isEmpty()) {
            AlertHelper.showMessage(this, "이름을 입력하세요.");
            return;
        }
        // With no form checked, the entry is only the name and its comma. For 수혈세트 (4 chars) the
        // length is 5, equal to 4 + 1, so the save is rejected.
        if (entry.length() == name.length() + 1) {
            AlertHelper.showMessage(this, "서식을 선택하세요.");
            return;
        }
        entry.append("-");
        String settings = PrefStore.getAutoSettings();
        if ("edit".equals(type)) {
            // The old entry is matched by its exact text; if that text is not found, replace
            // leaves the settings unchanged.
            settings = settings.replace(selected.getName() + "," + selected.getCode() + "-", entry);
        } else {
            settings = settings + entry;
        }
        PrefStore.setAutoSettings(settings);
        // type goes back so the caller can tell an add from an edit; leaving with back instead
        // gives RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra("type", type));
        finish();
    }
}
