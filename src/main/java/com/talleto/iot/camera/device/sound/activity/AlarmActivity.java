/*
 * Lists a device's timed alarms, lets the user add, edit, delete and toggle them, and keeps the
 * list in step with the server. The DeviceVo comes in through start, and each request sends its
 * device number or an alarm id through HttpUtil; datas is the single list the adapter reads, and
 * loadData refills it after each successful edit result and delete. Taps open AlarmAddActivity for
 * a result, long presses ask before deleting, and the row switch updates the alarm's status before
 * posting it. All three requests return without sending when DataUtil.getLoginMode is true.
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
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.SwitchButton;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.AlarmVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定时报警
 */
public class AlarmActivity extends BaseActivity {
    private final String TAG = "AlarmActivity";
    private ListView listView;
    private ImageView ivAdd;
    private TextView tvTitle;

    /**
     * The DeviceVo travels as a Serializable extra under "EXTRA_DATA" and is read back in
     * initData; CLEAR_TOP with SINGLE_TOP reuses an instance already in the task.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, AlarmActivity.class);
        //清空栈内activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // initData must come first: it creates datas, and the adapter built in initView reads
        // datas in getCount.
        initData();
        initView();
    }

    private DeviceVo deviceVo;

    @Override
    public void initData() {
        // loadData and switchAlarm call getDeviceNo on this object, so the launching intent must
        // supply it.
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        datas = new ArrayList<AlarmVo>();
        loadData();//加载数据
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_alarm);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        ivAdd = (ImageView) findView(R.id.iv_right);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.mipmap.ic_add);
        ivAdd.setOnClickListener(onClickListener);

        listView = (ListView) findView(R.id.listView);
        adapter = new CustomListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * activity 之间回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one toAlarmAddActivity passes, so only results from that screen
        // reload the list, and only when it reports RESULT_OK.
        switch (requestCode) {
            case 10://编辑
                if (resultCode == RESULT_OK) {//成功
                    loadData();//刷新数据
                }
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlarmVo alarmVo = datas.get(position);
            toAlarmAddActivity(alarmVo);
        }
    };

    private void toAlarmAddActivity(AlarmVo alarmVo) {
        // The add button passes null and a list tap passes the tapped item; both use request code
        // 10, which onActivityResult listens for.
        AlarmAddActivity.startActivityForResult(this, deviceVo, alarmVo, 10);
    }

    //长按删除
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AlarmVo alarmVo = datas.get(position);
            showDelDialog(alarmVo);
            // Returning true consumes the long press, so the same touch is not also delivered as
            // an item click.
            return true;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right://添加
                    toAlarmAddActivity(null);
                    break;
            }
        }
    };


    private List<AlarmVo> datas;
    private CustomListAdapter adapter;

    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomListAdapter() {
            inflater = LayoutInflater.from(AlarmActivity.this);
        }

        @Override
        public int getCount() {
            // Reading the shared datas list means the adapter shows whatever loadData last put
            // there once notifyDataSetChanged is called.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated only when no recycled view is offered; otherwise the ViewHolder
            // stored as the tag gives the child views without new lookups.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_alarm, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.tvDay = (TextView) view.findViewById(R.id.tv_day);
                viewHolder.sbSwitch = (SwitchButton) view.findViewById(R.id.sb_switch);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            AlarmVo alarmVo_0 = datas.get(i);
            viewHolder.tvTitle.setText(StrUtil.nullToStr(alarmVo_0.getTime()));
            // The second line joins the alarm name, a full-width comma and the weekday text built
            // by getWeekdays.
            viewHolder.tvDay.setText(StrUtil.nullToStr(alarmVo_0.getName()) + "，" + getWeekdays(alarmVo_0.getWeeks()));
            // Tagging the switch with this row's AlarmVo lets the one shared listener find which
            // alarm changed; a recycled row is retagged on every bind.
            viewHolder.sbSwitch.setTag(alarmVo_0);
            // Status 0 sets the switch checked and any other value unchecked; OnChanged writes 0
            // when checked and 1 when not, matching this mapping.
            viewHolder.sbSwitch.setCheck(alarmVo_0.getStatus() == 0);
            viewHolder.sbSwitch.setOnChangedListener(onChangedListener);
            return view;
        }
    }

    SwitchButton.OnChangedListener onChangedListener = new SwitchButton.OnChangedListener() {
        @Override
        public void OnChanged(View v, boolean CheckState) {
            AlarmVo alarmVo_Ret = (AlarmVo) v.getTag();
            // The model is changed before the request, so the row already holds the new status
            // while switchAlarm runs, and that value is what gets posted as "start".
            alarmVo_Ret.setStatus(CheckState ? 0 : 1);//开，关
            switchAlarm(alarmVo_Ret);
        }
    };

    static class ViewHolder {
        TextView tvTitle, tvDay, tvFlag;
        SwitchButton sbSwitch;
    }

    //显示删除确认框
    private void showDelDialog(final AlarmVo alarmVo) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_alarm)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(alarmVo);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Fetches the device's alarms; on code 200 with a non-null result it empties and refills datas
     * in place, keeping the same list object the adapter reads, then redraws. A null httpResult or
     * null result leaves the current rows, another code shows the server message, and a transport
     * error shows a generic loading-failure toast.
     */
    private void loadData() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<List<AlarmVo>>>() {
        }.getType();
        // When getLoginMode is true nothing is sent and the list stays as it is, which is empty on
        // the first load.
        if(DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/alarm/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object httpResult) {
                if (httpResult == null) return;
                BaseVo<List<AlarmVo>> baseVo = (BaseVo<List<AlarmVo>>) httpResult;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() == null) return;
                    datas.clear();
                    datas.addAll(baseVo.getResult());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(AlarmActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(AlarmActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    //删除报警
    private void del(final AlarmVo alarmVo) {
        // The progress dialog opened here is dismissed on every path below: the early return,
        // success and error.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", alarmVo.getTid());

        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/alarm/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object httpResult) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) httpResult;
                if (200 == baseVo.getCode()) {
                    // After a successful delete the whole list is fetched again instead of the row
                    // being removed locally.
                    loadData();
                    ToastUtil.showToast(AlarmActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(AlarmActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(AlarmActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Posts the device number, the alarm id and the status already set on the item as "start"; on
     * code 200 the list is redrawn, otherwise the server message is shown.
     */
    private void switchAlarm(final AlarmVo alarmVo_Ret) {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        requestDataBase.put("id", alarmVo_Ret.getTid());
        requestDataBase.put("start", alarmVo_Ret.getStatus());

        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/alarm/switch", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object httpResult) {
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) httpResult;
                if (200 == baseVo.getCode()) {
                    for (AlarmVo alarmVo_0 : datas) {
                        if (alarmVo_0.getTid() == alarmVo_Ret.getTid()) {
                            alarmVo_Ret.setStatus(alarmVo_Ret.getStatus());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(AlarmActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(AlarmActivity.this, R.string.str_submit_failure);
            }
        });
    }

    //判断是否是上午，否则是下午或晚上
    private boolean isAM(final String time) {
        // Splits on the colon and compares the first part, as StrUtil.nullToInt converts it, with
        // 12.
        String[] times = time.split(":");
        return StrUtil.nullToInt(times[0]) < 12;
    }

    //获取星期说明
    private String getWeekdays(final String weeks) {
        // weekdays is indexed by each number in the weeks JSON, so every element must be a valid
        // index into array_weekdays2.
        String[] weekdays = getResources().getStringArray(R.array.array_weekdays2);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (!StringUtil.isEmpty(weeks)) {
                // Only these two exact orderings count as every day; any other list, for example
                // "[1,3]", parses to two entries and yields weekdays[1] and weekdays[3], each
                // followed by three spaces.
                if (weeks.equals("[0,6,5,4,3,2,1]") || weeks.equals("[0,1,2,3,4,5,6]")) {//星期日到星期六
                    return getString(R.string.str_device_alarm_all_day);
                } else {
                    JSONArray weeksArray = new JSONArray(weeks);
                    for (int i = 0, lenght = weeksArray.length(); i < lenght; i++) {
                        stringBuilder.append(weekdays[weeksArray.optInt(i)] + "   ");
                    }
                }
            } else {
                // A null or empty weeks string shows the repeat text instead of a day list.
                stringBuilder.append(getString(R.string.str_device_alarm_repeat));
            }
        } catch (JSONException e) {
        }
        // If the JSON cannot be parsed the exception is dropped and whatever was appended so far
        // is returned, which is empty when the JSONArray constructor itself fails.
        return stringBuilder.toString();
    }

}
