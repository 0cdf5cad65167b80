/*
 * Lets the user pick one entry from the room_pics string array in a single-choice list. The chosen
 * string goes back to the caller as the imageName extra with RESULT_OK.
 */
package com.talleto.iot.camera.family.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

public class RoomPicsActivity extends BaseActivity {
    private static final String TAG = "RoomPicsActivity";

    private ListView listView;
    private String[] pics;

    /**
     * Checking the third row gives position 2 and returns pics[2]. tv_right returns RESULT_OK even
     * with nothing checked, and the intent then carries no imageName. tv_left finishes without
     * setResult, which the caller receives as RESULT_CANCELED.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    Intent intent = new Intent();
                    if (listView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                        intent.putExtra("imageName", pics[listView.getCheckedItemPosition()]);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * The request code comes back to the caller's onActivityResult together with the result set in
     * onClick.
     */
    public static void startForResult(Activity pActivity, int pRequestCode) {
        Intent intent = new Intent(pActivity, RoomPicsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pActivity.startActivityForResult(intent, pRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_pics);

        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Loaded before initView, because the adapter and the save handler both index this array
        // by list position.
        pics = getResources().getStringArray(R.array.room_pics);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        TextView textView = findView(R.id.tv_title);
        textView.setText(R.string.str_select_pic);

        textView = findView(R.id.tv_left);
        textView.setOnClickListener(onClickListener);

        textView = findView(R.id.tv_right);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.str_save);
        textView.setOnClickListener(onClickListener);

        listView = findView(R.id.listView);
        // Single choice mode makes getCheckedItemPosition report the selected row, or
        // INVALID_POSITION before any tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, pics));


    }


}
