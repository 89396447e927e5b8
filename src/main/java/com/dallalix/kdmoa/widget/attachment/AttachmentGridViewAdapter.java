/*
 * Binds a grid of attachments, where a URL-less item at position 0 is a camera tile, and runs a
 * one-at-a-time upload of the selected ones. Taps toggle items in the caller's shared selection
 * list, capped at max, and report through the abstract callbacks. changeStatus switches rendering
 * between selecting, uploading and finished. During upload, getView starts whichever selected item
 * is marked NOW_UPLOAD. Results then reach addResult, which marks the next waiting item and
 * refreshes the grid so that the next bind starts it; when every selected item has a result,
 * onUploadFinish gets the failure count.
 */
package com.dallalix.kdmoa.widget.attachment;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.adapter.FastListAdapter;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.widget.attachment.AttachmentView.OnUploadListener;
import com.dallalix.kdmoa.widget.attachment.utils.ImageLoader;
import com.dallalix.kdmoa.widget.attachment.utils.ImageLoader.Type;

import java.util.List;

public abstract class AttachmentGridViewAdapter extends FastListAdapter {

	/**
	 * Values for status: STATUS_FREE shows checkboxes, STATUS_UPLOAD hides them and shows per-item
	 * upload progress, and STATUS_FINISH shows success or failure for selected items.
	 */
	static final int STATUS_FREE = 1;
	static final int STATUS_UPLOAD = 2;
	static final int STATUS_FINISH = 3;
	/**
	 * The 9 is replaced by the constructor argument.
	 */
	private int max = 9;
	/**
	 * Shared with the caller by reference: clicks add and remove entries here, and addResult walks
	 * it in order to pick the next upload.
	 */
	private List<Attachment> mSelectedImage;
	private Context context;
	private DisplayMetrics dm;
	private int status = STATUS_FREE;
	/**
	 * Set by addResult to the number of selected items that have a final result, so with 2 of 3
	 * done the next onUploading call receives 2.
	 */
	private int uploadingIndex = 0;//上传到第几个附件

	public AttachmentGridViewAdapter(Context context,
			List<Attachment> mDatas, int itemLayoutId,
			List<Attachment> mSelectedImage,
			List<AttachmentView> mSelectedImageView,
			AttachmentFolder showingFolder, int max) {

		super(context, mDatas, itemLayoutId);
		this.mSelectedImage = mSelectedImage;
		this.context = context;
		this.max = max;
		// Cached so that image requests can be sized to a sixth of the screen width.
		this.dm = context.getResources().getDisplayMetrics();
	}

	/**
	 * 改变上传状态
	 */
	public void changeStatus(int status) {
		this.status = status;
		// Rebinding the visible cells is what applies the new status, since getView reads status
		// on each bind.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Attachment attachment = (Attachment) getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(getLayoutId(), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.checkboxView = getView(convertView, R.id.id_item_select);
			viewHolder.imageView = getView(convertView, R.id.id_item_image);
			viewHolder.uploadResultFrame = getView(convertView, R.id.uploadResultFrame);
			viewHolder.uploadResultIcon = getView(convertView, R.id.uploadResultIcon);
			viewHolder.uploadResultText = getView(convertView, R.id.uploadResultText);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled view may have belonged to another position.
		viewHolder.imageView.setOnUploadListener(onUploadListener);
		// The camera tile is recognised only by a null URL at position 0; its tag is cleared so
		// that a later bind of a real attachment into this recycled view sees a mismatch and
		// reloads.
		if (attachment.getUrl() == null && position == 0) {
			viewHolder.imageView.setScaleType(ScaleType.CENTER_INSIDE);
			viewHolder.imageView.setTag(null);
			setImageByResource(viewHolder.imageView, R.drawable.camera, true, null);
		}
		else {
			viewHolder.imageView.setScaleType(ScaleType.CENTER_CROP);
			// The tag holds the URL last loaded into this view; the placeholder is shown only when
			// the view is new or held a different attachment, so rebinding the same item does not
			// flicker.
			if (viewHolder.imageView.getTag() == null
					|| !viewHolder.imageView.getTag().toString()
					.equals(attachment.getUrl())) {
				setImageByResource(viewHolder.imageView,
						R.drawable.bg_navi_right, false,attachment);
			}
			// Remote non-image files get a type icon instead of a preview, while remote images and
			// local paths go through setImageByAttachment.
			if (attachment.getUrl().toLowerCase().startsWith("http")) {
				switch (attachment.getType()) {
					case Attachment.TYPE_IMAGE:
						setImageByAttachment(viewHolder.imageView, attachment);
						break;
					case Attachment.TYPE_WORD:
						setImageByResource(viewHolder.imageView,
								R.drawable.att_doc, true,attachment);
						break;
					case Attachment.TYPE_PPT:
						setImageByResource(viewHolder.imageView,
								R.drawable.att_ppt, true,attachment);
						break;
					case Attachment.TYPE_EXCEL:
						setImageByResource(viewHolder.imageView,
								R.drawable.att_xls, true,attachment);
						break;
					case Attachment.TYPE_TXT:
						setImageByResource(viewHolder.imageView,
								R.drawable.att_txt, true,attachment);
						break;
					case Attachment.TYPE_PDF:
						setImageByResource(viewHolder.imageView, R.drawable.att_pdf, true,attachment);
						break;
					case Attachment.TYPE_ZIP:
						setImageByResource(viewHolder.imageView, R.drawable.att_zip, true,attachment);
						break;
					default:
						setImageByResource(viewHolder.imageView,
								R.drawable.att_unknow, true,attachment);
						break;
				}
			} else {
				setImageByAttachment(viewHolder.imageView, attachment);
			}
		}
		final ImageView checkboxView = viewHolder.checkboxView;
		// Recreated on each bind so that it captures this position's attachment and checkbox.
		viewHolder.imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attachment.getUrl() == null && position == 0) {
					// With max 9 and 9 already selected, the camera is refused and a toast is
					// shown instead.
					if (mSelectedImage.size() >= max) {
						Toast.makeText(context, "最多只能选择" + max + "个附件", Toast.LENGTH_LONG).show();
					}
					else {
						onClickCamera();
					}
				}
				else {
					// 已经选择过该图片
					if (mSelectedImage.contains(attachment)) {
						mSelectedImage.remove(attachment);
						checkboxView
								.setImageResource(R.drawable.picture_unselected);
					} else {
						// 未选择该图片
						if (mSelectedImage.size() >= max) {
							Toast.makeText(context, "最多只能选择" + max + "个附件",
									Toast.LENGTH_LONG).show();
							// Returning here skips onChoose, so a refused selection is not
							// reported.
							return;
						}
						mSelectedImage.add(attachment);
						checkboxView
								.setImageResource(R.drawable.pictures_selected);
					}
					onChoose();
				}
			}
		});
		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (contains(attachment)) {
			checkboxView.setImageResource(R.drawable.pictures_selected);
		} else {
			checkboxView
					.setImageResource(R.drawable.picture_unselected);
		}
		if (status == STATUS_FREE) {
			if (attachment.getUrl() == null && position == 0) {
				checkboxView.setVisibility(View.GONE);
			}else{
				checkboxView.setVisibility(View.VISIBLE);
			}
			viewHolder.uploadResultFrame.setVisibility(View.GONE);

		} else if (status == STATUS_UPLOAD) {
			// During upload the selection is locked: checkboxes and result frames stay hidden
			// until an item has a final result.
			checkboxView.setVisibility(View.GONE);
			viewHolder.uploadResultFrame.setVisibility(View.GONE);
			if (Attachment.NO_UPLOAD == attachment.resultUpload) {//待上传
				viewHolder.imageView.waitForUpdate();
			} else if (Attachment.NOW_UPLOAD == attachment.resultUpload) {
				// startUploadingImage begins the transfer, and its outcome arrives through
				// onUploadListener; an item that already has a pk counts as a success, and
				// addResult moves the queue on.
				if (null == attachment.getPk()) {//上传中
					viewHolder.imageView.startUploadingImage();
					onUploading(uploadingIndex);//回调:当前上传到第几个附件
				} else {//已经上传是拿到PK 则直接显示已经上传成功
					viewHolder.imageView.waitForUpdate();
					addResult(attachment, false);
				}
			} else if (Attachment.HAS_UPLOAD_FAIL == attachment.resultUpload || Attachment.HAS_UPLOAD_SUCCESS == attachment.resultUpload) {//上传结束（失败或成功）
				viewHolder.uploadResultFrame.setVisibility(View.VISIBLE);
				viewHolder.imageView.uploadFinished();
				setAttachmentUploadState(attachment, viewHolder);
			}
		} else if (status == STATUS_FINISH) {//所有附件上传完成（包括成功与失败都是完成的状态）
			// After the run, only items still in the selection show their success or failure.
			viewHolder.imageView.uploadFinished();
			if (attachment.getUrl() == null && position == 0) {
				checkboxView.setVisibility(View.GONE);
			}else{
				checkboxView.setVisibility(View.VISIBLE);
			}
			if (contains(attachment)) {
				viewHolder.uploadResultFrame.setVisibility(View.VISIBLE);
				setAttachmentUploadState(attachment, viewHolder);
			} else {
				viewHolder.uploadResultFrame.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// 上传结果展示
	private void setAttachmentUploadState(Attachment attachment, ViewHolder viewHolder) {
		// Success is judged by a non-empty pk, not by resultUpload.
		if (!TextUtils.isEmpty(attachment.getPk())) {
			viewHolder.uploadResultIcon.setImageResource(R.drawable.ic_upload_success);
			viewHolder.uploadResultText.setText("上传成功");
		}
		else {
			viewHolder.uploadResultIcon.setImageResource(R.drawable.ic_upload_fail);
			viewHolder.uploadResultText.setText("上传失败");
		}
	}

	/**
	 * Matches by URL rather than identity, so a selected attachment is recognised in a rebuilt
	 * data list; the scan ends with false at the first null entry or null URL on either side.
	 */
	private boolean contains(Attachment attachment) {
		for (Attachment image : mSelectedImage) {
			if(attachment == null || image == null){
				break;
			}else if(attachment.getUrl() == null || image.getUrl() == null){
				break;
			}
			if (attachment.getUrl().equals(image.getUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the looked-up child views on the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		AttachmentView imageView;
		ImageView checkboxView;
		View uploadResultFrame;
		ImageView uploadResultIcon;
		TextView uploadResultText;
	}

	/**
	 * Unchecked cast: T comes from the assignment target, so a wrong view type fails with
	 * ClassCastException at the caller's assignment.
	 */
	public <T extends View> T getView(View view, int viewId) {
		return (T) view.findViewById(viewId);
	}

	public abstract void onClickCamera();

	public abstract void onChoose();
	
	
	
		/**
		 * 设置图片
		 * 
		 * @param imageView
		 * @param resId
		 * @param load
		 *            是否通过ImageLoader加载
		 * @param attachment
		 */
		public void setImageByResource(ImageView imageView, int resId, boolean load, Attachment attachment) {
			// The passed view must be an AttachmentView, or this cast throws.
			AttachmentView attaView = (AttachmentView) imageView;
			// A null attachment, as for the camera tile, leaves the view's previous attachment in
			// place.
			if (attachment != null) {
				attaView.setAttachment(attachment);
			}
			// With load true, the resource goes through ImageLoader at a square a sixth of the
			// screen width, for example 180 by 180 on a 1080-pixel-wide screen; otherwise it is
			// set directly.
			if (load) {
				ImageLoader.getInstance(3, Type.LIFO, context) // 动态加载图片
						.setImageSize(dm.widthPixels/6, dm.widthPixels/6) // 设置图片的大小
						.loadImage(resId, imageView);
			} else {
				imageView.setImageResource(resId);
			}

		}
		
		public void setImageByAttachment(ImageView view, Attachment attachment) {
			AttachmentView attaView = (AttachmentView) view;
			attaView.setAttachment(attachment);
			// Nothing is done when the tag already holds this URL, so repeated binds of one item
			// do not restart a download or load.
			if (attaView.getTag() == null
					|| !attaView.getTag().toString()
							.equals(attachment.getUrl())) {

				attaView.setTag(attachment.getUrl());
				// Remote files are fetched by the view itself with a progress display, after any
				// ImageLoader request for this view is cancelled; local paths load through
				// ImageLoader.
				if (attachment.getUrl().toLowerCase().startsWith("http")) {
					attaView.setShowDownloadingProgress(true);
					ImageLoader.getInstance(3, Type.LIFO, context).cancel(attaView);
					attaView.startLoadingImage();
				} else {
					attaView.setShowDownloadingProgress(false);
					ImageLoader.getInstance(3, Type.LIFO, context)
					.setImageSize(dm.widthPixels/6, dm.widthPixels/6)
					.loadImage(attachment.getUrl(), attaView);
				}
			}
		}
		
		/**
		 * Overwrites the count passed to onUploading; addResult rewrites it after each result.
		 */
		public void setUploadingIndex(int index){
			this.uploadingIndex = index;
		}
		
		
		public abstract void onUploading(int index);
		
		public abstract void onUploadFinish(int fail);
		
		/**
		 * Records one outcome, then walks the selection in order, marking the first NO_UPLOAD item
		 * as NOW_UPLOAD and counting results. Example with three selected: the first succeeded,
		 * the second fails now and the third waits. The walk gives finish 2 and faild 1, marks the
		 * third and refreshes. When the third succeeds, finish 3 equals the size and
		 * onUploadFinish(1) runs.
		 */
		private void addResult(Attachment att, boolean fail){
			if(fail){
				att.resultUpload = Attachment.HAS_UPLOAD_FAIL;
			}else{
				att.resultUpload = Attachment.HAS_UPLOAD_SUCCESS;
			}
			if(!mSelectedImage.isEmpty()){
				boolean isUploading = false;
				int finish = 0;
				int faild = 0;
				for(Attachment attachment : mSelectedImage){
					if(Attachment.NO_UPLOAD == attachment.resultUpload && !isUploading){
						attachment.resultUpload = Attachment.NOW_UPLOAD;
						isUploading = true;
					}
					if(Attachment.HAS_UPLOAD_SUCCESS == attachment.resultUpload 
							|| Attachment.HAS_UPLOAD_FAIL == attachment.resultUpload){
						finish++;
						if(Attachment.HAS_UPLOAD_FAIL == attachment.resultUpload){
							faild++;
						}
					}
				}
				this.uploadingIndex = finish;
				// The refresh is what makes getView start the newly marked item; when nothing was
				// marked, no rebind is needed.
				if(isUploading){
					notifyDataSetChanged();
				}
				if(this.uploadingIndex == mSelectedImage.size()){//全部上传完成
					onUploadFinish(faild);
				}
			}
		}
		
		/**
		 * Handed to every AttachmentView in getView; progress percentages are ignored, and each
		 * final outcome feeds addResult.
		 */
		OnUploadListener onUploadListener = new OnUploadListener() {
			
			@Override
			public void onUploading(int percent) {
				
			}
			
			@Override
			public void onUploadSuccess(Attachment attachment) {
				addResult(attachment,false);
			}

			@Override
			public void onUploadError(Attachment att) {
				addResult(att,true);
			}
		};
}
