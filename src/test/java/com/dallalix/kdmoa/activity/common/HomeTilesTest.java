package com.dallalix.kdmoa.activity.common;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.homeOf;
import static com.dallalix.kdmoa.AppDriver.start;
import static com.dallalix.kdmoa.AppDriver.tapTile;
import static com.dallalix.kdmoa.AppDriver.tilesOf;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.AppGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oaserver.OaServer;

/** Arranging the home tiles (from the 编辑 tile): what is saved is what the home grid shows, now and at the next login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTilesTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    @Test
    public void arrangedTilesShowNowAndNextTime() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        List<String> before = names(tilesOf(home));
        tapTile(home, "编辑");
        MainHomeGridManageActivity manage = follow(MainHomeGridManageActivity.class);
        GridView mine = (GridView) manage.findViewById(R.id.id_managed_grid);
        GridView more = (GridView) manage.findViewById(R.id.id_unselect_grid);

        // tap MES: it moves to 更多应用; drag 新闻中心 onto the third cell
        int mes = names(mine).indexOf("MES");
        assertTrue(mine.performItemClick(mine.getChildAt(mes), mes, mes));
        waitUntil("MES moved", () -> names(more).equals(Collections.singletonList("MES")) && !names(mine).contains("MES")
                && !mine.isLayoutRequested());
        drag(mine, 0, 2);
        List<String> expected = new ArrayList<String>(before);
        expected.remove("MES");
        expected.remove("新闻中心");
        expected.add(2, "新闻中心");
        expected.remove("编辑");
        assertEquals(expected, names(mine));

        // back: the home grid shows the saved choice and order, the edit tile last
        manage.onBackPressed();
        assertTrue(manage.isFinishing());
        home.onActivityResult(101, 101, new Intent());
        expected.add("编辑");
        assertEquals(expected, names(tilesOf(home)));

        // the next start logs in again; the server's tiles are merged into the saved arrangement
        start(AppDriver.launcherIntent());
        MainHomeActivity next = homeOf(follow(MainHomeTabActivity.class));
        TextView todoCount = (TextView) next.findViewById(R.id.todoCount);
        waitUntil("the server's notice", () -> !"0".equals(todoCount.getText().toString()));
        assertEquals(expected, names(tilesOf(next)));
    }

    /** Long-presses a cell and drags it onto another, as a finger would. */
    private static void drag(GridView grid, int from, int to) throws Exception {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // the long press (after the tap timeout)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        float x = b.getLeft() + b.getWidth() / 2f;
        float y = b.getTop() + b.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> names(View grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = ((GridView) grid).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((AppGrid) adapter.getItem(i)).getGridName());
        }
        return names;
    }
}
