/*
 * Checks that the server answers before starting the form viewer on filePath. In the background,
 * for any user id other than "demo", it sends a GET to /jaitsign/ on the login user's IP and
 * returns the reply's date header. It returns "서버연결실패" if the call throws. On the UI thread,
 * onPostExecute alerts on that failure text, otherwise starts the viewer through eFormToolkit and
 * alerts with the returned code unless it is "SUCCESS".
 */
package com.example.jaitsign;

import app.eform.session.AlertHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

   /**
    * UploadTask is an inner class of MainActivity, so the constructor binds to the enclosing
    * instance with activity.super().
    */
   public class EFormLaunchTask extends MainActivity.UploadTask {
      public final MainActivity activity;
      public final String filePath;

      public EFormLaunchTask(MainActivity activity, String filePath) {
         activity.super();
         this.activity = activity;
         this.filePath = filePath;
      }

      @Override
      public Object doInBackground(Object object) {
         // For the "demo" user no request is made and "demo" is returned, which passes the check
         // in onPostExecute.
         String returnTest = "demo";
         if (!MainActivity.loginUser.getIdnumber().equals("demo")) {
            returnTest = "서버연결실패";

            try {
               String uri = "http://" + MainActivity.loginUser.getIp() + "/jaitsign/";

               OkHttpClient.Builder builder = new OkHttpClient.Builder();
               // Each of connect, read and write may wait up to 60 seconds, so an unreachable
               // server can hold the background step for minutes.
               builder.connectTimeout(60L, TimeUnit.SECONDS);
               builder.readTimeout(60L, TimeUnit.SECONDS);
               builder.writeTimeout(60L, TimeUnit.SECONDS);
               
               OkHttpClient client = builder.build();
               
               // Any HTTP status counts as reachable since only the header is read; an exception
               // leaves "서버연결실패" as the result.
               Request.Builder requestBuilder = new Request.Builder();
               requestBuilder.url(uri);
               
               // 서버 응답의 date 값
               returnTest = client.newCall(requestBuilder.build()).execute().header("date");

            } catch (Exception e) {
                  
            }
         }

         return returnTest;
      }

      @Override
      public void onPostExecute(Object object) {
         String returnTest = (String)object;
         if (returnTest.contains("서버연결실패")) {
            AlertHelper.showAlert(this.activity,"오류발생",returnTest+" - 안드로이드서버를 확인해주십시오.");
         } else {
            String readEFormView = this.activity.eFormToolkit.startEFormViewer(this.filePath);
            // On SUCCESS it returns before hideLoading is reached.
            if (readEFormView.equals("SUCCESS")) {
               return;
            }
            // The code ERROR_004 gets a message asking the user to open the consent form slowly
            // (duplicate within 2 seconds); any other code gets a cannot-read message, and both
            // show the code itself.
            AlertHelper.showAlert(this.activity,"오류발생",(readEFormView.equals("ERROR_004") ? "천천히 동의서를 열어주십시오.(2초이내 중복오류)" : "동의서를 읽지못하였습니다.")+" - "+readEFormView);
         }

         this.activity.hideLoading();
      }
   }
