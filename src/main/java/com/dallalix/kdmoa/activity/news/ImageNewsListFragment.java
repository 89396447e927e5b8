/*
 * Lists news items as 16:9 images with titles in a pull list, reusing news, inflater and
 * pullListView from NewsListFragment. A tap on a row turns every News item in news into an
 * attachment and hands that list to the application's temporary transport. It then opens
 * AttachmentScanActivity read-only at the tapped position.
 */
package com.dallalix.kdmoa.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.common.ImageLoaderUtils;
import com.dallalix.kdmoa.widget.attachment.Attachment;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageNewsListFragment extends NewsListFragment {

	private BaseAdapter adapter = new ImageNewsAdapter();

	/**
	 * The arguments carry the topic id under the key topicId.
	 */
	public static ImageNewsListFragment newInstance(String topicId) {
		ImageNewsListFragment newFragment = new ImageNewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("topicId", topicId);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		pullListView.setAdapter(adapter);
		return view;
	}

	/**
	 * Builds one type 1 attachment per News entry, using its title picture as both url and cache
	 * url and its resume as name; entries of other types are skipped.
	 */
	private List<Attachment> getAttsFromNews(List<Object> news) {
		List<Attachment> atts = new ArrayList<Attachment>();
		for (Object obj : news) {
			if (obj instanceof News) {
				News newsItem = (News) obj;
				Attachment att = new Attachment();
				att.setType(1);
				att.setUrl(newsItem.getTitlePic());
				att.setCacheUrl(newsItem.getTitlePic());
				att.setName(newsItem.getResume());

				atts.add(att);
			}

		}
		return atts;
	}

	private class ImageNewsAdapter extends BaseAdapter {

		public int getCount() {
			// A null news list shows as an empty list.
			return news == null ? 0 : news.size();
		}

		public Object getItem(int position) {
			return news == null ? null : news.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderArticle viewHolderArticle;
			// Rows are recycled: a new row is inflated and sized once, and the holder kept in its
			// tag is reused after that.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_image_item, null);
				viewHolderArticle = createHolderArticle(convertView, position);
				convertView.setTag(viewHolderArticle);
			} else {
				viewHolderArticle = (ViewHolderArticle) convertView.getTag();
			}

			bingHolderArticle(position, convertView, viewHolderArticle,
					(News) news.get(position));

			return convertView;
		}

		private ViewHolderArticle createHolderArticle(View v,
				final int position) {
			ViewHolderArticle holder = new ViewHolderArticle();
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.image = (ImageView) v.findViewById(R.id.image);

			// 图片按屏幕宽度以16:9显示
			DisplayMetrics dm = getResources().getDisplayMetrics();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dm.widthPixels, dm.widthPixels * 9 / 16);
			holder.image.setLayoutParams(params);

			return holder;
		}

		private void bingHolderArticle(final int position, View view,
				ViewHolderArticle holder, News newsItem) {

			holder.title.setText(newsItem.getTitle());
			ImageLoaderUtils.displayImage(newsItem.getTitlePic(), holder.image,
					R.drawable.bg_news_image, true);

			// A new listener is set on every bind, so the captured position matches the item now
			// shown in a recycled row.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The attachment list goes through the application object rather than the
					// intent, and index tells the scanner which entry to open first.
					List<Attachment> atts = getAttsFromNews(news);
					((KDApplication) (getActivity().getApplication()))
							.setTmpTransport(atts);

					Intent in = new Intent(getActivity(),
							AttachmentScanActivity.class);

					in.putExtra("index", position);
					in.putExtra("readonly", true);

					startActivity(in);
				}
			});
		}

		private class ViewHolderArticle {
			TextView title = null;
			ImageView image = null;
		}
	}
}
