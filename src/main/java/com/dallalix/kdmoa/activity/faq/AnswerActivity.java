/*
 * Collects an answer's text and up to four images and submits them through the FAQ business layer.
 * Images are picked in a separate chooser activity, and the chosen list travels both ways through
 * the application's temporary transport slot. On commit, the image paths are uploaded one at a
 * time, each upload in its own AsyncTask run. Each upload's returned string replaces the local
 * path, and after the last image the answer itself is sent. attUploadedCount is the cursor shared
 * across those chained runs.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Bitmap;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.Answer;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentChooseActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerActivity extends FaqBaseActivity{
    /**
     * The four image slots in layout order, so slot i shows the i-th attachment returned by the
     * chooser.
     */
    List<AttachmentView>atts=new ArrayList<AttachmentView>();
    View mask;
    View imageSelector;
    AsyncTask<Void,Void,KMessage<?>>task;
    /**
     * Index of the next image to upload; it survives between chained tasks and is reset to 0 only
     * when a step fails.
     */
    int attUploadedCount;
    int qid;
    int aid;
    /**
     * One request code is used both to launch the chooser and to recognise its result in
     * onActivityResult.
     */
    private static final int PHOTO_CHOOSE=1003;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        setContentView(R.layout.faq_answer);
        super.onCreate(savedInstanceState);
        mask=findViewById(R.id.mask);
        imageSelector=findViewById(R.id.imageSelector);
        atts.add((AttachmentView)findViewById(R.id.img1));
        atts.add((AttachmentView) findViewById(R.id.img2));
        atts.add((AttachmentView) findViewById(R.id.img3));
        atts.add((AttachmentView) findViewById(R.id.img4));
        // Missing extras fall back to 0 for both ids.
        qid=getIntent().getIntExtra("qid",0);
        aid=getIntent().getIntExtra("aid",0);
    }

    @Override
    protected void onResume() {
        mask.setVisibility(View.GONE);
        imageSelector.setVisibility(View.INVISIBLE);
        super.onResume();
    }

    /**
     * Hands the attachments already shown to the chooser so it can preselect them; the limit of 4
     * matches the four slots.
     */
    public void showImgSelector(View view){
        List<Attachment> imgs=new ArrayList<Attachment>();
        for(AttachmentView att:atts){
            if(att.getAttachment()!=null){
                imgs.add(att.getAttachment());
            }
        }
        getKDApplication().setTmpTransport(imgs);
        Map<String,Object> data=new HashMap<String,Object>();
        data.put("max",4);
        data.put("selectOnly",true);
        startActivityForResult(AttachmentChooseActivity.class,PHOTO_CHOOSE,data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every slot is cleared first, then the first N are refilled; for example, 2 chosen images
        // fill slots 0 and 1 and leave slots 2 and 3 on the default drawable, and any items beyond
        // the fourth are ignored.
        if(requestCode==PHOTO_CHOOSE&&resultCode==RESULT_OK){
            List<Attachment> attsChoose=(List<Attachment>)getKDApplication()
                    .getTmpTransport();
            for(int i=0;i<atts.size();i++){
                AttachmentView view=atts.get(i);
                view.setAttachment(null);
                view.setImageResource(R.drawable.bg_att_default);
                if(i<attsChoose.size()){
                    view.setAttachment(attsChoose.get(i));
                    view.startLoadingImage();
                }
            }
        }
    }

    public void commit(View view){
        String answerContent=getEditText(R.id.answerContent).getText().toString();
        // Only an exactly empty string is rejected; whitespace-only text passes.
        if(answerContent.equals("")){
            KDialogHelper.showToast(this,"回答内容不能为空");
        }else{
            final Answer ans=new Answer();
            ans.setQid(qid);
            ans.setAid(aid);
            ans.setUid(getFaqUser().getUid());
            ans.setUname(getFaqUser().getName());
            ans.setContent(answerContent);
            List<String> imgs=new ArrayList<String>();
            for(AttachmentView att:atts){
                // Empty slots are skipped, so the list keeps slot order without gaps.
                if(att.getImagePath()!=null){
                    imgs.add(att.getImagePath());
                }
            }
            ans.setImages(imgs);
            startNetCommit(ans);
        }
    }

    // Uploads the images one per run, then submits the answer itself
    private void startNetCommit(final Answer ans) {
        task=new AsyncTask<Void,Void,KMessage<?>>(){

            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected KMessage<?> doInBackground(Void... params) {
                KMessage<?> message;
                // With 3 images, runs 0, 1 and 2 upload one image each and the fourth run sends
                // the answer.
                if(attUploadedCount<ans.getImages().size()){
                    String filePath=ans.getImages().get(attUploadedCount);
                    // The file is decoded within 1024x768 bounds, compressed to JPEG and
                    // Base64-encoded before upload.
                    Bitmap bm=Util4Bitmap.fileToBitmap(new File(filePath),1024,768);
                    byte[]bytes= Util4Bitmap.bitmapToBytes(bm, Bitmap.CompressFormat.JPEG);
                    String base64= Util4Base64.encode(bytes);
                    message=getFaqBiz().doUploadImage(base64);
                }else{
                    message=getFaqBiz().doAnswer(ans);
                }
                return message;
            }

            @Override
            protected void onPostExecute(KMessage<?> result) {
                if(dealMessage(result)){
                    if(attUploadedCount<ans.getImages().size()){
                        // The local path is overwritten with the string the server returned, so
                        // doAnswer sends those values instead of file paths.
                        ans.getImages().set(attUploadedCount,(String)result.getInfo());
                        attUploadedCount++;
                        // A fresh AsyncTask is built for each step because a task instance can be
                        // executed only once.
                        startNetCommit(ans);
                    }else{
                        dismissProgressDialog();
                        KDialogHelper.showToast(self(),"回答成功");
                        // The final result's info is left in the transport slot for the caller
                        // that receives RESULT_OK.
                        getKDApplication().setTmpTransport(result.getInfo());
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    // After a failure the next commit starts uploading from the first image again,
                    // using a new Answer built from the views.
                    attUploadedCount=0;
                    dismissProgressDialog();
                }
                super.onPostExecute(result);
            }
        };
        task.execute();
    }
}
