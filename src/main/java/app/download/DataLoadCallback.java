/*
 * Handles the server reply to a completion update and turns it into an opened temporary form. A
 * successful reply carries a resultString of 성공 and an encrypted docstr. The docstr is decrypted,
 * its header part is parsed into a fresh MainActivity.formData, and its body is written to a .ept
 * file in activity.tempDir. Default keys are then added to formData, and the viewer is opened with
 * XML from eFormBuilder. Each failure path shows an alert and hides the loading indicator that the
 * caller turned on.
 */
package app.download;

import com.example.jaitsign.MainActivity;

import app.eform.session.AlertHelper;
import crypto.CryptoHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataLoadCallback implements Callback<Object> {
    public final MainActivity activity;

    @Override
    public void onResponse(final Call<Object> call, final Response<Object> response) {
        // A non-200 status or an empty body is error 003; otherwise the body is treated as a map
        // from field name to value.
        if (response.code() != 200 || response.body() == null) {
            String error3 = "데이터불러오기 실패하였습니다. - 003";
            AlertHelper.showAlert(activity, "오류발생", error3);
            activity.hideLoading();
        } else {
            Map<String,Object> formInfoMap = (Map<String, Object>) response.body();

            // A resultString other than 성공 is error 001, with the server's text appended on a new
            // line.
            if(!formInfoMap.get("resultString").equals("성공")){
                activity.hideLoading();
                String error = "데이터불러오기 실패하였습니다. - 001";
                error +=  "\r\n" + formInfoMap.get("resultString");
                AlertHelper.showAlert(activity, "오류발생", error);
            } else if (formInfoMap.size() == 1){
                activity.hideLoading();
                String error = "데이터불러오기 실패하였습니다. (서식정보X) - 011";
                AlertHelper.showAlert(activity, "오류발생", error);
            }
            else {
                // formData is replaced, not cleared, so anything the previous form left in the
                // shared map is dropped.
                MainActivity.formData = new HashMap<>();
                final File tempDirFile = new File(activity.tempDir);
                if (!tempDirFile.exists()) {
                    tempDirFile.mkdirs();
                }

                File tempFormPath;
                try {
                    // Any failure from here to the file write ends in the catch as error 002
                    // followed by return, so nothing below runs with a half-built map. This covers
                    // a missing docstr, a decryption error, a missing /rowdata marker, a bad path
                    // or an IO error.
                    String data = formInfoMap.get("docstr").toString();

                    // 저장된 임시저장데이터 복호화
                    CryptoHelper aes128 = new CryptoHelper(3);
                    data = aes128.decrypt(data);
                    // 복호화된 데이터에서 '/rowdata 마크(내포서식 구분자)' 를 기준으로 하여 서식 정보 데이터와 서식자체 데이터를 분리
                    String[] rowData = data.split("\"/rowdata");

                    // 서식고유의 ID를 따로 뺍니다.
                    if (formInfoMap.containsKey("서식지순번") && formInfoMap.get("서식지순번") != null) {
                        // Taken from the reply itself and stored before the docstr entries, so a
                        // 서식지순번 inside docstr is skipped by the containsKey check below.
                        String formSeq = formInfoMap.get("서식지순번").toString();
                        MainActivity.formData.put("서식지순번", formSeq);
                    }

                    // '임시파일위치'를 제외한 정보를 따로 빼서 뷰어에 넘길 데이터를 미리 정리해둔다.
                    String[] entries = rowData[0].split("\",",-1);

                    // Each entry reads key:"value; for example, sign_code:"A1 gives key sign_code
                    // and value A1. Splitting the header on ", already stripped each closing
                    // quote, and an entry without :" has no index 1 and throws, ending in error
                    // 002.
                    for( String entry : entries){
                        String key = entry.split(":\"",-1)[0];
                        if(!key.equals("임시파일위치")){
                            // The first value for a key wins and later duplicates are ignored;
                            // 임시파일위치 is skipped because it is set below from the newly written
                            // file.
                            if(!MainActivity.formData.containsKey(key)) {
                                String value = entry.split(":\"",-1)[1];
                                MainActivity.formData.put(key, value) ;
                            }
                        }
                    }

                    // 임시 서식파일 정보를 정리하는 코드
                    // 복호화된 데이터의 서식정보를 파일로 생성
                    String outputContent = rowData[1];

                    // The name is temp, the ISO date, a dash, the time as HH-mm-ss, then 성명 and
                    // sign_code; for example, a time of 09:05:07.123 is cut to 09:05:07 and
                    // becomes 09-05-07.
                    tempFormPath = new File(
                            activity.tempDir
                                    + File.separator
                                    + "temp"
                                    + LocalDate.now().toString()
                                    + "-" + LocalTime.now().format(DateTimeFormatter.ISO_LOCAL_TIME).substring(0, 8).replace(":", "-")
                                    + MainActivity.formData.get("성명")
                                    + MainActivity.formData.get("sign_code")  // formNo 자리를 성명, 서식번호로 땜빵
                                    + ".ept"
                    );
                    // Both paths are canonicalized before comparing, so a 성명 or sign_code with
                    // separators or .. that would place the file outside tempDir raises
                    // IOException and error 002.
                    if (!tempFormPath.getCanonicalFile().toPath().startsWith(tempDirFile.getCanonicalFile().toPath())) {
                        throw new IOException("잘못된 파일 경로입니다.");
                    }
                    // false opens the file to overwrite rather than append; try-with-resources
                    // closes it even if write fails.
                    try (FileWriter os = new FileWriter(tempFormPath, false)) {
                        os.write(outputContent);

                        os.flush();
                    }
                } catch (Exception e) {
                    activity.hideLoading();
                    String error = "데이터불러오기 실패하였습니다. - 002 \r\n";
                    error += e.getMessage();
                    AlertHelper.showAlert(activity, "오류발생", error);
                    return;
                }

                String path = tempFormPath.getPath();
                // This path is passed to buildFormXml below as the form path through the 임시파일위치
                // entry.
                MainActivity.formData.put("임시파일위치", path);

                if(MainActivity.formData.containsKey("경로") && !MainActivity.formData.get("경로").equals("")) {
                    String path2 = MainActivity.formData.get("경로");

                }

                // 파일위치 is derived only when docstr did not supply it. The first present of 작성일시,
                // 최종저장일시 or 저장일시 is trimmed, with spaces and colons turned into dashes (10:30
                // becomes 10-30). It is then joined with 환자번호 and 환자명 under docCompleteSaveDir.
                if (!MainActivity.formData.containsKey("파일위치")){
                    String saveTime = null;
                    if(MainActivity.formData.containsKey("작성일시")){
                        saveTime = MainActivity.formData.get("작성일시");
                        saveTime = saveTime.trim().replace(" ", "-").replace(":", "-");
                    } else if(MainActivity.formData.containsKey("최종저장일시")){
                        saveTime = MainActivity.formData.get("최종저장일시");
                        saveTime = saveTime.trim().replace(" ", "-").replace(":", "-");
                    } else {
                        if(MainActivity.formData.containsKey("저장일시")){
                            saveTime = MainActivity.formData.get("저장일시");
                            saveTime = saveTime.trim().replace(" ", "-").replace(":", "-");
                        }
                    }
                    String fileName = saveTime + "_" + MainActivity.formData.get("환자번호") + "_" + MainActivity.formData.get("환자명");
                    String path2 = activity.docCompleteSaveDir + File.separator;
                    MainActivity.formData.put("파일위치", (path2 + fileName));

                }

                // Records whose 저장여부 is 미완료 are refused here and never reach the viewer.
                if(MainActivity.formData.containsKey("저장여부") && MainActivity.formData.get("저장여부").equals("미완료")){
                    activity.hideLoading();
                    String error = "작성 미완료 임시저장데이터 입니다.";
                    AlertHelper.showAlert(activity, "오류발생", error);
                    return;
                }

                // today is filled with the current ISO date only when missing, so a value from
                // docstr is kept.
                if(!MainActivity.formData.containsKey("today")){
                    LocalDate today = LocalDate.now();
                    MainActivity.formData.put("today", today.toString());
                }
                // Both branches end with 최종작성자 equal to the login user's id number; put is used
                // when the key is absent and replace when it is present.
                if(!MainActivity.formData.containsKey("최종작성자")){
                    String idNumber = MainActivity.loginUser.getIdnumber();
                    MainActivity.formData.put("최종작성자",idNumber);
                } else {
                    String idNumber = MainActivity.loginUser.getIdnumber();
                    MainActivity.formData.replace("최종작성자",idNumber);
                }

                // 등록한 formdata를 가진채로 문서에 넘긴다.
                activity.openEFormViewer(activity.eFormBuilder.buildFormXml("temp", MainActivity.formData, new String[]{MainActivity.formData.get("sign_code")}, new String[]{MainActivity.formData.get("서식명")}, new String[]{MainActivity.formData.get("임시파일위치")}));
                activity.hideLoading();

            }
        }
    }

    @Override
    public void onFailure(final Call<Object> call, final Throwable t) {
        // A network or conversion failure is error 004; loading is hidden so the screen is usable
        // again.
        String error2 = "데이터불러오기 실패하였습니다. (서버연결실패) - 004";
        AlertHelper.showAlert(activity, "오류발생", error2);
        activity.hideLoading();
    }

    /**
     * Holds only the activity; all parsed state goes into the static MainActivity.formData.
     */
    public DataLoadCallback(final MainActivity activity) {
        this.activity = activity;
    }
}
