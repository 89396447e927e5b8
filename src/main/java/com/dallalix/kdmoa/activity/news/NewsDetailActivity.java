/*
 * Shows a news page in a WebView and exposes this activity to the page's JavaScript as "wst". The
 * url and nid come from injected extras, or from the intent's data URI when there is one. The page
 * can fetch the login account, open the comment list, or call wbInvoke to run any public
 * one-String method of this class by name. showPicViewer is one such method: handleParams parses
 * its JSON argument into the shared paramIn and paramOut maps, and the method then opens the
 * gallery. A successful comment reloads the page.
 */
package com.dallalix.kdmoa.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.news.GalleryPictureInfo;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KWebView;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯和新闻
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends NewsBaseActivity {
	@InjectData(key = "nid")
	private int nid;

	@InjectData(key = "url")
	private String url;

	@InjectData(key = "canComment")
	private int canComment;
	@InjectData(key = "newstitle")
	private String newstitle;
	@InjectView
	private View commentBar;
	@InjectView
	private View titleBar;
	private List<String> imageList;

	List<GalleryPictureInfo> pictureInfos;
	private Map<String, Object> paramIn;
	private Map<String, Object> paramOut;
	KWebView webview;
	private boolean needBase64EncodingDecoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and content view are set before super.onCreate because the base class
		// looks up the send and say views there.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		super.onCreate(savedInstanceState);
		initViews();
	}

	public void initViews() {
		webview = (KWebView) findViewById(R.id.webView);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "wst");
		webview.showProgress(true);
		webview.showLogo(true);

		// When started from a URI, its url and nid query parameters replace the injected values. A
		// missing nid keeps the injected one, and a non-numeric nid throws NumberFormatException.
		if (getIntent().getData() != null) {
			url = getIntent().getData().getQueryParameter("url");
			String nidParam = getIntent().getData().getQueryParameter("nid");
			if (nidParam != null) nid = Integer.parseInt(nidParam);
		}
		webview.loadUrl(url);
		// Only a canComment of 0 hides the comment bar; any other value leaves it shown.
		if (canComment == 0) commentBar.setVisibility(View.GONE);

		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreComments();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("chen_util", "url::" + url);
	}

	@JavascriptInterface
	public void getLoginAccount() {
		// Bridge calls arrive off the UI thread, so the WebView call is posted to it. The answer
		// goes back by calling the page's getLoginAccount_callback with the account as a quoted
		// string.
		webview.post(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl("javascript:getLoginAccount_callback('" + getAccount() + "')");
			}
		});
	}

	// 显示查看更多评论
	@JavascriptInterface
	public void showMoreComments() {
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("nid", nid);
		datas.put("newstitle", newstitle);
		startActivity(CommentListActivity.class, datas);
	}

	// 供网页调用:按名称调用本类的方法,参数非JSON时按Base64解码
	@JavascriptInterface
	public void wbInvoke(String funName, String params) {
		try {
			// getMethod finds only public methods taking one String, inherited ones included. The
			// declaring-class check then rejects any method not declared in NewsDetailActivity or
			// a subclass, and that case is reported like a missing method.
			Method method = getClass().getMethod(funName, String.class);
			if (!NewsDetailActivity.class.isAssignableFrom(method.getDeclaringClass())) {
				throw new NoSuchMethodException(funName);
			}
			// A first character other than '{' makes the argument be read as Base64 of UTF-8 text,
			// while "{...}" is passed as is. An empty string makes charAt throw, which the generic
			// catch shows as a stack trace.
			needBase64EncodingDecoding = params.charAt(0) != '{';
			if (needBase64EncodingDecoding) {
				params = new String(Util4Base64.decode(params), "UTF-8");
			}
			method.invoke(this, params);
		} catch (NoSuchMethodException e) {
			showErrorDialog("方法[" + funName + "]不存在");
		} catch (Exception e) {
			// Any other failure, including an InvocationTargetException from the invoked method,
			// is shown as a full stack trace dialog.
			showErrorDialog(getExceptionStackInfo(e));
		}
	}

	public void showPicViewer(String jsonParms) {
		String methodName = "showPicViewer";
		if (handleParams(methodName, jsonParms)) {

			int currentIndex = (Integer) paramIn.get("index");
			// The image list is rebuilt from imgs only when none is cached or the index lies past
			// its end; otherwise the earlier list is reused. For example, with 3 cached images and
			// index 5 it is rebuilt, and if the new list still has 3 images the index is clamped
			// to 2.
			if (imageList == null || imageList.isEmpty() || currentIndex >= imageList.size()) {
				JSONArray imagesArray = (JSONArray) paramIn.get("imgs");
				imageList = (List<String>) Util4Json.toObject(imagesArray.toString(), String.class);
				pictureInfos = new ArrayList<GalleryPictureInfo>();
				for (String imgUrl : imageList) {
					GalleryPictureInfo info = new GalleryPictureInfo();
					info.setUrl(imgUrl);
					pictureInfos.add(info);
				}
			}
			if (currentIndex >= imageList.size()) currentIndex = imageList.size() - 1;
			Intent intent = new Intent(this, KDGalleryDetailActivity.class);
			intent.putExtra("current_pos", currentIndex);
			intent.putExtra("picture_list", (Serializable) pictureInfos);
			startActivity(intent);
		}
	}

	@Override
	public int getNid() {
		return nid;
	}

	@Override
	public void submitCommetSuccessCallback() {
		// Reloads the page so that the new comment appears.
		webview.reload();
	}

	private void showErrorDialog(String msg) {
		KDialogHelper.showAlert(NewsDetailActivity.this, "ERROR", msg);
	}

	/**
	 * Writes the exception's trace, then each nested cause's trace in turn, into one string.
	 */
	private String getExceptionStackInfo(Exception ex) {
		String result = "";
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		result = info.toString();
		return result;
	}

	/**
	 * Missing parmIn or parmOut keys become empty strings through optString before toMap. Only a
	 * JSONException is handled here; it shows the raw params in a dialog and returns false.
	 */
	private boolean handleParams(String method, String params) {
		boolean result;
		try {
			JSONObject jsonObject = new JSONObject(params);
			String paramInString = jsonObject.optString("parmIn");
			String paramOutString = jsonObject.optString("parmOut");
			paramIn = Util4Json.toMap(paramInString);
			paramOut = Util4Json.toMap(paramOutString);
			result = true;
		} catch (JSONException e) {
			showErrorDialog("[" + method + "]传入的参数有误\n" + params);
			result = false;
		}
		return result;
	}
}
