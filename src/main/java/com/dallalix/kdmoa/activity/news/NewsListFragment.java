/*
 * Shows a pull-to-refresh list of news for one topic, filled first from a list handed to
 * newInstance or from the local database, then from the network. Items with istop equal to 1 are
 * gathered into one list at position 0 and shown as a swipeable image pager with indicator dots,
 * and the other items are shown as article rows. A refresh replaces the whole list and rewrites
 * this topic's database rows on a background thread. Load more asks for items older than the last
 * shown row and appends them. The shared news list backs the adapter, and the task field holds the
 * latest network task so that onStop and the cancel callbacks can stop it.
 */
package com.dallalix.kdmoa.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.ahibernate.dao.BaseDao;
import com.seldavel.app.BaseFragmentActivity;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseFragmentActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.bean.news.NewsQueryCond;
import com.dallalix.kdmoa.biz.NewsBiz;
import com.dallalix.kdmoa.common.ImageLoaderUtils;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.widget.KViewPagerForTopic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends Fragment implements PullListView.IXListViewListener {
	private static final String TAG = "NewsListFragment";
	/**
	 * Page size: a response shorter than this disables load more, so 12 items turn it off while 20
	 * keep it on.
	 */
	public static final int NEWS_REQUEST_COUNT = 20;
	/**
	 * DAO taken from the host activity; it reads the cached rows and stores the rows that come
	 * back from the network.
	 */
	private BaseDao<News> dbHelper;
	private Context context;
	/**
	 * Set after a refresh so the next getView rebuilds the top pager from the new top list instead
	 * of reusing the retained view.
	 */
	private boolean needUpdateTopicView;
	private String topicId;
	LayoutInflater inflater;
	/**
	 * Latest network task, created by onRefresh or onLoadMore.
	 */
	private KAsyncTask<Void, Void, KMessage<List<News>>> task;
	/**
	 * True when onStop cancelled a running task, so that onStart starts a head refresh.
	 */
	private boolean refreshOnStart;
	private BaseAdapter adapter = new NewsAdapter();
	/**
	 * Only the first database load starts an automatic head refresh.
	 */
	private boolean firstCreate = true;
	PullListView pullListView;
	/**
	 * Optional preloaded items; loadFromCache uses them once in place of the database and then
	 * clears them.
	 */
	List<News> cacheNews;
	public static NewsListFragment newInstance(String topicId) {
		return newInstance(topicId, null);
	}

	/**
	 * Only topicId goes into the arguments, so cacheNews is held in a plain field and is lost if
	 * the system recreates the fragment.
	 */
	public static NewsListFragment newInstance(String topicId, List<News> cacheNews) {
		NewsListFragment newFragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("topicId", topicId);
		newFragment.setArguments(bundle);
		newFragment.cacheNews = cacheNews;
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by newInstance; getArguments returns null otherwise.
		topicId = this.getArguments().getString("topicId");
		Util4Log.i(TAG, "NewsList " + topicId + " onCreate");
		BaseFragmentActivity act = (BaseFragmentActivity) getActivity();
		dbHelper = act.getDao(News.class);
	}

	/**
	 * Adapter data: a News object for each ordinary row and, only at index 0, a List<News> of top
	 * items.
	 */
	List<Object> news = new ArrayList<Object>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "NewsList " + topicId + " onCreateView");
		this.inflater = inflater;
		context = container.getContext();
		pullListView = new PullListView(context);
		pullListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pullListView.setDivider(null);
		pullListView.setCacheColorHint(0);
		pullListView.setXListViewListener(this);
		pullListView.setAdapter(adapter);
		return pullListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so pullListView already exists when loadFromCache uses it.
		loadFromCache();
		Util4Log.i(TAG, "NewsList " + topicId + " onActivityCreated");
	}	

	@Override
	public void onStop() {
		super.onStop();
		if (task != null && !task.isCancelled()) {
			// cancel(true) returns false once the task has finished, so only an interrupted load
			// is refreshed again in onStart.
			refreshOnStart = task.cancel(true);
			pullListView.stopHeadRefresh();
			pullListView.stopFootRefresh();
			pullListView.setFootFreshEnable(true);
		}
		Util4Log.i(TAG, "NewsList " + topicId + " onStop");
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load cut off by onStop is made again as a refresh.
		if (refreshOnStart) {
			refreshOnStart = false;
			pullListView.startHeadFreash();
		}
	}

	/**
	 * With cached items, the rows are built at once and message 1001 is posted to the activity
	 * handler with the list view after 500 ms. Otherwise a background query reads up to 20 rows of
	 * this topic, top items first and then the newest by lastModifiedOn.
	 */
	private void loadFromCache() {
		pullListView.setFootFreshEnable(true);
		if (cacheNews != null) {
			if (cacheNews.size() < NEWS_REQUEST_COUNT) {
				canLoadMore(false);
			} else {
				canLoadMore(true);
			}
			createNews(news, cacheNews);
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = pullListView;
			((KDBaseFragmentActivity)getActivity()).getHandler().sendMessageDelayed(msg, 500);
			cacheNews = null;
		} else {
			new KAsyncTask<Void, Void, List<News>>() {

				@Override
				protected List<News> doInBackground(Void... params) {
					// The limit string "0, 20" means offset 0 and a count of 20.
					return dbHelper.find(null, "topic=?", new String[]{topicId}, null, null, "istop desc, lastModifiedOn desc", "0, " + NEWS_REQUEST_COUNT);
				}
				
				@Override
				protected void onPostExecute(List<News> list) {
					if (list != null && list.size() > 0) {
						if (list.size() < NEWS_REQUEST_COUNT) {
							canLoadMore(false);
						} else {
							canLoadMore(true);
						}
						createNews(news, list);
						adapter.notifyDataSetChanged();
					} else {
						// An empty or null result turns off load more, but the first create still
						// starts a network refresh below.
						canLoadMore(false);
					}
					if (firstCreate) {
						firstCreate = false;
						pullListView.startHeadFreash();
					}
				}
			}.execute();
		}
	}
	
	/**
	 * The footer gets state 0 when more can be loaded and state 3 when it cannot.
	 */
	private void canLoadMore(boolean canLoad) {
		if (canLoad) {
			pullListView.getFooterView().setState(0);
		} else {
			pullListView.getFooterView().setState(3);
		}
	}
	
	/**
	 * Passes the item's id, address, title and comment flag to NewsDetailActivity.
	 */
	private void goNewsDetail(News _new) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("nid", _new.getId());
		data.put("url", _new.getAddress());
		data.put("newstitle", _new.getTitle());
		data.put("canComment", _new.getCanComment());
		((BaseFragmentActivity)getActivity()).startActivity(NewsDetailActivity.class, data);
	}
	
	/**
	 * The footer is disabled while the refresh runs, so load more cannot start and replace task at
	 * the same time.
	 */
	@Override
	public void onRefresh() {
		final NewsQueryCond cond = new NewsQueryCond();
		pullListView.setFootFreshEnable(false);
		pullListView.setRefreshTime(Util4Date.toTimeFormat(new Date()));
		task = new KAsyncTask<Void, Void, KMessage<List<News>>>() {
			
			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected KMessage<List<News>> doInBackground(Void... params) {
				cond.setTopicId(Integer.parseInt(topicId));
				cond.setRequestCount(NEWS_REQUEST_COUNT);
				return new NewsBiz((KDApplication)getActivity().getApplication()).queryNewsList(cond);
			}

			@Override
			protected void onPostExecute(KMessage<List<News>> msg) {
				pullListView.setFootFreshEnable(true);
				pullListView.stopHeadRefresh();
				if (msg != null) {
					// A status id of 2 empties the list, deletes this topic's database rows and
					// turns off load more.
					if (msg.getSid() == 2) {
						news.clear();
						dbHelper.delete("topic=?", new String[]{topicId});
						adapter.notifyDataSetChanged();
						canLoadMore(false);
					} else {
						final List<News> newsFromNet = msg.getInfo();
						// When info is null, both the shown list and the database stay as they
						// were.
						if (newsFromNet != null) {
							news.clear();;
							if (newsFromNet.size() < NEWS_REQUEST_COUNT) {
								canLoadMore(false);
							} else {
								canLoadMore(true);
							}
							createNews(news, newsFromNet);
							needUpdateTopicView = true;
							adapter.notifyDataSetChanged();
							// The database rewrite runs on a plain thread after the list is
							// updated. The delete comes before the insert, so the topic ends up
							// holding exactly this page.
							new Thread() {
								public void run() {
									dbHelper.delete("topic=?", new String[]{topicId});
									dbHelper.insert(newsFromNet);
								}
							}.start();
						}
					}
				}
			}
			
		};
		task.execute();
	}

	// Top news are grouped into one list placed at position 0
	private void createNews(List<Object> news, List<News> newsGet) {
		news.clear();
		List<News> topicNews = null;
		for (News _new : newsGet) {
			if (_new.getIstop() == 1) {
				if (topicNews == null) {
					topicNews = new ArrayList<News>();
				}
				topicNews.add(_new);
			} else {
				news.add(_new);
			}
		}
		if (topicNews != null && topicNews.size() > 0) {
			news.add(0, topicNews);
		}
	}

	@Override
	public void onLoadMore() {
		final NewsQueryCond cond = new NewsQueryCond();
		task = new KAsyncTask<Void, Void, KMessage<List<News>>>() {
			
			@Override
			protected KMessage<List<News>> doInBackground(Void... params) {
				cond.setTopicId(Integer.parseInt(topicId));
				cond.setRequestCount(NEWS_REQUEST_COUNT);
				if (news.size() > 0) {
					Object obj = news.get(news.size() - 1);
					if (obj instanceof News) {
						cond.setRequestTime(((News)obj).getLastModifiedOn());
					} else if (obj instanceof List) {
						@SuppressWarnings("unchecked")
						List<News> lastTopic = (List<News>) obj;
						if (lastTopic.size() > 0) {
							cond.setRequestTime(lastTopic.get(lastTopic.size() - 1).getLastModifiedOn());
						}
					} else {
						cond.setRequestTime("-1");
					}
				}
				return new NewsBiz((KDApplication)getActivity().getApplication()).queryNewsList(cond);
			}
			
			@Override
			protected void onPostExecute(KMessage<List<News>> msg) {
				if (msg != null) {
					if (msg.getSid() == 2) {
						canLoadMore(false);
					} else {
						List<News> newsFromNet = msg.getInfo();
						if (newsFromNet != null) {
							// Appended items are not regrouped, so top items from later pages show
							// as ordinary article rows. The returned items are deleted and then
							// inserted in the database on the UI thread.
							news.addAll(newsFromNet);
							dbHelper.delete(newsFromNet);
							dbHelper.insert(newsFromNet);
							if (newsFromNet.size() < NEWS_REQUEST_COUNT) {
								canLoadMore(false);
							} else {
								canLoadMore(true);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
				// The footer spinner stops even when msg is null.
				pullListView.stopFootRefresh();
			}
		};
		task.execute();
	}
	
	@Override
	public void onRefreshCancel() {
		// The footer is turned back on only when rows exist, because onRefresh disabled it.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		if (news.size() > 0) {
			pullListView.setFootFreshEnable(true);
		}
	}
	
	@Override
	public void onLoadMoreCancel() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}
	
	/**
	 * View type 1 is the top pager, which is only possible at position 0, and type 2 is an article
	 * row. A single topicView is kept and returned for type 1 whatever convertView holds.
	 */
	private class NewsAdapter extends BaseAdapter{
		
		View topicView;
		@Override
		public int getCount() {
			return news == null ? 0 : news.size();	
		}

		@Override
		public Object getItem(int position) {
			return news == null ? null : news.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return (position == 0 && news.get(position) instanceof List) ? 1 : 2;
		}
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderTopic topicHolder = null;
			ViewHolderArticle articleHolder = null;
			int type = getItemViewType(position);
			// While needUpdateTopicView is true, article rows are also inflated fresh, until a
			// type 1 row is built and clears the flag.
			if (convertView == null || needUpdateTopicView) {
				if (type == 1) {
					needUpdateTopicView = false;
					topicView = inflater.inflate(R.layout.news_special_topic_item, null);
					DisplayMetrics dm =   NewsListFragment.this.getResources().getDisplayMetrics();
					// The pager height is 9/16 of the screen width, so a width of 1080 px gives
					// 9720 / 16 = 607 px.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(dm.widthPixels, dm.widthPixels * 9 / 16);
					topicView.setLayoutParams(params);
					topicHolder = createHolderTopic(topicView, position);
					topicView.setTag(topicHolder);
					convertView = topicView;
				} else {
					convertView = inflater.inflate(R.layout.news_article_item, null);
					articleHolder = createHolderArticle(convertView, position);
					convertView.setTag(articleHolder);
				}
			} else {
				if (type == 1) {
					// For type 1 the holder comes from the retained topicView rather than from
					// convertView.
					topicHolder = (ViewHolderTopic) topicView.getTag();
				} else {
					articleHolder = (ViewHolderArticle) convertView.getTag();
				}
			}
			
			if (type == 1) {
				bingHolderTopic(topicHolder, getItem(position));
				// Type 1 always returns the retained topicView, which is filled once in
				// createHolderTopic; bingHolderTopic adds nothing.
				convertView = topicView;
			} else {
				bingHolderArticle(parent, position, convertView, articleHolder, getItem(position));
			}
			return convertView;
		}
		
		private ViewHolderArticle createHolderArticle(View v, int position) {
			ViewHolderArticle holder = new ViewHolderArticle();
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.summary = (TextView) v.findViewById(R.id.summary);
			holder.image =  (ImageView) v.findViewById(R.id.image);
			return holder;
		}

		/**
		 * Builds the pager pages and dots for the top list at this position. Each top item gets a
		 * full-size image that opens its detail page. Dots are created only when there is more
		 * than one item, and the dot of the current page is disabled to mark it.
		 */
		private ViewHolderTopic createHolderTopic(View v, int position) {
			final ViewHolderTopic holder = new ViewHolderTopic();
			holder.topics = (KViewPagerForTopic) v.findViewById(R.id.topics);
			holder.points = (LinearLayout) v.findViewById(R.id.points);
			holder.topicTitle = (TextView) v.findViewById(R.id.topic_title);
			@SuppressWarnings("unchecked")
			final List<News> topics = (List<News>) news.get(position);
			final ImageView[] points = new ImageView[topics.size()];
			final View[] images = new View[topics.size()];
			holder.topics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int pointPosition) {
					// The selected page's dot is disabled and every other dot is enabled, and then
					// the title follows the page.
					for (int i = 0; i < points.length; i++) {
						if (i == pointPosition) {
							points[i].setEnabled(false);
						} else {
							points[i].setEnabled(true);
						}
					}
					holder.topicTitle.setText(topics.get(pointPosition).getTitle());
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			holder.topics.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return topics.size();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				// Pages are the prebuilt images: instantiateItem adds them to the pager, and
				// destroyItem removes them by position.
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View view = images[position];
					holder.topics.addView(view);
					return view;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					container.removeView(images[position]);
				}
			});
			// Clears the dots left from an earlier build before adding new ones.
			holder.points.removeAllViews();
			for (int i = 0; i < topics.size(); i++) {
				ImageView image = new ImageView(context);
				image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoaderUtils.displayImage(topics.get(i).getTitlePic(), image, R.drawable.bg_news_image_top, true);
				images[i] = image;
				if (topics.size() > 1) {
					ImageView point = new ImageView(context);
					point.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					point.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					point.setImageResource(R.drawable.page_indicator_bg_news);
					point.setPadding(0, 0, Util4Density.dip2px(getActivity(), 5), 0);
					holder.points.addView(point);
					points[i] = point;
					// Marks the first dot as selected, to match setCurrentItem(0) below.
					points[0].setEnabled(false);
				}
				final int index = i;
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goNewsDetail(topics.get(index));
					}
				});
			}
			// topics has at least one item, because createNews adds the top list only when it is
			// non-empty.
			holder.topicTitle.setText(topics.get(0).getTitle());
			holder.topics.setCurrentItem(0);
			return holder;
		}

		private void bingHolderTopic(ViewHolderTopic holder, Object item) {
		}
		
		/**
		 * The click listener is set again on every bind, so a recycled row always opens the item
		 * it currently shows.
		 */
		private void bingHolderArticle(ViewGroup parent, int position,
				View convertView, ViewHolderArticle holder, Object item) {
			final News _new = (News) item;
			holder.title.setText(_new.getTitle());
			holder.summary.setText(_new.getResume());
			ImageLoaderUtils.displayImage(_new.getTitlePic(), holder.image, R.drawable.bg_news_image_small, true);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goNewsDetail(_new);
				}
			});
		}

		private class ViewHolderArticle {
			public ViewHolderArticle(){}
			TextView title = null;
			TextView summary = null;
			ImageView image = null;
		}
		
		private class ViewHolderTopic {
			public ViewHolderTopic(){}
			KViewPagerForTopic topics = null;
			LinearLayout points = null;
			TextView topicTitle = null;
		}
	}
}
