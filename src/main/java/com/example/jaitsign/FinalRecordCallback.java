/*
 * Handles the server reply to a final-record save made by an UploadTask. A 200 reply whose
 * "result" contains "성공" shows a 작성완료 dialog and writes the document into docCompleteSaveDir
 * through writeDocumentFile. Any other reply shows an error dialog saying the final record edit
 * was cancelled. A transport failure goes to showSaveFailureDialog with the task's document name,
 * data XML and temp file path. Every path ends by setting eFormHelper.saveStatus to 1 and hiding
 * the loading indicator.
 */
package com.example.jaitsign;

import app.eform.session.AlertHelper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

   public class FinalRecordCallback implements Callback<Object> {
      public final MainActivity.UploadTask task;

      public FinalRecordCallback(MainActivity.UploadTask task) {
         this.task = task;
      }

      @Override
      public void onResponse(Call<Object> call, Response<Object> response) {
         // Only string decides the branch below; it stays "fail" unless a result was read, while
         // title and msg just feed the dialog.
         String string = "fail";
         String title = "오류발생";
         String msg = "서버연결이 안되거나 결과를 못받았습니다. - response";
         if (response.code() == 200 && response.body() != null) {
            Map<?,?> map = (Map)response.body();
            if (map.containsKey("result")) {
               // The result value is cast to String, and on success it is swapped for the fixed
               // text 작성완료.
               msg = (String)map.get("result");
               if (msg.contains("성공")) {
                  title = "  ";
                  string = msg;
                  msg = "작성완료";
               } else {
                  string = msg;
               }
            }
         }
         if (string.contains("성공")) {
            AlertHelper.showDialog(this.task.activity,title,msg,MainActivity.dialogMessage,MainActivity.alertDialog);
            MainActivity activity = this.task.activity;
            // The last argument is null here, whereas WriteSaveCallback passes the result with "성공
            // " removed.
            activity.writeDocumentFile("작성저장",activity.docCompleteSaveDir,this.task.docName,this.task.tempFilePath,this.task.dataXml,null);
         } else {
            AlertHelper.showDialog(this.task.activity,"오류발생","서버연결이 안되거나 결과를 못받았습니다. - onFailure"
                                            +"\r\n최종기록수정이 취소되었습니다",MainActivity.dialogMessage,MainActivity.alertDialog);
         }

         // Set after either outcome, just like in onFailure below.
         this.task.activity.eFormHelper.saveStatus = 1;
         this.task.activity.hideLoading();
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
         this.task.activity
                  .showSaveFailureDialog(this.task.docName
                                             ,this.task.dataXml
                                             ,this.task.tempFilePath
                                             ,"서버연결이 안되거나 결과를 못받았습니다. - onFailure \r\n최종기록수정이 취소되었습니다");
         this.task.activity.eFormHelper.saveStatus = 1;
         this.task.activity.hideLoading();
      }
   }
