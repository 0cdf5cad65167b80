/*
 * Creates a family, or renames an existing one, depending on whether a FamilyVo arrived in the
 * Intent. That choice sets the title, the button text, the endpoint, the success toast, and
 * whether the returned id is saved. A text watcher keeps the submit button enabled only while the
 * field is non-empty, and input is capped at 20 characters. In rename mode, a user without modify
 * rights (per FamilyHelper.isModifyAuth) gets a disabled field and no submit button.
 */
package com.talleto.iot.camera.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.helper.FamilyHelper;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * 家庭新增或重命名
 */
public class FamilyNewActivity extends BaseActivity {

    private static final String TAG = "FamilyNewActivity";


    /**
     * Passing null for familyVo starts create mode, and a non-null value starts rename mode for
     * that family.
     */
    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, FamilyNewActivity.class);
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private FamilyVo familyVo;
    private TextView tvSubmit;
    private ClearableEditText etValue;

    /**
     * 点击监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_new);
        initData();
        initView();
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(familyVo != null ? R.string.str_family_name : R.string.str_family_new);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        etValue = (ClearableEditText) findView(R.id.et_value);
        // LengthFilter caps the text at 20 characters. Longer typed or pasted input is cut to fit.
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The watcher is attached before the name is filled in below. The setText in rename mode
        // therefore fires afterTextChanged, which enables the button for a non-empty name.
        etValue.addTextChangedListener(textWatcher);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        if (familyVo != null) {
            etValue.setText(familyVo.getName());
            tvSubmit.setText(R.string.str_save);

            // Without modify rights, the field becomes read-only and the submit button is removed
            // from the layout.
            if (!FamilyHelper.isModifyAuth(this,familyVo)) {
                etValue.setEnabled(false);
                tvSubmit.setVisibility(View.GONE);
            }
        } else {
            // Create mode starts with the button disabled, and the watcher enables it once a
            // character is typed.
            tvSubmit.setEnabled(false);
        }
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    /**
     * 提交
     */
    private void submit() {

        // The name is used as typed, without trimming.
        String name = etValue.getEditableText().toString();

        // In rename mode, an unchanged name stops here with a toast and no request. For example,
        // "Home" to "Home" stops, but "Home" to "Home " is sent.
        if (familyVo != null && familyVo.getName().equals(name)) {
            ToastUtil.showToast(FamilyNewActivity.this, R.string.str_room_name_modify_same);
            return;
        }

        RequestDataBase param = new RequestDataBase(this);
        param.put("name", name);
        if (familyVo != null) {
            // The family id is added only in rename mode, together with the update endpoint chosen
            // below.
            param.put("id", familyVo.getTid());
        }

        submit(param);
    }

    /**
     * 提交
     */
    private void submit(RequestDataBase param) {
        DialogMaker.showProgressDialog(FamilyNewActivity.this, getString(R.string.str_submitting));

        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();

        // When login mode is on, the dialog is closed and nothing is posted.
        if(DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        // The update endpoint is used when a family was passed in, and the create endpoint
        // otherwise.
        HttpUtil.getInstance().post(familyVo != null ? "https://api.camera.example/api/home/update" : "https://api.camera.example/api/home/create", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String path, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo<FamilyVo> baseVo = (BaseVo<FamilyVo>) object;
                if (200 == baseVo.getCode()) {
                    finish();
                    // Only a new family has its returned tid saved under the "currentFamily"
                    // preference key. A rename leaves that key as it was.
                    if (familyVo == null && baseVo.getResult() != null) {
                        PreferencesUtil.putLong(FamilyNewActivity.this, "currentFamily", baseVo.getResult().getTid());
                    }
                    ToastUtil.showToast(FamilyNewActivity.this, familyVo != null ? R.string.str_modify_success : R.string.str_create_success);
                } else {
                    ToastUtil.showToast(FamilyNewActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String path, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyNewActivity.this, R.string.str_submit_failure);
            }
        });
    }


    /**
     * 文本修改监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled when the field holds at least one character and disabled when
            // it is empty.
            boolean isValue = etValue.getText().length() > 0;
            tvSubmit.setEnabled(isValue);
        }
    };

}
