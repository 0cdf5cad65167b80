/*
 * Shows one device's notes as a list and lets the user delete them or open the editor to add or
 * change one. initData reads the DeviceVo from the intent and starts loadData. initView then
 * builds the title bar and the ListView whose CustomListAdapter reads the shared datas list.
 * Delete and edit icons in each row carry their NoteVo as a view tag, and one click listener turns
 * those taps into a delete dialog or an editor launch. When the editor returns RESULT_OK, the list
 * is fetched again, so the server stays the single source of rows.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.NoteVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * desc: 备忘录列表界面
 */
public class NoteActivity extends BaseActivity {

    /**
     * The DeviceVo travels as a Serializable extra under "EXTRA_DATA", which initData reads back.
     * With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought forward and the
     * activities above it are closed, instead of a second copy being stacked.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent starter = new Intent(context, NoteActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(starter);
    }

    private final String TAG = "MemorandumActivity";
    private DeviceVo deviceVo;
    private TextView tvTitle;
    private ImageView ivAdd;
    private ListView listView;
    private CustomListAdapter adapter;
    /**
     * This list is created once in initData and afterwards only cleared and refilled, so the
     * adapter keeps reading the same object.
     */
    private List<NoteVo> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // datas must exist before initView builds the adapter that reads it. The request's success
        // callback calls adapter.notifyDataSetChanged, which initView assigns right after this
        // call.
        initData();
        initView();
    }

    @Override
    public void initData() {
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        datas = new ArrayList<>();
        loadData();
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_memorandum);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        ivAdd = (ImageView) findView(R.id.iv_right);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.mipmap.ic_add);
        ivAdd.setOnClickListener(onClickListener);
        listView = (ListView) findView(R.id.listView);
        adapter = new CustomListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one toNoteAddActivity passes. The editor sets RESULT_OK only
        // after a successful save or update, so the list reloads only when something changed.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * A null model opens the editor for a new note, and a row's NoteVo opens it to modify that
     * note.
     */
    private void toNoteAddActivity(NoteVo model) {
        NoteAddActivity.startActivityForResult(this, deviceVo, model, 10);
    }

    /**
     * Only the positive button reaches del. The negative button just closes the dialog.
     */
    private void showDelDialog(final NoteVo noteVo) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_note)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(noteVo);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * Sends the note's tid as "id". If DataUtil.getLoginMode returns true, the progress dialog is
     * closed and nothing is sent. On code 200 the whole list is reloaded from the server rather
     * than the row being removed locally. Any other code shows the server's message, and a
     * transport error shows a generic failure toast.
     */
    private void del(NoteVo noteVo) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase dataBase =new RequestDataBase(this);
        dataBase.put("id",noteVo.getTid());
        Type requestType = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera.example/api/note/delete", dataBase, requestType, new HttpCallback() {
            @Override
            public void onSuccess(String method, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) o;

                if (200 == vo.getCode()) {
                    loadData();
                    ToastUtil.showToast(NoteActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(NoteActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String method, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NoteActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Fetches the device's notes by its deviceNo. The progress dialog is dismissed on every path:
     * the getLoginMode early return, success, a null response and error. On code 200 with a
     * non-null result the rows are replaced wholesale, so notes deleted elsewhere disappear. A
     * null result leaves the current rows untouched.
     */
    private void loadData() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        RequestDataBase dataBase =new RequestDataBase(this);
        dataBase.put("deviceNo",deviceVo.getDeviceNo());
        Type requestType = new TypeToken<BaseVo<List<NoteVo>>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera.example/api/note/list", dataBase, requestType, new HttpCallback() {
            @Override
            public void onSuccess(String method, Object o) {
                DialogMaker.dismissProgressDialog();
                // A null response closes the dialog and changes nothing, with no toast.
                if (o==null) return;
                BaseVo<List<NoteVo>> vo = (BaseVo<List<NoteVo>>) o;
                if (200 == vo.getCode()) {
                    if (vo.getResult() != null) {
                        datas.clear();
                        datas.addAll(vo.getResult());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(NoteActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String method, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NoteActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    /**
     * One listener serves the back button, the add icon and both row icons. The row icons find
     * their note through the NoteVo that getView stores in their tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    toNoteAddActivity(null);
                    break;
                case R.id.iv_del:
                    showDelDialog((NoteVo) v.getTag());
                    break;
                case R.id.iv_modify:
                    toNoteAddActivity((NoteVo) v.getTag());
                    break;
            }
        }
    };

    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomListAdapter() {
            this.inflater = LayoutInflater.from(NoteActivity.this);
        }

        @Override
        public int getCount() {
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

        /**
         * Rows are recycled through the ViewHolder kept in the row view's tag. Tags and listeners
         * are reassigned on every call because a recycled view may have shown a different position
         * before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_memorandum, null);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
                holder.ivModify = (ImageView) convertView.findViewById(R.id.iv_modify);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NoteVo vo = datas.get(position);
            // The note's time string is turned into a long and formatted with the pattern
            // "yyyy-MM-dd HH:mm:ss".
            holder.tvDate.setText(DateUtil.getFormatYMD(StrUtil.nullToLong(vo.getTime()).longValue(), "yyyy-MM-dd HH:mm:ss"));
            holder.tvContent.setText(vo.getContent());
            holder.ivModify.setTag(vo);
            holder.ivModify.setOnClickListener(onClickListener);
            holder.ivDel.setTag(vo);
            holder.ivDel.setOnClickListener(onClickListener);
            return convertView;
        }
    }

    /**
     * Holds the four child views of one row, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView tvDate;
        TextView tvContent;
        ImageView ivDel;
        ImageView ivModify;
    }
}
