/*
 * Merges the panel list returned by the server with the last saved list, giving each AppGrid a
 * userSelect flag and a seq position, and saves the result encrypted in shared preferences under
 * "system". manageSystemLocal loads the old list through loadData, finds the edit panel by its
 * target with findForwardGrid, matches panels by id, finds new ones with hasGrid, and writes
 * through saveData. The singleton's scratch lists are cleared at the start of each call, so their
 * contents belong to the latest call only.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.Context;
import android.text.TextUtils;

import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KSharedPreferenceTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemManager
{
    /**
     * Eagerly created single instance shared by all callers.
     */
    private static SystemManager instance = new SystemManager();
    private List<AppGrid> managedGrids = new ArrayList<AppGrid>(); //合并排序后的面板列表，最后保存到本地
    private List<AppGrid> middleGrids = new ArrayList<AppGrid>(); //本地未被用户选中的面板，稍后排在编辑图标之后

    public static SystemManager getInstance()
    {
        return instance;
    }


    /**
     * 用于比较服务器和本地的面板配置数据，并保存在本地</br>
     * 这种方法会修改外类传过来的List<AppGrid> grids集合中AppGrid的userSelect和seq
     * @return 是否有改变
     */
    public boolean manageSystemLocal(Context ctx, List<AppGrid> grids, boolean isInit)
    {
        // Becomes true when the caller must redraw: a selected panel was renamed or got a new
        // icon, a panel was added, any panel is unselected, or this is the first save.
        boolean isNeedRefresh = false;
        int seq = 0;
        managedGrids.clear();
        middleGrids.clear();
        List<AppGrid> oldGrids = loadData(ctx);
        // Nothing is saved here. On init, it returns true only if a saved list exists, so the
        // screen can draw from local data.
        if (grids == null || grids.isEmpty()) //服务器返回的面板列表为空，若没请求到就算了
        {
            if (isInit && oldGrids != null && oldGrids.size() > 0)
            {
                isNeedRefresh = true;
            }
            return isNeedRefresh;
        }

        AppGrid forwardGrid = findForwardGrid(grids); //从服务器请求返回的面板列表中得到编辑图标
        // Ensures every path that saves includes an edit panel, even if the server sent none.
        if (forwardGrid == null) //服务器未返回编辑图标时新建一个
        {
            forwardGrid = new AppGrid();
            forwardGrid.setGridName("编辑");
            forwardGrid.setIconSrc("ICON_FORWARD");
            forwardGrid.setTarget("TARGET_FORWARD");
        } else
        {
            forwardGrid.setGridName("编辑"); //将编辑图标的名称设为“编辑”
            grids.remove(forwardGrid); //先将编辑图标从服务器返回的面板列表中移除，最后再添加到结果中
        }
        if (oldGrids != null && !oldGrids.isEmpty())
        {
            // Walking the sorted old list assigns new seq values 0, 1, 2… in the same order as the
            // saved selection.
            Collections.sort(oldGrids); //将本地保存的上次的面板列表排序
            AppGrid oldForwardGrid = findForwardGrid(oldGrids); //本地保存的面板列表中的编辑图标
            if (oldForwardGrid != null)
            {
                oldGrids.remove(oldForwardGrid); //先将编辑图标从本地保存的面板列表中移除，最后再添加到结果中
            }
            for (AppGrid oldGrid : oldGrids)
            {
                for (AppGrid newGrid : grids)
                {
                    // Only server objects are added to the result, so a panel that exists only in
                    // the old list is dropped.
                    if (oldGrid.getId().equals(newGrid.getId()))
                    {
                        if (oldGrid.isUserSelect())
                        {
                            newGrid.setSeq(seq); //保持原来的用户设置的顺序号
                            newGrid.setUserSelect(true);
                            managedGrids.add(newGrid);
                            ++seq;

                            if (!isNeedRefresh)
                            {
                                // Only checked until the first change is found, because one change
                                // is enough to need a refresh.
                                if (!oldGrid.getGridName().equals(newGrid.getGridName()) || !oldGrid.getIconSrc().equals(newGrid.getIconSrc()))
                                { //有修改，则需刷新
                                    isNeedRefresh = true;
                                }
                            }
                        } else
                        {
                            middleGrids.add(newGrid); //本地未被用户选中的面板，稍后排在编辑图标之后
                        }
                    }
                }
            }
            // Example: the server sends 5 panels besides the edit panel; 3 match as selected and 1
            // as unselected, so 4 < 5. The one new panel is added as selected with seq 3, and the
            // edit panel then gets seq 4.
            if (managedGrids.size() + middleGrids.size() < grids.size()) //说明服务器端新增了面板
            {
                isNeedRefresh = true;
                for (AppGrid newGrid : grids)
                {
                    if (!hasGrid(newGrid, managedGrids, middleGrids)) //找出新增的面板
                    {
                        newGrid.setSeq(seq); //新增面板默认选中，排在用户选中的面板之后
                        newGrid.setUserSelect(true);
                        managedGrids.add(newGrid);
                        ++seq;
                    }
                }
            }
            // The resulting order is old selected panels, then new panels, then the edit panel,
            // then unselected panels.
            forwardGrid.setUserSelect(true); //编辑图标直接显示
            forwardGrid.setSeq(seq);
            managedGrids.add(forwardGrid); //将编辑图标加入到结果中来
            ++seq;
            if (middleGrids.size() == 0) //没有未被用户选中的面板
            {
                Collections.sort(managedGrids);
                saveData(ctx, managedGrids);
            } else //未被用户选中的面板设为userSelect = false，顺序号依次排在编辑图标之后
            {
                // Any unselected panel forces a refresh.
                isNeedRefresh = true;
                for (AppGrid notGrid : middleGrids)
                {
                    notGrid.setUserSelect(false);
                    notGrid.setSeq(seq);
                    managedGrids.add(notGrid);
                    ++seq;
                }
                Collections.sort(managedGrids);
                saveData(ctx, managedGrids);
            }
        } else //此时本地还没有面板信息
        {
            // First save. With more than 8 panels, all are selected (seq 0 to n-1) and the edit
            // panel follows. With 8 or fewer, the first loop is skipped and the second marks every
            // panel unselected. Example: 5 panels get seq 0 to 4 unselected, and the edit panel is
            // selected with seq 5.
            isNeedRefresh = true;
            int i = 0;
            if (grids.size() > 8)
            {
                for (; i < grids.size(); i++)
                {
                    AppGrid newGrid = grids.get(i);
                    newGrid.setUserSelect(true);

                    newGrid.setSeq(seq);
                    managedGrids.add(newGrid);
                    ++seq;
                }
                forwardGrid.setUserSelect(true);
                forwardGrid.setSeq(seq);
                managedGrids.add(forwardGrid);
                ++seq;
            }
            for (; i < grids.size(); i++)
            {
                AppGrid newGrid = grids.get(i);
                newGrid.setUserSelect(false);
                newGrid.setSeq(seq);
                managedGrids.add(newGrid);
                ++seq;
            }
            if (grids.size() <= 8)
            {
                forwardGrid.setUserSelect(true);
                forwardGrid.setSeq(seq);
                managedGrids.add(forwardGrid);
            }
            Collections.sort(managedGrids);
            saveData(ctx, managedGrids);
        }
        return isNeedRefresh;
    }

    /**
     * Returns the first panel whose target is "TARGET_FORWARD", or null for no match or an empty
     * list.
     */
    public AppGrid findForwardGrid(List<AppGrid> grids)
    {
        final String FORWARD_TARGET = "TARGET_FORWARD";
        AppGrid forwardGrid = null;
        for (AppGrid grid : grids) //从面板列表中查找编辑图标
        {
            if (FORWARD_TARGET.equals(grid.getTarget()))
            {
                forwardGrid = grid;
                break;
            }
        }
        return forwardGrid;
    }

    /**
     * The panels saved by saveData, or null when none are saved.
     */
    public List<AppGrid> loadData(Context ctx)
    {
        // Must use the same key and preference name as saveData. An empty decrypted string means
        // nothing has been saved.
        String json = Util4Des.decrypt(KSharedPreferenceTool.getStringData(ctx, "system"), "CHANGEME");
        if (TextUtils.isEmpty(json))
        {
            return null;
        }
        // The cast is unchecked, and the caller gets whatever list the JSON conversion builds.
        return (List<AppGrid>) Util4Json.toObject(json, KConstants.BASE_BEAN_PACKAGE);
    }

    public void saveData(Context ctx, List<AppGrid> result) //将合并后的列表加密保存在本地
    {
        // Serializes, encrypts and stores the list under "system", replacing any earlier value.
        String json = Util4Json.toJson(result, KConstants.BASE_BEAN_PACKAGE);
        String des = Util4Des.encrypt(json, "CHANGEME");
        KSharedPreferenceTool.clearStringData(ctx, "system"); //先清除旧数据
        KSharedPreferenceTool.saveStringData(ctx, "system", des);
    }

    /**
     * Matches by id only, scanning both lists in turn; it returns false when both are empty.
     */
    private boolean hasGrid(AppGrid grid, List<AppGrid> grids1, List<AppGrid> grids2)
    {
        if (!grids1.isEmpty())
        {
            for (AppGrid g : grids1)
            {
                if (g.getId().equals(grid.getId()))
                {
                    return true;
                }
            }
        }
        if (!grids2.isEmpty())
        {
            for (AppGrid g : grids2)
            {
                if (g.getId().equals(grid.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
