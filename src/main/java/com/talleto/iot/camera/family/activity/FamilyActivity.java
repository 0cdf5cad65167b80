/*
 * Shows one family's details as a list of selection rows built from the FamilyVo passed in the
 * launching Intent, with a grid of member avatars and an optional invite cell. onCreate reads the
 * extra and screen size before building views, and onResume re-fetches the family from the server;
 * on success it replaces familyVo and rebuilds the rows through updateData. Renaming, room
 * management, opening a member and inviting are gated by FamilyHelper.isModifyAuth. The bottom
 * button deletes the family when the current account's user name equals the admin's login name,
 * and quits it otherwise. Every network call returns early when DataUtil.getLoginMode is true,
 * dismissing any progress dialog it opened first.
 */
package com.talleto.iot.camera.family.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.helper.FamilyHelper;
import com.talleto.iot.camera.family.model.FamilyMemberVo;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FamilyActivity extends BaseActivity {
    private static final String TAG = "FamilyActivity";
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;

    private TextView tvSubmit;

    /**
     * Row ids stored in each SelectionTemplate and read back in onItemClick, so they must stay
     * distinct; only the name and room-manage ids trigger an action there.
     */
    private final int TAG_FAMILY_NAME = 1;
    private final int TAG_FAMILY_MANAGER = 2;
    private final int TAG_FAMILY_QRCODE = 3;
    private final int TAG_FAMILY_MEMBER = 4;
    private final int TAG_ROOM_MANAGE = 5;

    /**
     * Screen width in pixels, used both for the one-sixth grid cell width and for the square
     * avatar size below.
     */
    private int screenWidth;
    /**
     * Avatar side length: a sixth of the screen minus 30dp. For example, on a 1080-pixel screen
     * where dip2px turns 30dp into 90, cells are 180 wide and icons 180 - 90 = 90 pixels square.
     */
    private int membeItemWidth;

    private LayoutInflater inflater;
    /**
     * Current family, first taken from the Intent and later replaced wholesale by loadData or
     * renamed by familyNameEdit; every auth check and request reads it.
     */
    private FamilyVo familyVo;
    /**
     * Points at the grid inside the most recently inflated member row, since updateData inflates a
     * new row on each rebuild.
     */
    private GridLayout glyMember;

    /**
     * Backing list shared with selectionAdapter; it is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("EXTRA_DATA", familyVo);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to the front
        // and the activities above it are closed, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // initData must run before initView, because initView reads familyVo and the avatar sizes
        // that initData sets.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_family_manage);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        findView(R.id.iv_right).setOnClickListener(onClickListener);

        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        // Same admin test as the click handler and the confirm dialog: with no admin, or an admin
        // whose login name differs from the current account, the button is relabelled to quit.
        if (familyVo.getAdmin() == null || !familyVo.getAdmin().getLoginName().equals(AccountUtil.getInstance().getAccountInfo(this).getUserName())) {
            tvSubmit.setText(R.string.quitFamily);
        }
        // The button is made visible only for users allowed to modify the family.
        if (FamilyHelper.isModifyAuth(this, familyVo)) {
            tvSubmit.setVisibility(View.VISIBLE);
        }

        // Builds the first rows from the Intent data; onResume's loadData refreshes them from the
        // server afterwards.
        updateData();
    }

    @Override
    public void initData() {
        screenWidth = AppUtil.getScreenWidth(this);
        membeItemWidth = screenWidth / 6 - AppUtil.dip2px(this, 30);
        // Read as Serializable, so the FamilyVo handed to start must survive that round trip.
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so changes made in the member, room or invite screens show up
        // on return.
        loadData();
    }

    private void updateData() {
        // Also sets the inflater that initMemberLayout and editAlertDialog depend on, so
        // updateData must have run before either.
        inflater = LayoutInflater.from(this);
        items.clear();

        // The trailing flag is true only for editors, matching the auth check onItemClick makes
        // before opening the rename dialog.
        if (FamilyHelper.isModifyAuth(this, familyVo)) {
            items.add(new SelectionTemplate(TAG_FAMILY_NAME, getString(R.string.str_family_name), StrUtil.nullToStr(familyVo.getName()), true));
        } else {
            items.add(new SelectionTemplate(TAG_FAMILY_NAME, getString(R.string.str_family_name), StrUtil.nullToStr(familyVo.getName()), false));
        }

        items.add(SelectionTemplate.addLine());

        // Shows the admin's login name, or an empty value when the family has no admin.
        items.add(new SelectionTemplate(TAG_FAMILY_MANAGER, getString(R.string.str_family_manager), familyVo.getAdmin() != null ? familyVo.getAdmin().getLoginName() : "", false));
        items.add(SelectionTemplate.addLine());

        // The member row carries a custom view instead of text; it is inflated fresh each time, so
        // glyMember is reassigned to the new grid.
        View viewMember = inflater.inflate(R.layout.family_manage_item_member, null);
        initMember(viewMember);
        items.add(new SelectionTemplate(TAG_FAMILY_MEMBER, viewMember));
        items.add(SelectionTemplate.makeSeperator());

        // The room-management row and its separator appear only for editors, so the list length
        // differs between users.
        if (FamilyHelper.isModifyAuth(this, familyVo)) {
            items.add(new SelectionTemplate(TAG_ROOM_MANAGE, getString(R.string.str_room_manage), "", true));
            items.add(SelectionTemplate.makeSeperator());
        }

        // A full refresh is used because the number and order of rows can change between rebuilds.
        selectionAdapter.notifyDataSetChanged();
    }

    private void initQrcode(View viewQrcode) {
        ((TextView) viewQrcode.findViewById(R.id.tv_title)).setText(R.string.str_family_qrcode);
        ImageView ivIcon = (ImageView) viewQrcode.findViewById(R.id.iv_icon);
        ImageLoader.getInstance().displayImage("", ivIcon);
    }

    private void initMember(View viewMember) {
        ((TextView) viewMember.findViewById(R.id.tv_title)).setText(R.string.str_family_member);
        glyMember = (GridLayout) viewMember.findViewById(R.id.gridLayout);

        initMemberLayout();
    }

    private void initMemberLayout() {
        // Clears the grid so that members are not duplicated if it is filled again.
        glyMember.removeAllViews();
        // Declared outside the loop so that after it ends i equals the member count, which becomes
        // the index of the invite cell.
        int i = 0;

        final List<FamilyMemberVo> members = familyVo.getMembers();
        for (i = 0; i < members.size(); i++) {
            GridLayout.LayoutParams p = getMemberLayoutParams(i);
            View viewMember = inflater.inflate(R.layout.item_member, null);
            glyMember.addView(viewMember, p);

            FamilyMemberVo item = members.get(i);
            // The member is stored on the view so the click listener reads the tapped member back
            // from the view it receives.
            viewMember.setTag(item);
            ((TextView) viewMember.findViewById(R.id.tv_title)).setText(item.getUserName());
            ImageView ivIcon = (ImageView) viewMember.findViewById(R.id.iv_icon);
            // Width and height are both membeItemWidth, keeping each avatar square.
            ivIcon.getLayoutParams().width = membeItemWidth;
            ivIcon.getLayoutParams().height = membeItemWidth;
            ImageLoader.getInstance().displayImage(item.getImageUrl(), ivIcon, ImageLoaderUtil.getPortraitImageOption());

            viewMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FamilyMemberVo vo = (FamilyMemberVo) v.getTag();
                    // Users without modify rights can see members but tapping one does nothing.
                    if (!FamilyHelper.isModifyAuth(FamilyActivity.this, familyVo)) {
                        return;
                    }

                    FamilyMemberActivity.start(FamilyActivity.this, familyVo, vo);
                }
            });
        }

        // trailing "invite" cell, only for users allowed to modify the family
        if (FamilyHelper.isModifyAuth(this, familyVo)) {
            // i is now members.size(), so with three members the invite cell is the fourth child.
            GridLayout.LayoutParams p = getMemberLayoutParams(i);
            View viewInvite = inflater.inflate(R.layout.item_member, null);
            glyMember.addView(viewInvite, p);
            ((TextView) viewInvite.findViewById(R.id.tv_title)).setText(R.string.str_invite);
            ImageView ivIcon = (ImageView) viewInvite.findViewById(R.id.iv_icon);
            ivIcon.setImageResource(R.mipmap.ic_invite_member);

            ivIcon.getLayoutParams().width = membeItemWidth;
            ivIcon.getLayoutParams().height = membeItemWidth;
            viewInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteMemberActivity.start(FamilyActivity.this, familyVo);
                }
            });
        }
    }

    /**
     * The index is accepted but unused; every cell is one sixth of the screen wide (180 on a
     * 1080-pixel screen) and fills its cell, and GridLayout places children in the order they are
     * added.
     */
    private GridLayout.LayoutParams getMemberLayoutParams(int i) {
        GridLayout.LayoutParams p = new GridLayout.LayoutParams();
        p.width = screenWidth / 6;
        p.setGravity(Gravity.FILL);
        return p;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    toFamilyNewActivity();
                    break;
                case R.id.tv_submit:
                    // Re-evaluated at click time, so it follows a familyVo that loadData may have
                    // replaced since initView set the label.
                    if (familyVo.getAdmin() == null || !familyVo.getAdmin().getLoginName().equals(AccountUtil.getInstance().getAccountInfo(FamilyActivity.this).getUserName())) {
                        showDelDialog(R.string.str_confirm_quit_family);
                    }else {
                        showDelDialog(R.string.str_confirm_del_family);
                    }
                    break;
            }
        }
    };

    private void toFamilyNewActivity() {
        // Passes null rather than the current family, so the next screen gets no family from here.
        FamilyNewActivity.start(this, null);
    }

    private void loadData() {
        // The TypeToken keeps the generic type so HttpUtil can parse a BaseVo wrapping a list of
        // families.
        Type type = new TypeToken<BaseVo<List<FamilyVo>>>() {
        }.getType();

        RequestDataBase requestData = new RequestDataBase(this);
        requestData.put("id", familyVo.getTid());

        // In this login mode no request is sent and the data already on screen stays as is.
        if (DataUtil.getLoginMode(this)){
            return;
        }

        HttpUtil.getInstance().post("https://api.service.example/api/home/id", requestData, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object resultData) {
                if (resultData == null) {
                    return;
                }

                final BaseVo<List<FamilyVo>> baseVo = (BaseVo<List<FamilyVo>>) resultData;
                // Only code 200 counts as success; the first family in the result replaces the
                // current one, and its userId is copied from the admin's tid when an admin is
                // present.
                if (200 == baseVo.getCode()) {
                    List<FamilyVo> family = baseVo.getResult();
                    if (family != null && family.size() > 0) {
                        familyVo = family.get(0);
                        if (familyVo.getAdmin()!=null){
                            familyVo.setUserId(familyVo.getAdmin().getTid());
                        }
                        updateData();
                    }
                }
            }

            // Errors are ignored, leaving the previously shown data in place.
            @Override
            public void onError(String tag, Exception e) {
            }
        });
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes items directly, including line and separator rows; ids other than
            // the two cases below, such as the manager and member rows, fall through without
            // action.
            int actionId = items.get(position).getId();
            switch (actionId) {
                case TAG_FAMILY_NAME:
                    // Auth is checked again here even though the row's flag already reflects it.
                    if (FamilyHelper.isModifyAuth(FamilyActivity.this, familyVo)) {
                        editAlertDialog();
                    }
                    break;
                case TAG_ROOM_MANAGE:
                    if (FamilyHelper.isModifyAuth(FamilyActivity.this, familyVo)) {
                        RoomManageActivity.start(FamilyActivity.this, familyVo);
                    }
                    break;
            }
        }
    };

    /**
     * The argument is the message resource; the confirm button repeats the admin test to choose
     * between deleting and quitting.
     */
    private void showDelDialog(int title) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(title)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (familyVo.getAdmin() == null || !familyVo.getAdmin().getLoginName().equals(AccountUtil.getInstance().getAccountInfo(FamilyActivity.this).getUserName())) {
                            quitFamily();
                        }else {
                            del();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void del() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", familyVo.getTid());
        // The progress dialog opens before the login-mode check, which is why that early return
        // dismisses it.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://api.service.example/api/home/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object resultData) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) resultData;
                // On code 200 the screen closes and a success toast is shown; any other code shows
                // the server's message and keeps the screen open.
                if (200 == baseVo.getCode()) {
                    FamilyActivity.this.finish();
                    ToastUtil.showToast(FamilyActivity.this, R.string.str_del_success);
                }else {
                    ToastUtil.showToast(FamilyActivity.this,baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private void quitFamily() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Quitting sends the family id and the current account's user id; submit posts them to the
        // removal endpoint.
        requestDataBase.put("homeId", familyVo.getTid());
        requestDataBase.put("userId", AccountUtil.getInstance().getAccountInfo(this).getUserId());
        submit(requestDataBase);
    }

    /**
     * Shares the progress, login-mode and result handling of del, and also closes the screen only
     * on code 200.
     */
    private void submit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://api.service.example/api/home/remove/invite", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object resultData) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) resultData;
                if (200 == baseVo.getCode()) {
                    FamilyActivity.this.finish();
                    ToastUtil.showToast(FamilyActivity.this, R.string.str_del_success);
                }else {
                    ToastUtil.showToast(FamilyActivity.this,baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private void editAlertDialog() {
        // Reuses an input layout whose field is then given the family-name hint and plain-text
        // input type.
        final View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText userName = (EditText) view.findViewById(R.id.et_pwd);
        userName.setHint(getString(R.string.str_input_family_name_tips));
        userName.setInputType(InputType.TYPE_CLASS_TEXT);

        // Not cancelable, so only the two buttons close it; an empty entry shows the hint as a
        // toast and sends nothing.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.str_family_name)
                .setView(view)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(userName.getText().toString())) {
                            ToastUtil.showToast(FamilyActivity.this, R.string.str_input_family_name_tips);
                            return;
                        }
                        familyNameEdit(userName.getText().toString());
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void familyNameEdit(String nickname) {
        // Sends nothing when the entry exactly equals the current name; the comparison is case-
        // and space-sensitive, so "Home " still counts as a change from "Home".
        if (familyVo!=null && familyVo.getName().equals(nickname)) {
            ToastUtil.showToast(this, R.string.str_room_name_modify_same);
            return;
        }

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("name", nickname);
        if (familyVo!=null) {
            requestDataBase.put("id", familyVo.getTid());
        }
        familyNameEdit(requestDataBase);
    }

    /**
     * The progress dialog covers the request and is dismissed on every outcome, including the
     * login-mode early return.
     */
    private void familyNameEdit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();

        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://api.service.example/api/home/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object resultData) {
                DialogMaker.dismissProgressDialog();
                BaseVo<FamilyVo> baseVo = (BaseVo<FamilyVo>) resultData;
                if (200 == baseVo.getCode()) {
                    // The name is taken from the server's reply instead of the typed text, then
                    // the rows are rebuilt to show it.
                    familyVo.setName(baseVo.getResult().getName());
                    updateData();
                    ToastUtil.showToast(FamilyActivity.this, R.string.str_modify_success);
                }else {
                    ToastUtil.showToast(FamilyActivity.this,baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
