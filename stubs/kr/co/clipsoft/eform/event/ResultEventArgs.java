// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: a document saved or temp-saved in the viewer.
package kr.co.clipsoft.eform.event;

import java.util.ArrayList;

import kr.co.clipsoft.eform.information.ResultRecordFile;

/**
 * Holds the six constructor values as given and returns them unchanged from its getters; this stub
 * copies and checks nothing.
 */
public class ResultEventArgs extends EventArgs {
    public enum ResultCode {
        SAVE, TEMP_SAVE
    }

    private final ResultCode resultCode;
    private final String formName;
    private final ArrayList<String> imagePath;
    private final ArrayList<ResultRecordFile> audioPath;
    private final String dataXml;
    private final String tempFilePath;

    public ResultEventArgs(ResultCode resultCode, String formName, ArrayList<String> imagePath, ArrayList<ResultRecordFile> audioPath,
                           String dataXml, String tempFilePath) {
        this.resultCode = resultCode;
        this.formName = formName;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.dataXml = dataXml;
        this.tempFilePath = tempFilePath;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getFormName() {
        return formName;
    }

    public ArrayList<String> getImagePath() {
        return imagePath;
    }

    public ArrayList<ResultRecordFile> getAudioPath() {
        return audioPath;
    }

    public String getDataXml() {
        return dataXml;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }
}
