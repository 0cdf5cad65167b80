/*
 * Shows the user's families in a list that is fetched again from the server every time the screen
 * resumes. Tapping a row opens FamilyActivity for that family, and the submit button opens a name
 * dialog that creates a family and then reloads the list. The datas list is shared by loadData,
 * which refills it in place, by the adapter, which reads it for each row, and by the row click
 * handler. onCreate must call initData before initView, because the adapter and the click handler
 * read datas.
 */
package com.talleto.iot.camera.family.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 家庭管理列表
 */
public class FamilyManageActivity extends BaseActivity {

    private static final String TAG = "FamilyManageActivity";

    /**
     * Opens the list screen. With CLEAR_TOP and SINGLE_TOP together, an instance already in the
     * task is brought forward and the activities above it are closed, so a second copy is not
     * stacked.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FamilyManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Assigned in initView and used only by editAlertDialog to inflate the dialog's input view.
     */
    private LayoutInflater inflater;
    /**
     * Created once in initData. loadData clears and refills this same object, so the adapter's
     * reference never goes stale.
     */
    private List<FamilyVo> datas;
    private LinearLayout llyNoData;
    private ListView listView;
    private CustomListAdapter customListAdapter;

    private TextView tvSubmit;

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
                    //添加家庭
                    editAlertDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage);

        // initData runs first so that datas exists before initView attaches the adapter that
        // counts it.
        initData();
        initView();
    }


    /**
     * 初始化View
     */
    @Override
    public void initView() {
        inflater = LayoutInflater.from(this);

        ((TextView) findView(R.id.tv_title)).setText(R.string.str_family_list);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        customListAdapter = new CustomListAdapter();
        listView = (ListView) findView(R.id.listView);
        listView.setAdapter(customListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes datas directly, since no header views are added to the list.
                FamilyVo familyVo = datas.get(position);
                // Copies the admin's tid into userId on the object passed on. When there is no
                // admin, userId keeps whatever value it had.
                if (familyVo.getAdmin() != null) {
                    familyVo.setUserId(familyVo.getAdmin().getTid());
                }
                FamilyActivity.start(FamilyManageActivity.this, familyVo);
            }
        });

        llyNoData = (LinearLayout) findView(R.id.lly_no_data);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        datas = new ArrayList<FamilyVo>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because loading happens on every resume, the list refreshes after returning from
        // FamilyActivity or from creating a family.
        loadData();
    }

    /**
     * 跳转到新建家庭
     */
    private void toFamilyNewActivity() {
        FamilyNewActivity.start(this,null);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        DialogMaker.showProgressDialog(FamilyManageActivity.this, getString(R.string.str_video_loading_tips), false);
        // The TypeToken keeps the full generic type, so the HTTP layer can parse the reply as a
        // BaseVo wrapping a BaseListVo whose result is the family list.
        Type type = new TypeToken<BaseVo<BaseListVo<List<FamilyVo>>>>() {
        }.getType();
        RequestDataBase param = new RequestDataBase(this);
        // Only page 1 is requested, with a page size of 10. At most the first ten families reach
        // the list.
        param.put("pageSize", 10);
        param.put("pageNo", 1);

        //登录模式处理
        if(DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://api.camera.example/api/home/list", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String path, Object object) {
                // The dialog is dismissed before any check, so each return path below leaves it
                // closed.
                DialogMaker.dismissProgressDialog();
                if (object == null) {
                    return;
                }
                BaseVo<BaseListVo<List<FamilyVo>>> baseVo = (BaseVo<BaseListVo<List<FamilyVo>>>) object;
                // Only code 200 changes the list. Any other code, or a null result, leaves the
                // rows and visibility as they were, with no message shown.
                if (200 == baseVo.getCode()) {

                    if (baseVo.getResult() == null) {
                        return;
                    }
                    datas.clear();
                    datas.addAll(baseVo.getResult().getResult());
                    // A non-empty result shows the list and notifies the adapter. For example, a
                    // reply with 0 families hides the list and shows the no-data layout instead.
                    if (datas.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        customListAdapter.notifyDataSetChanged();
                        llyNoData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        llyNoData.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String path, Exception e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }



    /**
     * 输入内容对话框
     */
    private void editAlertDialog() {
        // Reuses the sound_info_input layout and its et_pwd field, with the hint replaced by the
        // family-name prompt. The input type is set to plain text.
        View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText userName = (EditText) view.findViewById(R.id.et_pwd);
        userName.setHint(getString(R.string.str_input_family_name_tips));
        userName.setInputType(InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Not cancelable, so the back key and outside touches do not close the dialog; only the
        // two buttons do.
        alertDialog.setCancelable(false).setTitle(R.string.str_family_new).setView(view)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A blank name shows a toast and sends nothing. The dialog still closes
                        // when its button is pressed, so the user must tap submit again to retry.
                        if (TextUtils.isEmpty(userName.getText().toString())) {

                            ToastUtil.showToast(FamilyManageActivity.this, R.string.str_input_family_name_tips);

                        } else {
                            addFamily(userName.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 新增
     */
    private void addFamily(String name) {
        // Wraps the typed name in the request parameters and hands it to the overload that posts
        // it.
        RequestDataBase param = new RequestDataBase(this);
        param.put("name", name);
        addFamily(param);
    }

    /**
     * 新增家庭
     */
    private void addFamily(RequestDataBase param) {
        DialogMaker.showProgressDialog(FamilyManageActivity.this, getString(R.string.str_submitting));

        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();

        // Same login-mode check as in loadData: the progress dialog is closed and nothing is
        // posted.
        if(DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://api.camera.example/api/home/create", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String path, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo<FamilyVo> baseVo = (BaseVo<FamilyVo>) object;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        // When the created family comes back, its tid is saved under the
                        // "currentFamily" preference key.
                        PreferencesUtil.putLong(FamilyManageActivity.this, "currentFamily", baseVo.getResult().getTid());
                    }
                    // Reloads the list so the new family appears, then confirms success.
                    loadData();
                    ToastUtil.showToast(FamilyManageActivity.this, R.string.str_create_success);
                } else {
                    // For a non-200 reply, the server's own message is shown as the toast.
                    ToastUtil.showToast(FamilyManageActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String path, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyManageActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Holds a row's title view and lives in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {

        TextView tvTitle;
    }

    public class CustomListAdapter extends BaseAdapter {

        /**
         * Inflates item_family rows. It is created in the constructor from the activity context.
         */
        private LayoutInflater inflater;

        public CustomListAdapter() {
            inflater = LayoutInflater.from(FamilyManageActivity.this);
        }

        @Override
        public int getCount() {
            // Reads datas live, so a refill by loadData shows once the adapter is notified.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means a new row must be inflated and tagged. Otherwise the holder
            // is taken back from the recycled row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_family, null);

                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FamilyVo familyVo = datas.get(position);

            // Each row shows only the family name.
            viewHolder.tvTitle.setText(familyVo.getName());

            return convertView;
        }
    }

}
