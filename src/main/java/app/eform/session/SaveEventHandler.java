/*
 * Receives save results from the viewer. On a final save it marks the form data with a save type
 * and passes the images, audio, data XML and temp file to MainActivity.saveDocument. On a temp
 * save it chooses among the activity's temp-save paths by login user. Both paths set the session's
 * saveStatus to 0 first and then confirm or cancel back to the viewer. Any exception is printed,
 * loading is hidden and a cancel event with a failure message is sent.
 */
package app.eform.session;

import com.example.jaitsign.MainActivity;

import java.util.ArrayList;

import kr.co.clipsoft.eform.event.EventArgs;
import kr.co.clipsoft.eform.event.IEventHandler;
import kr.co.clipsoft.eform.event.ResultEventArgs;
import kr.co.clipsoft.eform.information.ResultRecordFile;

public class SaveEventHandler implements IEventHandler {
    public final EFormSession session;

    @Override
    public void eventReceived(Object sender, EventArgs event) {
        ResultEventArgs r_event = (ResultEventArgs) event;
        switch (r_event.getResultCode()) {
            case SAVE: {
                try {
                    // saveStatus is cleared before the work starts, so it stays 0 even if the save
                    // later throws.
                    session.saveStatus = 0;
                    ArrayList<String> imageFileList = r_event.getImagePath();
                    ArrayList<ResultRecordFile> audioFileList = r_event.getAudioPath();
                    // Either branch leaves the key holding the same value; replace is used for an
                    // existing key and put for a new one.
                    if(MainActivity.formData.containsKey("저장형태")) {
                        MainActivity.formData.replace("저장형태", "작성저장");
                    }else{
                        MainActivity.formData.put("저장형태",  "작성저장");
                    }
                    ((MainActivity) session.context).saveDocument(r_event.getFormName(), imageFileList, audioFileList, r_event.getDataXml(), r_event.getTempFilePath());
                    // The viewer is told to proceed only after saveDocument returns without
                    // throwing.
                    session.toolkit.sendEFormViewerOkEvent();

                } catch (Exception e) {
                    e.printStackTrace();
                    ((MainActivity) session.context).hideLoading();
                    // The message passed here is shown by the viewer as the reason for cancelling.
                    session.toolkit.sendEFormViewerCancelEvent("저장에 실패하였습니다.");
                }
                break;
            }
            case TEMP_SAVE:
                try {
                    session.saveStatus = 0;
                    // A demo login stores the temp document locally with saveTempDocument.
                    if (MainActivity.loginUser.getIdnumber().equals("demo")) {
                        ((MainActivity) session.context).saveTempDocument(r_event.getFormName(), r_event.getDataXml(), r_event.getTempFilePath());
                    } else {
                        // Users whose getcst() value is in csts30And50 get the loading indicator
                        // and tempSaveDocument, which also receives images and audio. All others
                        // use saveTempDocument.
                        if (MainActivity.csts30And50.contains(MainActivity.loginUser.getcst())) {
                            ((MainActivity) session.context).showLoading();
                            ((MainActivity) session.context).tempSaveDocument(r_event.getFormName(), r_event.getImagePath(), r_event.getAudioPath(), r_event.getDataXml(), r_event.getTempFilePath());
                        } else {
                            ((MainActivity) session.context).saveTempDocument(r_event.getFormName(), r_event.getDataXml(), r_event.getTempFilePath());
                        }
                    }

                    session.toolkit.sendEFormViewerOkEvent();

                } catch (Exception e) {
                    e.printStackTrace();
                    ((MainActivity) session.context).hideLoading();
                    session.toolkit.sendEFormViewerCancelEvent("임시저장에 실패하였습니다.");
                }
        }

    }

    public SaveEventHandler(EFormSession sess) {
        this.session = sess;
    }
}
