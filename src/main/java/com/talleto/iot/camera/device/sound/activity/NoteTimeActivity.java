/*
 * Shows an editor for a note's date, alarm time, remind offset and repeat mode, and returns the
 * edited NoteVo to the caller. The screen is a RecyclerView whose rows are rebuilt by updateData
 * from the fields of noteVo. That rebuild runs on create and again after each dialog choice, with
 * the shared items list re-filled in place before the adapter is notified. The date, hour and
 * minute wheels write a millisecond time string back into noteVo through setDate. submit hands
 * noteVo back as an activity result.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.wheel.LoopView;
import com.common.wheel.OnItemSelectedListener;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.StrUtil;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.NoteVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteTimeActivity extends BaseActivity {
    private final String TAG = NoteTimeActivity.class.getSimpleName();
    /**
     * Row ids for SelectionTemplate entries; onItemClickListener dispatches on these, so only the
     * remind and repeat rows react to taps.
     */
    private final int TAG_DATE_TIME = 4;
    private final int TAG_SUBMIT = 5;
    private final int TAG_ALARM_TIME = 6;
    private final int TAG_REMIND = 7;
    private final int TAG_REPEAT = 8;

    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    /**
     * Shared with selectionAdapter by reference, so updateData must clear and refill this same
     * list rather than replace it.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private TextView tvDateTime;
    private LoopView lvDate;
    private LoopView lvHour;
    private LoopView lvMinute;

    private NoteVo noteVo;
    private LayoutInflater inflater;
    /**
     * Zero-based day-of-year, used directly as a position in the date wheel whose entries start at
     * January 1 of the current year.
     */
    private int date;
    private int hour = 8;
    private int minute;
    private int second;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both close buttons finish without setResult, so the caller receives
                // RESULT_CANCELED and keeps its own NoteVo.
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            switch (items.get(position).getId()) {
                case TAG_REMIND:
                    reminds();
                    break;
                case TAG_REPEAT:
                    repeats();
                    break;
            }
        }
    };

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * result comes back through the caller's onActivityResult under "EXTRA_DATA".
     */
    public static void startActivityForResult(Context context, NoteVo noteVo, int requestCode) {
        Intent intent = new Intent(context, NoteTimeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", noteVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_add);
        // initData must run first: it fills items, which initView then wraps in the adapter.
        initData();
        initView();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        noteVo = (NoteVo) getIntent().getSerializableExtra("EXTRA_DATA");
        updateData();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_add_note);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    /**
     * Rebuilds every row from noteVo and re-inflates fresh wheel views, so lvDate, lvHour,
     * lvMinute and tvDateTime are reassigned on each call. Because setDate already stored the
     * chosen time in noteVo, parseDateTime restores the wheel positions after a remind or repeat
     * change.
     */
    private void updateData() {
        parseDateTime();
        items.clear();

        // time
        View timeView = inflater.inflate(R.layout.note_time_item_datetime, null);
        initDateTimeView(timeView);
        items.add(new SelectionTemplate(TAG_DATE_TIME, timeView));

        View alarmView = inflater.inflate(R.layout.note_time_item_time, null);
        initAlarm(alarmView);
        items.add(new SelectionTemplate(TAG_ALARM_TIME, alarmView));
        items.add(SelectionTemplate.addLine());
        // An unknown remind value maps to index 0 through minuteToIndex, so the row shows the
        // first label instead of failing.
        items.add(new SelectionTemplate(TAG_REMIND, getString(R.string.str_remind),
                getResources().getStringArray(R.array.array_reminds)[minuteToIndex(noteVo.getRemind())], false));
        items.add(SelectionTemplate.addLine());
        // The repeat value is used as a raw index into array_repeats, so it must lie within that
        // array's bounds.
        items.add(new SelectionTemplate(TAG_REPEAT, getString(R.string.str_repeat),
                getResources().getStringArray(R.array.array_repeats)[noteVo.getRepeat()], false));

        View submitView = inflater.inflate(R.layout.alarm_add_item_submit, null);
        initSubmitView(submitView);
        items.add(new SelectionTemplate(TAG_SUBMIT, submitView));
    }

    private void initAlarm(View alarmView) {
        lvDate = (LoopView) alarmView.findViewById(R.id.lv_date);
        lvDate.setItems(getDateDatas());
        lvDate.setInitPosition(date);
        lvDate.setListener(onItemSelectedListener);

        lvHour = (LoopView) alarmView.findViewById(R.id.lv_hour);
        lvHour.setItems(getHourDatas());
        lvHour.setInitPosition(hour);
        lvHour.setListener(onItemSelectedListener);

        lvMinute = (LoopView) alarmView.findViewById(R.id.lv_minute);
        lvMinute.setItems(getMinuteDatas());
        lvMinute.setInitPosition(minute);
        lvMinute.setListener(onItemSelectedListener);
    }

    /**
     * An empty time falls back to now and is written back to noteVo, so after this call the note
     * always carries a concrete millisecond string. Example: a time on February 1 gives
     * DAY_OF_YEAR 32, so date is 31.
     */
    private void parseDateTime() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(noteVo.getTime())) {
            calendar.setTimeInMillis(StrUtil.nullToLong(noteVo.getTime()));
        } else {
            calendar.setTime(new Date());
        }
        date = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        noteVo.setTime(StrUtil.nullToStr(calendar.getTimeInMillis()));
    }

    private void initDateTimeView(View timeView) {
        tvDateTime = (TextView) timeView.findViewById(R.id.tv_title);
        tvDateTime.setText(String.format(getString(R.string.str_datetime_x),
                DateUtil.getFormatYMD(StrUtil.nullToLong(noteVo.getTime()), "yyyy-MM-dd HH:mm:ss")));
    }

    private void initSubmitView(View submitView) {
        TextView tvSubmit = (TextView) submitView.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    /**
     * Any wheel change, on date, hour or minute, recomputes the full time from all three wheels.
     */
    OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setDate();
        }
    };


    /**
     * For hour and minute the selected index equals the value, because their lists are 0..23 and
     * 0..59. The date index goes through getDateByPosition. Seconds are fixed at 0, and the
     * formatted string is parsed with the "yyyy-MM-dd HH:mm:ss" pattern before being stored as
     * milliseconds.
     */
    private void setDate() {
        Date date = DateUtil.getDate(String.format(getString(R.string.str_time_format3),
                getDateByPosition(lvDate.getSelectedItem()), lvHour.getSelectedItem(), lvMinute.getSelectedItem(), 0), "yyyy-MM-dd HH:mm:ss");
        noteVo.setTime(StrUtil.nullToStr(date.getTime()));
        tvDateTime.setText(String.format(getString(R.string.str_datetime_x),
                DateUtil.getFormatYMD(StrUtil.nullToLong(noteVo.getTime()), "yyyy-MM-dd HH:mm:ss")));
    }

    /**
     * Produces one label per day of the current year from January 1, so there are 365 or 366
     * entries and the positions line up with date and getDateByPosition. Today's entry gets the
     * "today" label instead of month, day and weekday.
     */
    private List<String> getDateDatas() {
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.set(Calendar.MONTH, 0);
        calendarDate.set(Calendar.DAY_OF_MONTH, 1);
        int year = calendarDate.get(Calendar.YEAR);

        String[] Weekdays = getResources().getStringArray(R.array.array_weekdays);
        List<String> dates = new ArrayList<>();
        while (calendarDate.get(Calendar.YEAR) == year) {
            if (calendarToday.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)
                    && calendarToday.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH)) {
                dates.add(getString(R.string.str_today));
            } else {
                dates.add(String.format(getString(R.string.str_x_month_x_day_x_weekday),
                        calendarDate.get(Calendar.MONTH) + 1, calendarDate.get(Calendar.DAY_OF_MONTH),
                        Weekdays[calendarDate.get(Calendar.DAY_OF_WEEK) - 1]));
            }
            calendarDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Inverse of the wheel labels: January 1 of the current year plus position days. Example:
     * position 31 gives February 1.
     */
    private String getDateByPosition(int position) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.set(Calendar.MONTH, 0);
        calendarDate.set(Calendar.DAY_OF_MONTH, 1);
        calendarDate.add(Calendar.DAY_OF_MONTH, position);
        return DateUtil.getFormatYMD(calendarDate.getTimeInMillis());
    }

    private List<String> getHourDatas() {
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.valueOf(i));
        }
        return hours;
    }

    private List<String> getMinuteDatas() {
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.valueOf(i));
        }
        return minutes;
    }

    private void submit() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", noteVo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog preselects the current remind using minuteToIndex. Choosing an entry stores the
     * matching minutes, then rebuilds and refreshes the rows.
     */
    private void reminds() {
        new AlertDialog.Builder(NoteTimeActivity.this).setTitle(R.string.str_remind)
                .setSingleChoiceItems(getResources().getStringArray(R.array.array_reminds),
                        minuteToIndex(noteVo.getRemind()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                noteVo.setRemind(indexToMinute(i));
                                dialogInterface.dismiss();
                                updateData();
                                selectionAdapter.notifyDataSetChanged();
                            }
                        }).show();
    }

    private void repeats() {
        new AlertDialog.Builder(NoteTimeActivity.this).setTitle(R.string.str_repeat)
                .setSingleChoiceItems(getResources().getStringArray(R.array.array_repeats),
                        noteVo.getRepeat(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The chosen index is stored directly as the repeat value,
                                // matching how updateData reads it back.
                                noteVo.setRepeat(i);
                                dialogInterface.dismiss();
                                updateData();
                                selectionAdapter.notifyDataSetChanged();
                            }
                        }).show();
    }

    /**
     * Maps a dialog position to remind minutes, for example 4 to 30. Any index outside 0..7 yields
     * 0.
     */
    private int indexToMinute(int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 15;
            case 4:
                return 30;
            case 5:
                return 60;
            case 6:
                return 120;
            case 7:
                return 180;
        }
        return 0;
    }

    /**
     * Inverse of indexToMinute, for example 120 to 6. Any value not in the table falls back to
     * index 0.
     */
    private int minuteToIndex(int minute) {
        switch (minute) {
            case 0:
                return 0;
            case 5:
                return 1;
            case 10:
                return 2;
            case 15:
                return 3;
            case 30:
                return 4;
            case 60:
                return 5;
            case 120:
                return 6;
            case 180:
                return 7;
        }
        return 0;
    }
}
