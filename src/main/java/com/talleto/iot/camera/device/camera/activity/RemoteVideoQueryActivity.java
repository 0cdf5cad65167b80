/*
 * Lets the user pick a start and end date-time for a remote video query and returns the chosen
 * range to the caller. Launching passes a DeviceDetailVo under "EXTRA_DATA"; initData seeds the
 * two time strings and their millisecond values from it. Each picker callback updates the string,
 * the label, the millisecond field and, if present, the device object. The query button returns
 * the device object only when the start millisecond value is strictly below the end one.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.string.StringUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.view.BorderRelativeLayout;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.TimePickerDialog;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.date.Type;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.listener.OnDateSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteVideoQueryActivity extends BaseActivity {

    private LinearLayout lyTime;
    private TextView tvStartTime, tvEndTime;
    private BorderRelativeLayout brStartTime, brEndtime;
    private TextView tvQuery;
    private DeviceDetailVo deviceDetailVo;
    private String startTime,endtime;
    private long startMillseconds,endMillseconds ;
    /**
     * One pattern both parses incoming strings and formats picked values, so strings written by
     * the pickers always parse back through date2TimeStamp.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * The context is cast to Activity, so passing a non-Activity context throws
     * ClassCastException; the extra key matches the one initData reads and the query result
     * writes.
     */
    public void startActivityForResult(Context activity, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(activity, RemoteVideoQueryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video_query);
        // initView must run first because initData writes into tvStartTime and tvEndTime, which
        // initView looks up.
        initView();
        initData();
    }
    @Override
    public void initView() {
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText(R.string.str_customize);

        TextView tvLeft = findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);


        lyTime =findView(R.id.ly_time);
        tvStartTime= findView(R.id.tv_startTime);
        tvEndTime= findView(R.id.tv_endTime);

        brStartTime= findView(R.id.rly_starttime);
        brStartTime.setOnClickListener(onClickListener);
        brEndtime=findView(R.id.rly_endtime);
        brEndtime.setOnClickListener(onClickListener);

        tvQuery= findView(R.id.tv_query);
        tvQuery.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if (deviceDetailVo!=null){
            startTime=deviceDetailVo.getStartTime();
            endtime=deviceDetailVo.getEndTime();
            tvStartTime.setText(deviceDetailVo.getStartTime());
            tvEndTime.setText(deviceDetailVo.getEndTime());
            // A missing or unparseable string yields 0 from date2TimeStamp, which the query check
            // then treats as the earliest possible time.
            startMillseconds=date2TimeStamp(deviceDetailVo.getStartTime(),simpleDateFormat);
            endMillseconds=date2TimeStamp(deviceDetailVo.getEndTime(),simpleDateFormat);

        }else {
            // Without a device both strings become the current time so the pickers open at now,
            // but both millisecond fields stay 0 and the query is refused until at least the end
            // time is picked.
            startTime = simpleDateFormat.format(new Date());
            endtime = startTime;
        }

    }

    /**
     * One listener serves the back button, both time rows and the query button, dispatching on the
     * clicked view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.rly_starttime:
                    try {
                        // The picker opens at startTime, or at 0 if it is empty; if startTime
                        // cannot be parsed, ParseException skips show() and no dialog appears.
                        new TimePickerDialog.Builder()
                                .setType(Type.ALL)
                                .setThemeColor(getResources().getColor(R.color.color_theme))
                                .setTitleStringId(getResources().getString(R.string.str_video_task_start_time))
                                .setCancelStringId(getResources().getString(R.string.str_cancel))
                                .setSureStringId(getResources().getString(R.string.str_confirm))
                                .setHourText(getResources().getString(R.string.str_hour1))
                                .setMinuteText(getResources().getString(R.string.str_minute1))
                                .setYearText(getResources().getString(R.string.str_year))
                                .setMonthText(getResources().getString(R.string.str_month))
                                .setDayText(getString(R.string.str_day))
                                .setWheelItemTextSize(18)
                                .setCurrentMillseconds(StringUtil.isEmpty(startTime) ? 0 : simpleDateFormat.parse(startTime).getTime())
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        // Reformatting the picked milliseconds keeps startTime in
                                        // the shared pattern, so the next opening of this picker
                                        // starts at the new choice.
                                        startTime = simpleDateFormat.format(new Date(millseconds));
                                        if (deviceDetailVo != null) {
                                            // Writing into deviceDetailVo matters because that
                                            // object, not the local fields, is what the query
                                            // button hands back to the caller.
                                            deviceDetailVo.setStartTime(startTime);
                                            deviceDetailVo.setWholeSpace((int)millseconds);
                                        }
                                        tvStartTime.setText(startTime);
                                        // Only this field, not the string, takes part in the
                                        // start-before-end check.
                                        startMillseconds=millseconds;
                                    }
                                })
                                .build()
                                .show(getSupportFragmentManager(), "hour_minute");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.rly_endtime:
                    try {
                        // Mirrors the start picker for endtime; a parse failure of endtime
                        // likewise leaves the dialog unshown.
                        new TimePickerDialog.Builder()
                                .setType(Type.ALL)
                                .setThemeColor(getResources().getColor(R.color.color_theme))
                                .setTitleStringId(getResources().getString(R.string.str_video_task_start_time))
                                .setCancelStringId(getResources().getString(R.string.str_cancel))
                                .setSureStringId(getResources().getString(R.string.str_confirm))
                                .setHourText(getResources().getString(R.string.str_hour1))
                                .setMinuteText(getResources().getString(R.string.str_minute1))
                                .setYearText(getResources().getString(R.string.str_year))
                                .setMonthText(getResources().getString(R.string.str_month))
                                .setDayText(getString(R.string.str_day))
                                .setCurrentMillseconds(StringUtil.isEmpty(endtime) ? 0 : simpleDateFormat.parse(endtime).getTime())
                                .setWheelItemTextSize(18)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        // As with the start time, the formatted string is what the
                                        // next opening of this picker parses to preset its wheels.
                                        endtime = simpleDateFormat.format(new Date(millseconds));
                                        if (deviceDetailVo != null) {
                                            deviceDetailVo.setEndTime(endtime);
                                            deviceDetailVo.setFreeSpace((int)millseconds);
                                        }
                                        // endMillseconds is the upper bound the query button
                                        // compares against.
                                        endMillseconds=millseconds;
                                        tvEndTime.setText(endtime);

                                    }
                                })
                                .build()
                                .show(getSupportFragmentManager(), "hour_minute");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_query:
                    // The comparison is strict: picking 10:00:00 for both start and end gives
                    // equal values, so the toast shows instead of returning.
                    if (startMillseconds<endMillseconds){
                        Intent intent=new Intent();
                        // If the activity was opened without a device, the result extra is null
                        // even though times were picked.
                        intent.putExtra("EXTRA_DATA",deviceDetailVo);
                        setResult(RESULT_OK, intent);
                        finish();

                    }else {
                        // The activity stays open so the user can adjust either time and query
                        // again.
                        ToastUtil.showToast(RemoteVideoQueryActivity.this, getString(R.string.time_comparison));

                    }
                    break;
            }
        }
    };
    /**
     * Any failure, including a null string or text not matching the pattern, is caught and returns
     * 0, which callers cannot tell apart from the epoch itself.
     */
    public static long date2TimeStamp(String date_str, SimpleDateFormat simpleDateFormat){
        try {
            return simpleDateFormat.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
