/*
 * Handles the server reply to a document-data download. On success it decrypts the "docstr"
 * payload and splits it in two. The header becomes key/value entries in the static
 * MainActivity.formData map, and the body is written to a temporary .ept file under tempDir. It
 * then fills in missing fields (sign_code, doc_name, 파일위치, today, 최종작성자) and, on tab 5, overrides
 * the location fields from the passed Data. Finally it builds form XML through eFormBuilder and
 * opens the form viewer. Each numbered failure (001, 011, 002, 003, 004) hides the loading
 * indicator and shows an alert. formData is replaced on every reply that gets past the 001 and 011
 * checks, so earlier form state is discarded.
 */
package app.download;

import com.example.jaitsign.MainActivity;
import com.example.jaitsign.data.Data;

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

// ----------------------------------------------------------------
// [app.download] DataDownloadCallback
// 문서 데이터 다운로드 서버 응답에 대한 Retrofit Callback 처리 클래스.
// 응답 결과를 처리하여 문서 데이터를 임시 저장하고 Form Viewer 실행을 요청.
//
// [주요 역할]
// - 다운로드된 문서 데이터를 데이터 객체(MainActivity.formData)에 매핑
// - 문서 암호화 문자열 복호화 및 데이터 추출
// - 임시 파일 저장 및 파일 위치 설정
// - 탭 상태에 따른 양식 데이터 갱신
// - Form Viewer 실행 요청
//
// [처리 로직]
// - HTTP 200 및 응답 성공 확인
// - 응답 JSON에서 문서 정보 및 암호화된 데이터 추출
// - 문서 데이터를 MainActivity.formData Map에 저장
// - 암호화 데이터 복호화 및 임시 EPT 파일로 저장
// - 파일 경로 설정 (임시 위치 및 최종 저장 위치)
// - 탭 상태에 따라 양식별 데이터 갱신
// - Form Viewer 실행 및 결과 생성
// ----------------------------------------------------------------

public class DataDownloadCallback implements Callback<Object> {
      /**
       * Source of the 파일위치 and 최초임시저장 values, which replace the downloaded ones only when the
       * current tab is 5.
       */
      public final Data data;
      /**
       * Supplies tempDir, docCompleteSaveDir, eFormBuilder and currentTab, plus the loading and
       * viewer calls used throughout.
       */
      public final MainActivity activity;

      public DataDownloadCallback(MainActivity activity, Data data) {
         this.activity = activity;
         this.data = data;
      }

      @Override
      public void onResponse(Call<Object> call, Response<Object> response) {
         // A non-200 status or a null body skips all parsing and ends in the 003 alert at the
         // bottom.
         if (response.code() == 200 && response.body() != null) {
            // The body is cast unchecked to a raw Map, so a body of any other shape throws
            // ClassCastException at this line.
            Map<?, ?> map = (Map)response.body();
            // Any resultString other than "성공" is appended to the 001 alert as the server's own
            // message.
            if (!map.get("resultString").equals("성공")) {
               this.activity.hideLoading();
               AlertHelper.showAlert(this.activity,"오류발생","데이터불러오기 실패하였습니다. - 001\r\n"
                                          +map.get("resultString").toString());
            } else if (map.size() == 1) {
               // A successful reply whose map holds a single entry carries no form data, hence the
               // 011 alert.
               this.activity.hideLoading();
               AlertHelper.showAlert(this.activity,"오류발생","데이터불러오기 실패하였습니다. (서식정보X) - 011");
            } else {
               // A fresh map per download, so keys from a previously opened document cannot carry
               // over into this one.
               MainActivity.formData = new HashMap();
               File tempDirFile = new File(this.activity.tempDir);
               // If the directory cannot be created, the FileWriter below throws and the catch
               // reports it with the 002 alert.
               if (!tempDirFile.exists()) {
                  tempDirFile.mkdirs();
               }

               File tempFile;
               try {
                  // The decrypted text is a quoted-field header, then the marker "/rowdata
                  // preceded by a quote, then the form body. split[0] is the header and split[1]
                  // is what gets written to the .ept file. If the marker is missing, split[1]
                  // throws and the 002 alert is shown.
                  String str = new CryptoHelper(3).decrypt(map.get("docstr").toString());
                  String[] split = str.split("\"/rowdata");
                  if (map.containsKey("서식지순번") && map.get("서식지순번") != null) {
                     MainActivity.formData.put("서식지순번", map.get("서식지순번").toString());
                  }

                  // Example: the header a:"1",b:"2 splits on ", into a:"1 and b:"2, and then on :"
                  // into a→1 and b→2. A piece without :" has no split3[1], which throws into the
                  // 002 alert.
                  String[] split2 = split[0].split("\",", -1);
                  int length = split2.length;
                  for (int index = 0; index < length; index++) {
                     String[] split3 = split2[index].split(":\"", -1);
                     // 임시파일위치 from the payload is ignored because it is set below to the newly
                     // written file; for duplicate keys the first value wins.
                     if (!split3[0].equals("임시파일위치") && !MainActivity.formData.containsKey(split3[0])) {
                        MainActivity.formData.put(split3[0], split3[1]);
                     }
                  }

                  Map<String,String> formDataMap;
                  boolean conditionA;
                  // An empty or missing sign_code takes doc_name's value here, then an empty or
                  // missing doc_name takes sign_code's value below. If both are empty, both stay
                  // empty; if both are missing, both are set to null.
                  if (MainActivity.formData.containsKey("sign_code") && MainActivity.formData.get("sign_code").equals("")) {
                     formDataMap = MainActivity.formData;
                     formDataMap.replace("sign_code",formDataMap.get("doc_name"));
                  } else {
                     conditionA = MainActivity.formData.containsKey("sign_code");
                     formDataMap = MainActivity.formData;
                     if (!conditionA) {
                        formDataMap.put("sign_code",formDataMap.get("doc_name"));
                     }
                  }

                  boolean condition;
                  if (MainActivity.formData.containsKey("doc_name") && MainActivity.formData.get("doc_name").equals("")) {
                     formDataMap = MainActivity.formData;
                     formDataMap.replace("doc_name",formDataMap.get("sign_code"));
                  } else {
                     condition = MainActivity.formData.containsKey("doc_name");
                     formDataMap = MainActivity.formData;
                     if (!condition) {
                        formDataMap.put("doc_name",formDataMap.get("sign_code"));
                     }
                  }

                  // The name joins "temp", the ISO local date and the time cut to its first 8
                  // characters (HH:mm:ss becomes HH-mm-ss). It then appends 성명 and sign_code,
                  // which read as "null" when absent, and ".ept".
                  tempFile = new File(this.activity.tempDir + File.separator + "temp" + LocalDate.now().toString()
                                                                           +"-"+LocalTime.now().format(DateTimeFormatter.ISO_LOCAL_TIME).substring(0,8).replace(":","-")
                                                                           +MainActivity.formData.get("성명")
                                                                           +MainActivity.formData.get("sign_code")
                                                                           +".ept");
                  // 성명 and sign_code come from the payload, so a value with separators or ".."
                  // could resolve outside tempDir. The canonical-path check rejects that case, and
                  // its message appears in the 002 alert.
                  if (!tempFile.getCanonicalFile().toPath().startsWith(tempDirFile.getCanonicalFile().toPath())) {
                     throw new IOException("잘못된 파일 이름입니다.");
                  }
                  // false truncates any same-named file; only the body after the marker is
                  // written.
                  try (FileWriter fileWriter = new FileWriter(tempFile, false)) {
                     fileWriter.write(split[1]);
                     fileWriter.flush();
                  }
               } catch (Exception exception) {
                  // Any failure from decryption through writing ends here without opening the
                  // viewer; formData keeps whatever was parsed before the error.
                  this.activity.hideLoading();
                  AlertHelper.showAlert(this.activity,"오류발생","데이터불러오기 실패하였습니다. - 002 \r\n"+exception.getMessage());
                  return;
               }

               MainActivity.formData.put("임시파일위치", tempFile.getPath());
               if (MainActivity.formData.containsKey("경로") && !MainActivity.formData.get("경로").equals("")) {
                  // 경로 값은 읽기만 하고 사용하지 않음
                  MainActivity.formData.get("경로");
               }

               // The default save location is docCompleteSaveDir plus a timestamp and _환자번호_환자명.
               // The timestamp is the first present of 작성일시, 최종저장일시 or 저장일시, trimmed, with spaces
               // and colons turned to dashes; for example " x y:z " becomes "x-y-z". With none of
               // these keys, the timestamp part reads "null".
               if (!MainActivity.formData.containsKey("파일위치")) {
                  String timestamp = null;
                  if (MainActivity.formData.containsKey("작성일시"))       timestamp = MainActivity.formData.get("작성일시").trim().replace(" ", "-").replace(":", "-");
                  else if (MainActivity.formData.containsKey("최종저장일시"))  timestamp = MainActivity.formData.get("최종저장일시").trim().replace(" ", "-").replace(":", "-");
                  else if (MainActivity.formData.containsKey("저장일시"))  timestamp = MainActivity.formData.get("저장일시").trim().replace(" ", "-").replace(":", "-");

                  String path = "_"+MainActivity.formData.get("환자번호")+"_"+MainActivity.formData.get("환자명");
                  MainActivity.formData.put("파일위치", this.activity.docCompleteSaveDir + File.separator + timestamp + path);
               }

               // A record already marked 완료 is not reopened; only an alert is shown.
               if (MainActivity.formData.containsKey("저장여부") && MainActivity.formData.get("저장여부").equals("완료")) {
                  this.activity.hideLoading();
                  AlertHelper.showAlert(this.activity,"오류발생","작성 완료 임시저장데이터 입니다.");
               } else {
                  if (!MainActivity.formData.containsKey("today")) {
                     MainActivity.formData.put("today", LocalDate.now().toString());
                  }

                  // 최종작성자 is always set to the logged-in user's id, whatever the payload held.
                  if (!MainActivity.formData.containsKey("최종작성자")) {
                     MainActivity.formData.put("최종작성자",MainActivity.loginUser.getIdnumber());
                  } else {
                     MainActivity.formData.replace("최종작성자",MainActivity.loginUser.getIdnumber());
                  }

                  // On tab 5, both 파일위치 and 경로 take data's 파일위치, and 최초임시저장 takes data's value,
                  // overriding the payload and the derivation above. Each replace/put pair has the
                  // same effect as a single put.
                  if (this.activity.currentTab == 5) {
                     if (MainActivity.formData.containsKey("파일위치")) 
                          MainActivity.formData.replace("파일위치", this.data.get("파일위치"));
                     else MainActivity.formData.put(    "파일위치", this.data.get("파일위치"));
                     
                     if (MainActivity.formData.containsKey("경로")) 
                          MainActivity.formData.replace("경로", this.data.get("파일위치"));
                     else MainActivity.formData.put(    "경로", this.data.get("파일위치"));
                     
                     if (MainActivity.formData.containsKey("최초임시저장")) 
                          MainActivity.formData.replace("최초임시저장", this.data.get("최초임시저장"));
                     else MainActivity.formData.put(    "최초임시저장", this.data.get("최초임시저장"));
                  }

                  // Single-element arrays of sign_code, 서식명 and the temp file path describe
                  // exactly one form for the viewer.
                  String doc = this.activity.eFormBuilder.buildFormXml("temp"
                                                                       ,MainActivity.formData
                                                                       ,new String[]{MainActivity.formData.get("sign_code")}
                                                                       ,new String[]{MainActivity.formData.get("서식명")}
                                                                       ,new String[]{MainActivity.formData.get("임시파일위치")}
                                                                       );
                  this.activity.openEFormViewer(doc);
                  this.activity.hideLoading();
                  return;
               }
            }
         } else {
            // Reached for any non-200 status or a null body.
            AlertHelper.showAlert(this.activity,"오류발생","데이터불러오기 실패하였습니다. - 003");
            this.activity.hideLoading();
         }
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
         // Retrofit calls this when no response was obtained or it could not be converted.
         AlertHelper.showAlert(this.activity,"오류발생","데이터불러오기 실패하였습니다. (서버연결실패) - 004");
         this.activity.hideLoading();
      }
   }
