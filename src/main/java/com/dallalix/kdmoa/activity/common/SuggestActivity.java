/*
 * Feedback screen where the user types a suggestion and submits it. When launched with the
 * "readonly" extra, it shows the given "desc" text disabled and hides the submit button. submit
 * builds a KSuggestion from the account, name and trimmed text, sends it with
 * getCommonBiz().suggest on a background thread behind a progress dialog, and closes the screen
 * only when dealMessage accepts the reply.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KSuggestion;
import com.dallalix.kdmoa.common.KDialogHelper;

@InjectLayout(id = R.layout.common_suggestion) public class SuggestActivity extends CommonBaseActivity
{
    @InjectView private EditText sugg;

    /**
     * Holds the most recent submit task.
     */
    private AsyncTask<Void, Void, KMessage<String>> task;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a normal launch is editable.
        boolean readonly = getIntent().getBooleanExtra("readonly", false);
        if (readonly)
        {
            findViewById(R.id.submit).setVisibility(View.GONE);
            sugg.setText(getIntent().getStringExtra("desc"));
            sugg.setEnabled(false);
        }
    }

    public void submit(View view)
    {
        // Input made only of spaces counts as empty: "   " trims to "" and shows the empty-content
        // toast.
        if (!sugg.getText().toString().trim().equals(""))
        {
            final KSuggestion suggestion = new KSuggestion();
            suggestion.setAccount(getAccount());
            suggestion.setName(getName());
            suggestion.setContent(sugg.getText().toString().trim());
            task = new AsyncTask<Void, Void, KMessage<String>>()
            {
                // The progress dialog opens on the UI thread before the request, and onPostExecute
                // dismisses it first whatever the outcome.
                @Override protected void onPreExecute()
                {
                    showProgressDialog();
                    super.onPreExecute();
                }

                @Override protected KMessage<String> doInBackground(Void... params)
                {
                    return getCommonBiz().suggest(suggestion);
                }

                @Override protected void onPostExecute(KMessage<String> result)
                {
                    dismissProgressDialog();
                    // Only an accepted reply toasts the server's desc and finishes. Otherwise the
                    // text stays so the user can submit again.
                    if (dealMessage(result))
                    {
                        KDialogHelper.showToast(self(), result.getDesc());
                        finish();
                    }
                    super.onPostExecute(result);
                }
            };
            task.execute();
        } else
        {
            KDialogHelper.showToast(self(), "意见反馈内容不能为空");
        }
    }
}
