// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: the base of the viewer's events.
package kr.co.clipsoft.eform.event;

public class EventArgs {
}
