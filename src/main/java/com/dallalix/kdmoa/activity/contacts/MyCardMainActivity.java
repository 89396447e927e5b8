/*
 * Shows the current user's visiting card as a QR code and shares its link to WeChat. On start it
 * queries the card by the user's code and shows either the QR frame or the empty "not written"
 * frame. Creating or editing hands the card to MyCardEditActivity through the application's
 * temporary transport slot with request code 1. The returned url then becomes a freshly generated
 * QR bitmap. onDestroy recycles that bitmap and clears the transport slot.
 */
package com.dallalix.kdmoa.activity.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Bitmap;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.CommonBaseActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.VisitingCard;
import com.dallalix.kdmoa.common.KConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 名片设置界面
 *
 */
@InjectLayout(id = R.layout.contacts_mycard_main)
public class MyCardMainActivity extends CommonBaseActivity{

	@InjectView private ImageView qrCode;
	@InjectView View noWriteFrame;
	@InjectView View writeFrame;
	@InjectView View editBtn;


	VisitingCard card;
	Bitmap codeImage;

	private IWXAPI wxApi;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(codeImage != null && !codeImage.isRecycled()){
			codeImage.recycle();
		}
		getKDApplication().setTmpTransport(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editBtn.setVisibility(View.GONE);
		// The WeChat API is created and registered once here; wechatShare uses it for every share
		// request.
		wxApi = WXAPIFactory.createWXAPI(this, KConstants.WX_APP_ID);
		wxApi.registerApp(KConstants.WX_APP_ID);
		noWriteFrame.setVisibility(View.VISIBLE);
		writeFrame.setVisibility(View.GONE);
		initData();
	}

	/**
	 * flag 0 sends to a chat session and any other value to the timeline. The shared item is a web
	 * page with the card url, and the current QR bitmap is its thumbnail. The current time in
	 * milliseconds serves as the transaction string.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = card.getCardUrl();
		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = getName() + "的二维码名片";
		localWXMediaMessage.description = "DALLALIX" + "\n" + card.getDeptName()
				+ "\n" + card.getJobName();
		localWXMediaMessage.setThumbImage(codeImage);
		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		localReq.transaction = String.valueOf(System.currentTimeMillis());
		localReq.message = localWXMediaMessage;
		localReq.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(localReq);
	}

	private void initData() {
		showProgressDialog();
		new AsyncTask<Void, Void, KMessage<VisitingCard>>() {

			@Override
			protected KMessage<VisitingCard> doInBackground(Void... params) {
				return getCardBiz().doQueryVisitingCard(
						getUserGroup().getKedaUser().getCode());
			}

			@Override
			protected void onPostExecute(KMessage<VisitingCard> msg) {
				dismissProgressDialog();
				if(dealMessage(msg)){
					card = msg.getInfo();
					// A card without a QR code counts as not yet created, so the empty frame stays
					// and the edit button remains hidden.
					if (card == null || card.getQrCode() == null) {
						noWriteFrame.setVisibility(View.VISIBLE);
						writeFrame.setVisibility(View.GONE);
						return;
					}
					editBtn.setVisibility(View.VISIBLE);
					noWriteFrame.setVisibility(View.GONE);
					writeFrame.setVisibility(View.VISIBLE);
					codeImage = Util4Bitmap.base64ToBitmap(card.getQrCode());
					qrCode.setImageBitmap(codeImage);
				}
			}
		}.execute();
	}

	/**
	 * A fresh card with no id makes the edit screen fill it from the user's profile.
	 */
	public void toCreate(View view){
		card = new VisitingCard();
		getKDApplication().setTmpTransport(card);
		startActivityForResult(MyCardEditActivity.class, 1, "title", "创建名片");
	}

	public void toEdit(View view){
		getKDApplication().setTmpTransport(card);
		startActivityForResult(MyCardEditActivity.class, 1, "title", "编辑名片");
	}

	public void shareToWechat(View view){
		wechatShare(0);
	}

	public void shareToFriends(View view){
		wechatShare(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit screen returns the saved url and id; a null id leaves the display unchanged.
		// The old QR bitmap is recycled before a new 200x200 one is drawn from the url.
		if(requestCode == 1 && resultCode == RESULT_OK){
			editBtn.setVisibility(View.VISIBLE);
			String url = data.getStringExtra("url");
			String id = data.getStringExtra("id");
			if(id != null){
				card.setCardUrl(url);
				card.setId(id);
				noWriteFrame.setVisibility(View.GONE);
				writeFrame.setVisibility(View.VISIBLE);
				if(codeImage != null && !codeImage.isRecycled()){
					codeImage.recycle();
				}
				codeImage = Util4Bitmap.createQRBitmap(url, 200, 200);
				qrCode.setImageBitmap(codeImage);
			}
		}
	}
}
