// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: a recorded audio file of a saved document.
package kr.co.clipsoft.eform.information;

public class ResultRecordFile {
    private final String path;

    public ResultRecordFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
