/*
 * Looks up the views of one inflated fragment_form tree once, in the constructor, so FormFragment
 * reaches its search fields, spinners, buttons, header row and list as final fields. The root
 * passed in must be that layout, and root is what onCreateView returns.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jaitsign.R;

/**
 * The views of fragment_form, one tab's list and search controls.
 */
public class FormBinding {
    public final View root;
    /**
     * Hidden by FormFragment on tab 3, together with the fields inside it.
     */
    public final View searchBar;
    public final EditText nameInput;
    public final EditText phoneInput;
    public final TextView dateText;
    public final Spinner deptSpinner;
    public final Spinner wardSpinner;
    /**
     * When checked, FormFragment shows a marker in dateText instead of the date.
     */
    public final CheckBox inpatientCheck;
    public final Button searchButton;
    public final Button clearButton;
    public final Button dateButton;
    /**
     * Visible only on tab 4.
     */
    public final Button previewButton;
    /**
     * The row of column titles, shown once the tab's columns are known.
     */
    public final View headerText;
    /**
     * The RecyclerView whose layout manager and adapter FormFragment sets.
     */
    public final RecyclerView list;

    public FormBinding(View root) {
        this.root = root;
        searchBar = root.findViewById(R.id.search_bar);
        nameInput = root.findViewById(R.id.name_input);
        phoneInput = root.findViewById(R.id.phone_input);
        dateText = root.findViewById(R.id.date_text);
        deptSpinner = root.findViewById(R.id.dept_spinner);
        wardSpinner = root.findViewById(R.id.ward_spinner);
        inpatientCheck = root.findViewById(R.id.inpatient_check);
        searchButton = root.findViewById(R.id.search_button);
        clearButton = root.findViewById(R.id.clear_button);
        dateButton = root.findViewById(R.id.date_button);
        previewButton = root.findViewById(R.id.preview_button);
        headerText = root.findViewById(R.id.header_row);
        list = root.findViewById(R.id.list);
    }
}
