/*
 * Drives a user-picker panel built from users stored in a local SQLite database. init loads the
 * users once, ordered by py, into allUsers and copies them into showUsers. showUsers is the
 * filtered list that the adapter, click handler and letter strip all read. Typing a keyword
 * rebuilds showUsers from allUsers. Touching the side letter strip scrolls to the first user whose
 * py starts with the touched letter. A tapped user is passed to the subclass through
 * handleSelected. isDimission must be set before init runs, which is why the three-argument
 * constructor assigns it before calling init.
 */
package com.dallalix.kdmoa.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavel.app.BaseActivity;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.common.KConstants;

import java.util.Vector;

/**
 * 用户选择控件的处理
 */
public abstract class UserSelectHandler {

    /**
     * Filtered subset of allUsers in the same py order; every adapter callback and the click
     * handler index into it.
     */
    private Vector<KUser>                    showUsers = new Vector<KUser>();
    private Vector<KUser>                    allUsers  = new Vector<KUser>();                                                                     // 所有的可用用户
    private BaseAdapter                      adapter;
    /**
     * Static, so the filter lock is shared by every instance of this handler.
     */
    private static final byte[]              block     = new byte[0];

    private View                             selectViewGroup;                                                                                     // 选人窗口
    private BaseActivity                     act;
    private TextView                         totalLable, centerLable;
    private ListView                         atsListView;
    private ViewGroup                        rightLetterLables;
    EditText                                 keywords;
    private View query;
    int isDimission ;

    /**
     * Leaves isDimission at 0, so init loads only users whose status is 1.
     */
    public UserSelectHandler(BaseActivity act, View selectViewGroup) {
        this.selectViewGroup = selectViewGroup;
        this.act = act;
        init();
    }
    public UserSelectHandler(BaseActivity act, View selectViewGroup,int isDimission) {
        this.selectViewGroup = selectViewGroup;
        this.act = act;
        this.isDimission = isDimission;
        init();
    } 

    public void init() {
        // 初始化数据
        totalLable = (TextView) act.findViewById(R.id.totallable);
        rightLetterLables = (ViewGroup) act.findViewById(R.id.rightLetterLables);
        centerLable = (TextView) act.findViewById(R.id.centerLable);
        keywords = (EditText) act.findViewById(R.id.keywords);
        query = act.findViewById(R.id.query); 

        // 查询
        SQLiteDatabase db = SQLiteDatabase.openDatabase(act.getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // isDimission为1时查询全部用户，
        // 否则只查询status为1的用户。
        String sql;
        if(isDimission == 1){
             // Both queries drop users with a null or empty py and sort by py, so users sharing a
             // first letter sit together in the list.
             sql = "SELECT pk,name,UPPER(py),account,dept,code FROM t_users where 1 = 1 " + " and py is not null and py != '' ORDER BY py";
        }else{
             sql = "SELECT pk,name,UPPER(py),account,dept,code FROM t_users where status = 1 " + " and py is not null and py != '' ORDER BY py";
        }

        
        // Column indexes 0 to 5 follow the SELECT order: pk, name, py, account, dept, code.
        Cursor c = db.rawQuery(sql, null);
        KUser u;
        String py;
        while (c.moveToNext()) {
            u = new KUser();
            u.setPk(c.getString(0));
            u.setName(c.getString(1));
            py = c.getString(2);
            if (py != null) {
                // py is stored in upper case, which the uppercased filter key and the A–Z letter
                // strip compare against.
                u.setPy(py.toUpperCase());
            }
            u.setAccount(c.getString(3));
            u.setDept(c.getString(4));
            u.setCode(c.getString(5));
            allUsers.add(u);
        }
        c.close();
        db.close();
        // Before any keyword is typed, the visible list is the whole loaded set.
        showUsers.addAll(allUsers);
        // 选人
        atsListView = (ListView) selectViewGroup.findViewById(R.id.ats_list);
        atsListView.setAdapter(adapter = new BaseAdapter() {

            private String firstPY = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = act.getLayoutInflater().inflate(R.layout.faq_ats_item, null);
                    convertView.setTag(holder);
                    holder.lable = (TextView) convertView.findViewById(R.id.lable);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The top label shows the first character of the first visible user's py, or "?"
                // when there is no such user or py.
                if (atsListView.getFirstVisiblePosition() > -1) {
                    int firstPosition = atsListView.getFirstVisiblePosition();
                    KUser firstUser = (KUser) getItem(firstPosition);
                    if (firstUser != null && firstUser.getPy() != null) {
                        firstPY = firstUser.getPy().substring(0, 1);
                    } else {
                        firstPY = "?";
                    }
                    totalLable.setText(firstPY);
                }

                holder.name.setText(showUsers.get(position).getName() + "（" + showUsers.get(position).getDept() + "）");
                String pyHead = "";
                String py = showUsers.get(position).getPy();
                if (py != null) {
                    pyHead = py.substring(0, 1);
                }
                holder.lable.setText(pyHead);
                int visible = View.GONE;
                // A row shows its letter label only when its py starts with a different letter
                // than the row above. For example, rows whose py starts with A, A, B show the
                // label on rows 0 and 2.
                if (position > 0) {
                    String previousPY = "";
                    String py_ = ((KUser) getItem(position - 1)).getPy();
                    if (py_ != null) {
                        previousPY = py_.substring(0, 1);
                    }
                    if (!previousPY.equals(pyHead)) {
                        visible = View.VISIBLE;
                    }
                } else {
                    visible = View.VISIBLE;
                }
                holder.lable.setVisibility(visible);
                return convertView;
            }

            class ViewHolder {
                TextView lable, name;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // Returns null past the end of showUsers; the top-label code above handles that by
                // showing "?".
                if (position < showUsers.size()) {
                    return showUsers.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return showUsers.size();
            }

        });
        atsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                act.hiddenKeyboard(keywords);
                // The position indexes showUsers, so the user handed over is taken from the
                // current filtered list.
                handleSelected(showUsers.get(position));
            }
        });

        keywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds showUsers from allUsers under the shared lock, so it starts from a
                // full, unfiltered source on every edit.
                synchronized (block) {
                    String key = s.toString().toUpperCase();
                    showUsers.clear();
                    for (KUser u : allUsers) {
                        if (u.getPy() == null) {
                            continue;
                        }
                        String[] pys = u.getPy().split("\\,");
                        // The key matches if the name contains it or the first or second
                        // comma-separated part of py starts with it. An empty key matches every
                        // name, which restores the full list.
                        if (u.getName().contains(key) || pys[0].startsWith(key) || pys[1].startsWith(key)) {
                            showUsers.add(u);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the top because the previous scroll position may be past the
                    // end of the new, shorter list.
                    atsListView.setSelection(0);
                }

            }
        });

        rightLetterLables.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = true;
                // The strip only works while the search box is empty; returning false leaves the
                // touch unconsumed while a filter is active.
                if (!keywords.getText().toString().equals("")) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        // Splits the strip's height into 26 equal bands mapped to 'A' through 'Z'.
                        // For example, with a height of 520 and y of 130, 130/520*26 = 6.5, which
                        // truncates to 6, and 6 + 65 gives 'G'.
                        int index = (int) (y / rightLetterLables.getHeight() * 26);
                        String py = String.valueOf((char) (index + 65));

                        // Because showUsers is sorted by py, the first match is the start of that
                        // letter's group. If no user matches, the list does not move and the
                        // centre label is left unchanged.
                        for (int i = 0; i < showUsers.size(); i++) {
                            if (showUsers.get(i).getPy() != null && showUsers.get(i).getPy().startsWith(py)) {
                                atsListView.setSelection(i);
                                centerLable.setText(py);
                                centerLable.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger hides the centre letter shown while dragging.
                        centerLable.setVisibility(View.GONE);
                        break;
                }
                return ret;
            }
        });

        query.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hides the keyboard; filtering already happens as the text changes.
                act.hiddenKeyboard(keywords);
            }
        });

    }

    /**
     * Called with the user tapped in the list; the subclass decides what selecting a user does.
     */
    public abstract void handleSelected(KUser u);

}
