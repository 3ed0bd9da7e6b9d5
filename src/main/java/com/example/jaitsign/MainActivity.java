/*
 * Drives the main screen for opening, filling and saving e-form documents: it binds the layout by
 * hand, sets up six tab pages plus a form list and a favorites or auto-set list, creates and
 * prunes the storage folders, and loads an InitSet from the server or, for the "demo" user, builds
 * one from bundled data. The InitSet goes through onInitSetReady, which waits for all tab
 * fragments, writes missing .ept templates and calls applyInitSet to fill the adapters and
 * fragment headers. Opening a document runs buildSaveParams, which fills the static formData map
 * that writeDocumentFile, saveDocument and completeDocument later read and change, so it must run
 * first for each document. Stored records are encrypted text made of a key:"value" header, a
 * /rowdata marker and the form body. Server saves first fetch the server time on a worker thread
 * through UploadTask, whose onPostExecute comes back through a Handler.
 */
package com.example.jaitsign;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import adapter.AutoSetAdapter;
import adapter.BottomListAdapter;
import adapter.FavoriteAdapter;
import adapter.TabPagerAdapter;

import binding.MainBinding;

import com.example.jaitsign.api.RetrofitService;
import com.example.jaitsign.data.Data;
import com.example.jaitsign.data.DemoData;
import com.example.jaitsign.data.initSet.CodeName;
import com.example.jaitsign.data.initSet.InitSet;
import com.example.jaitsign.data.initSet.Middlelist_e;
import com.example.jaitsign.data.initSet.Middlelist_i;
import com.example.jaitsign.data.initSet.Middlelist_o;
import com.example.jaitsign.data.initSet.Middlelist_s;
import com.example.jaitsign.data.initSet.Middlelist_t;
import com.example.jaitsign.data.login.LoginUser;
import com.example.jaitsign.ui.activity.AutoSetActivity;
import com.example.jaitsign.view.NonSwipeViewPager;
import com.google.android.material.tabs.TabLayout;

import crypto.CryptoHelper;

import app.form.view.FormFragment;
import app.form.view.SortHeaderClickListener;

import app.eform.session.AlertHelper;
import app.eform.session.EFormSession;
import app.eform.session.FormXmlBuilder;
import app.eform.session.PrefStore;
import app.prefs.SharedPrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import kr.co.clipsoft.eform.EFormToolkit;
import kr.co.clipsoft.eform.information.ResultRecordFile;

import app.download.ActionClickListener;
import app.download.RefreshListener;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Every path below hangs off a single "jaitsign" folder in the external storage root; onCreate
     * and the load and save paths create the subfolders on demand with non-recursive calls, so the
     * parent must exist first.
     */
    public final String jaitsignDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign";
    public final String eptDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "ept";
    public final String mp4Dir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "mp4";
    public final String docSaveDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "doc_save";
    public final String docTempSaveDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "doc_temp_save";
    public final String docCompleteSaveDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "doc_complete_save";
    public final String tempDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "temp";
    public final String demoDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "demo";
    public final String docTempShareDir = Environment.getExternalStorageDirectory() + File.separator + "jaitsign" + File.separator + "doc_temshare_save";
    /**
     * Fixed absolute paths used by saveDocument, which creates these folders with mkdirs before
     * each save, and by onCreate's indexing calls.
     */
    public File clipeFormDir = new File("/storage/emulated/0/CLIPe-Form");
    public File audioDir = new File("/storage/emulated/0/CLIPe-Form/Audio");
    public File clipeTempDir = new File("/storage/emulated/0/CLIPe-Form/Temp");
    /**
     * imgDir and recordDir end with a separator, because saveDocument builds targets by plain
     * concatenation (imgDir + name) and onCreate derives the mp4 and ept paths by string
     * replacement on imgDir.
     */
    public String imgDir = "/storage/emulated/0/jaitsign/img/";
    public String recordDir = "/storage/emulated/0/jaitsign/record/";

    /**
     * Static, so these outlive the activity; onCreate appends its codes on every creation, and
     * since only contains() is used afterwards, repeated entries do not change any result.
     */
    public static List<String> csts33 = new ArrayList<String>();
    public static List<String> csts30And50 = new ArrayList<String>();

    public MainBinding viewBinding;
    public BottomListAdapter bottomListAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public RetrofitService apiService;
    /**
     * Static and set in onCreate from the "user" intent extra; nearly every method below
     * dereferences it directly, so none of them may run before onCreate has stored it.
     */
    public static LoginUser loginUser;
    public AutoSetAdapter autoSetAdapter;
    /**
     * Server address chosen in onInitSetReady from the SERVER_IP_1 init entry and sent as
     * "serverInfo" by buildSaveParams.
     */
    public String serverIp;
    public String serverIp1;
    /**
     * Built locally in onCreate for the demo user; for other users it stays null until a
     * successful server response replaces it.
     */
    public InitSet initSet = null;
    /**
     * Tab position 0 to 5, kept in step by both the tab listener and the pager listener;
     * buildSaveParams, openDocument, writeDocumentFile and the save methods branch on it, with 3
     * and 4 taking the stored-record path and the others the new-form path.
     */
    public int currentTab = 0;
    /**
     * Shared by all save steps: buildSaveParams replaces it with a new map, and writeDocumentFile,
     * saveDocument (including its worker thread) and completeDocument then read and add keys to
     * that same map.
     */
    public static Map<String, String> formData;
    public EFormToolkit eFormToolkit;
    public EFormSession eFormHelper;
    public FormXmlBuilder eFormBuilder;
    /**
     * Reset to "" by the dialog's 확인 button; showSaveFailureDialog compares it with "실패" and
     * saveDocument's demo check looks for "성공" or "작성완료" in it.
     */
    public static String dialogMessage = "";
    /**
     * Created once in onCreate; showSaveFailureDialog reuses the builder and replaces alertDialog,
     * so later isShowing checks see the newest dialog.
     */
    public static AlertDialog.Builder alertDialogBuilder;
    public static AlertDialog alertDialog;
    /**
     * Set to "-1" in onCreate and passed to the form as "formVersion" by buildSaveParams.
     */
    public String formVersion;
    public String hospitalLogo;

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the result API requires; on RESULT_OK the returned Intent must carry a "type" extra, and
     * whatever its value the auto-set list is reloaded.
     */
    public ActivityResultLauncher<Intent> autoSetLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object o) {
            ActivityResult result = (ActivityResult) o;
            if (result.getResultCode() == RESULT_OK) {
                String type = result.getData().getExtras().get("type").toString();
                switch (type) {
                    case "edit":
                        break;
                    case "plus":
                        break;
                }
                autoSetAdapter.reload();
            }
        }
    });


    /**
     * Strips the "cst" prefix and parses the rest, so "cst30" gives 30; a code whose remainder is
     * not a whole number makes parseInt throw NumberFormatException.
     */
    public int getCstLevel() {
        return Integer.parseInt(loginUser.getcst().replace("cst",""));
    }
    public String getUserIdNumber() {
        return loginUser.getIdnumber();
    }
    /**
     * Minimal worker pattern: a caller sets input (and for saves the doc fields), then starts the
     * task on a new Thread; run computes the result off the main thread and a Handler message
     * brings onPostExecute back to the thread that created the task.
     */
    public abstract class UploadTask<T1, T2> implements Runnable {
        public T1 input;
        public T2 result;
        public MainActivity activity = MainActivity.this;
        public String docName;
        public String tempFilePath;
        public String dataXml;
        abstract public T2 doInBackground(T1 input);
        abstract public void onPostExecute(T2 result);
        /**
         * The no-argument Handler binds to the looper of the thread constructing the task; every
         * task here is built in activity code on the UI thread, so onPostExecute runs there and
         * may touch views.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onPostExecute(result);
            }
        };

        // called on the calling thread before the task is started
        public void showProgress() {
        }

        /**
         * result is written on the worker thread and read in handleMessage; sending the message
         * after the assignment makes the write visible to onPostExecute.
         */
        @Override
        public void run() {
            result = doInBackground(input);
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches while the progress bar shows; calls
     * are not counted, so one hideLoading undoes any number of earlier showLoading calls.
     */
    public void showLoading() {
        viewBinding.progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void hideLoading() {
        viewBinding.progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Filters the form list on every edit: "  ABC " becomes "abc" before it reaches the adapter;
     * nothing happens until bottomListAdapter exists.
     */
    public final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchText = s.toString().toLowerCase().trim();
            if (bottomListAdapter != null) {
                bottomListAdapter.filter(searchText);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Without a user or API service it only stops the pull-to-refresh spinner; otherwise the demo
     * user goes straight to onInitSetReady with the locally built set, and other users request a
     * fresh set from the server.
     */
    public final void loadInitSetFromServer(InitSet _initset) {
        if (loginUser != null && apiService != null) {
            StringBuilder ept = new StringBuilder();
            // The demo set was built in onCreate and passed in as _initset; no network call or
            // folder check happens for this user.
            if (loginUser.getIdnumber().equals("demo")) {
                onInitSetReady(_initset);
                return;
            }
                // createDirectory is not recursive, so jaitsignDir must exist before docSaveDir
                // can be made; a failure only shows an alert and the method carries on.
                if (!Files.exists(Paths.get(jaitsignDir))) { //파일 초기화
                    try{
                        Files.createDirectory(Paths.get(jaitsignDir));
                    }catch (Exception e){
                        AlertHelper.showAlert(this,"오류발생","파일초기화에 실패했습니다.");
                    }
                }
                if (!Files.exists(Paths.get(docSaveDir))) { //파일 초기화
                    try{
                        Files.createDirectory(Paths.get(docSaveDir));
                    }catch (Exception e){
                        AlertHelper.showAlert(this,"오류발생","파일초기화에 실패했습니다.");
                    }
                }
                // Tells the server which templates are already on the device: each file name loses
                // ".ept" and gets a trailing comma, so files A01_3.ept and B02_1.ept give
                // "A01_3,B02_1,".
                File directory = new File(docSaveDir);
                File[] fileList = directory.listFiles();
                for (File file : fileList) {
                    ept.append(file.getName().replace(".ept", "") + ",");
                }
                // The call is asynchronous; its callbacks run later, after this method has
                // returned and while the loading overlay is still shown.
                Call<InitSet> call = apiService.getInitSetById(loginUser.getIdnumber(), ept.toString());
                call.enqueue(new Callback<InitSet>() {
                    @Override
                    public void onResponse(Call<InitSet> call, Response<InitSet> response) {
                        // Only an HTTP 200 with a body counts as success; any other status falls
                        // through to the same handling as a network failure.
                        if (response.code() == 200 && response.body() != null) {
                            initSet = response.body();
                            onInitSetReady(initSet);
                        } else {
                            // applyInitSet(null) skips all list and fragment work and only stops
                            // the refresh spinner, so the screen keeps its previous contents.
                            applyInitSet(null);
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<InitSet> call, Throwable t) {
                        applyInitSet(null);
                        hideLoading();
                    }
                });

        } else {
            // No user or API service yet: the only visible effect is ending a pull-to-refresh
            // gesture.
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Second stage of loading: once the pager has built its fragments it fills the UI, and for
     * non-demo users it picks the server address, writes any missing templates to docSaveDir and
     * sets MainApplication.ready, which openDocument requires.
     */
    public final void onInitSetReady(InitSet initSet) {
        // wait until all tab fragments are attached
        if(getSupportFragmentManager().getFragments().size()<6)
        {
            // Polls every 500 ms on the main thread until at least six fragments exist, matching
            // the six tab pages the pager keeps alive with its offscreen limit; there is no retry
            // cap, so it keeps polling until that count is reached.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onInitSetReady(initSet);
                }
            }, 500);
            return;
        }
        applyInitSet(initSet);
        // Created here as well because the template writes below need docSaveDir even when
        // loadInitSetFromServer was skipped.
        File file = new File(docSaveDir);
        if (!file.exists()) {
            file.mkdir();
        }
        if(!loginUser.getIdnumber().equals("demo")) {
            // Scans all init entries; a code containing SERVER_IP_1 sets serverIp1, and if several
            // match the last one wins, while none leaves it null.
            for (CodeName initdata : initSet.getinitdata()) {
                if (initdata.getCode().contains("SERVER_IP_1")) {
                    serverIp1 = initdata.getName();
                }
                if (initdata.getCode().contains("SERVER_IP_2")) {
                    String serverIp2 = initdata.getName();
                }
            }
            serverIp = serverIp1;

            // Each list entry maps to a template path of code_version.ept, so code "A01" with
            // version "3" gives doc_save/A01_3.ept, the same name stem reported to the server in
            // loadInitSetFromServer.
            for (CodeName name : initSet.getBottomlist()) {
                File targetFile = new File(docSaveDir + File.separator + name.getCode() + "_" + name.getVersion() + ".ept");
                // An entry whose code or version resolves outside docSaveDir, for example through
                // ".." or a separator, is skipped and no file is written for it.
                if (!isInsideDirectory(new File(docSaveDir), targetFile)) {
                    continue;
                }

                // An existing template is never overwritten, and an entry without formdata writes
                // nothing, so only new templates sent by the server land on disk.
                if (!targetFile.exists() && name.formdata != null) {

                    try {
                        FileWriter fileWriter = new FileWriter(targetFile, false);
                        fileWriter.write(name.formdata);
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e) {
                        // A failed template write stops the app: finishAffinity closes this task's
                        // activities and System.exit ends the process.
                        AlertHelper.showAlert(this, "오류발생", "파일초기화 실패 - 안드로이드서버를 확인해주십시오.");
                        finishAffinity();
                        System.exit(0);
                    }
                }
            }
            // Set only on the non-demo path, after all templates are in place; the demo user is
            // let through openDocument without it.
            MainApplication.ready = true;
        }
        hideLoading();

    }

    /**
     * Compares canonical paths, which resolve ".." and links; appending a separator to the base
     * means "/a/doc_save2/x" is not accepted under "/a/doc_save". Any IOException while resolving
     * is treated as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With null it only stops the refresh spinner; otherwise it refreshes the form list, favorites
     * and code-name map, then pushes the set into every FormFragment whose view exists and has not
     * been set up yet.
     */
    public final void applyInitSet(InitSet initset) {
        if (initset != null) {
            if (bottomListAdapter != null) {
                List<CodeName> resultData = initset.getBottomlist();
                // allItems always keeps the full server list; items is what the RecyclerView shows
                // and may be filtered.
                bottomListAdapter.allItems.clear();
                bottomListAdapter.allItems.addAll(resultData);
                // Favorites are handled two ways: for demo1, demo, level 30 or level 999 and up,
                // they are moved to the front of the main list; for other users they go to the
                // separate favorite adapter and stay in the main list as well.
                if (bottomListAdapter.favoriteCodes.size() > 0) {
                    List<CodeName> favoriteList = new ArrayList<>();
                    for (CodeName name : bottomListAdapter.allItems) {
                        if (bottomListAdapter.favoriteCodes.contains(name.getCode())) {
                            name.setFavorite(true);
                            favoriteList.add(name);
                            if (bottomListAdapter.activity.getUserIdNumber().equals("demo1") || Integer.parseInt(loginUser.getcst().replace("cst", "")) >= 999
                                    || bottomListAdapter.activity.getUserIdNumber().equals("demo") || bottomListAdapter.activity.getCstLevel() == 30) {
                                // Removing here and re-adding at index 0 below reorders the list:
                                // favorites {B} with list [A, B, C] end as [B, A, C].
                                resultData.remove(name);
                            }
                        }
                    }
                    if (bottomListAdapter.activity.getUserIdNumber().equals("demo1") || Integer.parseInt(loginUser.getcst().replace("cst", "")) >= 999
                            || bottomListAdapter.activity.getUserIdNumber().equals("demo") || bottomListAdapter.activity.getCstLevel() == 30) {
                        resultData.addAll(0, favoriteList);
                    } else {
                        bottomListAdapter.favoriteAdapter.items.clear();
                        bottomListAdapter.favoriteAdapter.items.addAll(favoriteList);
                        bottomListAdapter.favoriteAdapter.notifyDataSetChanged();
                    }
                }
                // A null search text means no filter is active, so the whole list is shown;
                // otherwise the current filter is reapplied to the new data.
                if (bottomListAdapter.searchText == null) {
                    bottomListAdapter.items.clear();
                    bottomListAdapter.items.addAll(resultData);
                    bottomListAdapter.notifyDataSetChanged();
                } else {
                    bottomListAdapter.filter(bottomListAdapter.searchText);
                }
                // The code-to-name map is only built for the same user group as above;
                // openDocument reads it to name each code in a comma-separated selection.
                if (bottomListAdapter.activity.getUserIdNumber().equals("demo1") || Integer.parseInt(loginUser.getcst().replace("cst", "")) >= 999
                        || bottomListAdapter.activity.getUserIdNumber().equals("demo") || bottomListAdapter.activity.getCstLevel() == 30) {
                    bottomListAdapter.codeNames = new HashMap<>();
                    for (CodeName name : bottomListAdapter.allItems) {
                        bottomListAdapter.codeNames.put(name.getCode(), name.getName());
                    }
                }
            }
            // Every FormFragment gets the new set, but the header and spinner setup below runs
            // only once per fragment, the first time its view exists and deptNames is still null.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FormFragment) {
                    FormFragment formFragment = (FormFragment) fragment;
                    formFragment.initSet = initset;
                    if (formFragment.deptNames == null && formFragment.getView() != null) {
                        // Both name arrays keep the order of the server lists, so a spinner
                        // position is also an index into getDeptcode() or getWardcode().
                        formFragment.deptNames = new String[initset.getDeptcode().size()];
                        formFragment.wardNames = new String[initset.getWardcode().size()];
                        for (int i = 0; i < initset.getDeptcode().size(); i++) {
                            formFragment.deptNames[i] = initset.getDeptcode().get(i).getName();
                        }
                        for (int i = 0; i < initset.getWardcode().size(); i++) {
                            formFragment.wardNames[i] = initset.getWardcode().get(i).getName();
                        }
                        formFragment.bindSpinner(formFragment.viewBinding.deptSpinner, formFragment.deptNames);
                        formFragment.bindSpinner(formFragment.viewBinding.wardSpinner, formFragment.wardNames);
                        String mid = "";
                        String[] midtmp = null;
                        // Each tab picks its column layout: 1 uses middlelist_i, 2 uses _e, 3 and
                        // 5 share _t, 4 uses _s, and any other index (tab 0) uses _o; the demo
                        // user takes FormFragment's fixed name arrays instead of the server's
                        // dash-separated column names.
                        switch (formFragment.tabIndex) {
                            case 1:
                                mid = initset.getMiddlelist_i().getVisible();
                                if (loginUser.getIdnumber().equals("demo")) {
                                    midtmp = FormFragment.demoNamesI;
                                } else {
                                    midtmp = initset.getMiddlelist_i().getcolnm().split("-");
                                }
                                break;
                            case 2:
                                mid = initset.getMiddlelist_e().getVisible();
                                if (loginUser.getIdnumber().equals("demo")) {
                                    midtmp = FormFragment.demoNamesE;
                                } else {
                                    midtmp = initset.getMiddlelist_e().getcolnm().split("-");
                                }
                                break;
                            case 3:
                                mid = initset.getMiddlelist_t().getVisible();
                                if (loginUser.getIdnumber().equals("demo")) {
                                    midtmp = FormFragment.demoNamesT;
                                } else {
                                    midtmp = initset.getMiddlelist_t().getcolnm().split("-");
                                }
                                break;

                            case 4:
                                mid = initset.getMiddlelist_s().getVisible();
                                if (loginUser.getIdnumber().equals("demo")) {
                                    midtmp = FormFragment.demoNamesS;
                                } else {
                                    midtmp = initset.getMiddlelist_s().getcolnm().split("-");
                                }
                                break;
                            case 5:
                                mid = initset.getMiddlelist_t().getVisible();
                                if (loginUser.getIdnumber().equals("demo")) {
                                    midtmp = FormFragment.demoNamesT;
                                } else {
                                    midtmp = initset.getMiddlelist_t().getcolnm().split("-");
                                }
                                break;

                            default:
                                mid = initset.getMiddlelist_o().getVisible();
                                if (loginUser.getIdnumber().equals("demo")) {
                                    midtmp = FormFragment.demoNamesO;
                                } else {
                                    midtmp = initset.getMiddlelist_o().getcolnm().split("-");
                                }
                                break;

                        }
                        if (formFragment.getView() != null) {
                            // The visibility string is a dash-separated mask aligned with the
                            // column names: mask "1-0-1" with names [No, Name, Age] puts "No" in
                            // the first header slot and "Age" in the second, leaving tempMids as
                            // [No, Age]. Marked columns past the end of the name array are
                            // ignored.
                            String[] visibles = mid.split("-");
                            List<String> tempMids = new ArrayList<>();
                            int visibleCount = 0;
                            for (int i = 0; i < visibles.length; i++) {
                                if ("1".equals(visibles[i]) && i < midtmp.length) {
                                    // visibleCount, not i, picks the header view, so shown headers
                                    // fill the slots from the left without gaps.
                                    TextView textView = formFragment.getView().findViewById(FormFragment.viewIds[visibleCount]);
                                    textView.setText(midtmp[i]);
                                    tempMids.add(midtmp[i]);
                                    AlertHelper.applyLabelStyle(midtmp[i], textView);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setOnClickListener(new SortHeaderClickListener(formFragment));
                                    visibleCount++;
                                }
                            }
                            if (formFragment.viewBinding != null && formFragment.viewBinding.headerText != null) {
                                formFragment.viewBinding.headerText.setVisibility(View.VISIBLE);
                            }
                            // The selected adapter receives the same visible column names in the
                            // same order as the headers.
                            if (formFragment.selectedAdapter != null) {
                                formFragment.selectedAdapter.items.clear();
                                formFragment.selectedAdapter.items.addAll(tempMids);
                            }
                        }
                        // Restores the saved ward choice for tabs 1, 2 and 4 from the shared prefs
                        // keys shared_pref_tp_in, shared_pref_tp_em and shared_pref_tp_doc; the
                        // loop runs over wardNames but reads getWardcode(), which works because
                        // both have the same length and order, and the last matching index wins.
                        if (formFragment.wardNames != null) {
                            if (formFragment.tabIndex == 1) {
                                for (int j = 0; j < formFragment.wardNames.length; j++) {
                                    if (initset.getWardcode().get(j).getCode().equals(SharedPrefsHelper.prefs(MainApplication.getAppContext()).getString("shared_pref_tp_in",""))) {
                                        formFragment.viewBinding.wardSpinner.setSelection(j);
                                    }
                                }
                            } else if (formFragment.tabIndex == 2) {
                                for (int j = 0; j < formFragment.wardNames.length; j++) {
                                    if (initset.getWardcode().get(j).getCode().equals(SharedPrefsHelper.prefs(MainApplication.getAppContext()).getString("shared_pref_tp_em",""))) {
                                        formFragment.viewBinding.wardSpinner.setSelection(j);
                                    }
                                }
                            } else if (formFragment.tabIndex == 4) {
                                for (int j = 0; j < formFragment.wardNames.length; j++) {
                                    if (initset.getWardcode().get(j).getCode().equals(SharedPrefsHelper.prefs(MainApplication.getAppContext()).getString("shared_pref_tp_doc",""))) {
                                        formFragment.viewBinding.wardSpinner.setSelection(j);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every call, including the null path, so a pull-to-refresh always ends here.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }
    /**
     * The background step returns "" at once; the thread and Handler hop only delay
     * startEFormViewer until after the current call returns, and the start itself runs on the UI
     * thread.
     */
    public final void openEFormViewer(final String formPath) {
        UploadTask task = new UploadTask<String, String>() {
            @Override
            public String doInBackground(String input) {
                return "";
            }
            @Override
            public void onPostExecute(String result) {
                String startResult = eFormToolkit.startEFormViewer(formPath);
                // ERROR_004 gets its own message because onCreate sets the toolkit to reject a
                // second call within 2000 ms; every other failure code is shown after a general
                // message, and on success the loading overlay is left for the viewer side to
                // clear.
                if (!startResult.equals("SUCCESS")) {
                    String message;
                    if (startResult.equals("ERROR_004")) {
                        message = "천천히 동의서를 열어주십시오.(2초이내 중복오류)";
                    } else {
                        message = "동의서를 읽지못하였습니다.";
                    }
                    AlertHelper.showAlert(MainActivity.this, "오류발생", message + " - " + startResult);
                    hideLoading();
                }
            }
        };
        // input is never read by doInBackground, but run passes it through, so it is set for
        // consistency with the other tasks.
        task.input = "";
        new Thread(task).start();
    }
    /**
     * Builds code, name and path arrays for one or several selected forms, then either opens the
     * viewer directly (tab 3) or runs EFormLaunchTask with the form XML; for non-demo users
     * nothing happens until onInitSetReady has marked the app ready.
     */
    public final void openDocument(Data data, String selectedCode, String selectedName, String selectedVersion) {
        if (!loginUser.getIdnumber().equals("demo") && !MainApplication.isReady()) {
            return;
        }
        showLoading();
        String form_json = "";
        String[] selectedCodes;
        String[] selectedNames;
        String[] selectedPaths;
        // A comma means several forms were picked; names then come from the code-name map built in
        // applyInitSet rather than from selectedName.
        if (selectedCode.contains(",")) {
            selectedCodes = selectedCode.split(",");
            selectedNames = new String[selectedCodes.length];
            int index = 0;
            for (String code : selectedCodes) {
                code = code.replace(",", "");
                selectedNames[index++] = bottomListAdapter.codeNames.get(code);
            }
            // Demo files are found by name: for each selected name the last file in eptDir whose
            // name contains it supplies the path, and a name missing from the map aborts with an
            // alert.
            if (loginUser.getIdnumber().equals("demo")) {
                selectedPaths = new String[selectedCodes.length];
                index = 0;
                for (String selectedName_ : selectedNames) {
                    if (selectedName_ == null) {
                        AlertHelper.showAlert(this, "오류발생", "서식열기실패");
                        hideLoading();
                        return;
                    } else {
                        if (!Files.exists(Paths.get(eptDir))) { //파일 초기화
                            try {
                                Files.createDirectory(Paths.get(eptDir));
                            } catch (Exception e) {
                                AlertHelper.showAlert(this, "오류발생", "파일초기화에 실패했습니다.");
                            }
                        }
                        File directory = new File(eptDir);
                        File[] files = directory.listFiles();
                        for (File file : files) {
                            if (file.getName().contains(selectedName_)) {
                                selectedPaths[index] = eptDir + File.separator + file.getName();
                            }
                        }

                    }
                    index++;
                }
            } else {
                // For non-demo multi-selection no paths are passed, leaving the builder to work
                // from codes and names only.
                selectedPaths = null;
            }
        } else {
            selectedCodes = new String[]{selectedCode};
            selectedNames = new String[]{selectedName};
            selectedPaths = null;
            if (loginUser.getIdnumber().equals("demo")) {
                if (!Files.exists(Paths.get(eptDir))) { //파일 초기화
                    try {
                        Files.createDirectory(Paths.get(eptDir));
                    } catch (Exception e) {
                        AlertHelper.showAlert(this, "오류발생", "파일초기화에 실패했습니다.");
                    }
                }
                File directory = new File(eptDir);
                File[] files = directory.listFiles();
                for (File file : files) {
                    if (file.getName().contains(selectedName)) {
                        selectedPaths = new String[]{eptDir + File.separator + file.getName()};
                    }
                }
            }else
            {
                // A single non-demo form is found by the code_version stem written by
                // onInitSetReady, so code "A01" with version "3" matches A01_3.ept; if nothing
                // matches, selectedPaths stays null.
                File file = new File(docSaveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                    File[] files = file.listFiles();
                    for (File file1 : files) {
                        if (file1.getName().contains(selectedCode + "_" + selectedVersion)) {
                            selectedPaths = new String[]{file.getPath() + File.separator + file1.getName()};
                        }
                    }
            }
        }
        // The builder gets "demo" for the demo user and "new" for everyone else.
        String uid;
        if (loginUser.getIdnumber().equals("demo"))
        {uid = "demo";}
        else{ uid="new";}
        // Tab 3 sends the built XML straight to the viewer; other tabs hand it to EFormLaunchTask
        // on a new thread. Both call buildSaveParams first, which resets formData for this
        // document.
        if (currentTab == 3) {
            openEFormViewer(eFormBuilder.buildFormXml(uid, buildSaveParams(data), selectedCodes, selectedNames, selectedPaths));
        } else {
            form_json = eFormBuilder.buildFormXml(uid, buildSaveParams(data), selectedCodes, selectedNames, selectedPaths);
            UploadTask task = new EFormLaunchTask(MainActivity.this, form_json);
            task.input = "";
            new Thread(task).start();
        }
    }
    /**
     * Temporary save with sharing: a non-empty form is first written as a 임시공유 copy into
     * docTempShareDir and then uploaded through saveDocument; saveStatus is set to 1 on both
     * branches.
     */
    public void tempSaveDocument(String docname, ArrayList<String> saveimages, ArrayList<ResultRecordFile> recordimage, String xmlJson, String filepath) {
        if (currentTab == 4) {
            AlertHelper.showAlert(this, "오류발생", "기록변경의 임시저장은 사용불가능합니다.\r\n기록변경은 '저장'만 가능\r\n(데이터 사용불가)");
        }
        if (xmlJson == null || xmlJson.equals("")) {//data == null
            // writeDocumentFile returns at once for empty XML, so on this branch nothing is
            // written and only the failure alert remains.
            writeDocumentFile("임시저장", docTempSaveDir, docname, filepath, xmlJson,null);
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showAlert(this, "오류발생", " data null - 임시저장이 실패하였습니다.");
        } else {
            showLoading();
            writeDocumentFile("임시공유", docTempShareDir, docname, filepath, xmlJson,null);
            showLoading();
            saveDocument(docname, saveimages, recordimage, xmlJson, filepath);
            eFormHelper.saveStatus = 1;
            showLoading();
        }
    }

    /**
     * Called when saveDocument cannot get the server time: the form is kept locally with
     * saveTempDocument, then a non-cancelable dialog shows the krtime text, for example
     * "(서버확인불가)".
     */
    public void showSaveFailureDialog(String docname, String xmlJson, String filepath, String krtime) {
        // If a dialog whose message is "실패" is already showing, the call returns before saving
        // again; any other visible dialog is dismissed first.
        if (alertDialog.isShowing()) {
            if (dialogMessage.equals("실패")) {
                return;
            }
            alertDialog.dismiss();
        }
        saveTempDocument(docname, xmlJson, filepath);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("오류발생 - 임시저장처리");
        alertDialogBuilder.setMessage("보험구분/과가 바뀌었거나 네트워크연결이 불안정 합니다, \n작성중인 동의서를 임시저장하였습니다. " + "\n" + krtime);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Fills formData for the form being opened and returns it: tabs 3 and 4 reload a stored record
     * from disk, other tabs build fields from the selected patient and login data. Returns null
     * when a stored record cannot be found or read.
     */
    public final Map buildSaveParams(Data data) {
        formData = new HashMap<>();
        if (currentTab == 3 || currentTab == 4) {
            for(Map.Entry<String, String> entry : data.getMap().entrySet())
            {
                // The "today" field of a stored record is replaced with the current date in
                // yyyy-MM-dd form.
                if(entry.getKey().equals("today")) {
                    formData.put(entry.getKey(), LocalDate.now().toString());
                }else {
                    formData.put(entry.getKey(), entry.getValue());
                }
            }
            File directory = new File(tempDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Tab 4 locates the completed file by a prefix: 작성일시 trimmed, with spaces and colons
            // turned into dashes, then _환자번호_환자명; a value "YYYY-MM-DD hh:mm:ss" becomes
            // "YYYY-MM-DD-hh-mm-ss_…", and the last file whose name contains it is used.
            if (currentTab == 4) {
                String prefix = formData.get("작성일시").trim().replace(" ", "-").replace(":", "-");
                prefix = prefix + "_" + formData.get("환자번호") + "_" + formData.get("환자명");
                String completeDirPath = docCompleteSaveDir + File.separator;
                if (!Files.exists(Paths.get(completeDirPath))) {
                    AlertHelper.showAlert(this, "오류발생", "해당 기록의 대한 정보는 이 디바이스에 없습니다.");
                    return null;
                }
                String filePath = null;
                File dir = new File(completeDirPath);
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (file.getName().contains(prefix)) {
                        filePath = file.getName();
                    }
                }
                if (filePath == null) {
                    AlertHelper.showAlert(this, "오류발생", "해당 기록의 대한 정보는 이 디바이스에 없습니다.");
                    return null;
                }
                // 파일위치 points at the found completed file; 성명 and sign_code are copied from 환자명
                // and 서식명 so the temp file name below can use them.
                formData.put("파일위치", completeDirPath + filePath);
                formData.put("성명", formData.get("환자명"));
                formData.put("sign_code", formData.get("서식명"));
            }
            try {
                // Stored files are decrypted whole and split on "/rowdata: part 0 is the
                // key:"value" header, part 1 the form body; if the marker is missing, split[1]
                // throws and the catch returns null.
                CryptoHelper aes128 = new CryptoHelper(3);
                String input = new String(Files.readAllBytes(Paths.get(formData.get("파일위치"))));
                String decode = aes128.decrypt(input);
                String[] split = decode.split("\"/rowdata");

                // The body goes to a new temp .ept named from today's date, the first eight
                // characters of the current time (HH:mm:ss with dashes), 성명 and sign_code, and
                // 임시파일위치 keeps its path.
                String docFile = tempDir + File.separator + "temp" + LocalDate.now().toString() + "-" + LocalTime.now().toString().substring(0, 8).replace(":", "-") + formData.get("성명") + formData.get("sign_code") + ".ept";
                File file = new File(docFile);
                FileWriter fileWriter = new FileWriter(file, false);
                fileWriter.write(split[1]);
                fileWriter.flush();
                fileWriter.close();
                formData.put("임시파일위치", file.getPath());
                if (currentTab == 3 || currentTab == 4){
                    // Header parsing: "a:\"1\",b:\"2" splits on ", into a:"1 and b:"2, and each
                    // then splits on :" into key and value; limit -1 keeps empty trailing values.
                    // Keys already present win, and 임시파일위치 is never taken from the file.
                    String[] xml = split[0].split("\",",-1);
                    for (int i = 0; i < xml.length; i++) {
                        String[] result = xml[i].split(":\"",-1);
                        if(!result[0].equals("임시파일위치") && !formData.containsKey(result[0])) {
                            formData.put(result[0], result[1]);
                        }
                    }
                }
            } catch (Exception e) {
                hideLoading();
                AlertHelper.showAlert(this, "오류발생", "파일초기화 실패 - 임시저장데이터 열기가 실패했습니다.");
                return null;
            }
            return formData;

        } else {
            // New-form tab code: 0 is tp_out, 1 is tp_in, and any other tab reaching here (2 or 5)
            // is tp_emergency.
            formData.put("tab", currentTab == 0 ? "tp_out" : currentTab == 1 ? "tp_in" : "tp_emergency");
            formData.put("serverInfo", serverIp);
            formData.put("formVersion", formVersion);
            formData.put("hos_logo", hospitalLogo);
            // The signature and text fields default to empty and are filled from init entries
            // below, so the form always receives all four keys.
            formData.put("hos_sign_1", "");
            formData.put("hos_sign_2", "");
            formData.put("hos_sign_login", "");
            formData.put("hos_txt_1", "");
            // Signature lookup uses the 의사 value and the login name as code suffixes, so doctor
            // "D1" matches code HOS_SIGN_D1; when several entries match, the last one wins.
            if(initSet.getinitdata() != null) {
                for (CodeName name : initSet.getinitdata()) {
                    if (name.getCode().equals("HOS_SIGN_" + data.getMap().get("의사"))) {
                        formData.replace("hos_sign_1", name.getName());
                    }
                    if (name.getCode().equals("HOS_SIGN_2_" + data.getMap().get("의사"))) {
                        formData.replace("hos_sign_2", name.getName());
                    }
                    if (name.getCode().equals("HOS_SIGN_" + loginUser.getName())) {
                        formData.replace("hos_sign_login", name.getName());
                    }
                    if (name.getCode().equals("HOS_TXT_1_" + data.getMap().get("의사"))) {
                        formData.replace("hos_txt_1", name.getName());
                    }
                }
            }else {
                formData.replace("hos_sign_1", "iVBORw0KGgoAAAANSUhEUgAAAGgAAAAeCAIAAABPBcwqAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJMSURBVGhD7ZjbgawgDECti4Kox2pohmJmCUQIkGBwnIeznq/rEJJwRHHv8rg5xA+J86tZlsWsHq+fx1k54f8Rl4aHtHOvL061mW5xPeeJk4ZZR7c4QCGORS3Ou9WaxTq8fB0Tha4gLuV/g7iZQm8S1w5OPapfLG4n9hbXgw+SKCXyKXG4kI5movfOmhxpjF0dmzi+wdg4ZSECeqtD8o81YhaFOBZhxpw4IabNLYTh5poWRxZFYr5GHILL4p4gTE43j0MJNDtmMJZsxbhP1yrnoFBNKmtw+8rxYzNbvRHt3Fj5aXGorRtoJ2iFKONKGP5rx8zXiUve2GXWQ1KCFlUcBmHzeO+EpaRYUdwBzhA38NZ2jBnoI80hFKJsmUpM+aXP3LRxAieI2xoeQAvQ8HCgOs/U5gsRcH81ETl15y6NTIgLb2g4+cvZHwnXFm75TprXiAPSX1SZ6qwAhuLCWRJnseO5mXDckJwz4nzVm0DXMuWMR3VMEVivSRQHB3CMH1gg7nKEWly+KeFlAlurnhCuySeomE4rTt0VD5NVKFTWtVMM/FaTlS1i3f047KNvMKIVp67Hw2SVCgXCg2Tn66SEew3qohKjx6wTt93wPnXeCdXLHnd2yQ6vj/rl6sNPcWbdgljoIJ8WlwUhpAZuEg4qjg+qnytALnQIpRLsbz8O2+O9ceLinLL4pgKMUTNwejffa/TlCoz+J0AuNI16L+UbBn2ddjhcF7W4wAs+R67LjLhI2FmwtU76AL4u0+Ke4ofEvZdb3EFucYd4PP4ACLjyA+SQXkMAAAAASUVORK5CYII=");
                formData.replace("hos_sign_2", "iVBORw0KGgoAAAANSUhEUgAAAGgAAAAeCAIAAABPBcwqAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJMSURBVGhD7ZjbgawgDECti4Kox2pohmJmCUQIkGBwnIeznq/rEJJwRHHv8rg5xA+J86tZlsWsHq+fx1k54f8Rl4aHtHOvL061mW5xPeeJk4ZZR7c4QCGORS3Ou9WaxTq8fB0Tha4gLuV/g7iZQm8S1w5OPapfLG4n9hbXgw+SKCXyKXG4kI5movfOmhxpjF0dmzi+wdg4ZSECeqtD8o81YhaFOBZhxpw4IabNLYTh5poWRxZFYr5GHILL4p4gTE43j0MJNDtmMJZsxbhP1yrnoFBNKmtw+8rxYzNbvRHt3Fj5aXGorRtoJ2iFKONKGP5rx8zXiUve2GXWQ1KCFlUcBmHzeO+EpaRYUdwBzhA38NZ2jBnoI80hFKJsmUpM+aXP3LRxAieI2xoeQAvQ8HCgOs/U5gsRcH81ETl15y6NTIgLb2g4+cvZHwnXFm75TprXiAPSX1SZ6qwAhuLCWRJnseO5mXDckJwz4nzVm0DXMuWMR3VMEVivSRQHB3CMH1gg7nKEWly+KeFlAlurnhCuySeomE4rTt0VD5NVKFTWtVMM/FaTlS1i3f047KNvMKIVp67Hw2SVCgXCg2Tn66SEew3qohKjx6wTt93wPnXeCdXLHnd2yQ6vj/rl6sNPcWbdgljoIJ8WlwUhpAZuEg4qjg+qnytALnQIpRLsbz8O2+O9ceLinLL4pgKMUTNwejffa/TlCoz+J0AuNI16L+UbBn2ddjhcF7W4wAs+R67LjLhI2FmwtU76AL4u0+Ke4ofEvZdb3EFucYd4PP4ACLjyA+SQXkMAAAAASUVORK5CYII=");
                formData.replace("hos_sign_login", "iVBORw0KGgoAAAANSUhEUgAAAGgAAAAeCAIAAABPBcwqAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJMSURBVGhD7ZjbgawgDECti4Kox2pohmJmCUQIkGBwnIeznq/rEJJwRHHv8rg5xA+J86tZlsWsHq+fx1k54f8Rl4aHtHOvL061mW5xPeeJk4ZZR7c4QCGORS3Ou9WaxTq8fB0Tha4gLuV/g7iZQm8S1w5OPapfLG4n9hbXgw+SKCXyKXG4kI5movfOmhxpjF0dmzi+wdg4ZSECeqtD8o81YhaFOBZhxpw4IabNLYTh5poWRxZFYr5GHILL4p4gTE43j0MJNDtmMJZsxbhP1yrnoFBNKmtw+8rxYzNbvRHt3Fj5aXGorRtoJ2iFKONKGP5rx8zXiUve2GXWQ1KCFlUcBmHzeO+EpaRYUdwBzhA38NZ2jBnoI80hFKJsmUpM+aXP3LRxAieI2xoeQAvQ8HCgOs/U5gsRcH81ETl15y6NTIgLb2g4+cvZHwnXFm75TprXiAPSX1SZ6qwAhuLCWRJnseO5mXDckJwz4nzVm0DXMuWMR3VMEVivSRQHB3CMH1gg7nKEWly+KeFlAlurnhCuySeomE4rTt0VD5NVKFTWtVMM/FaTlS1i3f047KNvMKIVp67Hw2SVCgXCg2Tn66SEew3qohKjx6wTt93wPnXeCdXLHnd2yQ6vj/rl6sNPcWbdgljoIJ8WlwUhpAZuEg4qjg+qnytALnQIpRLsbz8O2+O9ceLinLL4pgKMUTNwejffa/TlCoz+J0AuNI16L+UbBn2ddjhcF7W4wAs+R67LjLhI2FmwtU76AL4u0+Ke4ofEvZdb3EFucYd4PP4ACLjyA+SQXkMAAAAASUVORK5CYII=");
                formData.replace("hos_txt_1", "");
            }

            // Date and time use the device clock: the first eight characters of LocalTime are
            // HH:mm:ss.
            formData.put("today", LocalDate.now().toString());
            formData.put("time", LocalTime.now().toString().substring(0, 8));
            formData.put("today_time", LocalDate.now().toString() + " " + LocalTime.now().toString().substring(0, 8));
            formData.put("hos_name", loginUser.gethospital());

            formData.put("blood_1","");
            formData.put("blood_2","");

            formData.put("writer",loginUser.getName());

            formData.put("surgery_date","");
            formData.put("admission_date","");
            formData.put("oder_date","");
            formData.put("writer_id", loginUser.getIdnumber());

            if (currentTab == 1) {
                formData.put("입원정보ID", "");
            }

            // Copies the patient data into formData, renaming 성명, 나이, 성별 and 환자번호 to ptname, age,
            // sex and ptno, and mirroring three date keys into the fixed date fields set above.
            for (Map.Entry<String, String> entry : data.getMap().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Age values are cut at the first dot, so "45.0" becomes "45".
                if ("나이".equals(key) && value.contains(".")) {
                    value = value.substring(0, value.indexOf("."));
                }

                if (key == "성명" || key.equals("성명")) {
                    key = "ptname";
                } else if (key == "나이" || key.equals("나이")) {
                    key = "age";
                } else if (key == "성별" || key.equals("성별")) {
                    // Codes M or F map by letter, anything else by whether it is "남": "M" and "남"
                    // give "남 ", while "F", "여" or "X" give "여 "; the trailing space is part of
                    // the stored value.
                    value = (value.equals("M") || value.equals("F") ? value.equals("M") : value.equals("남")) ? "남 " : "여 ";
                    key = "sex";
                } else if (key == "환자번호" || key.equals("환자번호")) {
                    key = "ptno";
                }

                if (key == "수술일자" || key.equals("수술일자")) {
                    formData.replace("surgery_date", value);
                }
                if (key == "입원일" || key.equals("입원일")) {
                    formData.replace("admission_date", value);
                }
                if (key == "진료일" || key.equals("진료일")) {
                    formData.replace("oder_date", value);
                }
                // Null values are stored as "" so later string building never writes the word null
                // for these entries.
                if (value == null) {
                    value = "";
                }

                if (key == "입원정보ID" || key.equals("입원정보ID")) {
                    formData.replace("입원정보ID", value);
                }

                formData.put(key, value);
            }
            // Inpatient forms without a surgery date fall back to 예약일자, then 예약일, if either key
            // came in with the patient data.
            if (formData.get("tab").equals("tp_in") && (formData.get("surgery_date") == null || formData.get("surgery_date").equals(""))) {
                if (formData.containsKey("예약일자")) {
                    formData.replace("surgery_date", formData.get("예약일자"));
                }
                else if (formData.containsKey("예약일")) {
                    formData.replace("surgery_date", formData.get("예약일"));
                }
            }
        }
        return formData;
    }

    /**
     * Local-only temporary save: writes a 임시저장 copy into docTempSaveDir, refreshes the list when
     * on tab 3 and shows the completion dialog; saveStatus becomes 1 on both branches.
     */
    public void saveTempDocument(String docname, String xmlJson, String filepath) {
        if (currentTab == 4 ) {
            AlertHelper.showAlert(this, "오류발생", "기록변경의 임시저장은 사용불가능합니다.\r\n기록변경은 '저장'만 가능\r\n(데이터 사용불가)");
        }
        if (xmlJson == null || xmlJson.equals("")) {//data == null
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showAlert(this, "오류발생", " data null - 임시저장이 실패하였습니다.");
        } else {
            writeDocumentFile("임시저장",docTempSaveDir, docname, filepath, xmlJson,null);
            if (currentTab == 3 ) {
                reloadCurrentFragment();
            }
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showDialog(MainActivity.this, "    ", "임시저장 완료", dialogMessage, alertDialog);
        }
    }
    /**
     * Final save: makes sure all media and record folders exist, then runs an UploadTask that
     * takes the server clock off the main thread and, on return, copies media, builds the JSON
     * payload and posts it to one of three endpoints.
     */
    public void saveDocument(String docname, ArrayList<String> saveimages, ArrayList<ResultRecordFile> recordimage, String xmlJson, String filepath) {

        File directory = new File(String.valueOf(clipeTempDir));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(String.valueOf(clipeFormDir));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(String.valueOf(audioDir));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(String.valueOf(imgDir));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(String.valueOf(recordDir));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(String.valueOf(docCompleteSaveDir));
        if (!file.exists()) {
            file.mkdirs();
        }
        // For the demo user a dialog message of "성공" or one containing "작성완료" ends the save at
        // once, before any task starts.
        if (loginUser.getIdnumber().equals("demo") && (dialogMessage.equals("성공") || dialogMessage.contains("작성완료"))) {
            hideLoading();
            return;
        }
        UploadTask task = new UploadTask<String, String>() {
            @Override
            public void showProgress() { // doInBackGround 함수가 실행되기 전 먼저 실행
                showLoading();
            }
            @Override
            public String doInBackground(String input) {
                // Returns "" on any failure, which onPostExecute treats as no server time for
                // non-demo users.
                String server="";
                try {
                    OkHttpClient httpClient;

                    // The demo user gets 2 s connect, read and write timeouts, everyone else 60 s,
                    // so a demo save without a server fails fast.
                    if(loginUser.getIdnumber().equals("demo")) {
                        OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder();
                        apiBuilder.connectTimeout(2L, TimeUnit.SECONDS);
                        apiBuilder.readTimeout(2L, TimeUnit.SECONDS);
                        apiBuilder.writeTimeout(2L, TimeUnit.SECONDS);
                        httpClient = apiBuilder.build();
                    }else{
                        OkHttpClient.Builder apiBuilder = new OkHttpClient.Builder();
                        apiBuilder.connectTimeout(60L, TimeUnit.SECONDS);
                        apiBuilder.readTimeout(60L, TimeUnit.SECONDS);
                        apiBuilder.writeTimeout(60L, TimeUnit.SECONDS);
                        httpClient = apiBuilder.build();
                    }
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("http://" + loginUser.getIp() + "/jaitsign/");
                    // server time taken from the response "date" header
                    server = httpClient.newCall(requestBuilder.build()).execute().header("date");
                    // The Date header is parsed in RFC 1123 form with US month and day names and
                    // reformatted in Asia/Seoul time, so 03:00:00 GMT becomes 12:00:00; save_date
                    // is written into the shared formData from this worker thread.
                    Date datetimenew = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(server);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                    formData.put("save_date", format.format(datetimenew));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.KOREA);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                    // The returned stamp uses yyyy-MM-dd_HH-mm-ss, the same pattern
                    // completeDocument parses and the file name prefix below uses.
                    server = dateFormat.format(datetimenew);
                } catch (Exception e) {
                }
                return server;
            }
            @Override
            public void onPostExecute(String server) {
                String krtime = server;
                // The demo user always uses the device clock in Seoul time; other users with no
                // server time are sent to showSaveFailureDialog and nothing is uploaded.
                if(loginUser.getIdnumber().equals("demo")) {
                    Date datetimenew = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.KOREA);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                    krtime = dateFormat.format(datetimenew);
                }
                else if (krtime.equals("")) {
                    showSaveFailureDialog(docname, xmlJson, filepath, "(서버확인불가)");
                    return;
                }
                File file1 = new File(String.valueOf(recordDir));
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                file1 = new File(String.valueOf(imgDir));
                if (!file1.exists()) {
                    file1.mkdirs();
                }

                JsonObject imgobj = new JsonObject();
                JsonObject contentobj = new JsonObject();
                JsonObject savequeryParam = new JsonObject();
                JsonObject recordobj = new JsonObject();
                JsonObject saveObject = new JsonObject();

                if (saveimages.size() > 0) {//이미지처리
                    int i = 0;
                    for (String value : saveimages) {
                        // Image copies are named krtime_ptno_ptname_docname_tail, with the
                        // characters | \ ? * < " : > / in docname replaced by "_" and the tail
                        // taken from two characters before ".jpg" with underscores removed, so
                        // ".../sign_01.jpg" gives "01.jpg" and ".../a_1.jpg" gives "1.jpg".
                        String name = krtime + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + docname.replaceAll("[|\\\\?*<\":>/]+", "_") + "_" + value.substring(value.indexOf(".jpg") - 2).replace("_", "");
                        File source1 = new File(value);
                        File target1 = new File(imgDir + name);
                        try {
                            // Files.copy without options fails if the target already exists; any
                            // copy failure aborts the whole save, with an alert only for non-demo
                            // users.
                            Files.copy(source1.toPath(), target1.toPath());

                        } catch (IOException e) {
                            e.printStackTrace();
                            if (!loginUser.getIdnumber().equals("demo")) {
                                AlertHelper.showAlert(MainActivity.this, "동의서작성 실패", "이미지파일처리에 실패하였습니다.");
                            }
                            hideLoading();
                            return;
                        }
                        // Each image is also re-encoded as PNG and stored as Base64 under its
                        // index "0", "1", …; PNG ignores the quality argument, and recycle frees
                        // the bitmap after encoding.
                        Bitmap bitmap = BitmapFactory.decodeFile(saveimages.get(i));
                        String key = "" + i;
                        Base64.Encoder encoder = Base64.getEncoder();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                        imgobj.addProperty(key, encoder.encodeToString(baos.toByteArray()));
                        bitmap.recycle();
                        i++;
                    }

                }
                if (recordimage.size() > 0) {//기록처리
                    for (ResultRecordFile value : recordimage) {

                        // Recordings follow the same naming with ".mp4", but docname is used
                        // unchanged; each file's Base64 is stored under its new file name.
                        String name = krtime + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + docname + "_" + value.getPath().substring(value.getPath().indexOf(".mp4") - 2).replace("_", "");
                        File videofiles = new File(value.getPath());
                        File target1 = new File(recordDir + name);
                        try {
                            Files.copy(videofiles.toPath(), target1.toPath());

                        } catch (IOException e) {
                            e.printStackTrace();
                            AlertHelper.showAlert(MainActivity.this, "동의서작성 실패", "녹음파일처리에 실패하였습니다.");
                            hideLoading();
                            return;
                        }
                        recordobj.addProperty(name, AlertHelper.encodeFileBase64(videofiles));
                    }
                }
                // The demo user never uploads: demoDir is emptied, each image is copied there
                // under a descriptive name ending in _1_index.jpg, and per-image copy errors are
                // ignored, so only one demo form is kept at a time.
                if(loginUser.getIdnumber().equals("demo"))
                {
                    try {
                        File[] fileList = (new File(demoDir)).listFiles();
                        for (File file : fileList) {
                            file.delete();
                        }
                        int i = 0;
                        for (String value : saveimages) {
                            try {
                                String name = formData.get("ptno") + "_" + formData.get("ptname") + "_" + (formData.get("tab").equals("tp_out") ? "외래" : formData.get("tab").equals("tp_in") ? "입원" : "수술") + "_" + formData.get("today") + "_" + formData.get("DEPT") + "_" + formData.get("병동") + "_" + docname + "_" + formData.get("writer") + "_" + krtime + "_" + "1";
                                Files.copy(Paths.get(value), Paths.get(demoDir + File.separator + name + "_" + i + ".jpg"));

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }

                    } catch (Exception e) {
                    }
                    eFormHelper.saveStatus = 1;
                    hideLoading();
                    AlertHelper.showDialog(MainActivity.this, "    ", "작성완료\r\n\r\n데모버전 - 이전의 서식은 삭제됩니다.\r\n(하나의 서식만 저장)", dialogMessage, alertDialog);
                    // On tab 3 the demo save also turns the stored record into a completed one
                    // with the device time.
                    if (currentTab == 3 ) {
                        completeDocument(null);
                    }
                    return;
                }
                // doc_name always ends up holding the docname passed to this save.
                if (formData.get("doc_name") == null) {
                    formData.put("doc_name", docname);
                }
                else {
                    formData.replace("doc_name", docname);
                }
                // The whole form file at filepath is sent Base64-encoded inside a JSON object of
                // its own.
                saveObject.addProperty("doc_complete_json", AlertHelper.encodeFileBase64(new File(filepath)));
                // For a shared temporary record that already has save_date, a non-empty 최초임시저장
                // value replaces it, so the server sees the time of the first temporary save.
                if (formData.containsKey("저장형태") && formData.get("저장형태").equals("임시공유") && formData.containsKey("save_date")) {

                    if ( !formData.get("최초임시저장").equals("")) {
                        formData.replace("save_date", formData.get("최초임시저장"));
                    }
                    else if (formData.containsKey("저장형태") && formData.get("저장형태").equals("임시공유") && !formData.containsKey("save_date")) {
                        if ( !formData.get("최초임시저장").equals("")) {
                            formData.put("save_date", formData.get("최초임시저장"));
                        }
                    }
                }
                // sign_code and doc_name fill each other: whichever is missing or empty takes the
                // other's value, so both are set when either one is.
                if (formData.containsKey("sign_code")) {//본문에 서식명 넣기
                    if(formData.get("sign_code").equals(""))
                    {
                        if (formData.containsKey("doc_name")) {
                            formData.replace("sign_code", formData.get("doc_name"));
                        }
                    }
                }else {
                    if (formData.containsKey("doc_name")) {
                        formData.put("sign_code", formData.get("doc_name"));
                    }
                }
                if (formData.containsKey("doc_name")) {
                    if(formData.get("doc_name").equals("")) {
                        if (formData.containsKey("sign_code")) {
                            formData.replace("doc_name", formData.get("sign_code"));
                        }
                    }
                }else {
                    if (formData.containsKey("sign_code")) {
                        formData.put("doc_name", formData.get("sign_code"));
                    }
                }

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setPrettyPrinting();
                // formData is serialized with pretty printing; the nested objects are added as
                // strings, so "contents" is a JSON string holding an object whose fields are JSON
                // strings as well.
                String fomJson = gsonBuilder.create().toJson(formData);

                contentobj.addProperty("formInfo", "" + fomJson);
                contentobj.addProperty("imgstr", "" + imgobj);
                contentobj.addProperty("record_json", "" + recordobj);
                contentobj.addProperty("doc_complete_json", "" + saveObject);

                savequeryParam.addProperty("contents", "" + contentobj);
                if (apiService != null) {
                    Call<Object> call;
                    Callback<Object> callback;
                    // Endpoint choice: a 임시공유 record goes to Doc_temshare_save, tab 4 to saveimg,
                    // everything else to saveData, each with its own callback class; with no API
                    // service nothing is sent.
                    if (formData.containsKey("저장형태") && formData.get("저장형태").equals("임시공유")) {
                        call = apiService.Doc_temshare_save(savequeryParam);
                        callback = new ShareUploadCallback(this);

                    }else {
                        if (currentTab == 4) {
                            call = apiService.saveimg(savequeryParam);
                            callback = new FinalRecordCallback(this);

                        } else {
                            call = apiService.saveData(savequeryParam);
                            callback = new WriteSaveCallback(this);
                        }
                    }
                    call.enqueue(callback);
                }
            }
        };
        // docName, tempFilePath and dataXml are stored on the task, and showProgress must run
        // before start so the overlay precedes the worker thread.
        task.input = "";
        task.docName = docname;
        task.tempFilePath = filepath;
        task.dataXml = xmlJson;
        task.showProgress();
        new Thread(task).start();
    }
    /**
     * Reloads the list of the FormFragment whose tabIndex equals currentTab; without docSaveDir it
     * returns before showing the overlay.
     */
    public void reloadCurrentFragment() {
        File directory = new File(docSaveDir);
        if (!directory.exists()) {
            return;
        }
        showLoading();
        FormFragment currentFragment = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FormFragment) {
                FormFragment formFragment = (FormFragment) fragment;
                if (formFragment.tabIndex == currentTab) {
                    currentFragment = formFragment;
                    break;
                }
            }
        }
        showLoading();
        currentFragment.reloadList();
        hideLoading();
    }

    /**
     * Edits a stored record in place: decrypts the file, swaps exact key:"old" matches for the new
     * value, re-encrypts and overwrites it, then reloads the current list. Any exception shows an
     * alert and skips the reload.
     */
    public void replaceDeptInFile(String filePath, String key, String oldValue, String newValue) {
        showLoading();
        try {
                CryptoHelper aes128 = new CryptoHelper(3);
                String input = new String(Files.readAllBytes(Paths.get(filePath)));
                input = aes128.decrypt(input);
                File file = new File(filePath);
                FileWriter fileWriter = new FileWriter(file, false);
                // For 보험구분 only the header entry changes, so "A" to "B" turns 보험구분:"A" into
                // 보험구분:"B".
                if (key.equals("보험구분")) {
                    input = input.replace(key + ":\"" + oldValue + "\"", key + ":\"" + newValue + "\"");
                    input = aes128.encrypt(input);
                    fileWriter.write(input);
                } else if (key.equals("DEPT")) {
                    // For DEPT the header keys DEPT, 진료과, 재원과 and 수술과 change, and so do body
                    // attributes value="old" and value="old/…", so value="A/x" becomes
                    // value="B/x".
                    input = input.replace("DEPT:\"" + oldValue + "\"", "DEPT:\"" + newValue + "\"");
                    input = input.replace("value=\"" + oldValue + "\"", "value=\"" + newValue + "\"");
                    input = input.replace("value=\"" + oldValue + "/", "value=\"" + newValue + "/");
                    input = input.replace("진료과:\"" + oldValue + "\"", "진료과:\"" + newValue + "\"");
                    input = input.replace("재원과:\"" + oldValue + "\"", "재원과:\"" + newValue + "\"");
                    input = input.replace("수술과:\"" + oldValue + "\"", "수술과:\"" + newValue + "\"");

                    input = aes128.encrypt(input);
                    fileWriter.write(input);
                }
                fileWriter.flush();
                fileWriter.close();

        } catch (Exception e) {
            AlertHelper.showAlert(this,"오류발생"," NoSuchAlgorithmException - 임시저장/저장파일초기화 실패하였습니다.");
            return;
        }
        reloadCurrentFragment();
    }
    /**
     * Turns the record at 파일위치 into a completed one: writes a new header from formData in front of
     * the old body into docCompleteSaveDir, then deletes the original file.
     */
    public void completeDocument(String krtime) {
        Date datetimenew = new Date();
        StringBuilder contentbuilder = new StringBuilder();
        if (krtime != null) {
            // krtime uses the yyyy-MM-dd_HH-mm-ss stamp from saveDocument and is parsed in the
            // default time zone; null or an unparsable value falls back to the current time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            try {
                datetimenew = dateFormat.parse(krtime);
            } catch (ParseException e) {
                datetimenew = new Date();
            }
        } else {
            datetimenew = new Date();
        }
        SimpleDateFormat datePattern1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        int i = 0;
        // Header rebuild: 임시파일위치 is left out, 저장일시 gets the new time, 저장여부 is forced to "완료", and
        // i counts only written entries so commas fall between them, giving a:"1",저장여부:"완료".
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            if (entry.getKey().equals("임시파일위치")) {
                continue;
            }
            if (i++ != 0) {
                contentbuilder.append(",");
            }
            String content = "";
            if (entry.getKey().equals("저장일시")) {
                content = entry.getKey() + ":\"" + datePattern1.format(datetimenew) + "\"";
            }else if (entry.getKey().equals("저장여부")) {
                content = entry.getKey() + ":\"완료\"";
            } else {
                content = entry.getKey() + ":\"" + entry.getValue() + "\"";
            }
            contentbuilder.append(content);
        }
        // 최종저장일시 is added only when formData lacks it; an existing value is written unchanged by
        // the loop above.
        if (!formData.containsKey("최종저장일시")) {
            contentbuilder.append(",최종저장일시:\"" + datePattern1.format(datetimenew) + "\"");
        }
        contentbuilder.append("/rowdata");
        String input = formData.get("파일위치");
        try {
            CryptoHelper aes128by = new CryptoHelper(3);
            String encode = new String(Files.readAllBytes(Paths.get(input)));
            String decode = aes128by.decrypt(encode);
            // Only the body (split[1]) of the old file is kept; the freshly built header replaces
            // the old one.
            String[] split = decode.split("\"/rowdata");
            encode = aes128by.encrypt((contentbuilder.toString() + split[1]));
            SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.KOREA);
            // The completed name is date-time_환자번호_성명_sign_code_서식버전, using dashes for the time so
            // it is a valid file name.
            File file = new File(docCompleteSaveDir + File.separator + datePattern.format(datetimenew) + "_" + formData.get("환자번호") + "_" + formData.get("성명") + "_" + formData.get("sign_code") + "_" +formData.get("서식버전"));
            FileWriter fileWriter = new FileWriter(file, false);
            fileWriter.write(encode);
            fileWriter.flush();
            fileWriter.close();
            // The original is deleted only after the new file is written; any exception before
            // that leaves it in place and shows an alert.
            File filedelete = new File(input);
            filedelete.delete();

        } catch (Exception e) {
            AlertHelper.showAlert(this,"오류발생"," NoSuchAlgorithmException - 임시저장/저장파일초기화 실패하였습니다.\r\ncomplete");
            return;
        }
        reloadCurrentFragment();
    }

    /**
     * Writes one encrypted record: a key:"value" header built from formData and status, the
     * /rowdata marker, then the raw text of the form file at filepath. status is 작성저장, 임시저장 or
     * 임시공유; the target path is chosen from tab, status and the current path. Empty XML writes
     * nothing.
     */
    public void writeDocumentFile(String status, String parentpath, String docname, String filepath, String xmlJson,String createDate) { //임시저장
        if (xmlJson == null || xmlJson.equals("")) {
            return;
        }
        File file = new File(parentpath);
        if (!file.exists()) {
            file.mkdir();
        }
        String fileContent;
        try {
            fileContent = new String(Files.readAllBytes(Paths.get(filepath)));
        } catch (IOException e) {
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showAlert(this, "오류발생", "파일초기화 실패 - 저장이 실패하였습니다.");
            return;
        }
        // Code and version come from the form-info element: for <form-info id="A01"
        // version="3">…</form-info> the text after id=" is A01" version="3">…, the code ends at
        // the first quote-space (A01) and the version at the first quote-bracket (3). id must come
        // before version for this to work.
        String id = xmlJson.split("<form-info ")[1];
        id = id.substring(0, id.indexOf("</form-info>"));
        String codeid = id.split("id=\"")[1];
        String version = codeid.split("version=\"")[1];
        String code = codeid.substring(0, codeid.indexOf("\" "));
        version = version.substring(0, version.indexOf("\">"));

        StringBuilder contentbuilder = new StringBuilder();
        Date datetimenew;
        // createDate uses the same yyyy-MM-dd_HH-mm-ss stamp as completeDocument; every caller
        // shown passes null, so the current time is used.
        if (createDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            try {
                datetimenew = dateFormat.parse(createDate);
            } catch (ParseException e) {
                datetimenew = new Date();
            }
        } else {
            datetimenew = new Date();
        }
        SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.KOREA);
        SimpleDateFormat datePattern1;
        String resultfile = "";
        // Tabs 3, 4 and 5 rewrite an existing record: the header comes from formData, which
        // already holds the stored header keys, and the default target is the file at 파일위치.
        if (currentTab == 3 || currentTab == 4 || currentTab == 5) {
            datePattern1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            int i = 0;
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                // 임시파일위치 is never written; 임시저장일시 is left out only for a 임시저장 on tab 4, and in
                // every other case it is rewritten with the new time.
                if ((!entry.getKey().equals("임시저장일시") || currentTab != 4 || !status.equals("임시저장"))
                        && !entry.getKey().equals("임시파일위치")) {
                    if (i != 0) {
                        contentbuilder.append(",");
                    }
                    if (!entry.getKey().equals("임시저장일시") && !entry.getKey().equals("최종저장일시")) {
                        // A 임시저장 never keeps a completed state: 저장여부 "완료" becomes "미완료", any other
                        // value is dropped and the comma just added is removed.
                        if (entry.getKey().equals("저장여부") && status.equals("임시저장")) {
                            if (entry.getValue().equals("완료")) {
                                contentbuilder.append(entry.getKey() + ":\"미완료\"");
                            } else if (contentbuilder.charAt(contentbuilder.length() - 1) == ',') {
                                contentbuilder.deleteCharAt(contentbuilder.length() - 1);
                            }
                        } else {
                            contentbuilder.append(entry.getKey() + ":\"" + entry.getValue() + "\"");
                        }
                    } else {
                        contentbuilder.append(entry.getKey() + ":\"" + datePattern1.format(datetimenew) + "\"");
                    }
                    i++;
                }
            }
            // Each status updates 저장형태 in formData and appends it to the header; the two temporary
            // statuses also refresh 임시저장일시 and set 최초임시저장 once, so the first temporary save time
            // is kept.
            if (status.equals("작성저장")) {
                if (formData.containsKey("저장형태")) {
                    formData.replace("저장형태", "작성저장");
                } else {
                    formData.put("저장형태", "작성저장");
                }
                String content = ",저장형태:\"작성저장\"";
                contentbuilder.append(content);
            } else if (status.equals("임시저장")) {
                if (formData.containsKey("임시저장일시")) {
                    formData.replace("임시저장일시", datePattern1.format(datetimenew));
                } else {
                    formData.put("임시저장일시", datePattern1.format(datetimenew));
                }
                if (!formData.containsKey("최초임시저장")) {
                    formData.put("최초임시저장", datePattern1.format(datetimenew));
                }
                if (formData.containsKey("저장형태")) {
                    formData.replace("저장형태", "임시저장");
                } else {
                    formData.put("저장형태", "임시저장");
                }
                String content = ",저장형태:\"임시저장\"";
                contentbuilder.append(content);
            } else if (status.equals("임시공유")) {
                if (formData.containsKey("임시저장일시")) {
                    formData.replace("임시저장일시", datePattern1.format(datetimenew));
                } else {
                    formData.put("임시저장일시", datePattern1.format(datetimenew));
                }
                if (!formData.containsKey("최초임시저장")) {
                    formData.put("최초임시저장", datePattern1.format(datetimenew));
                }
                if (formData.containsKey("저장형태")) {
                    formData.replace("저장형태", "임시공유");
                } else {
                    formData.put("저장형태", "임시공유");
                }
                String content = ",저장형태:\"임시공유\"";
                contentbuilder.append(content);
            }
            contentbuilder.append("/rowdata");
            resultfile = formData.get("파일위치");
        } else {
            // New-form tabs get a name of date-time_ptno_ptname_code_version inside parentpath,
            // for example YYYY-MM-DD-hh-mm-ss_P1_Kim_A01_3.
            String filename = datePattern.format(datetimenew) + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + code + "_" + version;
            resultfile = parentpath + File.separator + filename;
            datePattern1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            // A final save starts the header as complete with 저장일시 and 최종저장일시 set to now.
            if (status.equals("작성저장")) {
                contentbuilder.append("저장여부:\"" + "완료" + "\"");
                contentbuilder.append(",저장일시:\"" + datePattern1.format(datetimenew) + "\"");
                contentbuilder.append(",최종저장일시:\"" + datePattern1.format(datetimenew) + "\"");
            }
            // Temporary statuses start as 미완료 with an empty 저장일시 and use a longer name: time with
            // dashes, patient fields, 보험구분, docname, visit type (외래, 입원 or 수술), DEPT, code and
            // version, then "_미완료".
            if (status.equals("임시저장") || status.equals("임시공유") ) {
                contentbuilder.append("저장여부:\"미완료\"");
                contentbuilder.append(",저장일시:\"\"");
                contentbuilder.append(",임시저장일시:\"" + datePattern1.format(datetimenew) + "\"");
                String filename1 = datePattern1.format(datetimenew).replace(':', '-').replace(' ', '-')+"_"+formData.get("ptno") + "_" + formData.get("ptname") + "_" + formData.get("생년월일") + "_" + formData.get("sex") + "_" +  formData.get("age") + "_" + formData.get("보험구분") + "_" +docname +"_"+ (formData.get("tab").equals("tp_out") ? "외래" : formData.get("tab").equals("tp_in") ? "입원" : "수술") + "_" + formData.get("DEPT")+"_"+code+"_"+version;
                resultfile = parentpath + File.separator + filename1 + "_미완료";
            }
            // Fixed keys are written first so every record carries patient, form and version
            // fields under the names the stored-record path reads back.
            contentbuilder.append(",환자번호:\"" + formData.get("ptno") + "\"");
            contentbuilder.append(",서식명:\"" + docname + "\"");
            contentbuilder.append(",작성타입:\"" + (formData.get("tab").equals("tp_out") ? "외래" : (formData.get("tab").equals("tp_in") ? "입원" : "수술")) + "\"");
            contentbuilder.append(",");
            contentbuilder.append("sign_code" + ":\"" + code + "\"");
            contentbuilder.append(",");
            contentbuilder.append("서식버전" + ":\"" + version + "\"");
            contentbuilder.append(",");
            contentbuilder.append("patid" + ":\"" + formData.get("ptno") + "\"");
            contentbuilder.append(",");
            contentbuilder.append("성명" + ":\"" + formData.get("ptname") + "\"");
            contentbuilder.append(",");
            contentbuilder.append("성별" + ":\"" + formData.get("sex") + "\"");
            contentbuilder.append(",");
            contentbuilder.append("나이" + ":\"" + formData.get("age") + "\"");

            // Every formData entry follows; keys equal to sel or hos_logo in any case are skipped,
            // and 예약일자, 진료일 and 입원일 are also written once more under the key "date".
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                String formkey = entry.getKey();
                String formvalue = entry.getValue();
                if (formkey.toLowerCase().equals("sel") || formkey.toLowerCase().equals("hos_logo")) {
                    continue;
                }
                else if (formkey.toLowerCase().equals("dept")) {
                    formkey = "dept";
                }
                if (formkey.toLowerCase().equals("예약일자") || formkey.toLowerCase().equals("진료일") || formkey.toLowerCase().equals("입원일")) {
                    contentbuilder.append(",");
                    contentbuilder.append("date" + ":\"" + entry.getValue() + "\"");
                }
            contentbuilder.append(",");
            contentbuilder.append(entry.getKey() + ":\"" + entry.getValue() + "\"");
            }

            if (status.equals("작성저장")) {
                if (formData.containsKey("저장형태")) {
                    formData.replace("저장형태", "작성저장");
                } else {
                    formData.put("저장형태", "작성저장");
                }
                String content = ",저장형태:\"작성저장\"";
                contentbuilder.append(content);
            } else if (status.equals("임시저장")) {
                if (formData.containsKey("임시저장일시")) {
                    formData.replace("임시저장일시", datePattern1.format(datetimenew));
                } else {
                    formData.put("임시저장일시", datePattern1.format(datetimenew));
                }
                if (!formData.containsKey("최초임시저장")) {
                    formData.put("최초임시저장", datePattern1.format(datetimenew));
                }
                if (formData.containsKey("저장형태")) {
                    formData.replace("저장형태", "임시저장");
                } else {
                    formData.put("저장형태", "임시저장");
                }
                String content = ",저장형태:\"임시저장\"";
                contentbuilder.append(content);
            } else if (status.equals("임시공유")) {
                if (formData.containsKey("임시저장일시")) {
                    formData.replace("임시저장일시", datePattern1.format(datetimenew));
                } else {
                    formData.put("임시저장일시", datePattern1.format(datetimenew));
                }
                if (!formData.containsKey("최초임시저장")) {
                    formData.put("최초임시저장", datePattern1.format(datetimenew));
                }
                if (formData.containsKey("저장형태")) {
                    formData.replace("저장형태", "임시공유");
                } else {
                    formData.put("저장형태", "임시공유");
                }
                String content = ",저장형태:\"임시공유\"";
                contentbuilder.append(content);
            }
            contentbuilder.append("/rowdata");
        }
        // Missing housekeeping keys are prepended in the order 임시저장일시, 저장여부, 최초임시저장, so a header
        // lacking all three starts with 최초임시저장:"t",저장여부:"미완료",임시저장일시:"t",…; the checks look at the
        // whole header text.
        if (!contentbuilder.toString().contains("임시저장일시")) {
            String content = "임시저장일시:\"" + datePattern1.format(datetimenew) + "\"" + ",";
            contentbuilder.insert(0, content);
        }
        if (!contentbuilder.toString().contains("저장여부")) {
            contentbuilder.insert(0, "저장여부:\"" + "미완료" + "\"" + ",");
        }
        if (!contentbuilder.toString().contains("최초임시저장")) {
            String content = "최초임시저장:\"" + datePattern1.format(datetimenew) + "\"" + ",";
            contentbuilder.insert(0, content);
        }
        CryptoHelper aes128by;
        File resultFile;
        try {
            aes128by = new CryptoHelper(3);
            // Target redirection, first match wins: a final save on tab 4 moves into
            // docCompleteSaveDir, temporary saves move into docTempSaveDir or, for shares on tabs
            // 4 and 5, docTempShareDir, and a final save of a shared file moves into
            // docCompleteSaveDir with "_완료".
            if (status.equals("작성저장") && (currentTab == 4 && !resultfile.contains(docCompleteSaveDir))) {
                String prefix = null;
                if (formData.containsKey("작성일시")) {
                    prefix = formData.get("작성일시").trim().replace(" ", "-").replace(":", "-");
                } else if (formData.containsKey("최종저장일시")) {
                    prefix = formData.get("최종저장일시").trim().replace(" ", "-").replace(":", "-");
                } else if (formData.containsKey("저장일시")) {
                    prefix = formData.get("저장일시").trim().replace(" ", "-").replace(":", "-");
                }
                // The tab 4 completed name is the first date found in 작성일시, 최종저장일시 or 저장일시 with
                // dashes, then _환자번호_환자명_완료, matching the prefix buildSaveParams searches for.
                prefix = prefix + "_" + formData.get("환자번호") + "_" + formData.get("환자명");
                resultfile = docCompleteSaveDir + File.separator + prefix + "_완료";
            } else if (status.equals("임시저장") && (currentTab == 4 && !resultfile.contains(docTempSaveDir))) {
                String prefix;
                if (formData.containsKey("작성일시")) {
                    prefix = formData.get("작성일시").trim();
                } else if (formData.containsKey("최종저장일시")) {
                    prefix = formData.get("최종저장일시").trim();
                } else if (!formData.containsKey("저장일시")) {
                    prefix = datePattern1.format(datetimenew);
                } else {
                    prefix = formData.get("저장일시").trim();
                }
                prefix.replace(" ", "-").replace(":", "-");
                String middlecontent;
                // Stored records carry 환자번호 and 성명 while new forms carry ptno and ptname, so the
                // name is built from whichever set is present; it starts with the 19-character
                // date-time that onCreate's seven-day cleanup reads back.
                if (formData.containsKey("환자번호") && formData.containsKey("성명")) {
                    middlecontent = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("환자번호") + "_" + formData.get("성명") + "_" + formData.get("생년월일") + "_" + formData.get("성별") + "_" + formData.get("나이") + "_" + formData.get("보험구분") + "_" + formData.get("서식명") + "_" + (formData.get("타입").equals("tp_out") ? "외래" : formData.get("타입").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                } else {
                    middlecontent = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + formData.get("생년월일") + "_" + formData.get("sex") + "_" + formData.get("age") + "_" + formData.get("보험구분") + "_" + formData.get("doc_name") + "_" + (formData.get("tab").equals("tp_out") ? "외래" : formData.get("tab").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                }
                resultfile = docTempSaveDir + File.separator + middlecontent + "_미완료";
            } else if ((status.equals("임시공유") && currentTab == 4 || status.equals("임시공유") && currentTab == 5) && !resultfile.contains(docTempShareDir)) {
                String saveprefix;
                if (formData.containsKey("환자번호") && formData.containsKey("성명")) {
                    saveprefix = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("환자번호") + "_" + formData.get("성명") + "_" + formData.get("생년월일") + "_" + formData.get("성별") + "_" + formData.get("나이") + "_" + formData.get("보험구분") + "_" + formData.get("서식명") + "_" + (formData.get("타입").equals("tp_out") ? "외래" : formData.get("타입").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                } else {
                    saveprefix = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + formData.get("생년월일") + "_" + formData.get("sex") + "_" + formData.get("age") + "_" + formData.get("보험구분") + "_" + formData.get("doc_name") + "_" + (formData.get("tab").equals("tp_out") ? "외래" : formData.get("tab").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                }
                resultfile = docTempShareDir + File.separator + saveprefix + "_미완료";
            } else if (status.equals("임시저장") && !resultfile.contains(docTempSaveDir)) {
                String prefix;
                if (formData.containsKey("작성일시")) {
                    prefix = formData.get("작성일시").trim();
                } else if (formData.containsKey("최종저장일시")) {
                    prefix = formData.get("최종저장일시").trim();
                } else if (!formData.containsKey("저장일시")) {
                    prefix = datePattern1.format(datetimenew);
                } else {
                    prefix = formData.get("저장일시").trim();
                }
                prefix.replace(" ", "-").replace(":", "-");
                String middlecontent;
                if (formData.containsKey("환자번호") && formData.containsKey("성명")) {
                    middlecontent = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("환자번호") + "_" + formData.get("성명") + "_" + formData.get("생년월일") + "_" + formData.get("성별") + "_" + formData.get("나이") + "_" + formData.get("보험구분") + "_" + formData.get("서식명") + "_" + (formData.get("타입").equals("tp_out") ? "외래" : formData.get("타입").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                } else {
                    middlecontent = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + formData.get("생년월일") + "_" + formData.get("sex") + "_" + formData.get("age") + "_" + formData.get("보험구분") + "_" + formData.get("doc_name") + "_" + (formData.get("tab").equals("tp_out") ? "외래" : formData.get("tab").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                }
                resultfile = docTempSaveDir + File.separator + middlecontent + "_미완료";
            } else if (status.equals("작성저장") && resultfile.contains("doc_temshare_save")) {
                String filename;
                if (formData.containsKey("환자번호") && formData.containsKey("성명")) {
                    filename = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("환자번호") + "_" + formData.get("성명") + "_" + formData.get("생년월일") + "_" + formData.get("성별") + "_" + formData.get("나이") + "_" + formData.get("보험구분") + "_" + formData.get("서식명") + "_" + (formData.get("타입").equals("tp_out") ? "외래" : formData.get("타입").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                } else {
                    filename = datePattern1.format(datetimenew).replace(" ", "-").replace(":", "-") + "_" + formData.get("ptno") + "_" + formData.get("ptname") + "_" + formData.get("생년월일") + "_" + formData.get("sex") + "_" + formData.get("age") + "_" + formData.get("보험구분") + "_" + formData.get("doc_name") + "_" + (formData.get("tab").equals("tp_out") ? "외래" : formData.get("tab").equals("tp_in") ? "입원" : "수술") + "_" + code + "_" + version;
                }
                resultfile = docCompleteSaveDir + File.separator + filename + "_완료";
            }
            resultFile = new File(resultfile);
        } catch (NoSuchPaddingException e) {
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showAlert(this,"오류발생"," NoSuchPaddingException - 저장이 실패하였습니다.");
            return;
        } catch (NoSuchAlgorithmException e) {
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showAlert(this,"오류발생"," NoSuchAlgorithmException - 저장이 실패하였습니다.");
            return;
        }
        try {
            // Header and body are encrypted together and the target is overwritten; a failure
            // resets saveStatus and hides the overlay after an alert.
            String encode = aes128by.encrypt(contentbuilder.toString() + fileContent);
            FileWriter fileWriter1 = new FileWriter(resultFile, false);
            fileWriter1.write(encode);
            fileWriter1.flush();
            fileWriter1.close();
        } catch (Exception e) {
            eFormHelper.saveStatus = 1;
            hideLoading();
            AlertHelper.showAlert(this,"오류발생","파일초기화 실패 - 저장이 실패하였습니다.");
        }
    }

    /**
     * Builds the whole screen once: dialogs and e-form helpers, manual view binding, the login
     * user and API service from the intent, pager and tabs, list adapters by user group,
     * listeners, storage folders and cleanup, the demo InitSet, then the first init load and tab
     * labels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alertDialogBuilder = new AlertDialog.Builder(this);
        // The shared dialog's 확인 button clears dialogMessage, which re-enables the checks in
        // showSaveFailureDialog and saveDocument.
        alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogMessage = "";
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage("");
        alertDialog = alertDialogBuilder.create();
        eFormToolkit = new EFormToolkit(this);
        eFormHelper = new EFormSession(eFormToolkit,this);
        eFormBuilder = new FormXmlBuilder(0);
        // A second viewer start within 2000 ms is rejected by the toolkit, reported as ERROR_004
        // in openEFormViewer.
        eFormToolkit.setMilisecondToPreventDuplicateCalls(2000L);

        formVersion = "-1";

        Window w = getWindow();
        View decorView = w.getDecorView();
        new WindowInsetsControllerCompat(w,decorView).setAppearanceLightStatusBars(true);
        w.setStatusBarColor(getColor(R.color.main_bg));

        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // Each view is looked up in turn and missingId always names the one being checked, so
        // leaving the labeled block early reports the first missing view in the exception below.
        int missingId = R.id.autoset_edit;
        bind:
        {
            ImageButton autosetEdit = (ImageButton) ViewBindings.findChildViewById(view, R.id.autoset_edit);
            if (autosetEdit == null) {
                break bind;
            }
            missingId = R.id.autoset_minus;
            ImageButton autosetMinus = (ImageButton) ViewBindings.findChildViewById(view, R.id.autoset_minus);
            if (autosetMinus == null) {
                break bind;
            }
            missingId = R.id.autoset_plus;
            ImageButton autosetPlus = (ImageButton) ViewBindings.findChildViewById(view, R.id.autoset_plus);
            if (autosetPlus == null) {
                break bind;
            }
            missingId = R.id.button_bottom;
            Button buttonBottom = (Button) ViewBindings.findChildViewById(view, R.id.button_bottom);
            if (buttonBottom == null) {
                break bind;
            }
            missingId = R.id.edit_text_search;
            EditText searchEdit = (EditText) ViewBindings.findChildViewById(view, R.id.edit_text_search);
            if (searchEdit == null) {
                break bind;
            }
            missingId = R.id.header_layout;
            LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.header_layout);
            if (headerLayout == null) {
                break bind;
            }
            missingId = R.id.linear_bottom_left;
            LinearLayout bottomLeft = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_bottom_left);
            if (bottomLeft == null) {
                break bind;
            }
            missingId = R.id.linear_bottom_right;
            LinearLayout bottomRight = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_bottom_right);
            if (bottomRight == null) {
                break bind;
            }
            missingId = R.id.progress_bar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_bar);
            if (progressBar == null) {
                break bind;
            }
            missingId = R.id.recycler_view_bl;
            RecyclerView bottomRecycler = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view_bl);
            if (bottomRecycler == null) {
                break bind;
            }
            missingId = R.id.recycler_view_br;
            RecyclerView favoriteRecycler = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view_br);
            if (favoriteRecycler == null) {
                break bind;
            }
            missingId = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, R.id.swipe_refresh);
            if (swipeRefreshLayout == null) {
                break bind;
            }
            missingId = R.id.tab_layout;
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(view, R.id.tab_layout);
            if (tabs == null) {
                break bind;
            }
            missingId = R.id.txt_autoset;
            TextView autosetText = (TextView) ViewBindings.findChildViewById(view, R.id.txt_autoset);
            if (autosetText == null) {
                break bind;
            }
            missingId = R.id.txt_user;
            TextView userText = (TextView) ViewBindings.findChildViewById(view, R.id.txt_user);
            if (userText == null) {
                break bind;
            }
            missingId = R.id.view_pager;
            NonSwipeViewPager pager = (NonSwipeViewPager) ViewBindings.findChildViewById(view, R.id.view_pager);
            if (pager == null) {
                break bind;
            }
            viewBinding = new MainBinding((ConstraintLayout) view, autosetEdit, autosetMinus, autosetPlus, buttonBottom,
                    searchEdit, headerLayout, bottomLeft, bottomRight, progressBar, bottomRecycler, favoriteRecycler,
                    swipeRefreshLayout, tabs, autosetText, userText, pager);
        }
        // viewBinding stays null only when the block was left early, so the layout lacks one of
        // the required views.
        if (viewBinding == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        setContentView(view);
        if (getIntent() != null) {
            // Requires "user" and "ip" extras; the pending logo from MainApplication is moved onto
            // the user and cleared so it is taken only once.
            loginUser = (LoginUser) getIntent().getSerializableExtra("user");
            loginUser.sethos_logo(MainApplication.pendingLogo);
            MainApplication.pendingLogo="";
            hospitalLogo = loginUser.gethos_logo();
            String userInfo = loginUser.gethospital() +
                    "     " + (loginUser.getName() == null ? "" : loginUser.getName()) +
                    "    " + (loginUser.getDeptcode() == null ? "" : loginUser.getDeptcode());

            viewBinding.userText.setText(userInfo);
            apiService = RetrofitService.create(getIntent().getStringExtra("ip"));
            loginUser.setIp(getIntent().getStringExtra("ip"));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        TabPagerAdapter adapter = new TabPagerAdapter(this, fragmentManager);

        ViewPager viewPager = viewBinding.pager;
        viewPager.setAdapter(adapter);
        // Keeping all six pages alive means every tab fragment exists, which onInitSetReady waits
        // for before filling headers.
        viewPager.setOffscreenPageLimit(6);

        TabLayout tabLayout = viewBinding.tabLayout;
        tabLayout.setupWithViewPager(viewPager);

        // demo1, demo, level 30 and level 999 and up get the form list with an auto-set list on
        // the right; other users get a favorites list instead, with the auto-set buttons hidden
        // and the header reading 즐겨찾기.
        if (getUserIdNumber().equals("demo1") || Integer.parseInt(loginUser.getcst().replace("cst","")) >= 999 || getUserIdNumber().equals("demo") || Integer.parseInt(loginUser.getcst().replace("cst","")) == 30) {
            viewBinding.bottomRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            bottomListAdapter = new BottomListAdapter(MainActivity.this);
            viewBinding.bottomRecycler.setAdapter(bottomListAdapter);
            viewBinding.favoriteRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            autoSetAdapter = new AutoSetAdapter(this);
            viewBinding.favoriteRecycler.setAdapter(autoSetAdapter);
        } else {
            viewBinding.favoriteRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this);
            viewBinding.favoriteRecycler.setAdapter(favoriteAdapter);
            viewBinding.bottomRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            bottomListAdapter = new BottomListAdapter(favoriteAdapter, MainActivity.this);
            viewBinding.bottomRecycler.setAdapter(bottomListAdapter);
            viewBinding.headerText.setText("즐겨찾기");
            viewBinding.autosetEdit.setVisibility(View.GONE);
            viewBinding.autosetPlus.setVisibility(View.GONE);
            viewBinding.autosetMinus.setVisibility(View.GONE);
        }

        swipeRefresh = viewBinding.swipeRefresh;
        swipeRefresh.setDistanceToTriggerSync(135);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        viewBinding.searchEdit.addTextChangedListener(searchWatcher);
        // Action codes 0, 1, 2 and 3 go to plus, minus, edit and the bottom button.
        viewBinding.autosetPlus.setOnClickListener(new ActionClickListener(this, 0));
        viewBinding.autosetMinus.setOnClickListener(new ActionClickListener(this, 1));
        viewBinding.autosetEdit.setOnClickListener(new ActionClickListener(this, 2));

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Tab 3 reloads its list and clears the fragment's selected item; tab 4
                        // reloads only for the demo user and only if demoDir exists.
                        currentTab = tab.getPosition();
                        if (currentTab == 3) {
                            reloadCurrentFragment();
                            FormFragment currentFragment = null;
                            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof FormFragment) {
                                    FormFragment formFragment = (FormFragment) fragment;
                                    if (formFragment.tabIndex == currentTab) {
                                        currentFragment = formFragment;
                                        break;
                                    }
                                }
                            }
                            if (currentFragment != null) {
                                currentFragment.selectedAdapter.selectedItem = null;
                            }
                        } else if (currentTab == 4  && getUserIdNumber().equals("demo")) {

                            if (new File(demoDir).exists()) {
                                showLoading();
                                FormFragment currentFragment = null;
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof FormFragment) {
                                        FormFragment formFragment = (FormFragment) fragment;
                                        if (formFragment.tabIndex == currentTab) {
                                            currentFragment = formFragment;
                                            break;
                                        }
                                    }
                                }
                                showLoading();
                                currentFragment.reloadList();
                                hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Reselecting a tab only re-syncs currentTab; no list is reloaded.
                        currentTab = tab.getPosition();
                    }
                };
        tabLayout.addOnTabSelectedListener(tabListener);

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping or setting the page also updates currentTab, so it stays right even when
                // the tab listener is not called.
                currentTab = position;
            }
        };
        viewPager.addOnPageChangeListener(listener);
        viewBinding.buttonBottom.setOnClickListener(new ActionClickListener(this, 3));
        // Korean becomes the default locale for the process, affecting formatters created without
        // an explicit locale.
        Locale.setDefault(Locale.KOREA);
        showLoading();
        try {
            // Folders are created one level at a time, parent first; a single try block wraps
            // them, so one failure skips the remaining folders and the cleanup that follows.
            if (!Files.exists(Paths.get("/storage/emulated/0/jaitsign"))) { //파일 초기화
                Files.createDirectory(Paths.get("/storage/emulated/0/jaitsign"));
            }
            if (!Files.exists(Paths.get(docTempSaveDir))) { //파일 초기화
                Files.createDirectory(Paths.get(docTempSaveDir));
            }
            if (!Files.exists(Paths.get(docTempShareDir))) { //파일 초기화
                Files.createDirectory(Paths.get(docTempShareDir));
            }
            if (!Files.exists(Paths.get(demoDir))) { //파일 초기화
                Files.createDirectory(Paths.get(demoDir));
            }
            if (!Files.exists(Paths.get(docCompleteSaveDir))) { //파일 초기화
                Files.createDirectory(Paths.get(docCompleteSaveDir));
            }
            if (!Files.exists(Paths.get(imgDir))) { //파일 초기화
                Files.createDirectory(Paths.get(imgDir));
            }
            if (!Files.exists(Paths.get(recordDir))) { //파일 초기화
                Files.createDirectory(Paths.get(recordDir));
            }
            if (!Files.exists(Paths.get(tempDir))) { //파일 초기화
                Files.createDirectory(Paths.get(tempDir));
            }
            if (!Files.exists(Paths.get(imgDir.replace("jaitsign/img","jaitsign/mp4")))) { //파일 초기화
                Files.createDirectory(Paths.get(imgDir.replace("jaitsign/img","jaitsign/mp4")));
            }
            if (!Files.exists(Paths.get(imgDir.replace("jaitsign/img","jaitsign/ept")))) { //파일 초기화
                Files.createDirectory(Paths.get(imgDir.replace("jaitsign/img","jaitsign/ept")));
            }
            // Startup cleanup: temp and shared-temp folders are trimmed with limits 100 and 60,
            // and every file in demoDir is deleted so the demo starts empty.
            AlertHelper.trimDirectory(this, new File(tempDir),"",100);
            AlertHelper.purgeDirectory(this, new File(docTempShareDir),"",60);
            if(Files.exists(Paths.get(demoDir))) {
                File[] fileList = (new File(demoDir)).listFiles();
                for (File f : fileList) {
                        f.delete();
                }
            }
            // Only temporary saves whose names end in _미완료 are checked; the first 19 characters
            // are their yyyy-MM-dd-HH-mm-ss stamp, and files older than seven days are deleted.
            File[] files = (new File(docTempSaveDir)).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("_미완료");
                }
            });
            if (files != null && files.length != 0) {
                for (int i = 0; i< files.length; i++) {//7일지난 임시 파일 삭제
                    if (AlertHelper.isOlderThanDays(files[i].getName().substring(0, 19), 7)) {
                        files[i].delete();
                    }
                }
            }
        }catch (Exception e){
            AlertHelper.showAlert(this,"오류발생","파일초기화에 실패했습니다.");
        }
        if(loginUser.getIdnumber().equals("demo"))
        {
            // The demo set is assembled from bundled assets: ept and mp4 files are copied out, and
            // bottomlist, deptcode and wardcode are read from DemoData with favorites off.
            String[] demoFileList = AlertHelper.extractAssets(this, "demoept", eptDir);
            String[] demomp4 = AlertHelper.extractAssets(this, "demomp4", mp4Dir);
            DemoData demoData = new DemoData("initJson");
            ArrayList<CodeName> bottomlist = new ArrayList<>();
            ArrayList<CodeName> deptcode = new ArrayList<>();
            ArrayList<CodeName> wardcode = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                for (Object object : demoData.getList(i == 0 ? "bottomlist": i == 1 ? "deptcode" : "wardcode")) {
                    CodeName codeName = new CodeName();
                    Map map = (Map) object;
                    codeName.setCode(map.get("code").toString());
                    codeName.setName(map.get("name").toString());
                    codeName.setFavorite(false);
                    if (i == 0) {
                        bottomlist.add(codeName);
                    } else if (i == 1) {
                        deptcode.add(codeName);
                    } else if (i == 2) {
                        wardcode.add(codeName);
                    }
                }
            }
            // Any bundled template not already listed is added under its name up to ".ep", so
            // "Consent.ept" adds an entry named "Consent".
            for (String filename : demoFileList) {
                if (!bottomlist.stream().map(CodeName::getName).filter(filename.substring(0, filename.indexOf(".ep"))::equals).findFirst().isPresent()) {
                    filename = filename.substring(0, filename.indexOf(".ep"));
                    bottomlist.add(new CodeName("", filename));
                }
            }
            // Codes are then replaced by each entry's position from indexOf, so the first entry is
            // "0", the second "1" and so on.
            for (CodeName codeName : bottomlist) {
                codeName.setCode(String.valueOf(bottomlist.indexOf(codeName)));
            }
            initSet = new InitSet();
            initSet.setBottomlist(bottomlist);
            initSet.setDeptcode(deptcode);
            initSet.setWardcode(wardcode);
            initSet.setDrcode(null);
            String middlelist_o = demoData.getVisible("middlelist_o");
            initSet.setMiddlelist_o(new Middlelist_o(middlelist_o));
            String middlelist_i = demoData.getVisible("middlelist_i");
            initSet.setMiddlelist_i(new Middlelist_i(middlelist_i));
            String middlelist_e = demoData.getVisible("middlelist_e");
            initSet.setMiddlelist_e(new Middlelist_e(middlelist_e));
            String middlelist_t = demoData.getVisible("middlelist_t");
            initSet.setMiddlelist_t(new Middlelist_t(middlelist_t));
            String middlelist_s = demoData.getVisible("middlelist_s");
            initSet.setMiddlelist_s(new Middlelist_s(middlelist_s));
            // Demo init entries are fixed literals for the admin code, the three signature fields
            // and an empty text field.
            ArrayList<CodeName> codeNames = new ArrayList<>();
            codeNames.add(new CodeName("HOS_ADMIN_1","admin"));
            codeNames.add(new CodeName("hos_sign_1","iVBORw0KGgoAAAANSUhEUgAAAGgAAAAeCAIAAABPBcwqAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJMSURBVGhD7ZjbgawgDECti4Kox2pohmJmCUQIkGBwnIeznq"));
            codeNames.add(new CodeName("hos_sign_2","iVBORw0KGgoAAAANSUhEUgAAAGgAAAAeCAIAAABPBcwqAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJMSURBVGhD7ZjbgawgDECti4Kox2pohmJmCUQIkGBwnIeznq"));
            codeNames.add(new CodeName("hos_sign_login","iVBORw0KGgoAAAANSUhEUgAAAGgAAAAeCAIAAABPBcwqAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJMSURBVGhD7ZjbgawgDECti4Kox2pohmJmCUQIkGBwnIeznq"));
            codeNames.add(new CodeName("hos_txt_1",""));
            initSet.setinitdata(codeNames);
        }
        // For non-demo users initSet is still null here; the server response supplies the real
        // set.
        loadInitSetFromServer(initSet);
        viewBinding.buttonBottom.setMaxHeight(170);
        csts33.add("cst33");
        // Users with code cst33 see the first three tabs labelled "-"; anyone outside cst30 and
        // cst50 sees the sixth tab labelled "-".
        if(csts33.contains(loginUser.getcst())) {
            tabLayout.getTabAt(0).setText("-");
            tabLayout.getTabAt(1).setText("-");
            tabLayout.getTabAt(2).setText("-");
        }
        csts30And50.add("cst30");
        csts30And50.add("cst50");
        if(!csts30And50.contains(loginUser.getcst())) {
            tabLayout.getTabAt(5).setText("-");
        }
        // Housekeeping on the external form, audio and temp folders by extension, then on the
        // image, recording and completed-record folders with the numbers given as limits.
        AlertHelper.indexFiles(this, clipeFormDir, "jpg");
        AlertHelper.indexFiles(this, audioDir, "mp4");
        AlertHelper.indexFiles(this, clipeTempDir, "ept");

        AlertHelper.purgeDirectory(this, new File(imgDir),"jpg",30);
        AlertHelper.purgeDirectory(this, new File(recordDir),"mp4",30);
        AlertHelper.trimDirectory(this, new File(docCompleteSaveDir),"",20000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapters are detached and references dropped so the views and adapters are not held
        // after the activity is gone.
        viewBinding.bottomRecycler.setAdapter(null);
        viewBinding.favoriteRecycler.setAdapter(null);
        bottomListAdapter = null;
        viewBinding = null;
        apiService = null;
    }
    @Override
    public void onBackPressed() {
        // A first press, or one more than 1000 ms after the last, only records the time; a second
        // press within 1000 ms asks whether to exit.
        if (System.currentTimeMillis() > lastBackPressTime + 1000) {
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        if (System.currentTimeMillis() <= lastBackPressTime + 1000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("");
            builder.setMessage("앱을 종료하시겠습니까?");
            builder.setPositiveButton("종료", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit closes the task and then ends the process.
                    finishAndRemoveTask();
                    System.exit(0);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling resets the time to 0, so the next press starts the two-press
                    // sequence again.
                    lastBackPressTime = 0;
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }


    public long lastBackPressTime = 0;
    /**
     * Handles the auto-set buttons: edit and the default case open AutoSetActivity with the full
     * form list and the current selection, and minus deletes the selected set from the list and
     * from stored settings.
     */
    public final void handleAutoSetAction(String type) {
        switch (type) {
            case "edit": {
                // Editing needs a selected set; without one only a toast is shown.
                if (autoSetAdapter.selectedItem != null) {
                    Intent intent = new Intent(MainActivity.this, AutoSetActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("data", bottomListAdapter.allItems);
                    intent.putExtra("selcode", autoSetAdapter.selectedItem);
                    autoSetLauncher.launch(intent);
                } else {
                    Toast.makeText(MainActivity.this, "AutoSet 중 하나를 선택해야합니다.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case "minus": {
                CodeName selectedItem = autoSetAdapter.selectedItem;
                if (selectedItem != null) {
                    autoSetAdapter.selectedItem = null;
                    autoSetAdapter.items.remove(selectedItem);
                    autoSetAdapter.pending.remove(selectedItem);
                    // Settings are groups each ending in ",-", with the set name as the group's
                    // first field: for "A,x,y,-B,z,-" with A selected, the split gives "A,x,y" and
                    // "B,z", and removing "A,x,y,-" leaves "B,z,-".
                    String strSettings = PrefStore.getAutoSettings();
                    String[] settings = PrefStore.getAutoSettings().split(",-");
                    for (String setting : settings) {
                        String[] folders = setting.split(",");
                        int putindex = 0;
                        for (String folder : folders) {
                            if (putindex == 0) {
                                if (folder.equals(selectedItem.getName())) {
                                    strSettings = strSettings.replace(setting + ",-", "");
                                }
                            }
                            putindex++;
                        }
                    }
                    autoSetAdapter.autoSetBuilder = new StringBuilder();
                    autoSetAdapter.autoSetBuilder.append(strSettings);
                    // The trimmed string is saved back and also kept in the adapter's builder so
                    // later edits start from it.
                    PrefStore.setAutoSettings(autoSetAdapter.autoSetBuilder.toString());
                    autoSetAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MainActivity.this, "AutoSet 중 하나를 선택해야합니다.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                Intent intent = new Intent(MainActivity.this, AutoSetActivity.class);
                // Only "plus" adds a type extra; the launcher callback reloads the auto-set list
                // on RESULT_OK.
                if (type.equals("plus")) {
                    intent.putExtra("type", "plus");
                }
                intent.putExtra("data", bottomListAdapter.allItems);
                intent.putExtra("selcode", autoSetAdapter.selectedItem);
                autoSetLauncher.launch(intent);
            }
            break;
        }
    }


}
