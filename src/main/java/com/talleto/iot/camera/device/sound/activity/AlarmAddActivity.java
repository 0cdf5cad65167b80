/*
 * Edits one alarm for a device and sends it to a server, either as a new alarm or as an update to
 * an existing one. initData takes the device and optional alarm from the launching intent, fills
 * in default or existing name, time, weekdays and ring, and builds the rows of a RecyclerView
 * list. Tapping the name, repeat or ring row opens a child screen (request codes 12, 11, 10), and
 * onActivityResult writes the returned value back into the field and its row. The submit button
 * reads the hour and minute wheels, checks the name and ring, and posts the form.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.wheel.LoopView;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.JsonUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.AlarmVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.RingVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 创建或修改闹钟
 */
public class AlarmAddActivity extends BaseActivity {
    private final String TAG = AlarmAddActivity.class.getSimpleName();
    private DeviceVo deviceVo;
    private AlarmVo alarmVo;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * Row ids stored in each SelectionTemplate; the click switch and onActivityResult find rows by
     * these ids, not by fixed positions.
     */
    private final int TAG_ALARM_TIME = 1;
    private final int TAG_ALARM_NAME = 2;
    private final int TAG_ALARM_RING = 3;
    private final int TAG_ALARM_REPEAT = 4;
    private final int TAG_SUBMIT = 5;
    private SelectionAdapter selectionAdapter;
    /**
     * Backing list handed to selectionAdapter, so rows are replaced in place and the adapter is
     * notified rather than given a new list.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    /**
     * Bound inside the time row by initAlarm; submit reads the chosen values from these wheels.
     */
    private LoopView lvHour, lvMinute;
    /**
     * hour starts at 8 but is replaced whenever the time string has a first field.
     */
    private int hour = 8, minute, second;
    private String name, time, weeks;
    private RingVo ringVo;

    /**
     * context is cast to Activity, so it must be one for the result to come back to the caller.
     */
    public static void startActivityForResult(Context context, DeviceVo deviceVo, AlarmVo alarmVo, int reqCode) {
        Intent intent = new Intent(context, AlarmAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        intent.putExtra("EXTRA_DATA_SECONDARY", alarmVo);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_add);
        // initData must run first: it sets inflater and fills items, which initView then hands to
        // the adapter.
        initData();
        initView();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        alarmVo = (AlarmVo) getIntent().getSerializableExtra("EXTRA_DATA_SECONDARY");
        // Defaults for a new alarm; an existing alarm passed in overwrites them below.
        name = getString(R.string.str_alarm);//默认闹钟名
        ringVo = new RingVo();//默认铃声
        ringVo.setId(2L);
        ringVo.setName("滴答声.wav");
        ringVo.setTime(16);
        // Receives seconds since the epoch, hence the division by 1000.
        time = DateUtil.getFormatSDate(System.currentTimeMillis() / 1000, "HH:mm:ss");//默认
        if (alarmVo != null) {
            this.name = alarmVo.getName();
            this.time = alarmVo.getTime();
            this.weeks = alarmVo.getWeeks();
            try {
                // If parsing throws, the default ring stays; if it yields null, submit later stops
                // with the select-ring prompt.
                ringVo = JsonUtil.getModelFromJSON(alarmVo.getRing(), RingVo.class);
            } catch (Exception e) {

            }
        }
        // Example: "07:45:00" splits into 7, 45 and 0 for hour, minute and second; missing fields
        // keep their current values.
        if (!TextUtils.isEmpty(time)) {
            String[] temps = time.split(":");
            if (temps.length > 0) {
                hour = StrUtil.nullToInt(temps[0]);
            }
            if (temps.length > 1) {
                minute = StrUtil.nullToInt(temps[1]);
            }
            if (temps.length > 2) {
                second = StrUtil.nullToInt(temps[2]);
            }
        }
        // Builds the rows here, after the fields above are final, so each row shows the loaded
        // values.
        updateData();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        // A passed-in alarm means editing, so the title reflects that.
        if (alarmVo == null) {
            tvTitle.setText(R.string.str_add_alarm);
        } else {
            tvTitle.setText(R.string.str_modify_alarm);
        }
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those used by toAlarmRingsActivity (10), toAlarmRepeatActivity (11)
        // and toAlarmNameActivity (12).
        if (requestCode == 10 && resultCode == RESULT_OK) {//选择铃声
            ringVo = (RingVo) data.getSerializableExtra("EXTRA_DATA");
            int position = 0;
            // Locates the ring row by id; with the layout from updateData it is at index 6.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == TAG_ALARM_RING) {//铃声
                    position = i;
                    break;
                }
            }
            // Swaps in a new row object and refreshes only that position so the wheels in the time
            // row are not rebuilt.
            items.set(position, new SelectionTemplate(TAG_ALARM_RING, getString(R.string.str_alarm_ring), ringVo == null ? "" : ringVo.getName(), true));
            selectionAdapter.notifyItemChanged(position);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {//选择重复
            // A JSON array string of weekday indexes, shown through getWeekdays.
            weeks = data.getStringExtra("EXTRA_DATA");
            int position = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == TAG_ALARM_REPEAT) {//重复
                    position = i;
                    break;
                }
            }
            items.set(position, new SelectionTemplate(TAG_ALARM_REPEAT, getString(R.string.str_repeat), getWeekdays(weeks), true));
            selectionAdapter.notifyItemChanged(position);
        } else if (requestCode == 12 && resultCode == RESULT_OK) {//选择名称
            // May be an empty string; submit rejects an empty name.
            name = data.getStringExtra("EXTRA_DATA");
            int position = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == TAG_ALARM_NAME) {
                    position = i;
                    break;
                }
            }
            items.set(position, new SelectionTemplate(TAG_ALARM_NAME, getString(R.string.str_alarm_tag), StrUtil.nullToStr(name), true));
            selectionAdapter.notifyItemChanged(position);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            SelectionTemplate vo = items.get(position);
            // Only the name, repeat and ring rows react; the time, separator, line and submit rows
            // fall through.
            switch (vo.getId()) {
                case TAG_ALARM_RING: {//闹钟铃声
                    toAlarmRingsActivity();
                    break;
                }
                case TAG_ALARM_REPEAT: {//重复
                    toAlarmRepeatActivity();
                    break;
                }
                case TAG_ALARM_NAME: {//标签
                    toAlarmNameActivity();
                    break;
                }
            }
        }
    };

    private void toAlarmNameActivity() {
        AlarmNameActivity.startActivityForResult(this, name, 12);
    }

    private void toAlarmRepeatActivity() {
        AlarmRepeatActivity.startActivityForResult(this, weeks, 11);
    }

    private void toAlarmRingsActivity() {
        AlarmRingsActivity.startActivityForResult(this, deviceVo, ringVo, 10);
    }

    private void updateData() {
        items.clear();
        //闹钟
        {
            View view = inflater.inflate(R.layout.alarm_add_item_time, null);
            // Binding here assigns lvHour and lvMinute, which submit depends on.
            initAlarm(view);
            items.add(new SelectionTemplate(TAG_ALARM_TIME, view));
        }
        items.add(SelectionTemplate.makeSeperator());
        //标签
        {
            SelectionTemplate vo = new SelectionTemplate(TAG_ALARM_NAME, getString(R.string.str_alarm_tag), name, true);
            items.add(vo);
            items.add(SelectionTemplate.addLine());
        }
        //重复
        {
            SelectionTemplate vo = new SelectionTemplate(TAG_ALARM_REPEAT, getString(R.string.str_repeat), getWeekdays(weeks), true);
            items.add(vo);
            items.add(SelectionTemplate.addLine());
        }
        //闹钟铃声
        {
            SelectionTemplate vo = new SelectionTemplate(TAG_ALARM_RING, getString(R.string.str_alarm_ring), ringVo == null ? "" : ringVo.getName(), true);
            items.add(vo);
            items.add(SelectionTemplate.addLine());
        }
        //创建/修改闹钟
        {
            View view = inflater.inflate(R.layout.alarm_add_item_submit, null);
            initSubmitView(view);
            items.add(new SelectionTemplate(TAG_SUBMIT, view));
        }
    }

    private void initAlarm(View view) {
        lvHour = (LoopView) view.findViewById(R.id.lv_hour);
        lvHour.setItems(getHourDatas());
        // Wheel items are "0" to "23" in order, so the index equals the hour; minute works the
        // same way with "0" to "59".
        lvHour.setInitPosition(hour);
        lvMinute = (LoopView) view.findViewById(R.id.lv_minute);
        lvMinute.setItems(getMinuteDatas());
        lvMinute.setInitPosition(minute);
    }

    private void initSubmitView(View view) {
        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    //小时0-23
    private List<String> getHourDatas() {
        List<String> mItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            mItems.add(String.valueOf(i));
        }
        return mItems;
    }

    //分钟
    private List<String> getMinuteDatas() {
        List<String> mItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mItems.add(String.valueOf(i));
        }
        return mItems;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left: {//返回
                    finish();
                    break;
                }
                case R.id.tv_submit: {//创建/修改闹钟
                    submit();
                    break;
                }
            }
        }
    };

    /**
     * Turns a JSON array of weekday indexes into display text. An empty or null value, or text
     * that is not a JSON array, returns the default repeat label.
     */
    private String getWeekdays(String weeks) {
        String[] datas = getResources().getStringArray(R.array.array_weekdays2);
        StringBuilder sb = new StringBuilder(getString(R.string.str_device_alarm_repeat));
        try {
            if (!StringUtil.isEmpty(weeks)) {
                // Both orders of all seven days return the single all-days label.
                if (weeks.equals("[0,6,5,4,3,2,1]") || weeks.equals("[0,1,2,3,4,5,6]")) {
                    return getString(R.string.str_device_alarm_all_day);
                } else {
                    JSONArray jsonArray = new JSONArray(weeks);
                    if (jsonArray.length() > 0) {
                        // The default label is cleared only when at least one day is present, so
                        // "[]" still shows it.
                        sb.delete(0, sb.length());
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Example: "[1,3]" gives datas[1] and datas[3], each followed by three
                        // spaces.
                        sb.append(datas[jsonArray.optInt(i)] + "   ");
                    }
                }
            }
        } catch (JSONException e) {

        }
        return sb.toString();
    }

    /**
     * Checks the name first and then the ring, showing a toast and stopping at the first failure.
     */
    private void submit() {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.str_please_input_tag);
            return;
        }
        // Remains null when weeks is empty or not a JSON array, and that null is what gets sent as
        // weeks.
        JSONArray jsonArray = null;
        try {
            if (!StringUtil.isEmpty(weeks)) {
                jsonArray = new JSONArray(weeks);
            }
        } catch (JSONException e) {

        }
        if (ringVo == null) {
            ToastUtil.showToast(this, R.string.str_please_select_rings);
            return;
        }
        RequestDataBase db = new RequestDataBase(this);
        // An id is sent only for an existing alarm whose tid is positive.
        if (alarmVo != null && alarmVo.getTid() > 0) {//有值才是修改
            db.put("id", alarmVo.getTid());
        }
        db.put("deviceNo", deviceVo.getDeviceNo());
        db.put("name", StrUtil.nullToStr(name));
        db.put("ring", ringVo.toString());
        db.put("status", "0");
        // The hour and minute come from the wheel selections, not from the stored time string, and
        // are formatted with str_time_format.
        db.put("time", String.format(getString(R.string.str_time_format), lvHour.getSelectedItem(), lvMinute.getSelectedItem()));
        db.put("weeks", jsonArray);
        submit(db);
    }

    private void submit(RequestDataBase db) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type resultType = new TypeToken<BaseVo>() {
        }.getType();
        // When getLoginMode reports true, nothing is sent; the progress dialog is simply closed.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
        } else {
            // A null alarm or a tid of 0 chooses the save endpoint; otherwise the update endpoint
            // is used.
            String url = alarmVo == null || alarmVo.getTid() == 0 ? "https://camera.example/api/alarm/save" : "https://camera.example/api/alarm/update";
            HttpUtil.getInstance().post(url, db, resultType, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object object) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) object;
                    // Only code 200 sets RESULT_OK for the caller and closes the screen; any other
                    // code shows the server's message and keeps the form open.
                    if (200 == vo.getCode()) {
                        AlarmAddActivity.this.setResult(RESULT_OK);
                        AlarmAddActivity.this.finish();
                        ToastUtil.showToast(AlarmAddActivity.this, alarmVo == null || alarmVo.getTid() == 0 ? R.string.str_add_success : R.string.str_modify_success);
                    } else {
                        ToastUtil.showToast(AlarmAddActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(AlarmAddActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }
}
