/*
 * Lets the user edit an alarm name of up to 20 characters, starting from the name passed in by the
 * caller. Leaving the screen, either with the title-bar back button or with system back, always
 * returns the current text with RESULT_OK, even when it is empty.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.StrUtil;
import com.syveren.common.view.ClearableEditText;
import com.talleto.iot.camera.R;

public class AlarmNameActivity extends BaseActivity {
    private static final String TAG = AlarmNameActivity.class.getSimpleName();
    private TextView tvSubmit;
    private String name;
    private ClearableEditText etValue;

    public static void startActivityForResult(Context context, String name, int requestCode) {
        Intent intent = new Intent(context, AlarmNameActivity.class);
        intent.putExtra("EXTRA_DATA", name);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_name);
        // initData must run first because initView puts the loaded name into the edit field.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_alarm_tag);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        etValue = (ClearableEditText) findView(R.id.et_value);
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // nullToStr keeps a missing extra from reaching setText.
        etValue.setText(StrUtil.nullToStr(name));
    }

    @Override
    public void initData() {
        name = getIntent().getStringExtra("EXTRA_DATA");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left: {//返回
                    // Routes through onBackPressed so the toolbar button returns the text just
                    // like system back.
                    onBackPressed();
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the screen, so the caller always
        // receives the edited name.
        String name = etValue.getEditableText().toString();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", name);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
