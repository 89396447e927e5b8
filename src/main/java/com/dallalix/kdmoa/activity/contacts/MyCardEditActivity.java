/*
 * Edits a visiting card in place: the card object is taken from the application's temporary
 * transport slot, so the caller and this screen share one instance. onCreate fills that card from
 * the logged-in user's profile when it has no id, copies it into the form, decodes any stored
 * base64 head and WeChat images, and restores the selected theme. Images come from the gallery or
 * camera, go through the system crop activity, and land in either the head or WeChat bitmap
 * depending on the type field set beforehand. toSave checks the form, writes it back into the card
 * and saves it in the background. On success it returns the new url and id to the caller.
 */
package com.dallalix.kdmoa.activity.contacts;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Bitmap;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.VisitingCard;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KDialog;

import java.io.File;

/**
 * 名片的创建和编辑
 *
 */
@InjectLayout(id = R.layout.contacts_mycard_edit)
public class MyCardEditActivity extends CommonBaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * PHOTO_PICKED_WITH_AVATAR is also stored in type to mark the head image as the crop target.
	 */
	private static final int PHOTO_PICKED_WITH_DCIM = 1001;
	private static final int PHOTO_PICKED_WITH_CAMERA = 1002;
	private static final int PHOTO_PICKED_WITH_CORP = 1003;
	private static final int PHOTO_PICKED_WECHAT = 1004;
	private static final int PHOTO_PICKED_WITH_AVATAR = 1005;

	/**
	 * Width and height in pixels requested from the crop activity, with a 1:1 aspect ratio.
	 */
	private static final int CORP_SIZE = 200;

	VisitingCard card;

	@InjectView private TextView name;
	@InjectView private EditText telephone;
	@InjectView private EditText mobilePhone;
	@InjectView private EditText jobName;
	@InjectView private EditText blog;
	@InjectView private TextView email;
	@InjectView private EditText dept;
	@InjectView private TextView deptTextView;
	@InjectView private ImageView headImage;
	@InjectView private ImageView wechatImage;
	@InjectView private ViewGroup themes;
	@InjectData(key = "title") private String title;

	private Bitmap photo;
	private Bitmap wechatPhoto;
	private String url;
	private String id;
	private KDialog dialog;
	private Uri mPhotoUri;
	@InjectView private TextView wechat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTextView(R.id.title).setText(title);
		card = (VisitingCard) getKDApplication().getTmpTransport();

		dept.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				deptTextView.setText(s.toString());
			}
		});

		// A card without an id has never been saved, so it is filled with defaults from the
		// logged-in user before the form is populated.
		if(card.getId() == null){
			String deptName = getUserGroup().getKedaUser().getDept();
			if(deptName != null){
				// Only the last path segment is kept as the department name, e.g. "A/B/C" becomes
				// "C"; a name without "/" stays as it is.
				String[] strings = deptName.split("/");
				if(strings != null){
					deptName = strings[strings.length - 1];
				}
			}
			card.setKdCode(getUserGroup().getKedaUser().getCode());
			card.setUserName(getName());
			card.setEmail(getUserGroup().getKedaUser().getEmail());
			card.setDeptName(deptName);
			String mobile = getUserGroup().getKedaUser().getMobilePhone();
			card.setCellphone(mobile==null?"":mobile);
			String phone = getUserGroup().getKedaUser().getCompanyPhone();
			card.setTelephone(phone==null?"":phone);
			// theme still holds its initial value of 1 here, so new cards start with the first
			// theme.
			card.setThemes("" + theme);
			card.setJobName(getUserGroup().getKedaUser().getStationName());
			card.setBlogUrl("");
		}
		// The id is kept separately so toSave can put it back on the card and a successful save
		// can replace it.
		id = card.getId();
		name.setText(card.getUserName());
		dept.setText(card.getDeptName());
		deptTextView.setText(card.getDeptName());
		jobName.setText(card.getJobName());
		email.setText(card.getEmail());
		mobilePhone.setText(card.getCellphone());
		telephone.setText(card.getTelephone());
		blog.setText(card.getBlogUrl());

		// Both images are stored on the card as base64 text and decoded here; an empty or null
		// string means no image, and the WeChat placeholder text is shown instead.
		if(card.getPhoto() != null && !card.getPhoto().equals("")){
			photo = Util4Bitmap.base64ToBitmap(card.getPhoto());
			headImage.setImageBitmap(photo);
		}

		if(card.getWechatNo() != null && !card.getWechatNo().equals("")){
			wechatImage.setVisibility(View.VISIBLE);
			wechat.setVisibility(View.INVISIBLE);
			wechatPhoto = Util4Bitmap.base64ToBitmap(card.getWechatNo());
			wechatImage.setImageBitmap(wechatPhoto);
		}else{
			wechat.setVisibility(View.VISIBLE);
			wechatImage.setVisibility(View.INVISIBLE);
		}

		if(card.getThemes() != null && !card.getThemes().equals("")){
			theme = Integer.parseInt(card.getThemes());
			// Theme numbers start at 1 and are used as a child index minus one, so theme 3 clicks
			// the third child (index 2). performClick runs that child's click handler, so it is
			// marked the same way as by a tap.
			themes.getChildAt(theme - 1).performClick();
		}
	}

	/**
	 * Which image the next crop result replaces: PHOTO_PICKED_WITH_AVATAR targets the head image,
	 * and any other value targets the WeChat image.
	 */
	private int type = 0;
	private int theme = 1;

	/**
	 * Set when an image is cropped or a save fails, and checked by goBack to decide whether to
	 * offer saving.
	 */
	private boolean isChange = false;

	/**
	 * Each child of the themes group is a ViewGroup tagged with its theme number, and its second
	 * child (index 1) is the selection mark. The loop shows the mark only on the child whose tag
	 * equals the tapped view's tag.
	 */
	public void selectTheme(View view){
		theme = Integer.parseInt(view.getTag().toString());
		ViewGroup tmps = (ViewGroup) getView(R.id.themes);
		for(int i = 0; i < tmps.getChildCount(); i++){
			View tmpView = tmps.getChildAt(i);
			ViewGroup tmpN = (ViewGroup) tmpView;
			int tmpInt = Integer.parseInt(tmpN.getTag().toString());
			View tmp = tmpN.getChildAt(1);
			if(tmpInt == theme){
				tmp.setVisibility(View.VISIBLE);
			}else{
				tmp.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks the head image as the crop target and opens a bottom-anchored dialog. onImageClick,
	 * onGetPhotoClick and onCancelClick all use the dialog created here, so this must run before
	 * them.
	 */
	public void chooseAvatar(View view)
	{
		type = PHOTO_PICKED_WITH_AVATAR;
		LayoutInflater li = getLayoutInflater();
		View v = li.inflate(R.layout.contacts_edit_avator_select, null);
		dialog = new KDialog.Builder(this).createWithStyle(R.style.my_dialog_style1);
		dialog.setContentView(v);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		if (!dialog.isShowing())
		{
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Gallery result: the picked URI is sent to the crop activity, which returns the cropped
		// bitmap inline ("return-data"), and the result comes back under PHOTO_PICKED_WITH_CORP.
		if (requestCode == PHOTO_PICKED_WITH_DCIM)
		{
			if (data != null)
			{
				Uri uri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", CORP_SIZE);
				intent.putExtra("outputY", CORP_SIZE);
				intent.putExtra("return-data", true);
				// 关闭脸部检测
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, PHOTO_PICKED_WITH_CORP);
			}
		}
		else if (requestCode == PHOTO_PICKED_WITH_CAMERA
				|| requestCode == PHOTO_PICKED_WECHAT)
		{
			// Camera result: the picture was written to mPhotoUri, so its file path is read from
			// the media store's DATA column and that file is cropped.
			if (resultCode == RESULT_OK)
			{
				String[] proj = { MediaStore.Images.Media._ID,
						MediaStore.Images.ImageColumns.ORIENTATION,
						MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(mPhotoUri, proj,
						null, null, null);
				cursor.moveToFirst();
				String filename = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(filename)),
						"image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", CORP_SIZE);
				intent.putExtra("outputY", CORP_SIZE);
				intent.putExtra("return-data", true);
				// 关闭脸部检测
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, PHOTO_PICKED_WITH_CORP);
			}
		}
		else if (requestCode == PHOTO_PICKED_WITH_CORP)
		{
			if (data != null)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					// type, set before the picker was opened, decides which bitmap is replaced.
					// The WeChat image also swaps the placeholder text for the image view.
					isChange = true;
					if(type == PHOTO_PICKED_WITH_AVATAR){
						photo = (Bitmap) bundle.getParcelable("data");
						headImage.setImageBitmap(photo);
					}else{
						wechatPhoto = (Bitmap) bundle.getParcelable("data");
						wechat.setVisibility(View.INVISIBLE);
						wechatImage.setVisibility(View.VISIBLE);
						wechatImage.setImageBitmap(wechatPhoto);
					}
				}
			}
		}
	}

	/**
	 * WeChat images skip the avatar dialog and go straight to the gallery. Setting type here sends
	 * the later crop result to wechatPhoto.
	 */
	public void onWeichatClick(View view){
		type = PHOTO_PICKED_WECHAT;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_PICKED_WITH_DCIM);
	}

	/**
	 * Leaves type unchanged; after chooseAvatar it is PHOTO_PICKED_WITH_AVATAR, so the cropped
	 * picture becomes the head image.
	 */
	public void onImageClick(View view)
	{
		dialog.dismiss();
		// 从相册选择图片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_PICKED_WITH_DCIM);
	}

	public void onGetPhotoClick(View view)
	{
		dialog.dismiss();
		// Inserting an empty media store row gives a URI for the camera to write into. The URI is
		// kept in mPhotoUri because the camera result branch reads the file path back from it.
		ContentValues values = new ContentValues();
		mPhotoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(cameraIntent, PHOTO_PICKED_WITH_CAMERA);
	}

	public void onCancelClick(View view)
	{
		if (dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	/**
	 * The checks stop at the first failure, in this order: department, job, then phone. Only one
	 * of the mobile and office phone fields has to be filled.
	 */
	public void toSave(View v){
		if(deptTextView.getText().toString().equals("")){
			KDialogHelper.showToast(this, "部门不能为空");
			return;
		}
		if(jobName.getText().toString().equals("")){
			KDialogHelper.showToast(this, "职位不能为空");
			return;
		}
		if(mobilePhone.getText().toString().equals("") && telephone.getText().toString().equals("")){
			KDialogHelper.showToast(this, "手机与电话至少写一个");
			return;
		}

		// Images are written only when a bitmap exists. Otherwise the card keeps whatever base64
		// it already holds, and spaces are stripped from the encoded text.
		if(photo != null){
			card.setPhoto(Util4Bitmap.bitmapToBase64(photo).replace(" ", ""));
		}
		card.setId(id);
		card.setKdCode(getUserGroup().getKedaUser().getCode());
		card.setUserName(name.getText().toString());
		card.setEmail(email.getText().toString());
		card.setDeptName(deptTextView.getText().toString());
		if(wechatPhoto != null){
			card.setWechatNo(Util4Bitmap.bitmapToBase64(wechatPhoto).replace(" ", ""));
		}
		card.setCellphone(mobilePhone.getText().toString());
		card.setTelephone(telephone.getText().toString());
		card.setThemes("" + theme);
		card.setJobName(jobName.getText().toString());
		card.setBlogUrl(blog.getText().toString());
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<VisitingCard>>(){

			@Override
			protected KMessage<VisitingCard> doInBackground(Void... params) {
				return getCardBiz().doSaveVisitingCard(card);
			}

			@Override
			protected void onPostExecute(KMessage<VisitingCard> result) {
				dismissProgressDialog();
				if(!dealMessage(result)){
					// The card already holds the edited values, so keep them marked as unsaved.
					isChange = true;
				}else{
					isChange = false;
					// The saved card's url and id are copied onto the shared card and returned to
					// the caller as "url" and "id" extras; the calling screen uses them to draw
					// the QR code.
					url = result.getInfo().getCardUrl();
					id = result.getInfo().getId();
					card.setCardUrl(url);
					card.setId(id);
					Intent in = new Intent();
					in.putExtra("url", url);
					in.putExtra("id", id);
					setResult(RESULT_OK, in);
					KDialogHelper.showDialog(self(), "", "保存成功！是否需要预览？", "预览",
							new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
							// The preview screen gets the card url with "&type=look" appended;
							// this screen stays open underneath.
							startActivity(MyCardLookActivity.class, "url", url + "&type=look");
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}, true);
				}
			}
		}.execute();

	}

	@Override
	public void onBackPressed() {
		goBack(null);
	}

	/**
	 * Only the editable text fields are compared with the card; name and email are not compared.
	 * If any field differs, or isChange is already set, the user is asked to save. Choosing save
	 * runs toSave, whose success dialog then offers to finish.
	 */
	@Override
	public void goBack(View view) {
		if(!dept.getText().toString().equals(card.getDeptName())){
			isChange = true;
		}
		if(!jobName.getText().toString().equals(card.getJobName())){
			isChange = true;
		}
		if(!mobilePhone.getText().toString().equals(card.getCellphone())){
			isChange = true;
		}
		if(!telephone.getText().toString().equals(card.getTelephone())){
			isChange = true;
		}
		if(!blog.getText().toString().equals(card.getBlogUrl())){
			isChange = true;
		}
		if(isChange){
			KDialogHelper.showDialog(self(), "", "内容有改动，是否保存？", "保存",
					new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					dialog.dismiss();
					toSave(null);
				}
			}, "取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}, true);
		}else{
			finish();
		}


	}

}
