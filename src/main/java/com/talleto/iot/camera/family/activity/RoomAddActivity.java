/*
 * Creates a new room inside a family. The user types a room name of at most 20 characters and may
 * pick a picture through RoomPicsActivity, which returns an image name. The save action in the
 * title bar posts the family's tid, the name and the current image name, then closes the screen
 * when the server answers with code 200.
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
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

public class RoomAddActivity extends BaseActivity {

    private static final String TAG = RoomAddActivity.class.getSimpleName();

    /**
     * Passed to RoomPicsActivity and checked in onActivityResult, so only results from the picture
     * picker change imageName.
     */
    private static final int REQUEST_CODE_PICTURE = 100;

    private ClearableEditText etRoomName;
    private TextView tvSubmit;

    private FamilyVo familyVo;
    /**
     * Image name sent when no picture is picked; it is replaced only by a successful picker result
     * that carries "imageName".
     */
    private String imageName = "img_room2";

    public static void start(Context context, FamilyVo familyVo) {
        Intent starter = new Intent(context, RoomAddActivity.class);
        starter.putExtra("EXTRA_DATA", familyVo);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_add);
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.tv_title);
        title.setText(R.string.str_room_add);
        TextView left = findView(R.id.tv_left);
        left.setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setOnClickListener(onClickListener);
        etRoomName = findView(R.id.et_room_name);
        // LengthFilter caps the name at 20 characters; a longer paste is cut to its first 20.
        etRoomName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etRoomName.addTextChangedListener(textWatcher);
        findView(R.id.tv_room_pic).setOnClickListener(onClickListener);
    }


    @Override
    public void initData() {
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                // The right-hand title bar text is set up as the save action in initView.
                case R.id.tv_right:
                    submit();
                    break;
                case R.id.tv_room_pic:
                    RoomPicsActivity.startForResult(RoomAddActivity.this, REQUEST_CODE_PICTURE);
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitStatus();
        }
    };

    private void submit() {
        String roomName = etRoomName.getEditableText().toString();
        // An empty name stops with a tip toast. A name made only of spaces passes, because
        // TextUtils.isEmpty checks only for null or zero length.
        if(TextUtils.isEmpty(roomName)){
            ToastUtil.showToast(this,R.string.str_input_room_name_tips);
            return;
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The family's tid is sent as homeId, so the room is created in the family passed through
        // "EXTRA_DATA".
        requestDataBase.put("homeId", familyVo.getTid());
        requestDataBase.put("name", roomName);
        requestDataBase.put("imageName", imageName);
        submit(requestDataBase);
    }

    private void submit(RequestDataBase request){
        // The progress dialog opens before the login mode check, so the early return must dismiss
        // it.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When DataUtil.getLoginMode reports true, no request is sent and the screen stays open.
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/room/create", request, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object vo) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) vo;
                // Code 200 closes the screen with a success toast; any other code shows the
                // server's message and keeps the form for another try.
                if (200 == baseVo.getCode()) {
                    RoomAddActivity.this.finish();
                    ToastUtil.showToast(RoomAddActivity.this, R.string.str_add_success);
                } else {
                    ToastUtil.showToast(RoomAddActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // A failed request closes the dialog and shows a generic failure toast; the
                // entered name stays.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(RoomAddActivity.this, R.string.str_submit_failure);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without "imageName" leaves the previous value in place,
        // whether that is the default or an earlier choice.
        if (requestCode == REQUEST_CODE_PICTURE && resultCode == RESULT_OK && data.hasExtra("imageName")) {
            imageName = data.getStringExtra("imageName");
        }
    }

    private void updateSubmitStatus() {
    }

}
