package com.seldavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.common.BindActivity;
import com.dallalix.kdmoa.activity.common.LoginActivity;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.bean.news.News;
import com.seldavel.ahibernate.dao.BaseDao;
import com.seldavel.app.annotation.InjectDao;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** @InjectLayout / @InjectView / @InjectData / @InjectDao as the app's own screens use them, and the list of open screens. */
@RunWith(RobolectricTestRunner.class)
public class InjectHandlerTest {

	@Test
	public void bindScreenGetsLayoutViewsAndClickHandler() throws Exception {
		KUser user = new KUser();
		user.setAccount("zhangsan");
		user.setMobilePhone("13812345678");
		KUserGroup group = new KUserGroup();
		group.setKedaUser(user);
		((KDApplication) RuntimeEnvironment.getApplication()).setUserGroup(group);

		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();

		// views by field name (code, getCode, phoneNum) and by id (back)
		assertSame(a.findViewById(R.id.code), field(a, "code"));
		assertSame(a.findViewById(R.id.back), field(a, "backBtn"));
		assertEquals("138*****678", ((TextView) a.findViewById(R.id.phoneNum)).getText().toString());
		a.handleMessage(Message.obtain(null, 2));
		assertEquals("获取", ((TextView) a.findViewById(R.id.getCode)).getText().toString());

		// onClick="backClick": clears the saved name and leaves
		a.getSharedPreferences("settings", 0).edit().putString("username", "zhangsan").commit();
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		assertEquals("", a.getSharedPreferences("settings", 0).getString("username", null));
	}

	@Test
	public void loginFromSettingHidesSplash() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("action_flag", LoginActivity.FLAG_LOGOUT);

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, in).setup().get();

		assertEquals(View.GONE, a.findViewById(R.id.loadingDefault).getVisibility());
	}

	@Test
	public void wrongViewTypeRaisesCastError() {
		try {
			Robolectric.buildActivity(WrongTypeActivity.class).setup();
			throw new AssertionError("no error");
		} catch (RuntimeException e) {
			Throwable t = e;
			while (t.getCause() != null) {
				t = t.getCause();
			}
			assertTrue("root cause: " + t, t instanceof IllegalArgumentException);
			assertEquals(TextView.class.getName() + " 不能强转成 " + ImageView.class.getName(), t.getMessage());
		}
	}

	@Test
	public void fragmentScreenGetsItsDao() {
		DaoFragmentActivity a = Robolectric.buildActivity(DaoFragmentActivity.class).setup().get();
		assertNotNull(a.news);
	}

	@Test
	public void rotatedScreenIsListedOnce() {
		ActivityController<DaoFragmentActivity> screen = Robolectric.buildActivity(DaoFragmentActivity.class).setup();
		int listed = ActivityManager.size();
		screen.recreate();
		assertEquals(listed, ActivityManager.size());
		assertSame(screen.get(), ActivityManager.getForwardActivity());
	}

	/** A screen on the fragment base class with a DAO field. */
	public static class DaoFragmentActivity extends BaseFragmentActivity {
		@InjectDao(clazz = News.class)
		BaseDao<News> news;
	}

	/** The bind layout's back button (a TextView) declared as an ImageView. */
	@InjectLayout(id = R.layout.common_bind)
	public static class WrongTypeActivity extends BaseActivity {
		@InjectView(id = R.id.back)
		ImageView back;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
