/*
 * Shows one device's timed lighting tasks in a list and lets the user add, edit, delete and switch
 * them on or off over HTTP. The device arrives as a serialized intent extra, and initData reads it
 * before calling loadData. loadData posts the device number and refills the shared datas list that
 * the adapter draws from. Tapping a row or the add icon opens the edit screen with request code
 * 10, and a RESULT_OK from it reloads the list; a long press asks for confirmation, deletes, then
 * reloads. Each request is skipped when DataUtil.getLoginMode returns true.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.SwitchButton;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.LightingTaskVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 补光灯定时任务
 */
public class LightingTimedTaskActivity extends BaseActivity{
    private final String TAG = LightingTimedTaskActivity.class.getSimpleName();

    /**
     * Device whose tasks are shown; its device number goes into the list and switch requests, and
     * the whole object is handed to the edit screen.
     */
    private DeviceVo deviceVo;

    private TextView tvTitle;
    private ImageView ivAdd;
    private ListView listView;
    private CustomListAdapter adapter;

    /**
     * Backing list shared by the adapter and the click handlers; list positions index straight
     * into it, and loadData replaces its contents in place rather than assigning a new list.
     */
    private List<LightingTaskVo> datas;

    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, LightingTimedTaskActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen in the task and
        // closes the activities above it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lighting_timed_task);

        initData();
        initView();
    }

    @Override
    public void initData() {
        // Read with the same "EXTRA_DATA" key that start writes, so the two must stay in step.
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        datas = new ArrayList<>();

        loadData();
    }

    @Override
    public void initView() {
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText(R.string.str_timed_task);

        TextView tvLeft = findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        // The title bar's right-hand icon is turned into the add button.
        ivAdd = findView(R.id.iv_right);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.mipmap.ic_add);
        ivAdd.setOnClickListener(onClickListener);

        listView = findView(R.id.listView);
        adapter = new CustomListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    // Passes no task, unlike a row tap, which passes the tapped one.
                    toLightingTimedTaskAddActivity(null);
                    break;
            }
        }
    };

    /**
     * 点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LightingTaskVo taskVo = datas.get(position);
            toLightingTimedTaskAddActivity(taskVo);
        }
    };

    /**
     * 长按事件
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            LightingTaskVo taskVo = datas.get(position);
            showDelDialog(taskVo);
            // Returning true consumes the long press, so the ordinary item click does not also
            // fire.
            return true;
        }
    };

    private void toLightingTimedTaskAddActivity(LightingTaskVo taskVo) {
        // Request code 10 must match the check in onActivityResult, which reloads only on
        // RESULT_OK.
        LightingTimedTaskAddActivity.startActivityForResult(this, deviceVo, taskVo, 10);
    }


    private void showDelDialog(final LightingTaskVo taskVo) {
        // Deletion runs only from the positive button; the negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_task)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(taskVo);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void del(LightingTaskVo taskVo) {
        // The progress dialog is shown before the login-mode check, so that early return also has
        // to dismiss it.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The task is identified by its tid alone; unlike the list and switch requests, no device
        // number is sent.
        requestDataBase.put("id", taskVo.getTid());

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        if(DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/lamp/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();

                BaseVo baseVo = (BaseVo) result;
                // On code 200 the list is fetched again from the server instead of the row being
                // removed locally.
                if (200 == baseVo.getCode()) {
                    loadData();
                    ToastUtil.showToast(LightingTimedTaskActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(LightingTimedTaskActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LightingTimedTaskActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 开启和关闭任务
     */
    private void switchTask(LightingTaskVo taskVo) {
        // Called after the switch listener has written the new status into taskVo, so the posted
        // status is the new one. No progress dialog is shown, and a failure only shows a toast;
        // the switch and the in-memory status keep the new value.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        requestDataBase.put("id", taskVo.getTid());
        requestDataBase.put("status", taskVo.getStatus());

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        if(DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/lamp/switch", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                BaseVo baseVo = (BaseVo) result;
                if (200 != baseVo.getCode()) {
                    ToastUtil.showToast(LightingTimedTaskActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(LightingTimedTaskActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Reads datas directly, so any change to that list must be followed by notifyDataSetChanged.
     */
    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomListAdapter() {
            inflater = LayoutInflater.from(LightingTimedTaskActivity.this);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means a new row must be inflated; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lighting_timed_task, null);
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.tvFlag = convertView.findViewById(R.id.tv_flag);
                holder.tvDay = convertView.findViewById(R.id.tv_day);
                holder.sbSwitch = convertView.findViewById(R.id.sb_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LightingTaskVo taskVo = datas.get(position);
            // For example, a start time of "08:00" and an end time of "18:30" give "08:00 -
            // 18:30". Both values first pass through StrUtil.nullToStr.
            holder.tvTitle.setText(String.format("%s - %s",
                    StrUtil.nullToStr(taskVo.getStartTime()),
                    StrUtil.nullToStr(taskVo.getEndTime())));
            holder.tvDay.setText(getWeekdays(taskVo.getWeeks()));
            // Tagging the switch with its task lets the single shared listener find which row
            // changed, even after a recycled view is bound to a new position.
            holder.sbSwitch.setTag(taskVo);
            // status 0 = on
            holder.sbSwitch.setCheck(taskVo.getStatus() == 0);
            holder.sbSwitch.setOnChangedListener(onChangedListener);

            return convertView;
        }
    }

    /**
     * Shared by all rows: checked maps to status 0 and unchecked to 1. That value is stored in the
     * tagged task before switchTask posts it.
     */
    SwitchButton.OnChangedListener onChangedListener = new SwitchButton.OnChangedListener() {
        @Override
        public void OnChanged(View v, boolean checkState) {
            LightingTaskVo taskVo = (LightingTaskVo) v.getTag();
            taskVo.setStatus(checkState ? 0 : 1);
            switchTask(taskVo);
        }
    };

    /**
     * Caches a row's child views, so the findViewById lookups run only when a row view is first
     * inflated.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvFlag;
        TextView tvDay;
        SwitchButton sbSwitch;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the edit screen started with code 10 and ending in RESULT_OK trigger a
        // reload.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                loadData();
            }
        }
    }

    /**
     * 判断是否上午
     */
    private boolean isAM(String operationTime) {
        // Takes the text before the first colon as the hour: "09:30" gives 9 and so true, while
        // "14:00" gives 14 and so false.
        String[] operationTimes = operationTime.split(":");
        return StrUtil.nullToInt(operationTimes[0]) < 12;
    }

    /**
     * 获取星期
     */
    private String getWeekdays(String weeks) {
        // weeks is a JSON array of indexes into array_weekdays. For example, "[0,2]" appends
        // entries 0 and 2, each followed by a space. Malformed text makes the JSONArray
        // constructor throw, so the result is then an empty string.
        String[] weekdays = getResources().getStringArray(R.array.array_weekdays);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(weeks);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optInt returns 0 for an element that is not a number, which picks the first
                // weekday name.
                stringBuilder.append(weekdays[jsonArray.optInt(i)] + " ");
            }
        } catch (JSONException e) {
        }

        return stringBuilder.toString();
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // Shown on every load, including reloads after a delete or an edit, and dismissed on every
        // path below.
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());

        // The full generic type is needed so the parser builds LightingTaskVo items inside the
        // list rather than untyped maps.
        Type type = new TypeToken<BaseVo<List<LightingTaskVo>>>() {
        }.getType();

        if(DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/lamp/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                // A null result closes the dialog and leaves the list unchanged, with no message.
                if (result == null) {
                    return;
                }

                BaseVo<List<LightingTaskVo>> baseVo = (BaseVo<List<LightingTaskVo>>) result;

                if (200 == baseVo.getCode()) {
                    // The rows are replaced only when a result list is present, so a success
                    // without a result keeps the old rows on screen.
                    if (baseVo.getResult() != null) {
                        datas.clear();
                        datas.addAll(baseVo.getResult());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(LightingTimedTaskActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LightingTimedTaskActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

}
