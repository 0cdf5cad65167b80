/*
 * Shows one room's name for editing and lets the user rename or delete it through two HTTP posts.
 * The family and room arrive as Intent extras, initData stores them, and initView uses them to
 * decide which controls are shown and whether the name can be edited, based on the ownership check
 * and the room's default flag. The title bar's right button leads to the rename request and the
 * tv_submit button to the delete request. Both requests show a progress dialog, skip the post when
 * DataUtil.getLoginMode is true, and close the screen only when the response code is 200.
 */
package com.talleto.iot.camera.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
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
import com.talleto.iot.camera.family.model.RoomVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

public class RoomModifyActivity extends BaseActivity {
    private static final String TAG = "RoomModifyActivity";

    private ClearableEditText etRoomName;

    private TextView tvSubmit;

    private FamilyVo familyVo;
    private RoomVo roomVo;

    private static final int REQUEST_CODE_PICTURE = 100;
    /**
     * Routes the three clickable views: tv_left closes the screen, tv_right saves the new name,
     * and tv_submit deletes the room.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                case R.id.tv_submit:
                    del();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {

        }

        @Override
        public void onTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {

        }

        @Override
        public void afterTextChanged(Editable pEditable) {
            updateSubmitStatus();
        }
    };

    /**
     * Both objects go in as extras that initData reads back with getSerializableExtra, so each
     * must be Serializable. With CLEAR_TOP and SINGLE_TOP, an instance already on top of the task
     * is reused instead of a new one being created.
     */
    public static void start(Context pContext, FamilyVo pFamilyVo, RoomVo pRoomVo){
        Intent intent = new Intent(pContext, RoomModifyActivity.class);
        intent.putExtra("EXTRA_DATA", pFamilyVo);
        intent.putExtra("EXTRA_DATA_SECONDARY", pRoomVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_modify);

        // initData must run before initView, because initView reads familyVo and roomVo to pick
        // the visible controls.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
        roomVo = (RoomVo) getIntent().getSerializableExtra("EXTRA_DATA_SECONDARY");
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        TextView textView = findView(R.id.tv_title);
        textView.setText(R.string.str_room_modify);

        textView = findView(R.id.tv_left);
        textView.setOnClickListener(onClickListener);

        // The ownership result is used twice below, and with the default flag it gives four cases.
        // An owner with flag 1 gets save and delete and can edit. An owner with flag 0 gets save
        // only, and the name is locked. A non-owner with flag 1 gets neither button made visible,
        // and the name is locked. A non-owner with flag 0 gets save made visible, but the name is
        // locked.
        boolean b = FamilyHelper.isModifyRoomAuth(this, familyVo, roomVo);
        if (b || roomVo.getDefaultRoom() == 0) {
            textView = findView(R.id.tv_right);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.str_save);
            textView.setOnClickListener(onClickListener);
        }

        etRoomName = findView(R.id.et_room_name);
        // Caps the name at 20 characters.
        etRoomName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });
        etRoomName.addTextChangedListener(textWatcher);

        tvSubmit = findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        if (!b || roomVo.getDefaultRoom() == 0) {
            tvSubmit.setVisibility(View.GONE);
            etRoomName.setEnabled(false);
        }

        updateData();
    }

    /**
     * 更新数据
     */
    private void updateData() {
        etRoomName.setText(roomVo.getName());
        // Places the cursor after the last character so typing continues at the end of the
        // existing name.
        etRoomName.setSelection(roomVo.getName().length());
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitStatus() {

    }

    private void submit() {
        String name = etRoomName.getEditableText().toString();

        // Only a cleared field is caught here; a name made of spaces passes and is sent as typed.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.str_input_room_name_tips);
            return;
        }

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("name", name);
        // The room is sent by its tid under the key id, the same key the delete request uses.
        requestDataBase.put("id", roomVo.getTid());

        submit(requestDataBase);
    }

    private void submit(RequestDataBase pRequestDataBase) {
        // The dialog opens before the login-mode check, so that branch has to dismiss it again
        // before returning.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type responseType = new TypeToken<BaseVo>() {
        }.getType();

        // When getLoginMode returns true, no request is sent and the screen stays open with
        // nothing changed.
        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/room/update", pRequestDataBase, responseType,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String pS, Object pO) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo baseVo = (BaseVo) pO;
                        // Only code 200 counts as success; any other code shows the server's
                        // message and leaves the screen open for another try.
                        if (200 == baseVo.getCode()) {
                            finish();
                            ToastUtil.showToast(RoomModifyActivity.this,
                                    R.string.str_modify_success);
                        } else {
                            ToastUtil.showToast(RoomModifyActivity.this,
                                    baseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String pS, Exception pE) {
                        // Failures reported through onError show a generic message, and the typed
                        // name stays in the field.
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(RoomModifyActivity.this,
                                R.string.str_submit_failure);
                    }
                });
    }

    /**
     * Posts the delete as soon as the button is tapped, with only the room's tid as payload. It
     * uses the same dialog, login-mode and response-code handling as the rename.
     */
    private void del() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", roomVo.getTid());

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type responseType = new TypeToken<BaseVo>() {
        }.getType();


        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/room/delete", requestDataBase, responseType,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String pS, Object pO) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo baseVo = (BaseVo) pO;
                        if (200 == baseVo.getCode()) {
                            finish();
                            ToastUtil.showToast(RoomModifyActivity.this,
                                    R.string.str_del_success);
                        } else {
                            ToastUtil.showToast(RoomModifyActivity.this,
                                    baseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String pS, Exception pE) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(RoomModifyActivity.this,
                                R.string.str_submit_failure);
                    }
                });

    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
    }
}
