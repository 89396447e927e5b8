/*
 * Builds a question, or a step on an existing one, from a title field, type checkboxes, up to four
 * images and a list of mentioned users. If the "aid" extra is non-zero, the screen switches to a
 * follow-up mode that hides the type boxes and the mention picker. If "qid" is positive, the text
 * is sent as content through doAskQuestionByStep rather than as a title. Mentioned users come back
 * from AtsActivity as "account" and "name" extras and are shown in a list whose rows delete by
 * account. Images are uploaded one per AsyncTask run before the final submit, tracked by
 * attUploadedCount.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Bitmap;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.FaqUser;
import com.dallalix.kdmoa.bean.faq.Question;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentChooseActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskQuestionActivity extends FaqBaseActivity {
    /**
     * Image slots in layout order; slot i holds the i-th attachment returned by the chooser.
     */
    List<AttachmentView>attViews =new ArrayList<AttachmentView>();
    View mask;
    View imageSelector;
    EditText questionTitle;
    AsyncTask<Void,Void,KMessage<?>>task;
    /**
     * Upload cursor shared by the chained tasks; it is reset to 0 only on a failed step.
     */
    int attUploadedCount;
    int qid;
    int aid;
    private static final int PHOTO_CHOOSE=1003;
    /**
     * Request code for AtsActivity, told apart from PHOTO_CHOOSE in onActivityResult.
     */
    private static final int PICKED_ATS=1004;
    private ViewGroup  addImagesLayout;
    private ViewGroup  addAtsLayout;
    /**
     * Users picked for mention, in the order they were added; the list backs the adapter directly.
     */
    private List<FaqUser> users=new ArrayList<FaqUser>();
    BaseAdapter adapter;
    ListView atsListView;
    ImageView arrow=null;
    /**
     * Label used as the screen title and as the prefix of the empty-title and success toasts; it
     * changes in follow-up mode.
     */
    String  title="提问";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before super.onCreate so the base class sees these views.
        setContentView(R.layout.faq_ask);
        super.onCreate(savedInstanceState);
        addImagesLayout=(ViewGroup)findViewById(R.id.addImagesLayout);
        addAtsLayout=(ViewGroup)findViewById(R.id.addAtsLayout);
        mask=findViewById(R.id.mask);
        imageSelector=findViewById(R.id.imageSelector);
        attViews.add((AttachmentView)findViewById(R.id.img1));
        attViews.add((AttachmentView) findViewById(R.id.img2));
        attViews.add((AttachmentView) findViewById(R.id.img3));
        attViews.add((AttachmentView) findViewById(R.id.img4));
        atsListView=(ListView)findViewById(R.id.ats_list);
        questionTitle=(EditText)findViewById(R.id.questionTitle);
        arrow=(ImageView)findViewById(R.id.faq_ask_array);
        initOthers();
    }

    public void initOthers(){
        qid=getIntent().getIntExtra("qid",0);
        aid=getIntent().getIntExtra("aid",0);
        // In follow-up mode the type boxes are hidden, and commit also skips the at-least-one-type
        // check.
        if(aid!=0){
            title="追问";
            getTextView(R.id.titleCenter).setText(title);
            findViewById(R.id.type_sales_before).setVisibility(View.INVISIBLE);
            findViewById(R.id.type_sales_after).setVisibility(View.INVISIBLE);
            findViewById(R.id.type_sales_other).setVisibility(View.INVISIBLE);
            findViewById(R.id.atsImage).setVisibility(View.INVISIBLE);
        }
        atsListView.setAdapter(adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return users.size();
            }

            @Override
            public Object getItem(int position) {
                return users.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder=null;
                if(convertView==null){
                    holder=new ViewHolder();
                    convertView=getLayoutInflater().inflate(R.layout.faq_ask_ats_item, null);
                    convertView.setTag(holder);
                    holder.del=(ImageView)convertView.findViewById(R.id.del);
                    holder.name=(TextView)convertView.findViewById(R.id.name);
                }else{
                    holder=(ViewHolder)convertView.getTag();
                }
                holder.name.setText(users.get(position).getName());
                // The delete icon carries the account in its tag, so a recycled row's listener
                // always removes the user it currently shows.
                holder.del.setTag(users.get(position).getAccount());
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String account=(String)v.getTag();
                        // Only the first matching account is removed; the same account can be
                        // added twice, since onActivityResult does not check for duplicates.
                        for(int i=0;i<users.size();i++){
                            if(account.equals(users.get(i).getAccount())){
                                users.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                return convertView;
            }

            class ViewHolder{
                ImageView del;
                TextView name;
            }
        });
    }

    /**
     * Places the pointer arrow under the tapped view using its on-screen left edge plus 4dp, with
     * a height of 10dp plus 2px, then shows the image panel in place of the mention panel.
     */
    public void showImages(View view){
        Rect rect=new Rect();
        view.getGlobalVisibleRect(rect);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Util4Density.dip2px(this, 10)+2);
        params.setMargins(rect.left+Util4Density.dip2px(this, 4), 0, 0, 0);
        params.gravity= Gravity.LEFT;
        arrow.setLayoutParams(params);
        arrow.setVisibility(View.VISIBLE);
        addImagesLayout.setVisibility(View.VISIBLE);
        addAtsLayout.setVisibility(View.GONE);
        hiddenKeyboard(questionTitle);
    }

    public void showAts(View view){
        Rect rect=new Rect();
        view.getGlobalVisibleRect(rect);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Util4Density.dip2px(this, 10)+2);
        // Same arrow placement as showImages but without the 4dp offset, and the panels are
        // swapped the other way.
        params.setMargins(rect.left, 0,0, 0);
        params.gravity= Gravity.LEFT;
        arrow.setLayoutParams(params);
        arrow.setVisibility(View.VISIBLE);
        addImagesLayout.setVisibility(View.GONE);
        addAtsLayout.setVisibility(View.VISIBLE);
        hiddenKeyboard(questionTitle);
    }

    public void beginSelectAts(View v){
        // The pick comes back in onActivityResult under PICKED_ATS.
        startActivityForResult(AtsActivity.class,PICKED_ATS);
    }

    @Override
    protected void onResume() {
        mask.setVisibility(View.GONE);
        imageSelector.setVisibility(View.INVISIBLE);
        super.onResume();
        hiddenKeyboard(questionTitle);
    }

    public void commit(View view){
        hiddenKeyboard(questionTitle);
        String questionTitleString=questionTitle.getText().toString();
        CheckBox before=(CheckBox)findViewById(R.id.type_sales_before);
        CheckBox after=(CheckBox)findViewById(R.id.type_sales_after);
        CheckBox other=(CheckBox)findViewById(R.id.type_sales_other);
        // Only an exactly empty title is rejected; whitespace passes.
        if(questionTitleString.equals("")){
            KDialogHelper.showToast(this,title+"标题不能为空");
        }else if(aid==0&&!before.isChecked()&&!after.isChecked()&&!other.isChecked()){
            KDialogHelper.showToast(this,"至少勾选一个类型");
        }else{
            final Question question=new Question();
            question.setAid(aid);
            question.setQid(qid);
            // A positive qid means adding to an existing question, so the text goes into content
            // rather than title.
            if(qid>0){
                question.setContent(questionTitleString);
            }else{
                question.setTitle(questionTitleString);
            }
            question.setUid(getFaqUser().getUid());
            question.setUname(getFaqUser().getName());
            // The mention list is set only when at least one user was picked, so otherwise it is
            // never set on the question.
            if(users.size()>0){
                List<String> ats=new ArrayList<String>();
                for(FaqUser user:users){
                    ats.add(user.getAccount());
                }
                question.setAtsAccount(ats);
            }
            List<String> imgs=new ArrayList<String>();
            for(AttachmentView att: attViews){
                // Unlike AnswerActivity, the attachment's URL is collected here; each value is
                // later opened as a local file for upload.
                if(att.getAttachment()!=null){
                    imgs.add(att.getAttachment().getUrl());
                }
            }
            question.setImages(imgs);
            // Later checks overwrite earlier ones: other+after gives 2, before+other gives 1, and
            // before+after (with or without other) gives 3. With no box ticked in follow-up mode,
            // no type is set.
            if(other.isChecked()){
                question.setType(0);
            }
            if(before.isChecked()){
                question.setType(1);
            }
            if(after.isChecked()){
                question.setType(2);
            }
            if(before.isChecked()&&after.isChecked()){
                question.setType(3);
            }
            startNetCommit(question);
        }
    }

    // Uploads the images one per run, then submits the question itself
    private void startNetCommit(final Question question) {
        task=new AsyncTask<Void,Void,KMessage<?>>(){

            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected KMessage<?> doInBackground(Void... params) {
                KMessage<?> message;
                // With 2 images, runs 0 and 1 upload, and the third run submits by step or as new
                // depending on qid.
                if(attUploadedCount <question.getImages().size()){
                    String filePath=question.getImages().get(attUploadedCount);
                    // Decoded within 1024x768 bounds, compressed to JPEG, then Base64-encoded for
                    // upload.
                    Bitmap bm= Util4Bitmap.fileToBitmap(new File(filePath),1024,768);
                    byte[]bytes=Util4Bitmap.bitmapToBytes(bm,Bitmap.CompressFormat.JPEG);
                    String base64= Util4Base64.encode(bytes);
                    message=getFaqBiz().doUploadImage(base64);
                }else{
                    if(qid>0) {
                        message = getFaqBiz().doAskQuestionByStep(question);
                    }else{
                        message = getFaqBiz().doAskQuestion(question);
                    }
                }
                return message;
            }

            @Override
            protected void onPostExecute(KMessage<?> result) {
                if(dealMessage(result)){
                    if(attUploadedCount<question.getImages().size()){
                        // The returned string replaces the local entry so the final submit carries
                        // server values.
                        question.getImages().set(attUploadedCount,(String)result.getInfo());
                        attUploadedCount++;
                        // Each step needs a new AsyncTask because an instance can run only once.
                        startNetCommit(question);
                    }else{
                        dismissProgressDialog();
                        KDialogHelper.showToast(self(),title+"成功");
                        if(aid>0) {
                            // Only follow-ups pass the final result's info back through the
                            // transport slot.
                            getKDApplication().setTmpTransport(result.getInfo());
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    // The next commit rebuilds the question from the views and uploads from the
                    // first image again.
                    attUploadedCount =0;
                    dismissProgressDialog();
                }
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    public void showImgSelector(View view){
        List<Attachment> imgs=new ArrayList<Attachment>();
        for(AttachmentView att: attViews){
            if(att.getAttachment()!=null){
                imgs.add(att.getAttachment());
            }
        }
        getKDApplication().setTmpTransport(imgs);
        Map<String,Object>data=new HashMap<String,Object>();
        data.put("max",4);
        data.put("selectOnly",true);
        startActivityForResult(AttachmentChooseActivity.class,PHOTO_CHOOSE,data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while handling the result is logged and swallowed, and
        // super.onActivityResult still runs.
        try{
            if(requestCode==PHOTO_CHOOSE&&resultCode==RESULT_OK){
                List<Attachment> attsChoose=(List<Attachment>)getKDApplication().getTmpTransport();
                for(int i=0;i< attViews.size();i++){
                    AttachmentView view= attViews.get(i);
                    view.setAttachment(null);
                    view.setImageResource(R.drawable.bg_att_default);
                    // All slots are cleared, then refilled in chooser order; for example, 1 pick
                    // leaves slots 1 to 3 on the default image.
                    if(i<attsChoose.size()){
                        view.setAttachment(attsChoose.get(i));
                        view.startLoadingImage();
                    }
                }
            }else if(requestCode==PICKED_ATS&&resultCode==RESULT_OK){
                String account=data.getStringExtra("account");
                // A result without an account is ignored; the name may still be null when an
                // account is present.
                if(account!=null) {
                    String name = data.getStringExtra("name");
                    FaqUser user = new FaqUser();
                    user.setAccount(account);
                    user.setName(name);
                    users.add(user);
                    adapter.notifyDataSetChanged();
                }
            }
        }catch(Exception e){
            Util4Log.handleLog(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
