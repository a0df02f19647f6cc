/*
 * Lets the user publish a source file with a name, an introduction, a language type, one cover
 * image and three preview images, and posts it all as a multipart form to the upload endpoint.
 * onCreate reads the file path and uid from the launching intent, opens the type list, and wires
 * the pickers and the submit button. onActivityResult fills the shared fields image, imagePaths
 * and number, which submit reads later. Submit validates, shows a progress dialog, then runs a
 * chain of nested callbacks where each upload's reply starts the next one. The last step builds
 * the form and maps the server's code to a toast and, on success or an oversized file, finishes
 * the activity.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends Activity
{
	private ImageView thumbView1;
	private ButtonView submitButton;
	private ImageView pickPlaceholder;
	private HorizontalScrollView imageScroll;
    private EditTextView introView;
    private FontIconView fileIcon;
    private ImageView thumbView2,thumbView3;
   
    /**
     * Path of the cover image that Tools.getPath resolves from the request-code-1 pick; it stays
     * null until one is chosen, and both submit paths refuse to send while it is null.
     */
    private String image;
    /**
     * Both come from the launching intent's extras; path names the source file sent as the "file"
     * part, and uid is Base64-encoded into the data JSON.
     */
    private String uid,path;
    
    /**
     * Resolved paths of the preview images in pick order; the upload chain reads indices 0, 1 and
     * 2, so it needs at least three entries.
     */
    private ArrayList<String> imagePaths=new ArrayList<String>();
    private EditTextView sourceNameView;
    /**
     * Rows of the type dialog; the tapped row's position, not its text, becomes type.
     */
    private String[] languageNames = new String[]{"Android", "PHP", "Java", "C/C++", "Python", "JavaScript", "Lua" , "Html", "其他"};
    /**
     * Count of preview images picked so far; it picks which thumbnail the next image fills and
     * must reach 3 before submit goes ahead.
     */
    private int number=0;
    /**
     * Position in languageNames as a string; "8" is the index of the last row, and it is kept
     * until a row of the type list is tapped.
     */
    private String type="8";
      // Uploads the cover image, then the three preview images one after another, then posts the source file
      class SubmitChainClickListener implements View.OnClickListener
      {
        /**
         * Each nested class holds its enclosing instance in a field named outer, so deeper
         * callbacks reach the activity by following outer once per level of nesting.
         */
        private final UploadActivity outer=UploadActivity.this;
          
          @Override
          public void onClick(View v)
          {
              // The checks run in order (both text fields set, three previews, cover chosen); the
              // first that fails shows a toast and nothing is uploaded.
              if (outer.sourceNameView.getValue()==null||outer.introView.getValue()==null) {
                  Tools.makeToast(outer,"请填写完整的源码信息");
              }else{
                  if (outer.number<3) {
                      Tools.makeToast(outer,"图片介绍不得少于3张");
                  }else{
                      if (outer.image==null) {
                          Tools.makeToast(outer,"请选择源码图片");
                      }else{
                          // The dialog opened here is closed on every error branch below and when
                          // a known result code arrives, wherever the chain stops.
                          Tools.showDialog(outer);
                          // The cover goes up first; the string its callback receives is carried
                          // through the chain as firstResult and ends up in the "image" field.
                          OKHttpTool.getInstance().uploadImage(outer.image,new UploadImageCallback());
                      }
                  }
              }
          }
          
          class UploadImageCallback implements CallBack
          {
            private final SubmitChainClickListener outer=SubmitChainClickListener.this;
              
              @Override
              public void onData(String result)
              {
                  // result is the server's reply for the cover; the first preview upload starts
                  // only after it arrives, so the uploads never overlap.
                  OKHttpTool.getInstance().uploadImage(outer.outer.imagePaths.get(0),new SecondImageCallback(result));
              }

              @Override
              public void onError(Exception error)
              {
                  // A failed upload ends the chain here; the later images are not sent, and a new
                  // submit starts again from the cover.
                  Tools.dismissDialog();
                  Tools.makeToast(outer.outer,error.getMessage());
              }
              
              class SecondImageCallback implements CallBack
              {
                private final UploadImageCallback outer=UploadImageCallback.this;
                 
                  /**
                   * The cover upload's reply, passed forward unchanged.
                   */
                  private final String firstResult;
                  SecondImageCallback(String firstResult) {
                      this.firstResult = firstResult;
                  }
                  
                  @Override
                  public void onData(String result)
                  {
                      // result here is the reply for the first preview; the constructor takes it
                      // first and the cover reply second.
                      OKHttpTool.getInstance().uploadImage(outer.outer.outer.imagePaths.get(1),new ThirdImageCallback(result, firstResult));
                  }

                  @Override
                  public void onError(Exception error)
                  {
                      Tools.dismissDialog();
                      Tools.makeToast(outer.outer.outer,error.getMessage());
                  }
                  
                  class ThirdImageCallback implements CallBack
                  {
                    private final SecondImageCallback outer=SecondImageCallback.this;
                     
                      private final String firstResult;
                      private final String secondResult;
                      /**
                       * The argument order differs from the field order: the caller passes the
                       * first preview's reply, then the cover's.
                       */
                      ThirdImageCallback(String secondResult, String firstResult) {
                          this.secondResult = secondResult;
                          this.firstResult = firstResult;
                      }
                      
                      @Override
                      public void onData(String result)
                      {
                          // result is the reply for the second preview; the arguments are (first
                          // preview, second preview, cover), which matches this constructor's
                          // order.
                          OKHttpTool.getInstance().uploadImage(outer.outer.outer.outer.imagePaths.get(2),new FinalUploadCallback(secondResult, result, firstResult));
                      }

                      @Override
                      public void onError(Exception error)
                      {
                          Tools.dismissDialog();
                          Tools.makeToast(outer.outer.outer.outer,error.getMessage());
                      }
                      
                      class FinalUploadCallback implements CallBack
                      {
                        private final ThirdImageCallback outer=ThirdImageCallback.this;
                          
                          private final String secondResult;
                          private final String firstResult;
                          private final String thirdResult;
                          /**
                           * By the time this runs, secondResult holds the first preview's reply,
                           * thirdResult the second preview's, and firstResult the cover's.
                           */
                          FinalUploadCallback(String secondResult, String thirdResult, String firstResult) {
                              this.secondResult = secondResult;
                              this.thirdResult = thirdResult;
                              this.firstResult = firstResult;
                          }
                          
                          @Override
                          public void onData(String result)
                          {
                              try {
                                  // With replies a, b, c for the three previews (c being this
                                  // method's result), img becomes {"one":a,"two":b,"three":c}.
                                  JSONObject imageObject=new JSONObject();
                                  imageObject.put("one",secondResult);
                                  imageObject.put("two",thirdResult);
                                  imageObject.put("three",result);
                                  File file=new File(outer.outer.outer.outer.outer.path);
                                  JSONObject dataObject=new JSONObject();
                                  // Each value is Base64-encoded on its own with NO_WRAP, so no
                                  // line breaks are added. The whole object is then passed once
                                  // more through Tools.encode as the "data" part.
                                  dataObject.put("uid",Base64.encodeToString(outer.outer.outer.outer.outer.uid.getBytes(),Base64.NO_WRAP));
                                  dataObject.put("image",Base64.encodeToString(firstResult.getBytes(),Base64.NO_WRAP));
                                  dataObject.put("img",Base64.encodeToString(imageObject.toString().getBytes(),Base64.NO_WRAP));
                                  // Name and introduction are read again now, after all the
                                  // uploads, so any edits made while the uploads ran are what gets
                                  // sent.
                                  dataObject.put("name",Base64.encodeToString(outer.outer.outer.outer.outer.sourceNameView.getValue().getBytes(),Base64.NO_WRAP));
                                  dataObject.put("type",Base64.encodeToString(outer.outer.outer.outer.outer.type.getBytes(),Base64.NO_WRAP));
                                  dataObject.put("introduce",Base64.encodeToString(outer.outer.outer.outer.outer.introView.getValue().getBytes(),Base64.NO_WRAP));

                                  // A FORM multipart body with two parts: the source file under
                                  // its own file name, and the encoded data JSON.
                                  MultipartBody body=new MultipartBody.Builder()
                                      .setType(MultipartBody.FORM)
                                      .addFormDataPart("file",file.getName(),RequestBody.create(MediaType.parse(""),file))
                                      .addFormDataPart("data",Tools.encode(dataObject.toString()))
                                      .build();
                                  
                                  // The host comes from Tools.getSwLink at call time; the reply is
                                  // handled by PostResultCallback.
                                  OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/files/upload.php").toString(),body,new PostResultCallback());
                              } catch (Exception e) {
                                  // Catches JSON errors and any exception raised while building
                                  // the body or the request, and closes the dialog the chain
                                  // opened.
                                  Tools.makeToast(outer.outer.outer.outer.outer,e.getMessage());
                                  Tools.dismissDialog();
                              }
                          }

                          @Override
                          public void onError(Exception error)
                          {
                              Tools.dismissDialog();
                              Tools.makeToast(outer.outer.outer.outer.outer,error.getMessage());
                          }
                          
                          class PostResultCallback implements CallBack
                          {
                            private final FinalUploadCallback outer=FinalUploadCallback.this;
                              
                              @Override
                              public void onData(String result)
                              {
                                  try
                                  {
                                      // The reply must be a JSON object with an integer "code";
                                      // anything else lands in the JSONException branch.
                                      JSONObject object=new JSONObject(result);
                                      switch (object.getInt("code")) {
                                          case 1:
                                              Tools.makeToast(outer.outer.outer.outer.outer.outer,"上传成功");
                                              Tools.dismissDialog();
                                              // Result code 1 tells the launching activity that
                                              // the upload succeeded.
                                              outer.outer.outer.outer.outer.outer.setResult(1);
                                              outer.outer.outer.outer.outer.outer.finish();
                                              break;
                                          case -2:
                                              Tools.makeToast(outer.outer.outer.outer.outer.outer,"文件过大");
                                              Tools.dismissDialog();
                                              // An oversized file closes the screen without
                                              // setting a result.
                                              outer.outer.outer.outer.outer.outer.finish();
                                              break;
                                          case -3:
                                              Tools.makeToast(outer.outer.outer.outer.outer.outer,"服务器出错，请稍候再试");
                                              Tools.dismissDialog();
                                              // For -3 and -1 the screen stays open so the user
                                              // can submit again; that reruns the whole chain,
                                              // cover included.
                                              break;
                                          case -1:
                                              Tools.makeToast(outer.outer.outer.outer.outer.outer,"上传失败");
                                              Tools.dismissDialog();
                                              break;
                                      }
                                  }
                                  catch (JSONException e)
                                  {
                                      Tools.makeToast(outer.outer.outer.outer.outer.outer,e.getMessage());
                                      Tools.dismissDialog();
                                  }
                              }

                              @Override
                              public void onError(Exception error)
                              {
                                  Tools.makeToast(outer.outer.outer.outer.outer.outer,error.getMessage());
                                  Tools.dismissDialog();
                              }
                              
                              
                              
                          }
                      }
                      
                  }
              }
              
          }
      }
      class FilePickClickListener implements View.OnClickListener
      {
        private final UploadActivity outer=UploadActivity.this;
          
          @Override
          public void onClick(View v)
          {
              Intent intent=new Intent();
              intent.setAction(Intent.ACTION_PICK);
              intent.setType("image/*");
              startActivityForResult(intent,1);
          }
      }
      
      class ImagePickClickListener implements View.OnClickListener
      {
        private final UploadActivity outer=UploadActivity.this;
          
          @Override
          public void onClick(View v)
          {
              Intent intent=new Intent();
              intent.setAction(Intent.ACTION_PICK);
              intent.setType("image/*");
              startActivityForResult(intent,2);
          }
      }

      /**
       * Adds the path it receives as result, then fills the next thumbnail from the intent's URI,
       * in the same way as request code 2 in onActivityResult.
       */
      class ImageResultCallback implements CallBack
      {
        private final UploadActivity outer=UploadActivity.this;
       
          private final Intent data;
          ImageResultCallback(Intent data) {
              this.data = data;
          }
          
          @Override
          public void onData(String result)
          {
              // The path is added before the switch, so it is stored even when number is already 3
              // and no case matches.
              outer.imagePaths.add(result);
              switch (outer.number) {
                  case 0:
                      outer.imageScroll.setVisibility(View.VISIBLE);
                      outer.thumbView1.setImageURI(data.getData());
                      outer.number++;
                      break;
                  case 1:
                      outer.thumbView2.setImageURI(data.getData());
                      outer.number++;
                      break;
                  case 2:
                      outer.thumbView3.setImageURI(data.getData());
                      outer.number++;
                      outer.pickPlaceholder.setVisibility(View.GONE);
                      break;
              }
          }

          @Override
          public void onError(Exception error)
          {
              Tools.makeToast(outer,"图片上传失败");
          }
      }
      
      /**
       * Posts the form in one step without uploading images first: "image" and "img" carry the
       * local paths rather than server replies.
       */
      class SubmitClickListener implements View.OnClickListener
      {
        private final UploadActivity outer=UploadActivity.this;
          
          @Override
          public void onClick(View v)
          {
              // The toast appears only when both fields are null; if either one has a value the
              // checks go on.
              if (outer.sourceNameView.getValue()==null&&outer.introView.getValue()==null) {
                  Tools.makeToast(outer,"请填写完整的源码信息");
              }else{
                  if (outer.number<3) {
                      Tools.makeToast(outer,"图片介绍不得少于3张");
                  }else{
                      if (outer.image==null) {
                          Tools.makeToast(outer,"请选择源码图片");
                      }else{
                          Tools.showDialog(outer);
                          try {
                              JSONObject imageObject=new JSONObject();
                              // Needs three entries in imagePaths, which number >= 3 ensures when
                              // the paths were added along with the count.
                              imageObject.put("one",outer.imagePaths.get(0));
                              imageObject.put("two",outer.imagePaths.get(1));
                              imageObject.put("three",outer.imagePaths.get(2));

                              File file=new File(outer.path);
                              JSONObject dataObject=new JSONObject();
                              dataObject.put("uid",Base64.encodeToString(outer.uid.getBytes(),Base64.NO_WRAP));
                              dataObject.put("image",Base64.encodeToString(outer.image.getBytes(),Base64.NO_WRAP));
                              dataObject.put("img",Base64.encodeToString(imageObject.toString().getBytes(),Base64.NO_WRAP));
                              dataObject.put("name",Base64.encodeToString(outer.sourceNameView.getValue().getBytes(),Base64.NO_WRAP));
                              dataObject.put("type",Base64.encodeToString(outer.type.getBytes(),Base64.NO_WRAP));
                              dataObject.put("introduce",Base64.encodeToString(outer.introView.getValue().getBytes(),Base64.NO_WRAP));
                              
                              MultipartBody body=new MultipartBody.Builder()
                                  .setType(MultipartBody.FORM)
                                  .addFormDataPart("file",file.getName(),RequestBody.create(MediaType.parse(""),file))
                                  .addFormDataPart("data",Tools.encode(dataObject.toString()))
                                  .build();
                              
                              OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/files/upload.php").toString(),body,new SubmitResultCallback());
                          } catch (Exception e) {
                              Tools.makeToast(outer,e.getMessage());
                              Tools.dismissDialog();
                          }
                      }
                  }
              }
          }
          
          class SubmitResultCallback implements CallBack
          {
            private final SubmitClickListener outer=SubmitClickListener.this;
              
              @Override
              public void onData(String result)
              {
                  try
                  {
                      JSONObject object=new JSONObject(result);
                      // The codes are handled as in PostResultCallback, except that -2 finishes
                      // without dismissing the dialog first.
                      switch (object.getInt("code")) {
                          case 1:
                              Tools.makeToast(outer.outer,"上传成功");
                              Tools.dismissDialog();
                              outer.outer.setResult(1);
                              outer.outer.finish();
                              break;
                          case -2:
                              Tools.makeToast(outer.outer,"文件过大");
                              outer.outer.finish();
                              break;
                          case -3:
                              Tools.makeToast(outer.outer,"服务器出错，请稍候再试");
                              Tools.dismissDialog();
                              break;
                          case -1:
                              Tools.makeToast(outer.outer,"上传失败");
                              Tools.dismissDialog();
                              break;
                      }
                  }
                  catch (JSONException e)
                  {
                      Tools.makeToast(outer.outer,e.getMessage());
                      Tools.dismissDialog();
                  }
              }

              @Override
              public void onError(Exception error)
              {
                  Tools.makeToast(outer.outer,error.getMessage());
                  Tools.dismissDialog();
              }
              
              
              
          }
      }
  /**
   * Uses request code 1, so its pick becomes the cover image in onActivityResult.
   */
  class PickImageClickListener implements View.OnClickListener
  {
    private final UploadActivity outer=UploadActivity.this;
      
      @Override
      public void onClick(View v)
      {
          Intent intent=new Intent();
          intent.setAction(Intent.ACTION_PICK);
          intent.setType("image/*");
          startActivityForResult(intent,1);
      }
  }

  /**
   * p3 is the tapped position; for example tapping "Python" (position 4) sets type to "4".
   */
  class TypeSelectListener implements AdapterView.OnItemClickListener
  {
    private final UploadActivity outer=UploadActivity.this;
  
      @Override
      public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
      {
          Tools.dismissDialog();
          // The dialog is closed before storing the choice.
          outer.type=new StringBuffer().append(p3).toString();
      }
  }
   

  class TypeDialogListener implements AdapterView.OnItemClickListener
  {
    private final UploadActivity outer=UploadActivity.this;
      
      @Override
      public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
      {
          Tools.dismissDialog();
          outer.type=new StringBuffer().append(p3).toString();
      }
  }

    /**
     * Request code 1 sets the cover; request code 2 adds a preview. A pick that returns no intent
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
     super.onActivityResult(requestCode, resultCode, data);
      switch(requestCode){
          case 1:
              if (data!=null) {
                  fileIcon.setImageURI(data.getData());
                  // The icon shows the picked URI, while image keeps the file path that is later
                  // uploaded or sent.
                  image=Tools.getPath(this,data.getData());
              }
              break;
          case 2:
              if (data!=null) {
                  // number selects the slot: 0 also reveals the scroll row, 1 fills the second
                  // thumbnail, and 2 fills the third and hides the placeholder so it cannot be
                  // tapped again. A value of 3 matches no case.
                  switch (number) {
                      case 0:
                          imageScroll.setVisibility(View.VISIBLE);
                          thumbView1.setImageURI(data.getData());
                          number++;
                          imagePaths.add(Tools.getPath(this,data.getData()));
                          break;
                      case 1:
                          thumbView2.setImageURI(data.getData());
                          number++;
                          imagePaths.add(Tools.getPath(this,data.getData()));
                          break;
                      case 2:
                          thumbView3.setImageURI(data.getData());
                          number++;
                          imagePaths.add(Tools.getPath(this,data.getData()));
                          pickPlaceholder.setVisibility(View.GONE);
                          break;
                  }
              }
              break;
      }  
    }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {ADRTLogCatReader.onContext(this,"com.aide.ui");
    super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_upload);
      
      getWindow().setStatusBarColor(Color.parseColor("#FFDAE8FF"));
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      
      // Both extras must be present; the submit chain dereferences uid and builds a File from
      // path.
      path=getIntent().getStringExtra("path");
      uid=getIntent().getStringExtra("uid");
      
      // The type list opens as soon as the screen is created, before the views are looked up.
      Tools.ShowListDialog(this,false,languageNames,"选择源码类型",new TypeSelectListener());
      
      fileIcon=findViewById(R.id.activityuploadFontIconView1);
      sourceNameView=findViewById(R.id.activityuploadEditTextView1);
      pickPlaceholder=findViewById(R.id.activityuploadImageView1);
      imageScroll=findViewById(R.id.activityuploadHorizontalScrollView1);
      thumbView1=findViewById(R.id.activityuploadImageView2);
      thumbView2=findViewById(R.id.activityuploadImageView3);
      thumbView3=findViewById(R.id.activityuploadImageView4);
      submitButton=findViewById(R.id.activityuploadButtonView1);
      introView=findViewById(R.id.activityuploadEditTextView2);
      // Submit runs the chained upload, not the single-post listener.
      submitButton.setClick(new SubmitChainClickListener());
      fileIcon.setOnClickListener(new FilePickClickListener());
      // The placeholder picks previews (code 2), the icon picks the cover (code 1).
      pickPlaceholder.setOnClickListener(new ImagePickClickListener());
  }

    
}
