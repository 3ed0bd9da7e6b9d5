// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: a receiver of the viewer's events.
package kr.co.clipsoft.eform.event;

public interface IEventHandler {
    void eventReceived(Object sender, EventArgs event);
}
