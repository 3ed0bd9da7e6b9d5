// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: the viewer's run options, which the stand-in does not use.
package kr.co.clipsoft.eform.information;

import kr.co.clipsoft.eform.type.enumtype.LogLevel;

/**
 * Every setter here has an empty body and ignores its value, so no option set on it changes the
 * stub viewer, which never reads it.
 */
public class RunOption {
    public void setRunAsRepositoryV2(boolean value) {
    }

    public void setLogLevel(LogLevel value) {
    }

    public void setFirstPageLoad(boolean value) {
    }

    public void setUseCaching(boolean value) {
    }

    public void setFosLogging(boolean value) {
    }

    public void setUiStyle(String value) {
    }

    public void setCollaborativeCompanyInformation(String value) {
    }

    public void setAutoTempSave(boolean value) {
    }

    public void setReturnDataXmlOnTempSave(boolean value) {
    }

    public void setDataXmlSaveAsFileOnTempSave(boolean value) {
    }

    public void setReturnTempDocumentOnTempSave(boolean value) {
    }

    public void setParameterDefaultValueClear(boolean value) {
    }

    public void setReturnDataXmlOnSave(boolean value) {
    }

    public void setDataXmlSaveAsFileOnSave(boolean value) {
    }

    public void setReturnTempDocumentOnSave(boolean value) {
    }

    public void setReturnImageOnSave(boolean value) {
    }

    public void setImageSaveOption(String value) {
    }

    public void setSaveRecordFileIntoMultipleParts(boolean value) {
    }

    public void setCallSaveEventOnNextPageMoveAtLastPage(boolean value) {
    }

    public void setUseNextDocumentOpenDialogAfterSave(boolean value) {
    }

    public void setUrlConnectTimeoutInMilisecond(int value) {
    }
}
