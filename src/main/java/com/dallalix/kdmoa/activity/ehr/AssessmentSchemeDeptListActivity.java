package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.WillConfirmedDept;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绩效考核模块--部门审核--审核列表
 */
@InjectLayout(id = R.layout.ehr_scheme_list)
public class AssessmentSchemeDeptListActivity extends EhrBaseActivity {
    @InjectView(id = R.id.app_list)
    ListView listView;
    @InjectData(key = "todo")
    private TodoVONew todo;
    /**
     * The adapter is built on this list, so updates clear and refill it in place instead of
     * replacing it.
     */
    List<WillConfirmedDept> confirmedDepts = new ArrayList<WillConfirmedDept>();
    FastListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setAdapter(adapter = new FastListAdapter(this, confirmedDepts, R.layout.ehr_scheme_dept_list_item,
                WillConfirmedDept.class) {

            @Override
            public void bingHolder(View convertView, final int position, List<View> viewHolder) {
                super.bingHolder(convertView, position, viewHolder);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, Object> datas = new HashMap<String, Object>();
                        datas.put("todo", todo);
                        // This pk becomes pkDept in the detail screen.
                        datas.put("pkDept", confirmedDepts.get(position).getPk());
                        startActivityForResult(AssessmentSchemeDeptDetailActivity.class, 1,
                                datas);
                    }
                });
            }

        });
        this.loading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.loading();
        }
    }

    private KAsyncTask<Void, Void, KMessage<List<WillConfirmedDept>>> task;

    private void loading() {
        task = new KAsyncTask<Void, Void, KMessage<List<WillConfirmedDept>>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected KMessage<List<WillConfirmedDept>> doInBackground(Void... params) {
                EhrApprovalQueryCond cond = new EhrApprovalQueryCond();
                cond.setPk(todo.getRefId());// 审批单据的pk
                cond.setAccount(getAccount());
                return getEhrBiz().doQueryDeptList(cond);
            }

            @Override
            protected void onPostExecute(KMessage<List<WillConfirmedDept>> msg) {
                dismissProgressDialog();
                if (isActivityFinished()) {
                    return;
                }
                if (dealMessage(msg)) {
                    // A null or empty list means no department is left to confirm, so the screen
                    // closes with success.
                    if (msg.getInfo() == null || msg.getInfo().size() == 0) {
                        getKDApplication().setTmpTransport(todo);
                        AssessmentSchemeDeptListActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        // Clear before addAll so rows from an earlier load do not stay in the
                        // list.
                        confirmedDepts.clear();
                        confirmedDepts.addAll(msg.getInfo());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        task.execute();
    }
}
