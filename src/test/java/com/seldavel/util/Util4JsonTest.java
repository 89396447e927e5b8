package com.seldavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Type-tagged and plain JSON as the biz layer, sessions and SystemManager use it. */
@RunWith(RobolectricTestRunner.class)
public class Util4JsonTest {

	private static final String PKG = "com.dallalix.kdmoa.bean";

	@Test
	public void beanRoundTripsWithTypesNestedBeansAndLists() {
		KUser user = new KUser();
		user.setAccount("zhangsan");
		user.setBind(true);
		user.setModules(Arrays.asList("faq", "ehr"));
		AppGrid grid = new AppGrid();
		grid.setId(7L);
		grid.setGridName("要闻");
		grid.setSticky(true);
		KUserGroup group = new KUserGroup();
		group.setKedaUser(user);
		group.setMenuConfig(Arrays.asList(grid));

		String json = Util4Json.toJson(group, PKG);
		assertTrue(json, json.startsWith("{\"class\":\"common.KUserGroup\""));

		KUserGroup back = Util4Json.toObject(json, PKG);
		assertEquals("zhangsan", back.getKedaUser().getAccount());
		assertTrue(back.getKedaUser().isBind());
		assertEquals(Arrays.asList("faq", "ehr"), back.getKedaUser().getModules());
		AppGrid g = back.getMenuConfig().get(0);
		assertEquals(Long.valueOf(7), g.getId());
		assertEquals("要闻", g.getGridName());
		assertTrue(g.isSticky());

		// a bare list of beans (SystemManager's saved tiles) comes back typed by its tags
		List<?> grids = Util4Json.toObject(Util4Json.toJson(group.getMenuConfig(), PKG), PKG);
		assertEquals("要闻", ((AppGrid) grids.get(0)).getGridName());
	}

	@Test
	public void plainArrayGivesList() {
		List<AppGrid> grids = Util4Json.toObject("[{\"id\":1,\"gridName\":\"考勤\"},{\"id\":2}]", AppGrid.class);
		assertEquals(2, grids.size());
		assertEquals("考勤", grids.get(0).getGridName());
		assertEquals(Long.valueOf(2), grids.get(1).getId());
	}

	@Test
	public void toMapOfEmptyStringIsEmpty() throws Exception {
		assertTrue(Util4Json.toMap("").isEmpty());
	}
}
