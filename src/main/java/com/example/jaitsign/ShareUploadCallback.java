/*
 * Handles the server reply to a share upload made by an UploadTask. A 200 reply whose "result"
 * contains "성공" shows a 공유완료 dialog. Anything else, including a transport failure, goes to
 * showSaveFailureDialog with a message pointing to the share tab. Both callbacks set
 * eFormHelper.saveStatus to 1, hide loading, and reload the FormFragment for the current tab when
 * that tab is 5. onResponse reloads after the reset, onFailure before it.
 */
package com.example.jaitsign;

import androidx.fragment.app.Fragment;

import app.eform.session.AlertHelper;
import app.form.view.FormFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

   public class ShareUploadCallback implements Callback<Object> {
      public final MainActivity.UploadTask task;

      public ShareUploadCallback(MainActivity.UploadTask task) {
         this.task = task;
      }

      @Override
      public void onResponse(Call<Object> call, Response<Object> response) {
         // Only string decides the branch below; it stays "fail" unless the body held a "result"
         // entry.
         String string = "fail";
         String title = "오류발생";
         String alertString;
         if (response.code() == 200 && response.body() != null) {
            Map<?,?> map = (Map)response.body();
            if (map.containsKey("result")) {
               string = (String)map.get("result");
               if (string.contains("성공")) {
                  // The success dialog gets a two-space title, as in the other save callbacks.
                  title = "  ";
                  alertString = "공유완료";
               } else {
                  alertString = string;
               }
            } else {
               alertString = "서버연결이 안되거나 결과를 못받았습니다. - response\r\n공유탭에서 확인바랍니다";
            }
         } else {
            alertString = "서버연결이 안되거나 결과를 못받았습니다. - response \r\n공유탭에서 확인바랍니다";
         }

         if (string.contains("성공")) {
            AlertHelper.showDialog(this.task.activity,title,alertString,MainActivity.dialogMessage,MainActivity.alertDialog);
         } else {
            this.task.activity
                         .showSaveFailureDialog(this.task.docName
                                                     ,this.task.dataXml
                                                     ,this.task.tempFilePath
                                                     ,"서버연결이 안되거나 결과를 못받았습니다. - onFailure \r\n공유탭에서 확인바랍니다.");
         }

         this.task.activity.eFormHelper.saveStatus = 1;
         this.task.activity.hideLoading();

         // The loop does nothing unless currentTab is 5, and it stops after the first FormFragment
         // whose tabIndex matches.
         List<Fragment> fragments = this.task.activity.getSupportFragmentManager().getFragments();
         Iterator<Fragment> iterator = fragments.iterator();

         while(iterator.hasNext()) {
            Fragment fragment = iterator.next();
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
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
         // The same failure dialog as a failed reply in onResponse; here the list reload runs
         // before the status reset.
         this.task.activity
                  .showSaveFailureDialog(this.task.docName
                                              ,this.task.dataXml
                                              ,this.task.tempFilePath
                                              ,"서버연결이 안되거나 결과를 못받았습니다. - onFailure \r\n공유탭에서 확인바랍니다.");
         // Reloads the share-tab list even after a transport failure, using the same match rule as
         // onResponse.
         List<Fragment> fragments = this.task.activity.getSupportFragmentManager().getFragments();
         Iterator<Fragment> iterator = fragments.iterator();
         while(iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment instanceof FormFragment) {
               FormFragment formFragment = (FormFragment)fragment;
               if (formFragment.tabIndex == this.task.activity.currentTab && this.task.activity.currentTab == 5) {
                  formFragment.reloadList();
                  break;
               }
            }
         }
         this.task.activity.eFormHelper.saveStatus = 1;
         this.task.activity.hideLoading();
      }
   }
