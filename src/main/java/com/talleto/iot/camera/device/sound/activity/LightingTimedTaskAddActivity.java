/*
 * Lets the user create or edit a timed lighting task for a device and posts it to the lamp save or
 * update endpoint. initData reads the device and an optional existing task from the launching
 * Intent, splits their HH:mm:ss times into hour, minute and second fields, and builds the row
 * list. initView then binds that list to a RecyclerView through SelectionAdapter, so initData must
 * run first. The status switch, six wheel pickers and weekday toggles hold the user's choices
 * until submit() reads them back, validates them and sends the request. A reply with code 200
 * returns RESULT_OK to the caller.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.wheel.LoopView;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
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
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.LightingTaskVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LightingTimedTaskAddActivity extends BaseActivity {
    private final String TAG = LightingTimedTaskAddActivity.class.getSimpleName();
    /**
     * Row ids passed to SelectionTemplate; the switch listener compares a template's id against
     * TAG_TASK_STATUS to know which row changed.
     */
    private final int TAG_TASK_TIME = 1;
    private final int TAG_TASK_STATUS = 2;
    private final int TAG_WEEK_DAY = 4;
    private final int TAG_SUBMIT = 5;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    private List<SelectionTemplate> items = new ArrayList<>();
    private LinearLayout llyDays;
    private LoopView lvHourS, lvMinuteS, lvSecondS;
    private LoopView lvHourE, lvMinuteE, lvSecondE;
    /**
     * taskStatus follows the switch as the user flips it and is the value submit() sends; status
     * only seeds the switch's initial state when the row list is built.
     */
    private boolean taskStatus = true;
    /**
     * These defaults are overwritten whenever the matching time string is non-empty; a time such
     * as "08:30:00" becomes hourS 8, minuteS 30, secondS 0.
     */
    private int hourS = 8, minuteS, secondS;
    private int hourE = 8, minuteE, secondE;
    private boolean status = true;
    private String startTime;
    private String endTime;
    private String weeks;
    private LightingTaskVo taskVo;
    private DeviceVo deviceVo;

    /**
     * Starts this screen for a result, passing the device as EXTRA_DATA and the task as
     * EXTRA_DATA_SECONDARY. A null taskVo means a new task; otherwise that task is edited. The
     * context must be an Activity because it is cast to one.
     */
    public static void startActivityForResult(Context context, DeviceVo deviceVo, LightingTaskVo taskVo, int requestCode) {
        Intent intent = new Intent(context, LightingTimedTaskAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        intent.putExtra("EXTRA_DATA_SECONDARY", taskVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lighting_timed_task_add);
        initData();
        initView();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        taskVo = (LightingTaskVo) getIntent().getSerializableExtra("EXTRA_DATA_SECONDARY");
        // For a new task both times start at the current clock time, so the pickers open on now;
        // an existing task overwrites them below.
        startTime = DateUtil.getFormatSDate(System.currentTimeMillis() / 1000L, "HH:mm:ss");
        endTime = startTime;
        if (taskVo != null) {
            startTime = taskVo.getStartTime();
            endTime = taskVo.getEndTime();
            weeks = taskVo.getWeeks();
            // The task's status field uses 0 for enabled and any other value for disabled;
            // submit() writes the same mapping back as 0 or 1.
            status = taskVo.getStatus() == 0 ? true : false;
            taskStatus = status;
        }
        if (!TextUtils.isEmpty(startTime)) {
            // Missing parts leave the previous field value in place, so "10:15" sets hour 10 and
            // minute 15 and keeps the second field unchanged.
            String[] strs = startTime.split(":");
            if (strs.length > 0) {
                hourS = StrUtil.nullToInt(strs[0]);
            }
            if (strs.length > 1) {
                minuteS = StrUtil.nullToInt(strs[1]);
            }
            if (strs.length > 2) {
                secondS = StrUtil.nullToInt(strs[2]);
            }
        }
        if (!TextUtils.isEmpty(endTime)) {
            String[] strs = endTime.split(":");
            if (strs.length > 0) {
                hourE = StrUtil.nullToInt(strs[0]);
            }
            if (strs.length > 1) {
                minuteE = StrUtil.nullToInt(strs[1]);
            }
            if (strs.length > 2) {
                secondE = StrUtil.nullToInt(strs[2]);
            }
        }
        // Builds the rows now so the list is already filled when initView hands it to the adapter.
        updateData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_add_timed_task);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        // The adapter receives the items list that updateData filled during initData.
        selectionAdapter = new SelectionAdapter(this, items, onSwitchChangeListener);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    private void updateData() {
        // Rows in order: status switch, separator, start and end time pickers, separator, weekday
        // toggles, submit button. The custom views are inflated and wired here before being
        // wrapped in templates.
        items.clear();
        items.add(new SelectionTemplate(TAG_TASK_STATUS, getString(R.string.str_task_status), status));
        items.add(SelectionTemplate.addLine());

        View timeView = inflater.inflate(R.layout.lighting_timed_task_add_item_time, null);
        initTime(timeView);
        items.add(new SelectionTemplate(TAG_TASK_TIME, timeView));
        items.add(SelectionTemplate.addLine());

        View veekdayView = inflater.inflate(R.layout.alarm_add_item_weekday, null);
        initWeekdayView(veekdayView);
        items.add(new SelectionTemplate(TAG_WEEK_DAY, veekdayView));

        View submitView = inflater.inflate(R.layout.alarm_add_item_submit, null);
        initSubmitView(submitView);
        items.add(new SelectionTemplate(TAG_SUBMIT, submitView));
    }

    private void initTime(View view) {
        lvHourS = view.findViewById(R.id.lv_hour_s);
        lvHourS.setItems(getHourDatas());
        // Each wheel lists 0 to 23 or 0 to 59 in ascending order, so a value equals its position;
        // hour 8 selects position 8.
        lvHourS.setInitPosition(hourS);
        lvMinuteS = view.findViewById(R.id.lv_minute_s);
        lvMinuteS.setItems(getMinuteDatas());
        lvMinuteS.setInitPosition(minuteS);
        lvSecondS = view.findViewById(R.id.lv_second_s);
        // Seconds reuse the same 0 to 59 list as minutes.
        lvSecondS.setItems(getMinuteDatas());
        lvSecondS.setInitPosition(secondS);

        lvHourE = view.findViewById(R.id.lv_hour_e);
        lvHourE.setItems(getHourDatas());
        lvHourE.setInitPosition(hourE);
        lvMinuteE = view.findViewById(R.id.lv_minute_e);
        lvMinuteE.setItems(getMinuteDatas());
        lvMinuteE.setInitPosition(minuteE);
        lvSecondE = view.findViewById(R.id.lv_second_e);
        lvSecondE.setItems(getMinuteDatas());
        lvSecondE.setInitPosition(secondE);
    }

    private void initWeekdayView(View view) {
        llyDays = view.findViewById(R.id.lly_days);
        // Each weekday's index in this string array is stored as its title's tag and is the number
        // written to and read from the weeks JSON array, so the array order defines the day
        // numbering.
        String[] arrays = getResources().getStringArray(R.array.array_weekdays);
        View itemView;
        TextView tvTitle;
        for (int i = 0; i < arrays.length; i++) {
            itemView = inflater.inflate(R.layout.item_weekday, null);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setText(arrays[i]);
            tvTitle.setTag(i);
            llyDays.addView(itemView);
            // Pre-selects the days listed in the existing task's weeks value.
            tvTitle.setSelected(isSelected(i));
            tvTitle.setOnClickListener(onWeekDayClickListener);
        }
    }

    private void initSubmitView(View view) {
        TextView tvSubmit = view.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    private List<String> getHourDatas() {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            datas.add(String.valueOf(i));
        }
        return datas;
    }

    private List<String> getMinuteDatas() {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            datas.add(String.valueOf(i));
        }
        return datas;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            SelectionTemplate template = items.get(i);
            int tag = template.getId();
        }
    };

    private View.OnClickListener onWeekDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title view's selected state is the only record of the chosen days; submit()
            // reads it back from the layout.
            v.setSelected(!v.isSelected());
        }
    };

    private SelectionAdapter.SwitchChangeListener onSwitchChangeListener = new SelectionAdapter.SwitchChangeListener() {
        @Override
        public void onSwitchChange(SelectionTemplate template, boolean isChecked) {
            switch (template.getId()) {
                case TAG_TASK_STATUS:
                    // Only the status row has a switch; its value is kept for submit().
                    taskStatus = isChecked;
                    break;
            }
        }
    };

    /**
     * Returns whether day index num appears in weeks, which is parsed as a JSON array of integers.
     * For example, weeks "[0,2,4]" gives true for 2 and false for 3. A null or unparseable weeks
     * value selects no day. The string is parsed again on every call, once per weekday.
     */
    private boolean isSelected(int num) {
        if (weeks == null) {
            return false;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(weeks);
        } catch (JSONException e) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            if (num == array.optInt(i)) {
                return true;
            }
        }
        return false;
    }

    private void submit() {
        // The wheels' selected items are formatted into the start and end time strings that are
        // later sent to the server.
        String time1 = String.format(getString(R.string.str_time_format2), lvHourS.getSelectedItem(), lvMinuteS.getSelectedItem(), lvSecondS.getSelectedItem());
        String time2 = String.format(getString(R.string.str_time_format2), lvHourE.getSelectedItem(), lvMinuteE.getSelectedItem(), lvSecondE.getSelectedItem());
        // The end time is parsed into date1 and the start time into date2. When dateAfterDate1
        // returns false for that pair, the user is told the start must precede the end and nothing
        // is sent.
        Date date1 = DateUtil.getDate(time2, "HH:mm:ss");
        Date date2 = DateUtil.getDate(time1, "HH:mm:ss");
        if (!DateUtil.dateAfterDate1(date1, date2)) {
            ToastUtil.showToast(this, R.string.str_starttime_must_before_endtime);
            return;
        }
        JSONArray weeks = new JSONArray();
        // Walks the weekday items in the order they were added and collects the indexes of the
        // selected ones. It relies on each item's root being a LinearLayout whose first child
        // carries the selection state.
        for (int i = 0; i < llyDays.getChildCount(); i++) {
            LinearLayout llyDay = (LinearLayout) llyDays.getChildAt(i);
            View itemView = llyDay.getChildAt(0);
            if (itemView.isSelected()) {
                weeks.put(i);
            }
        }
        // At least one day is required before anything is sent.
        if (weeks.length() == 0) {
            ToastUtil.showToast(this, R.string.str_please_select_weekday);
            return;
        }
        RequestDataBase data = new RequestDataBase(this);
        // An id is sent only when editing, which matches the choice of the update endpoint over
        // save in submit(RequestDataBase).
        if (taskVo != null) {
            data.put("id", taskVo.getTid());
        }
        data.put("deviceNo", deviceVo.getDeviceNo());
        // Enabled is sent as 0 and disabled as 1.
        data.put("status", taskStatus ? 0 : 1);
        data.put("startTime", time1);
        data.put("endTime", time2);
        data.put("weeks", weeks);
        submit(data);
    }

    private void submit(RequestDataBase data) {
        // The progress dialog is shown first, so each path below dismisses it.
        DialogMaker.showProgressDialog(LightingTimedTaskAddActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When getLoginMode returns true, the request is skipped and the screen stays open with no
        // result set.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        // New tasks go to the save endpoint and edits go to the update endpoint.
        HttpUtil.getInstance().post(taskVo == null ? "https://camera.example/api/lamp/save" : "https://camera.example/api/lamp/update", data, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) data;
                // Only code 200 counts as success: the caller gets RESULT_OK and this screen
                // closes. Any other code shows the server message and keeps the form open.
                if (200 == vo.getCode()) {
                    setResult(RESULT_OK);
                    finish();
                    ToastUtil.showToast(LightingTimedTaskAddActivity.this, taskVo == null ? R.string.str_add_success : R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(LightingTimedTaskAddActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                // Transport errors also keep the form open so the user can submit again.
                ToastUtil.showToast(LightingTimedTaskAddActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
