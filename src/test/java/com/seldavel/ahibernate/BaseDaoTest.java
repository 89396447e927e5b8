package com.seldavel.ahibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.news.NewsMainActivity;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.bean.news.News;
import com.seldavel.ahibernate.dao.BaseDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The news cache DAO as the news screen gets it from getDao(News.class). */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

	private NewsMainActivity activity;

	@Before
	public void openNewsScreen() {
		KUser user = new KUser();
		user.setAccount("zhangsan");
		KUserGroup group = new KUserGroup();
		group.setKedaUser(user);
		((KDApplication) RuntimeEnvironment.getApplication()).setUserGroup(group);
		activity = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
	}

	@Test
	public void savesFindsAndDeletesNews() {
		BaseDao<News> dao = activity.getDao(News.class);
		dao.insert(Arrays.asList(news(1, 5, 0, "2024-01-01"), news(2, 5, 1, "2024-01-02"), news(3, 6, 0, "2024-01-03")));

		// NewsListFragment's query
		List<News> topic5 = dao.find(null, "topic=?", new String[]{"5"}, null, null, "istop desc, lastModifiedOn desc", "0, 20");
		assertEquals(2, topic5.size());
		assertEquals(2, topic5.get(0).getId());
		assertEquals("标题2", topic5.get(0).getTitle());
		assertEquals(Integer.valueOf(1), topic5.get(0).getIstop());

		dao.delete(Arrays.asList(topic5.get(0)));      // by primary key
		dao.delete("topic=?", new String[]{"6"});
		List<News> left = dao.find(null, null, null, null, null, null, null);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getId());
	}

	@Test
	public void newDatabaseVersionStartsEmpty() {
		BaseDao<News> v1 = activity.getDao(News.class, "news_cache", 1);
		v1.insert(Arrays.asList(news(1, 5, 0, "2024-01-01")));
		v1.closeDB();

		BaseDao<News> v2 = activity.getDao(News.class, "news_cache", 2);
		assertTrue(v2.find(null, null, null, null, null, null, null).isEmpty());
	}

	private static News news(int id, int topic, int istop, String time) {
		News n = new News();
		n.setId(id);
		n.setTitle("标题" + id);
		n.setTopic(topic);
		n.setIstop(istop);
		n.setLastModifiedOn(time);
		return n;
	}
}
