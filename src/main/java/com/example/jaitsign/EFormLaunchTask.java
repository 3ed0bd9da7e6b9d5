package com.example.jaitsign;

import app.eform.session.AlertHelper;
import p3.b0_2;
import p3.d0_2;
import t3.e_2;

import java.util.concurrent.TimeUnit;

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
         String string = (String)object;
         String returnTest = "demo";
         if (!MainActivity.userInfo.getIdnumber().equals("demo")) {
            returnTest = "서버연결실패";

            try {
               String uri = "http://" + MainActivity.userInfo.getIp() + "/jaitsign/";

               b0_2.a_2 builder = new b0_2.a_2();
               builder.a(60L, TimeUnit.SECONDS);
               builder.b(60L, TimeUnit.SECONDS);
               builder.c(60L, TimeUnit.SECONDS);
               
               b0_2 client = new b0_2(builder);
               
               d0_2.a_2 requestBuilder = new d0_2.a_2();
               requestBuilder.e(uri);
               
               // 서버 응답의 date 값
               returnTest = ((e_2) client.b(requestBuilder.a())).execute().j.a("date");

            } catch (Exception e) {
                  
            }
         }

         return(Object)returnTest;
      }

      @Override
      public void onPostExecute(Object object) {
         String returnTest = (String)object;
         if (returnTest.contains("서버연결실패")) {
            AlertHelper.showAlert(this.activity,"오류발생",returnTest+" - 안드로이드서버를 확인해주십시오.");
         } else {
            String readEFormView = this.activity.eFormToolkit.startEFormViewer(this.filePath);
            if (readEFormView.equals("SUCCESS")) {
               return;
            }
            AlertHelper.showAlert(this.activity,"오류발생",(readEFormView.equals("ERROR_004") ? "천천히 동의서를 열어주십시오.(2초이내 중복오류)" : "동의서를 읽지못하였습니다.")+" - "+readEFormView);
         }

         this.activity.hideLoading();
      }
   }
