// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here: the viewer's run options, kept as set.
package kr.co.clipsoft.eform.information;

import kr.co.clipsoft.eform.type.enumtype.LogLevel;

public class RunOption {
    public boolean runAsRepositoryV2;
    public LogLevel logLevel;
    public boolean firstPageLoad;
    public boolean useCaching;
    public boolean fosLogging;
    public String uiStyle;
    public String collaborativeCompanyInformation;
    public boolean autoTempSave;
    public boolean returnDataXmlOnTempSave;
    public boolean dataXmlSaveAsFileOnTempSave;
    public boolean returnTempDocumentOnTempSave;
    public boolean parameterDefaultValueClear;
    public boolean returnDataXmlOnSave;
    public boolean dataXmlSaveAsFileOnSave;
    public boolean returnTempDocumentOnSave;
    public boolean returnImageOnSave;
    public String imageSaveOption;
    public boolean saveRecordFileIntoMultipleParts;
    public boolean callSaveEventOnNextPageMoveAtLastPage;
    public boolean useNextDocumentOpenDialogAfterSave;
    public int urlConnectTimeoutInMilisecond;

    public void setRunAsRepositoryV2(boolean value) {
        runAsRepositoryV2 = value;
    }

    public void setLogLevel(LogLevel value) {
        logLevel = value;
    }

    public void setFirstPageLoad(boolean value) {
        firstPageLoad = value;
    }

    public void setUseCaching(boolean value) {
        useCaching = value;
    }

    public void setFosLogging(boolean value) {
        fosLogging = value;
    }

    public void setUiStyle(String value) {
        uiStyle = value;
    }

    public void setCollaborativeCompanyInformation(String value) {
        collaborativeCompanyInformation = value;
    }

    public void setAutoTempSave(boolean value) {
        autoTempSave = value;
    }

    public void setReturnDataXmlOnTempSave(boolean value) {
        returnDataXmlOnTempSave = value;
    }

    public void setDataXmlSaveAsFileOnTempSave(boolean value) {
        dataXmlSaveAsFileOnTempSave = value;
    }

    public void setReturnTempDocumentOnTempSave(boolean value) {
        returnTempDocumentOnTempSave = value;
    }

    public void setParameterDefaultValueClear(boolean value) {
        parameterDefaultValueClear = value;
    }

    public void setReturnDataXmlOnSave(boolean value) {
        returnDataXmlOnSave = value;
    }

    public void setDataXmlSaveAsFileOnSave(boolean value) {
        dataXmlSaveAsFileOnSave = value;
    }

    public void setReturnTempDocumentOnSave(boolean value) {
        returnTempDocumentOnSave = value;
    }

    public void setReturnImageOnSave(boolean value) {
        returnImageOnSave = value;
    }

    public void setImageSaveOption(String value) {
        imageSaveOption = value;
    }

    public void setSaveRecordFileIntoMultipleParts(boolean value) {
        saveRecordFileIntoMultipleParts = value;
    }

    public void setCallSaveEventOnNextPageMoveAtLastPage(boolean value) {
        callSaveEventOnNextPageMoveAtLastPage = value;
    }

    public void setUseNextDocumentOpenDialogAfterSave(boolean value) {
        useNextDocumentOpenDialogAfterSave = value;
    }

    public void setUrlConnectTimeoutInMilisecond(int value) {
        urlConnectTimeoutInMilisecond = value;
    }
}
