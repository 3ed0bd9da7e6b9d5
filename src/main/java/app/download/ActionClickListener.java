/*
 * Handles taps on the main screen's action buttons. Action codes 0, 1 and 2 forward plus, minus or
 * edit to MainActivity.handleAutoSetAction. Any other code starts opening a document, and the path
 * depends on the login user's cst, MainActivity.currentTab and the FormFragment record selected on
 * that tab. By tab it builds viewer XML and launches EFormLaunchTask, reopens a temporary-save
 * record, asks for confirmation before a completion update, sends a share update through
 * apiService, or calls openDocument with a selected form. The static MainActivity.formData map is
 * shared with the activity and with DataLoadCallback, and some paths replace it or read it.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.Data;
import com.example.jaitsign.data.initSet.CodeName;

import app.eform.session.AlertHelper;
import app.eform.session.FormXmlBuilder;
import app.form.view.FormFragment;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.example.jaitsign.EFormLaunchTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1 and 2 are auto-set actions, and every other value runs
     * the document-open flow in the default case.
     */
    public final int action;
    /**
     * Activity whose adapters, tab index, form builder, API service and loading indicator the
     * click reads and drives.
     */
    public final MainActivity activity;

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0: {
                this.activity.handleAutoSetAction("plus");
                break;
            }
            case 1: {
                this.activity.handleAutoSetAction("minus");
                break;
            }
            case 2: {
                this.activity.handleAutoSetAction("edit");
                break;
            }
            default: {
                final MainActivity mainActivity = this.activity;
                Objects.requireNonNull(mainActivity);
                Data currentData = null;
                // Users whose cst is in csts33 get a separate flow on tabs 0 to 2. It needs no
                // patient record, only a form picked in the bottom list, and it ends the switch
                // with its own break, so the fragment lookup below is skipped.
                if (MainActivity.csts33.contains(MainActivity.loginUser.getcst())) {
                    if (activity.currentTab == 0 || activity.currentTab == 1 || activity.currentTab == 2) {
                        // formData 생성
                        MainActivity.formData = new HashMap<>();
                        // serverInfo is later written as the form's path attribute and formVersion
                        // into the CDATA parameter, so both must be in the map before the XML is
                        // built.
                        MainActivity.formData.put("serverInfo", activity.serverIp);
                        MainActivity.formData.put("formVersion", activity.formVersion);
                        MainActivity.formData.put("tab", "tp_out");
                        MainActivity.formData.put("ptno", "1");

                        // 사용 중인 모든 EForm을 형식을 추가하기 위한 코드
                        // 1. 사용하기로 선언한 EForm id 목록 가져오기
                        final String[] formIdList = FormFragment.formIds;
                        // 2. formIdList 내부 id에 대해서 formData에 매칭되는 형식이 없으면 임의 "1"로 채우기
                        for (String formId : formIdList) {
                            // Existing keys are kept, so the four entries put above are not
                            // overwritten even if an id in formIds equals one of their keys; only
                            // ids not yet present get the placeholder "1".
                            if (!MainActivity.formData.containsKey(formId)) {
                                MainActivity.formData.put(formId, "1");
                            }
                        }

                        // formData, 뷰어에 띄울 item 코드, 이름
                        final FormXmlBuilder eFormBuilder = this.activity.eFormBuilder;
                        final Map<String, String> map = MainActivity.formData;
                        // This path needs a selected bottom-list item.
                        if (this.activity.bottomListAdapter.selectedItem == null) {
                            // This break leaves the whole switch, so no XML is built and no task
                            // starts when nothing is selected.
                            AlertHelper.showMessage(activity, "서식을 선택하세요.");
                            break;
                        }
                        final String code = this.activity.bottomListAdapter.selectedItem.getCode();
                        // Single-element arrays keep the indexed loop shape below; with one code
                        // and one name, index 0 is the only one used.
                        final String[] codes = {code};
                        final String name = this.activity.bottomListAdapter.selectedItem.getName();
                        final String[] names = {name};
                        Objects.requireNonNull(eFormBuilder);
                        String xml = "<?xml version='1.0' encoding='utf-8' ?><fos version='1.0'>\t<global>\t\t<parameters>\t\t</parameters>\t</global>\t<form-list>";
                        int i = 0;
                        // The bound of 1 makes this run exactly once with i = 0, giving one form
                        // element with open-sequence='0'; the StringBuilder starts from the XML so
                        // far and appends that element to it.
                        while (i < 1) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append(xml);
                            sb.append("        <form name= '");
                            sb.append(names[i]);
                            sb.append("' open-sequence='");
                            sb.append(i);
                            sb.append("' path='");
                            sb.append(map.get("serverInfo"));
                            sb.append("' request-encode = 'utf-8' response-encode='utf-8'>");
                            sb.append("\t        <parameters>");
                            sb.append("\t        </parameters>");
                            sb.append("             <attachments>");
                            sb.append("             </attachments>");
                            sb.append("            <form-get-parameters>");
                            sb.append("<post-param key='use-repository'>");
                            sb.append("<![CDATA[true]]>");
                            sb.append("</post-param>");
                            sb.append("<post-param key='parameter'>");
                            // The CDATA body is a single-quoted JSON-like object; for code A1 and
                            // formVersion 3 it reads {'formId':'A1', 'formVersion':'3'}.
                            sb.append("<![CDATA[{'formId':'");
                            sb.append(codes[i]);
                            sb.append("', 'formVersion':'");
                            sb.append(map.get("formVersion"));
                            sb.append("'}]]>");
                            sb.append("</post-param>");
                            sb.append("\t            </form-get-parameters>");
                            sb.append("         </form>");
                            xml = sb.toString();
                            ++i;
                        }
                        // Closing tags are appended only after the loop so that every form element
                        // ends up inside form-list and fos.
                        xml += "    </form-list>";
                        xml += "</fos>";

                        // The task gets the finished XML and an empty input string and runs on a
                        // new background thread; the break then ends the click without touching
                        // patient data.
                        EFormLaunchTask task = new EFormLaunchTask(activity, xml);
                        task.input = "";
                        new Thread(task).start();
                        break;

                    }
                }
                // Takes the first FormFragment whose tabIndex equals currentTab. If none
                // matches, currentData stays null and the user is asked to select a patient.
                Iterator<Fragment> iterator = activity.getSupportFragmentManager().getFragments().iterator();
                while (iterator.hasNext()) { // 현재 탭 번호와 같은 FormFragment 의 데이터를 가져온다
                    Fragment fragment = iterator.next();
                    if (fragment instanceof FormFragment) {
                        FormFragment formFragment = (FormFragment) fragment;
                        if (formFragment.tabIndex == activity.currentTab) {
                            currentData = formFragment.getSelectedRecord();
                            break;
                        }
                    }
                }
                if (currentData != null) {
                    int currentTab = activity.currentTab;
                    // Tab 3 reopens a temporary-save record: buildSaveParams(currentData) runs
                    // first, and the checks below read the shared MainActivity.formData as it
                    // stands after that call.
                    if(currentTab == 3) {
                        activity.buildSaveParams(currentData);
                        // formData 의 '저장여부' 확인
                        if (!MainActivity.formData.containsKey("저장여부")) {
                            String error = "해당 임시저장 데이터는 처리가 불가능합니다.";
                            AlertHelper.showAlert(activity, "오류발생", error);
                        } else if(MainActivity.formData.get("저장여부").equals("완료") || MainActivity.formData.get("저장여부").equals("데모완료")){
                            String error = "이미 완료된 임시저장데이터 입니다.";
                            AlertHelper.showAlert(activity, "오류발생", error);
                        } else {
                            // The form is rebuilt as a "temp" form from the map's sign_code, 서식명
                            // and 임시파일위치 entries, each wrapped in a one-element array for
                            // buildFormXml.
                            final FormXmlBuilder eFormBuilder = activity.eFormBuilder;
                            final String tempForm = "temp";
                            final Map<String, String> map = MainActivity.formData;
                            final String[] codes = {map.get("sign_code")};
                            final String[] names = {map.get("서식명")};
                            final String[] formPaths = {map.get("임시파일위치")};

                            activity.openEFormViewer(eFormBuilder.buildFormXml(tempForm, map, codes, names, formPaths));
                        }
                    } else if(currentTab == 4){
                        // Tab 4: the loading indicator stays up while the warning dialog is open;
                        // CancelClickListener, DataLoadCallback after a confirm, or the else
                        // branch below hides it.
                        activity.showLoading();

                        boolean showWarning = false;

                        // showWarning becomes true as soon as one init entry has a code from
                        // HOS_ADMIN_1 to HOS_ADMIN_10 and a name equal to the login user's id
                        // number or name. For example, an entry (HOS_ADMIN_3, user's id number)
                        // matches, while HOS_ADMIN_11 or any other code never does; the first
                        // match breaks out of the loop.
                        for(CodeName codename : activity.initSet.getinitdata()){
                            if(codename.getCode().equals("HOS_ADMIN_1") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_1") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_2") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_2") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_3") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_3") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_4") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_4") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_5") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_5") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_6") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_6") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_7") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_7") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_8") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_8") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_9") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_9") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_10") && codename.getName().equals(MainActivity.loginUser.getIdnumber())) {
                                showWarning = true;
                                break;
                            } else if(codename.getCode().equals("HOS_ADMIN_10") && codename.getName().equals(MainActivity.loginUser.getName())) {
                                showWarning = true;
                                break;
                            }
                        }
                        if (showWarning){
                            // The dialog is not cancelable, so it closes only through one of its
                            // two buttons, and each button's listener leads to hideLoading.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                            builder1.setCancelable(false);
                            builder1.setTitle("- 경고 -");
                            builder1.setMessage("동의자(환자) 승인없이 수정된 동의서는\r\n수정자 본인에게 책임이 있습니다"+"\r\n\r\n"+"(기록변경은 임시저장 불가)");

                            // Confirm sends currentData to DocComple_Update through
                            // ConfirmClickListener; cancel only hides loading and dismisses.
                            ConfirmClickListener confirmClickListener = new ConfirmClickListener(activity, currentData);
                            builder1.setPositiveButton("확인", confirmClickListener);

                            CancelClickListener cancelClickListener = new CancelClickListener(activity);
                            builder1.setNegativeButton("취소", cancelClickListener);

                            AlertDialog alertDialog = builder1.create();
                            alertDialog.show();
                        } else {
                            // Users without a matching HOS_ADMIN entry get no dialog: loading is
                            // hidden here before the error is shown, so the indicator turned on
                            // above does not stay up.
                            activity.hideLoading();
                            String error = "기록탭에서는 동의서작성이 불가능합니다.";
                            AlertHelper.showAlert(activity, "오류발생", error);
                        }
                    } else if (currentTab == 5){
                        // Tab 5 sends the selected record straight to the server; loading stays
                        // visible for DataDownloadCallback, which receives both the activity and
                        // currentData.
                        activity.showLoading();

                        JsonObject requestBodyLogin = new JsonObject();
                        JsonObject requestParams = new JsonObject();
                        GsonBuilder gson = new GsonBuilder();
                        gson.setPrettyPrinting();
                        // The request nests JSON as strings. currentData is serialized
                        // pretty-printed into a formInfo string, and that whole object is
                        // serialized again into a contents string, so the server gets
                        // {"contents":"{\"formInfo\":\"...\"}"}.
                        requestBodyLogin.addProperty("formInfo", gson.create().toJson(currentData));
                        requestParams.addProperty("contents", String.valueOf(requestBodyLogin));

                        Call<Object> call = activity.apiService.Doctemshare_Update(requestParams);
                        call.enqueue(new DataDownloadCallback(activity, currentData));
                    } else {
                        // Remaining tabs open a new document; a form picked in the bottom list
                        // wins over one picked in the auto-set list when both are set.
                        CodeName selectedItem = activity.bottomListAdapter.selectedItem;
                        // The message is shown when neither list has a selection; a null
                        // autoSetAdapter is treated like an empty selection.
                        if (selectedItem == null && (activity.autoSetAdapter == null || activity.autoSetAdapter.selectedItem == null) && currentTab != 4 && currentTab != 5) {
                            String error = "서식을 선택하세요.";
                            AlertHelper.showMessage(activity, error);
                        } else {
                            if (selectedItem == null && activity.autoSetAdapter != null && activity.autoSetAdapter.selectedItem == null && currentTab != 4 && currentTab != 5) {
                                String error2 = "서식을 선택하세요.";
                                AlertHelper.showMessage(activity, error2);
                            } else {
                                // Only reached with a selection in at least one list; the auto-set
                                // item is used just when the bottom list has none.
                                if (selectedItem == null && activity.autoSetAdapter != null && activity.autoSetAdapter.selectedItem != null) {
                                    activity.openDocument(currentData, activity.autoSetAdapter.selectedItem.getCode(), activity.autoSetAdapter.selectedItem.getName(), activity.autoSetAdapter.selectedItem.getVersion());
                                } else {
                                    // Here selectedItem is the bottom-list item and cannot be
                                    // null, because every null case was handled above; its code,
                                    // name and version go to openDocument with the patient record.
                                    activity.openDocument(currentData, selectedItem.getCode(), activity.bottomListAdapter.selectedItem.getName(), activity.bottomListAdapter.selectedItem.getVersion());
                                }
                            }
                        }
                    }
                } else {
                    // Shown when no FormFragment matches the current tab, or when its getSelectedRecord()
                    // returned null.
                    String error = "환자를 선택하세요. ";
                    AlertHelper.showMessage(activity, error);
                }
                break;
            }
        }
    }

    /**
     * Stores the target activity and action code; both fields are final, so neither can change
     * after construction.
     */
    public ActionClickListener(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

}
