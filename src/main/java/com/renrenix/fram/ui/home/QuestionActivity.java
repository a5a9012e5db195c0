/*
 * Shows a list of frequently asked questions, grouped under expandable headings, using answers
 * fetched from the server. onCreate first runs findView, which builds an adapter that reads
 * questionList on every call, and then runs initData to start the request. When the request
 * succeeds, initUi refills questionList in place and notifies the adapter, so the groups appear.
 * Tapping a heading expands or collapses that group and rotates its arrow icon.
 */
package com.renrenix.fram.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.CommonQuestionResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseActivity {
    private ExpandableListView questionListView;
    /**
     * Shared by the adapter and initUi; changes to its contents show on screen only after
     * notifyDataSetChanged is called.
     */
    private List<CommonQuestionResponse.ResultEntity.ListEntity> questionList = new ArrayList<>();
    private BaseExpandableListAdapter mAdapter;
    /**
     * These three fields are overwritten each time a row is bound, so they only ever hold the
     * views of the row bound most recently.
     */
    private TextView question;
    private TextView questionText;
    private TextView questionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        findView();
        initData();
    }

    public void findView() {
        setTitle("常见问题");
        questionListView = (ExpandableListView) findViewById(R.id.questionListView);
        // Passing null removes the list's built-in group indicator; the arrowIcon in each heading
        // row takes its place.
        questionListView.setGroupIndicator(null);
        mAdapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return questionList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Each group entry needs a non-null childrens list, because its size is read here
                // without a check.
                return questionList.get(groupPosition).childrens.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return questionList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return questionList.get(groupPosition).childrens.get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are simply the positions, so the group at index 2 has id 2, and a child's id
                // repeats across groups.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is; a new one is inflated only when the list has
                // none to give.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_question_title, null);
                }
                questionTitle = (TextView) convertView.findViewById(R.id.questionTitle);
                questionTitle.setText(questionList.get(groupPosition).title);
                final ImageView arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
                // Both rotations pivot on the icon's centre (0.5 of its own width and height). The
                // first turns 0 to 180 degrees for expanding and the second turns 180 to 360 for
                // collapsing, so after a full open and close cycle the arrow is back where it
                // started.
                final RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                final RotateAnimation animation2 = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                // Fill-after keeps the arrow at its final angle once the 200 ms animation ends,
                // instead of letting it snap back to 0.
                animation.setFillAfter(true);
                animation2.setDuration(200);
                animation2.setRepeatCount(0);
                animation2.setFillAfter(true);
                // A new listener is set on every bind so that a recycled row always toggles the
                // group it now shows. It checks the current expanded state and calls collapseGroup
                // or expandGroup itself.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questionListView.isGroupExpanded(groupPosition)) {
                            arrowIcon.setAnimation(animation2);
                            questionListView.collapseGroup(groupPosition);
                            animation2.start();
                        } else {
                            arrowIcon.setAnimation(animation);
                            questionListView.expandGroup(groupPosition);
                            animation.start();
                        }
                    }
                });
                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_question_child, null);
                }
                question = (TextView) convertView.findViewById(R.id.question);
                questionText = (TextView) convertView.findViewById(R.id.questionText);
                // The question is shown with a "Q:" prefix and the answer with an "A:" prefix,
                // both taken from the same child entry.
                question.setText("Q:" + questionList.get(groupPosition).childrens.get(childPosition).title);
                questionText.setText("A:" + questionList.get(groupPosition).childrens.get(childPosition).content);
                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
        questionListView.setAdapter(mAdapter);
    }

    public void initData() {

        // The progress dialog is shown before the request and dismissed in both callbacks, so it
        // closes on success and on a network error.
        mDialogHelper.show();
        RequestClient.commonQuestion(new VolleyRequestListener<CommonQuestionResponse>() {
            @Override
            public void onSuccess(CommonQuestionResponse response) throws IOException {
                mDialogHelper.dismiss();
                initUi(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public void initUi(CommonQuestionResponse response) {
        // A null response or null result leaves the list already shown unchanged; otherwise the
        // whole list is replaced.
        if (response != null && response.result != null) {
            questionList.clear();
            questionList.addAll(response.result.list);
            mAdapter.notifyDataSetChanged();
        }

    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, QuestionActivity.class);
        context.startActivity(intent);
    }
}
