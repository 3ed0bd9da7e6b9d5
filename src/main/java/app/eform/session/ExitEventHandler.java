/*
 * Handles the viewer's exit event. It hides the activity's loading indicator after an error exit,
 * and after a normal exit only when no save has been recorded in the session.
 */
package app.eform.session;

import com.example.jaitsign.MainActivity;

import kr.co.clipsoft.eform.event.EventArgs;
import kr.co.clipsoft.eform.event.ExitEventArgs;
import kr.co.clipsoft.eform.event.IEventHandler;

public class ExitEventHandler implements IEventHandler {
    public final EFormSession session;

    @Override
    public void eventReceived(Object sender, EventArgs event) {
        ExitEventArgs e_event = (ExitEventArgs) event;
        switch (e_event.getResultCode()) {
            case EXIT:
                // A successful save sets saveStatus to 0, so after a save a normal exit leaves the
                // indicator as it is.
                if (session.saveStatus != 0) {
                    ((MainActivity) session.context).hideLoading();
                }
                break;
            case ERROR_EXIT: {
                e_event.getErrorMessage();
                ((MainActivity) session.context).hideLoading();

            }

        }
    }

    public ExitEventHandler(EFormSession sess) {
        this.session = sess;
    }
}
