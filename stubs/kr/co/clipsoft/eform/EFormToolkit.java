// Stand-in for the e-form viewer SDK (kr.co.clipsoft.eform), which can't be had here. A plain screen
// lists the fos XML's forms and parameters; 저장 and 임시저장 write the document, one page image per
// form (its name and the patient's) and the data XML, and hand them to the result handler; 닫기 exits.
package kr.co.clipsoft.eform;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.clipsoft.eform.event.ExitEventArgs;
import kr.co.clipsoft.eform.event.IEventHandler;
import kr.co.clipsoft.eform.event.ResultEventArgs;
import kr.co.clipsoft.eform.information.ResultRecordFile;
import kr.co.clipsoft.eform.information.RunOption;

/**
 * Imitates the e-form viewer with a plain dialog. startEFormViewer turns the fos XML into the
 * shared forms and parameters, rejecting a repeat call inside the set interval, and shows them
 * with three buttons. 저장 and 임시저장 call save, which writes the local forms' text to a timestamped
 * .ept under Temp, a placeholder JPEG per form and a data XML, then passes them to the result
 * handler. 닫기 dismisses the dialog and tells the exit handler, so both handlers must be set before
 * the buttons are pressed.
 */
public class EFormToolkit {
    private static final Pattern PARAMETER = Pattern.compile("'formId'\\s*:\\s*'([^']*)'.*'formVersion'\\s*:\\s*'([^']*)'");
    private static final Pattern FILE_NAME = Pattern.compile("(.*)_([^_]*)\\.ept");

    /**
     * One form of the open document: its name, path, id and version.
     */
    public static class Form {
        public String name;
        public String path;
        public String id;
        public String version;
    }

    public final Context context;
    public long milisecondToPreventDuplicateCalls;
    public long lastStart = -1;
    public IEventHandler resultEventHandler;
    public IEventHandler exitEventHandler;
    public final List<Form> forms = new ArrayList<>();
    public final Map<String, String> parameters = new LinkedHashMap<>();
    public Dialog viewer;

    public EFormToolkit(Context context) {
        this.context = context;
    }

    public void setMilisecondToPreventDuplicateCalls(long milliseconds) {
        milisecondToPreventDuplicateCalls = milliseconds;
    }

    /**
     * In this stub the run options are ignored: the body is empty, so nothing set on a RunOption
     * changes how this viewer behaves.
     */
    public void setRunOption(RunOption runOption) {
    }

    /**
     * In this stub the viewer-action handler is dropped, so no viewer-action event is ever sent to
     * it.
     */
    public void setViewerActionEventHandler(IEventHandler handler) {
    }

    public void setResultEventHandler(IEventHandler handler) {
        resultEventHandler = handler;
    }

    public void setExitEventHandler(IEventHandler handler) {
        exitEventHandler = handler;
    }

    /**
     * Opens the viewer on a fos XML. Answers "ERROR_004" when called again within the set
     * milliseconds, "ERROR_001" for XML it can't read, else "SUCCESS".
     */
    public String startEFormViewer(String fosXml) {
        long now = SystemClock.uptimeMillis();
        if (lastStart >= 0 && now - lastStart < milisecondToPreventDuplicateCalls) {
            return "ERROR_004";
        }
        lastStart = now;
        forms.clear();
        parameters.clear();
        try {
            Element fos = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(fosXml))).getDocumentElement();
            NodeList params = fos.getElementsByTagName("param");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                parameters.put(param.getAttribute("key"), param.getTextContent());
            }
            NodeList formList = fos.getElementsByTagName("form");
            for (int i = 0; i < formList.getLength(); i++) {
                forms.add(readForm((Element) formList.item(i)));
            }
        } catch (Exception e) {
            return "ERROR_001";
        }
        showViewer();
        return "SUCCESS";
    }

    private static Form readForm(Element element) {
        Form form = new Form();
        form.name = element.getAttribute("name");
        form.path = element.getAttribute("path");
        String parameter = "";
        NodeList postParams = element.getElementsByTagName("post-param");
        for (int i = 0; i < postParams.getLength(); i++) {
            Element postParam = (Element) postParams.item(i);
            if (postParam.getAttribute("key").equals("parameter")) {
                parameter = postParam.getTextContent();
            }
        }
        Matcher fromParameter = PARAMETER.matcher(parameter);
        Matcher fromFile = FILE_NAME.matcher(new File(form.path).getName());
        if (fromParameter.find()) {
            form.id = fromParameter.group(1);
            form.version = fromParameter.group(2);
        } else if (fromFile.matches()) {
            form.id = fromFile.group(1);
            form.version = fromFile.group(2);
        } else {
            form.id = new File(form.path).getName().replaceAll("\\.[^.]*$", "");
            form.version = "";
        }
        return form;
    }

    private void showViewer() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        for (Form form : forms) {
            addText(page, form.name + " (" + form.path + ")");
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            addText(page, parameter.getKey() + ": " + parameter.getValue());
        }
        LinearLayout buttons = new LinearLayout(context);
        addButton(buttons, "저장", () -> save(ResultEventArgs.ResultCode.SAVE));
        addButton(buttons, "임시저장", () -> save(ResultEventArgs.ResultCode.TEMP_SAVE));
        addButton(buttons, "닫기", this::exit);
        page.addView(buttons);
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(page);
        viewer = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        viewer.setCancelable(false);
        viewer.setContentView(scroll);
        viewer.show();
    }

    private void addText(LinearLayout parent, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        parent.addView(view);
    }

    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    /**
     * Writes the document (the forms' text when their paths are local files), a page image per
     * form with its name and the patient's and the data XML, then hands them to the result handler.
     */
    public void save(ResultEventArgs.ResultCode code) {
        File base = new File(Environment.getExternalStorageDirectory(), "CLIPe-Form");
        File tempDir = new File(base, "Temp");
        tempDir.mkdirs();
        String stamp = String.valueOf(System.currentTimeMillis());
        StringBuilder document = new StringBuilder();
        StringBuilder dataXml = new StringBuilder("<form-data>");
        ArrayList<String> images = new ArrayList<>();
        try {
            for (int i = 0; i < forms.size(); i++) {
                Form form = forms.get(i);
                File formFile = new File(form.path);
                if (formFile.isFile()) {
                    document.append(new String(Files.readAllBytes(formFile.toPath()), StandardCharsets.UTF_8));
                }
                dataXml.append("<form-info id=\"").append(form.id).append("\" version=\"").append(form.version).append("\">");
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    dataXml.append("<param key='").append(parameter.getKey()).append("'><![CDATA[").append(parameter.getValue()).append("]]></param>");
                }
                dataXml.append("</form-info>");
                File image = new File(base, stamp + "_" + String.format(Locale.US, "%02d", i) + ".jpg");
                // In this stub each page image is a 210 by 297 pixel placeholder holding only a
                // border and the two names from drawPage, not a rendering of the form.
                Bitmap bitmap = Bitmap.createBitmap(210, 297, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                drawPage(new Canvas(bitmap), form.name, parameters.get("ptname"));
                try (OutputStream out = new FileOutputStream(image)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                images.add(image.getPath());
            }
            File temp = new File(tempDir, stamp + ".ept");
            Files.write(temp.toPath(), document.toString().getBytes(StandardCharsets.UTF_8));
            dataXml.append("</form-data>");
            // This stub never records audio, so the audio list passed to the handler is always
            // empty.
            resultEventHandler.eventReceived(this, new ResultEventArgs(code, forms.get(0).name, images,
                    new ArrayList<ResultRecordFile>(), dataXml.toString(), temp.getPath()));
        } catch (IOException e) {
            sendEFormViewerCancelEvent("저장파일을 쓰지 못했습니다.");
        }
    }

    /**
     * Draws a page's border, the form's name and the patient's name, dark on the white page.
     */
    private static void drawPage(Canvas canvas, String formName, String patientName) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(2, 2, canvas.getWidth() - 2, canvas.getHeight() - 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(formName, 16, 48, paint);
        canvas.drawText(String.valueOf(patientName), 16, 80, paint);
    }

    private void exit() {
        viewer.dismiss();
        exitEventHandler.eventReceived(this, new ExitEventArgs(ExitEventArgs.ResultCode.EXIT, ""));
    }

    /**
     * The app accepted the save: the viewer closes.
     */
    public void sendEFormViewerOkEvent() {
        exit();
    }

    /**
     * The app refused the save: the viewer shows why and stays open.
     */
    public void sendEFormViewerCancelEvent(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
