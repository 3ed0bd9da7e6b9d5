package app.eform.session;

import kr.co.clipsoft.eform.event.EventArgs;
import kr.co.clipsoft.eform.event.IEventHandler;

/**
 * Receives the viewer's action events. The app acts only on save results and exits (its sibling
 * handlers), so viewer actions are left to the viewer.
 */
public class ViewerActionHandler implements IEventHandler {
    public final EFormSession session;

    @Override
    public void eventReceived(Object sender, EventArgs event) {
    }

    public ViewerActionHandler(EFormSession sess) {
        this.session = sess;
    }
}
