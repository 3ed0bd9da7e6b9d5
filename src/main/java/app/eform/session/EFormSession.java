/*
 * Builds and configures the form viewer for one session. The constructor fills a RunOption,
 * including a UI style read from the setUiStyle.json asset, and hands it to the toolkit. It then
 * registers three event handlers. Each handler receives this session, so all of them share its
 * context, toolkit and saveStatus. saveStatus starts at 1; the save handler sets it to 0, and the
 * exit handler reads it to decide whether to hide the loading indicator.
 */
package app.eform.session;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import kr.co.clipsoft.eform.EFormToolkit;
import kr.co.clipsoft.eform.information.RunOption;
import kr.co.clipsoft.eform.type.enumtype.LogLevel;

public class EFormSession {
    public Context context;
    public EFormToolkit toolkit;
    /**
     * Set to 0 by SaveEventHandler on save or temp save; ExitEventHandler only hides loading on a
     * normal exit while this is nonzero.
     */
    public int saveStatus = 1;

    public EFormSession(EFormToolkit toolkit, Context context){
        this.toolkit = toolkit;
        this.context = context;

        RunOption runOptionObj = new RunOption();
        runOptionObj.setRunAsRepositoryV2(true);
        runOptionObj.setLogLevel(LogLevel.DEBUG);
        runOptionObj.setFirstPageLoad(true);
        runOptionObj.setUseCaching(false);
        runOptionObj.setFosLogging(true);
        String styleJson = "";
        try {
            // The whole asset is read into one buffer sized by available(). If opening or reading
            // fails, the stack trace is printed and styleJson keeps its initial value, which is
            // still passed to setUiStyle.
            try (InputStream is = context.getAssets().open("setUiStyle.json")) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                styleJson = new String(buffer, "UTF-8");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        runOptionObj.setUiStyle(styleJson);
        // Supplies a panel-image entry for each screen density from low to xxhigh, each holding a
        // blank string.
        runOptionObj.setCollaborativeCompanyInformation("{\"panel-image\" : \n" +"{\"density-low\" : \"  \""+"\n,\"density-medium\":\"  \""+"\n,\"density-high\" : \"  \""+"\n,\"density-xhigh\" : \"  \""+"\n,\"density-xxhigh\" : \"  \""+"}}");
        runOptionObj.setAutoTempSave(false);
        runOptionObj.setReturnDataXmlOnTempSave(true);
        runOptionObj.setDataXmlSaveAsFileOnTempSave(false);
        runOptionObj.setReturnTempDocumentOnTempSave(true);
        runOptionObj.setParameterDefaultValueClear(false);
        // On both save and temp save the viewer returns the data XML and the temp document in
        // memory instead of writing the XML to a file; SaveEventHandler reads these from the
        // result event.
        runOptionObj.setReturnDataXmlOnSave(true);
        runOptionObj.setDataXmlSaveAsFileOnSave(false);
        runOptionObj.setReturnTempDocumentOnSave(true);
        runOptionObj.setReturnImageOnSave(true);
        //for image/audio file
        String imgOpt = "{'dpi': 96, 'encode'\t: 'jpg', 'start-index' : 0, 'quality': 100 }";
        // Saved pages are encoded as JPEG at 96 dpi and quality 100, with image numbering starting
        // at index 0.
        runOptionObj.setImageSaveOption(imgOpt);
        runOptionObj.setSaveRecordFileIntoMultipleParts(true);

        runOptionObj.setCallSaveEventOnNextPageMoveAtLastPage(false);
        runOptionObj.setUseNextDocumentOpenDialogAfterSave(false);
        // 60000 ms gives a 60 second connect timeout.
        runOptionObj.setUrlConnectTimeoutInMilisecond(60000);

        toolkit.setRunOption(runOptionObj);

        // The handlers are built with this session so their callbacks can cast its context to
        // MainActivity and reach the toolkit.
        toolkit.setViewerActionEventHandler(new ViewerActionHandler(this));
        toolkit.setResultEventHandler(new SaveEventHandler(this));
        toolkit.setExitEventHandler(new ExitEventHandler(this));
    }
}
