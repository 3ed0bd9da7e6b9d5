package app.eform.session;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.jaitsign.MainActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dialogs, messages and file housekeeping shared by the screens.
 */
public class AlertHelper {

    public static void showAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("확인", null).show();
    }

    public static void showDialog(Context context, String title, String msg) {
        showAlert(context, title, msg);
    }

    /**
     * Shows msg in MainActivity's shared dialog. MainActivity.dialogMessage holds the shown message
     * until the dialog's 확인 clears it; the message passed in is the one shown before.
     */
    public static void showDialog(Context context, String title, String msg, String dialogMessage, AlertDialog alertDialog) {
        MainActivity.dialogMessage = msg;
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Styles a column title of a tab's header.
     */
    public static void applyLabelStyle(String text, TextView textView) {
        textView.setText(text);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
    }

    public static String encodeFileBase64(File file) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Copies every file of the asset folder assetDir into targetDir, replacing older copies, and
     * returns their names.
     */
    public static String[] extractAssets(Context context, String assetDir, String targetDir) {
        File target = new File(targetDir);
        target.mkdirs();
        try {
            String[] names = context.getAssets().list(assetDir);
            for (String name : names) {
                try (InputStream in = context.getAssets().open(assetDir + "/" + name)) {
                    Files.copy(in, new File(target, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /**
     * Keeps the newest maxCount files of dir whose names end with ext ("" for all) and deletes the
     * rest.
     */
    public static void trimDirectory(Context context, File dir, String ext, int maxCount) {
        List<File> files = listFiles(dir, ext);
        files.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = maxCount; i < files.size(); i++) {
            files.get(i).delete();
        }
    }

    /**
     * Deletes the files of dir whose names end with ext ("" for all) and that were last changed
     * more than days ago.
     */
    public static void purgeDirectory(Context context, File dir, String ext, int days) {
        long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        for (File file : listFiles(dir, ext)) {
            if (file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /**
     * True when the time "yyyy-MM-dd-HH-mm-ss" (a saved file's name start) lies more than days
     * ago; false for text that is no such time.
     */
    public static boolean isOlderThanDays(String nameStart, int days) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.KOREA).parse(nameStart);
            return date.getTime() < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Makes the files of dir whose names end with ext known to the media store.
     */
    public static void indexFiles(Context context, File dir, String ext) {
        List<File> files = listFiles(dir, ext);
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getPath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    private static List<File> listFiles(File dir, String ext) {
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith(ext) && new File(d, name).isFile();
            }
        });
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
