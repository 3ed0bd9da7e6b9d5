// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: the viewer has closed.
package kr.co.clipsoft.eform.event;

public class ExitEventArgs extends EventArgs {
    public enum ResultCode {
        EXIT, ERROR_EXIT
    }

    private final ResultCode resultCode;
    private final String errorMessage;

    public ExitEventArgs(ResultCode resultCode, String errorMessage) {
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
