/*
 * Negative-button listener for the tab 4 warning dialog in ActionClickListener: it hides the
 * activity's loading indicator and closes the dialog.
 */
package app.download;

import android.content.DialogInterface;

import com.example.jaitsign.MainActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.hideLoading();
        dialogInterface.dismiss();
    }
}
