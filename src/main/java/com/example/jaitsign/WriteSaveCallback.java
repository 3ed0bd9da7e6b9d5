/*
 * Handles the server reply to a write-save made by an UploadTask. A 200 reply whose "result"
 * contains "성공" shows a 작성완료 dialog. Then, on tab 3, it calls completeDocument with the result
 * minus "성공 "; otherwise it writes the document file with that value. Other replies go to
 * showSaveFailureDialog with the server text in parentheses. After any reply it reloads the tab-5
 * FormFragment list, sets saveStatus to 1 and hides loading.
 */
package com.example.jaitsign;

import androidx.fragment.app.Fragment;

import app.eform.session.AlertHelper;
import app.form.view.FormFragment;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

   public class WriteSaveCallback implements Callback<Object> {
      public final MainActivity.UploadTask task;

      public WriteSaveCallback(MainActivity.UploadTask task) {
         this.task = task;
      }

      @Override
      public void onResponse(Call<Object> call, Response<Object> response) {
         // Only string decides the branch below; alertString holds the server result, or a default
         // text, for display.
         String string = "fail";
         String title = "오류발생";
         String alertString = "서버연결이 안되거나 결과를 못받았습니다. - response";
         if (response.code() == 200 && response.body() != null) {
            Map<?, ?> map = (Map)response.body();
            if (map.containsKey("result")) {
               alertString = (String)map.get("result");
               if (alertString.contains("성공")) {
                  title = "  ";
                  string = alertString;
                  alertString = "작성완료";
               } else {
                  string = alertString;
               }
            }
         }

         if (string.contains("성공")) {
            AlertHelper.showDialog(this.task.activity,title,alertString,MainActivity.dialogMessage,MainActivity.alertDialog);
            // The second contains check repeats the outer one, so only the tab decides between the
            // two calls.
            if (this.task.activity.currentTab == 3 && string.contains("성공")) {
               // replace drops every "성공 " including its space; for example "성공 123" becomes
               // "123".
               this.task.activity.completeDocument(string.replace("성공 ",""));
            } else {
               MainActivity activity = this.task.activity;
               activity.writeDocumentFile("작성저장",activity.docCompleteSaveDir,this.task.docName,this.task.tempFilePath,this.task.dataXml,string.replace("성공 ",""));
            }
         } else {
            // The parenthesized text is the server's result when one was given, otherwise the
            // default response message.
            this.task.activity.showSaveFailureDialog(this.task.docName
                                                          ,this.task.dataXml
                                                          ,this.task.tempFilePath
                                                          ,"("+alertString+")");
         }

         // Stops at the first FormFragment whose tabIndex matches; it does nothing unless
         // currentTab is 5.
         List<Fragment> list = this.task.activity.getSupportFragmentManager().getFragments();
         for(Fragment fragment : list) {
            if (fragment instanceof FormFragment) {
               FormFragment formFragment = (FormFragment)fragment;
               if (formFragment.tabIndex == this.task.activity.currentTab && 
                  this.task.activity.currentTab == 5
                  ) {
                  formFragment.reloadList();
                  break;
               }
            }
         }

         this.task.activity.eFormHelper.saveStatus = 1;
         this.task.activity.hideLoading();
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
         // Unlike onResponse, no fragment list is reloaded after a transport failure.
         this.task.activity.showSaveFailureDialog(this.task.docName,this.task.dataXml,this.task.tempFilePath,"(onFail)");
         this.task.activity.eFormHelper.saveStatus = 1;
         this.task.activity.hideLoading();
      }
   }
