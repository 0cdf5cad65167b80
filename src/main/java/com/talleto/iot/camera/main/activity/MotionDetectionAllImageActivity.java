/*
 * Shows a paged list of motion-detection messages (images or videos) for one fixed device or for
 * all of the user's devices, filtered by day, device and alarm type, and lets the user open,
 * select and delete them. onCreate records today's date and calls initView, which finds views and
 * wires listeners, then initData, which requests the calendar marks, marks the messages as read,
 * loads the device list when no device is fixed, and requests the first page. Every list request
 * goes through requestMotionDetectionListData, which reads shared filter fields (page, lastId,
 * startTime, alarmType, mdeviceNo, event), so each filter handler first updates those fields and
 * sets page to 1. An edit mode, toggled by the top-right button, disables refresh, load-more and
 * the filters while items show checkboxes, and dels or messageDel remove entries on the server and
 * then update or refetch the list. Each network method returns without sending a request when
 * DataUtil.getLoginMode is true.
 */
package com.talleto.iot.camera.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHaveVideoDateBean;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.camera.activity.KapinjiH264G711VideoPlayActivity;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.AlarmType;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.adapter.DetectionAllImageAdapter;
import com.talleto.iot.camera.main.adapter.RlSearchAlarmTypeAdapter;
import com.talleto.iot.camera.main.adapter.RlSearchDeviceAdapter;
import com.talleto.iot.camera.main.model.MsgUnreadVo;
import com.talleto.iot.camera.util.DataUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Keeps all list, filter and edit-mode state in fields shared by the click listener, the adapter
 * callbacks and the HTTP callbacks, which all run on the main thread.
 */
public class MotionDetectionAllImageActivity extends BaseActivity {

    private CalendarView wCalendar;
    private TextView wTvCalenderTitle;
    private LinearLayout wLyCalenderTitle;
    private ImageView wImCalenderPrevious, wImFilterTiemTitle, wImFilterDeviceTitle, wImFilterTypeTitle;
    private ImageView wImCalenderNext, wImDelete, wTvRight;
    private RelativeLayout wLyCalendar, wLyListSearch, wLyDelete, wLyListAlarm, wRlNoMsg;
    private DetectionAllImageAdapter adapter;
    private TextView wTvTiemFilter, wSelectorAll, wTvDeviceFilter;
    private DeviceDetailVo deviceDetailVo;
    private RlSearchDeviceAdapter rlSearchDeviceAdapter;
    /**
     * mdeviceNo is the device filter chosen from the device panel (null or empty means every
     * device), oldDeviceNo holds the previous choice so a repeated pick does not refetch, and
     * event comes from the "EVENT" extra and picks the title and whether an event parameter is
     * sent.
     */
    private String mdeviceNo, oldDeviceNo, event;
    private TextView wTvTypeFilter, wTvTitle, wTvVideoNull;
    private LinearLayout wLyFilter, wLyDeviceFilter, wLyTypeTitle;
    private RecyclerView wListSearchDevice, wListSearchAlarm;
    private RlSearchAlarmTypeAdapter rlSearchAlarmTypeAdapter;
    private View wViewLine;
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList;
    private List<AlarmType> alarmTypes;
    /**
     * This list instance is shared with DetectionAllImageAdapter, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced; page 1 clears it and later pages
     * append to it.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists;
    /**
     * When loadDataDevice runs, the first entry is a synthetic "All" device with no device number,
     * so a size above 1 means at least one real device is present.
     */
    List<DeviceVo> deviceDataLists;
    private RefreshLayout refreshLayout;
    /**
     * Beans that were checked when delete was tapped, kept so that dels can remove them from the
     * local list once the server confirms the batch delete.
     */
    private List<MotionDetectionVideoBean> removeMsg;
    /**
     * selectorYear and selectorMonth track the month shown in the calendar header; the arrow
     * handlers update them beside the CalendarView's own scrolling, so the two must move together.
     */
    private int selectorYear;
    /**
     * Today as yyyyMMdd, compared with date (same format) to decide whether the time filter label
     * reads "today" or shows the full date.
     */
    private String currentDate;
    private String date;
    /**
     * Day filter sent as "startTime"; it is set on start and on every calendar selection.
     */
    private String startTime;
    private int selectorMonth;
    /**
     * Selected alarm type; 0 means no type filter, and the request omits the parameter in that
     * case.
     */
    private int alarmType;
    /**
     * Counts arrow steps from the starting month: it starts at 1, reaching 2 hides the next arrow
     * and reaching 0 hides the previous arrow, so the header allows one month either side of the
     * start.
     */
    private int clickTag = 1;
    /**
     * Last scroll state reported by the list's scroll listener, used to refuse opening the
     * calendar while the list is still moving.
     */
    private int mNewState;
    /**
     * True when the last page came back full (10 items); remembered so that leaving edit mode can
     * restore load-more to what the data allows.
     */
    private boolean enableLoadMore;
    /**
     * One listener serves every clickable view on the screen and dispatches by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    // Selected means edit mode is on, so this branch leaves it: items lose their
                    // checkboxes and refresh and load-more return to their normal state.
                    if (wTvRight.isSelected()) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        wTvRight.setSelected(false);
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                        // The device filter is re-enabled only in all-devices mode with more than
                        // the synthetic "All" entry, e.g. "All" plus one device gives size 2 and
                        // enables it.
                        if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                            wLyDeviceFilter.setEnabled(true);
                            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        } else {
                            wLyDeviceFilter.setEnabled(false);
                        }
                        wLyCalenderTitle.setEnabled(true);
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        wLyDelete.setVisibility(View.GONE);
                        wLyFilter.setVisibility(View.VISIBLE);
                    } else {
                        // Entering edit mode: every item shows a checkbox and starts unchecked,
                        // and refresh, load-more and the filters are disabled so the list cannot
                        // change while items are being selected.
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(true);
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                        wLyDeviceFilter.setEnabled(false);
                        wLyCalenderTitle.setEnabled(false);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wLyDelete.setVisibility(View.VISIBLE);
                        wLyFilter.setVisibility(View.GONE);
                        wTvRight.setSelected(true);
                        // Closes any open device panel and calendar so they do not stay over the
                        // list during selection.
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.im_delete:
                    // Collects the tids of checked items for the server and keeps the matching
                    // beans in removeMsg for the local removal after success; with nothing checked
                    // a toast is shown instead of the dialog.
                    JSONArray unreadIds = new JSONArray();
                    removeMsg = new ArrayList<>();
                    for (MotionDetectionVideoBean msg : motionDetectionVideolists) {
                        if (msg.isChecked()) {
                            unreadIds.put(msg.getTid());
                            removeMsg.add(msg);
                        }
                    }
                    if (unreadIds.length() > 0) {
                        showDelDialog(unreadIds);
                    } else {
                        ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_no_data);
                    }
                    break;
                case R.id.tv_selector_all:
                    // Select-all toggles: when already selected it unchecks every item and
                    // restores the "all" label, otherwise it checks every item and shows "not
                    // all".
                    if (wSelectorAll.isSelected()) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        wSelectorAll.setText(getString(R.string.str_all));
                        wSelectorAll.setSelected(false);
                    } else {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(true);
                        }
                        wSelectorAll.setText(getString(R.string.str_not_all));
                        wSelectorAll.setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.ly_calendar:
                    // Tapping the calendar overlay's background closes the calendar.
                    wLyCalenderTitle.setSelected(false);
                    wLyCalendar.setVisibility(View.GONE);
                    break;
                case R.id.ly_calendar_title:
                    if (wLyCalenderTitle.isSelected()) {
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    } else {
                        // The calendar opens only when the list is idle; during a fling or drag a
                        // toast asks the user to wait.
                        if (mNewState == RecyclerView.SCROLL_STATE_IDLE) {
                            wLyCalenderTitle.setSelected(true);
                            wImFilterTiemTitle.setSelected(true);
                            wLyCalendar.setVisibility(View.VISIBLE);
                            // Limits selectable days from the first day of 2010 up to today's date
                            // as reported by the calendar.
                            wCalendar.setSelectCalendarRange(2010, 1, 1, wCalendar.getCurYear(), wCalendar.getCurMonth(), wCalendar.getCurDay());
                            wLyListSearch.setVisibility(View.GONE);
                            wImFilterDeviceTitle.setSelected(false);
                        } else {
                            ToastUtil.showToast(MotionDetectionAllImageActivity.this, getString(R.string.sliding_prompt));
                        }
                    }
                    break;
                case R.id.im_calender_next:
                    wCalendar.scrollToNext(true);
                    // Year rollover: stepping forward from month 12 gives 13, which becomes month
                    // 1 of the next year.
                    selectorMonth = selectorMonth + 1;
                    if (selectorMonth == 13) {
                        selectorYear = selectorYear + 1;
                        selectorMonth = 1;
                    }
                    wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                    clickTag++;
                    if (clickTag == 2) {
                        wImCalenderNext.setVisibility(View.GONE);
                    }
                    wImCalenderPrevious.setVisibility(View.VISIBLE);
                    break;
                case R.id.im_calender_previous:
                    wCalendar.scrollToPre(true);
                    // Stepping back from month 1 gives 0, which becomes month 12 of the previous
                    // year.
                    selectorMonth = selectorMonth - 1;
                    if (selectorMonth == 0) {
                        selectorYear = selectorYear - 1;
                        selectorMonth = 12;
                    }
                    wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                    clickTag--;
                    if (clickTag == 0) {
                        wImCalenderPrevious.setVisibility(View.GONE);
                    }
                    wImCalenderNext.setVisibility(View.VISIBLE);
                    break;
                case R.id.ly_device_filter:
                    // Toggles the device panel; opening it also closes the calendar so only one
                    // overlay is visible at a time.
                    if (wLyListSearch.getVisibility() == View.VISIBLE) {
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                    } else {
                        wLyListSearch.setVisibility(View.VISIBLE);
                        wImFilterDeviceTitle.setSelected(true);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ly_type_title:
                    // Toggles the alarm-type panel with the same rule, closing the calendar when
                    // it opens.
                    if (wLyListAlarm.getVisibility() == View.VISIBLE) {
                        wLyListAlarm.setVisibility(View.GONE);
                        wImFilterTypeTitle.setSelected(false);
                    } else {
                        wLyListAlarm.setVisibility(View.VISIBLE);
                        wImFilterTypeTitle.setSelected(true);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * page is 1-based and sent as "pageNo"; lastId is the tid of the last loaded item, sent as a
     * cursor and reset to 0 whenever page 1 is requested.
     */
    private int page = 1;
    long lastId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_detection_all_image);
        // Formats the current time as yyyyMMdd, e.g. month 7 day 4 gives "...0704"; date starts
        // equal to it so the first load counts as today.
        currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        date = currentDate;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        wTvRight = (ImageView) findViewById(R.id.iv_right);
        wTvRight.setVisibility(View.VISIBLE);
        wTvRight.setImageResource(R.mipmap.im_edit_normal);
        wTvRight.setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        // A null device extra means all-devices mode: the device list is loaded and the device
        // filter stays usable.
        event = getIntent().getStringExtra("EVENT");
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        wLyDeviceFilter = (LinearLayout) findViewById(R.id.ly_device_filter);
        wViewLine = findViewById(R.id.view_line);
        wLyFilter = (LinearLayout) findViewById(R.id.ly_filter);
        wLyTypeTitle = (LinearLayout) findViewById(R.id.ly_type_title);
        wLyDeviceFilter.setOnClickListener(onClickListener);
        wLyTypeTitle.setOnClickListener(onClickListener);
        wTvDeviceFilter = (TextView) findViewById(R.id.tv_device_filter);
        wTvTypeFilter = (TextView) findViewById(R.id.tv_type_filter);
        wLyListSearch = (RelativeLayout) findViewById(R.id.ly_list_search);
        wLyListAlarm = (RelativeLayout) findViewById(R.id.ly_list_alarm);
        wTvTiemFilter = (TextView) findViewById(R.id.tv_tiem_filter);
        wTvVideoNull = (TextView) findViewById(R.id.tv_video_null);
        wLyCalendar = (RelativeLayout) findViewById(R.id.ly_calendar);
        wLyCalendar.setOnClickListener(onClickListener);
        wLyCalenderTitle = (LinearLayout) findViewById(R.id.ly_calendar_title);
        wLyCalenderTitle.setOnClickListener(onClickListener);
        wCalendar = (CalendarView) findViewById(R.id.calendar);
        wImCalenderPrevious = (ImageView) findViewById(R.id.im_calender_previous);
        wImCalenderPrevious.setOnClickListener(onClickListener);
        wTvCalenderTitle = (TextView) findViewById(R.id.tv_calender_title);
        wImCalenderNext = (ImageView) findViewById(R.id.im_calender_next);
        wImFilterTiemTitle = (ImageView) findViewById(R.id.im_filter_tiem_title);
        wImFilterDeviceTitle = (ImageView) findViewById(R.id.im_filter_device_title);
        wImFilterTypeTitle = (ImageView) findViewById(R.id.im_filter_type_title);
        wLyDelete = (RelativeLayout) findViewById(R.id.ly_delete);
        wSelectorAll = (TextView) findViewById(R.id.tv_selector_all);
        wImDelete = (ImageView) findViewById(R.id.im_delete);
        wImDelete.setOnClickListener(onClickListener);
        wSelectorAll.setOnClickListener(onClickListener);
        wImCalenderNext.setOnClickListener(onClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The list adapter receives the shared list, so later changes to motionDetectionVideolists
        // show after notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        alarmTypes = new ArrayList<>();
        deviceDataLists = new ArrayList<>();
        motionDetectionVideolists = new ArrayList<>();
        removeMsg = new ArrayList<>();
        adapter = new DetectionAllImageAdapter(this, motionDetectionVideolists);
        recyclerView.setAdapter(adapter);
        wRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_msg);
        wListSearchDevice = (RecyclerView) findViewById(R.id.list_search_device);
        wListSearchAlarm = (RecyclerView) findViewById(R.id.list_search_alarm);
        mCloudVideoDataList = new ArrayList<>();
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.color_f7f7f7);
        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts at page 1 and passes the layout so the callback
                // finishes the refresh animation instead of showing a progress dialog.
                page = 1;
                requestMotionDetectionListData(refreshlayout);
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for the next page; if that request fails, onError steps page back
                // so the same page is requested again.
                page = page + 1;
                requestMotionDetectionListData(refreshlayout);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState == RecyclerView.SCROLL_STATE_IDLE : 为停止滑动状态
                mNewState = newState;
            }
        });
        wLyListSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the panel's backdrop closes it; returning true consumes the touch so it
                // does not reach the list behind.
                wLyListSearch.setVisibility(View.GONE);
                wImFilterDeviceTitle.setSelected(false);
                return true;
            }
        });
        wLyListAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wLyListAlarm.setVisibility(View.GONE);
                wImFilterTypeTitle.setSelected(false);
                return true;
            }
        });
        initData();
    }

    /**
     * Starts the calendar-marks and mark-read requests, sets the title from event, builds both
     * filter panels and their listeners, sets up the calendar, and requests the first page.
     */
    @Override
    public void initData() {
        requestHaveImageDate();
        messagAllRead();
        // "2" and "3" only change the title, while "4" also hides the device filter and its
        // divider.
        if (event.equals("2")) {
            wTvTitle.setText(R.string.str_detect_alarm_records);
        } else if (event.equals("3")) {
            wTvTitle.setText(getString(R.string.hunman_detection_contetext1));
        } else if (event.equals("4")) {
            wTvTitle.setText(R.string.str_message_list);
            wLyDeviceFilter.setVisibility(View.GONE);
            wViewLine.setVisibility(View.GONE);
        }
        if (deviceDetailVo == null) {
            //设备列表
            loadDataDevice();
        }
        rlSearchDeviceAdapter = new RlSearchDeviceAdapter(this, deviceDataLists);
        wListSearchDevice.setLayoutManager(new GridLayoutManager(this, 1));
        wListSearchDevice.setAdapter(rlSearchDeviceAdapter);
        // Builds alarm types "0" to "3" with "0" selected; type "2" is added only when a fixed
        // device has that exact pid, so in all-devices mode the panel lists "0", "1" and "3".
        for (int i = 0; i < 4; i++) {
            AlarmType alarmType = new AlarmType();
            alarmType.setmType(i + "");
            if (i == 0) {
                alarmType.setIsSelect(true);
            } else {
                alarmType.setIsSelect(false);
            }
            if (deviceDetailVo == null || !"00230001".equals(deviceDetailVo.getPid())) {
                if (i == 2) {

                } else {
                    alarmTypes.add(alarmType);
                }
            } else {
                alarmTypes.add(alarmType);
            }
        }
        rlSearchAlarmTypeAdapter = new RlSearchAlarmTypeAdapter(this, alarmTypes);
        wListSearchAlarm.setLayoutManager(new GridLayoutManager(this, 1));
        wListSearchAlarm.setAdapter(rlSearchAlarmTypeAdapter);
        adapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checkbox tap in edit mode flips that item's checked flag.
                if (motionDetectionVideolists.get(position).isChecked()) {
                    motionDetectionVideolists.get(position).setChecked(false);
                } else {
                    motionDetectionVideolists.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a Snapshot for every loaded item and records the index of the tapped item
                // by matching tid, so the viewer opens on it and can page through the rest.
                int currentitem = 0;
                ArrayList<Snapshot> list = new ArrayList<>();
                for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                    MotionDetectionVideoBean bean = motionDetectionVideolists.get(i);
                    if (bean.getTid() == motionDetectionVideolists.get(position).getTid()) {
                        currentitem = i;
                    }
                    Snapshot snapshot = new Snapshot();
                    // createDate is divided by 1000, so a value of 1700000000000 becomes the
                    // string "1700000000".
                    snapshot.setDateTime(String.valueOf(bean.getCreateDate() / 1000));
                    snapshot.setUid(null);
                    snapshot.setFileName(null);
                    snapshot.setPath(bean.getAttach());
                    snapshot.setTid(bean.getTid());
                    snapshot.setRemark(bean.getRemark());
                    list.add(snapshot);
                }
                String msgUrl = motionDetectionVideolists.get(position).getAttach();
                // jpg attachments open the snapshot viewer with request code 16, which
                // onActivityResult uses to reload; other types play the attachment URL as video
                // when one is present, else show a toast.
                if ("jpg".equals(motionDetectionVideolists.get(position).getAttachType())) {
                    SnapshotLocalActivity.start(MotionDetectionAllImageActivity.this, list, currentitem, 1, 16);
                } else {
                    if (StringUtils.isNotEmpty(msgUrl)) {
                        KapinjiH264G711VideoPlayActivity.start(MotionDetectionAllImageActivity.this, motionDetectionVideolists.get(position).getAttach(), getString(R.string.cloud_video_play));
                    } else {
                        ToastUtil.showToast(MotionDetectionAllImageActivity.this, getString(R.string.str_no_video_tip));
                    }
                }
            }
        });
        //长按删除
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(MotionDetectionAllImageActivity.this).setTitle(R.string.str_tip)
                        .setMessage(getString(R.string.str_del_all_image))
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Long press confirms and then deletes one message by its tid
                                // through messageDel.
                                long Id = motionDetectionVideolists.get(position).getTid();
                                messageDel(Id, position);
                            }
                        }).setNegativeButton(R.string.str_cancel, null).show();
                return false;
            }
        });
        rlSearchDeviceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the chosen device as selected and stores its number; picking a device
                // with the same non-null number as before changes nothing and sends no request.
                oldDeviceNo = mdeviceNo;
                wLyListSearch.setVisibility(View.GONE);
                for (int i = 0; i < deviceDataLists.size(); i++) {
                    deviceDataLists.get(i).setSelect(false);
                }
                deviceDataLists.get(position).setSelect(true);
                rlSearchDeviceAdapter.notifyDataSetChanged();
                wImFilterDeviceTitle.setSelected(false);
                mdeviceNo = deviceDataLists.get(position).getDeviceNo();
                if (mdeviceNo != null && mdeviceNo.equals(oldDeviceNo)) {

                } else {
                    // The synthetic "All" entry has no device number, so choosing it shows the
                    // all-devices label and the request carries no deviceNo.
                    if (TextUtils.isEmpty(mdeviceNo)) {
                        wTvDeviceFilter.setText(getString(R.string.str_all_device));
                    } else {
                        wTvDeviceFilter.setText(deviceDataLists.get(position).getDeviceName());
                    }
                    page = 1;
                    requestMotionDetectionListData(null);
                }
            }
        });
        rlSearchAlarmTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wLyListAlarm.setVisibility(View.GONE);
                // alarmType is parsed from the type string, so the request filter updates even if
                // the label switch below does not match.
                alarmType = Integer.parseInt(alarmTypes.get(position).getmType());
                int alarmMode = 0;
                for (int i = 0; i < alarmTypes.size(); i++) {
                    alarmTypes.get(i).setIsSelect(false);
                }
                alarmTypes.get(position).setIsSelect(true);
                rlSearchAlarmTypeAdapter.notifyDataSetChanged();
                wImFilterTypeTitle.setSelected(false);
                String type = alarmTypes.get(position).getmType();
                // Maps the type string to a mode and then to a label; an unknown string gives -1
                // and leaves the label as it was.
                switch (type) {
                    case "0":
                        alarmMode = 0;
                        break;
                    case "1":
                        alarmMode = 1;
                        break;
                    case "2":
                        alarmMode = 2;
                        break;
                    case "3":
                        alarmMode = 3;
                        break;
                    case "4":
                        alarmMode = 4;
                        break;
                    default:
                        alarmMode = -1;
                        break;
                }
                switch (alarmMode) {
                    case 0:
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_all));
                        break;
                    case 1:
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_jingguo));
                        break;
                    case 2:
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_anmenlig));
                        break;
                    case 3:
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_douliu));
                        break;
                    case 4:
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_beiqiao));
                        break;
                    default:
                        break;
                }
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        wCalendar.setCalendarItemHeight(90);
        // Month swiping is off, so the month changes only through the header arrows, which keeps
        // selectorYear and selectorMonth in step with the view.
        wCalendar.setMonthViewScrollable(false);
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Month and day are zero-padded so date matches the yyyyMMdd form of currentDate,
                // e.g. month 7 day 4 gives "07" and "04".
                String MON, DAY;
                if (calendar.getMonth() < 10) {
                    MON = "0" + calendar.getMonth();
                } else {
                    MON = calendar.getMonth() + "";
                }
                if (calendar.getDay() < 10) {
                    DAY = "0" + calendar.getDay();
                } else {
                    DAY = calendar.getDay() + "";
                }
                date = calendar.getYear() + MON + DAY;
                wLyCalendar.setVisibility(View.GONE);
                wLyCalenderTitle.setSelected(false);
                // A selection closes the calendar, updates the label, sets startTime as
                // yyyy-MM-dd, and reloads from page 1.
                mCloudVideoDataList.clear();
                DialogMaker.showProgressDialog(MotionDetectionAllImageActivity.this, getString(R.string.str_video_loading_tips));
                if (currentDate.equals(date)) {
                    wTvTiemFilter.setText(R.string.str_today);
                } else {
                    wTvTiemFilter.setText(calendar.getYear() + "-" + MON + "-" + DAY);
                }
                startTime = calendar.getYear() + "-" + MON + "-" + DAY;
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        wCalendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Returning true blocks selection of any day whose start is later than the current
                // time, so future days cannot be chosen.
                return System.currentTimeMillis() < calendar.getTimeInMillis();
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
            }
        });
        // The header and selectorYear and selectorMonth start from the calendar's current month so
        // the arrow arithmetic begins there.
        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + wCalendar.getCurMonth() + getString(R.string.calendar_month));

        selectorYear = wCalendar.getCurYear();
        selectorMonth = wCalendar.getCurMonth();
        // With a fixed device, its name is shown greyed out and the device filter is disabled with
        // its arrow hidden.
        if (deviceDetailVo != null) {
            wTvDeviceFilter.setText(deviceDetailVo.getDeviceName());
            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
            wLyDeviceFilter.setEnabled(false);
            wImFilterDeviceTitle.setVisibility(View.GONE);
        }
        // The first load filters on today's date, built from the calendar's current year, month
        // and day.
        startTime = wCalendar.getCurYear() + "-" + wCalendar.getCurMonth() + "-" + wCalendar.getCurDay();
        page = 1;
        requestMotionDetectionListData(null);
    }

    /**
     * Both flags together bring an existing instance in the task to the front, clear the
     * activities above it, and deliver the intent through onNewIntent instead of creating a new
     * instance.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, String event) {
        Intent intent = new Intent(context, MotionDetectionAllImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("EVENT", event);
        context.startActivity(intent);
    }

    /**
     * A null layout means the call came from code rather than a pull gesture, so a progress dialog
     * covers the request instead of the refresh header.
     */
    public void requestMotionDetectionListData(final RefreshLayout refreshlayout) {
        if (refreshlayout == null) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // A page-1 request drops the cursor so the server starts from the newest entries.
        if (page == 1) {
            lastId = 0;
        }
        if (!TextUtils.isEmpty(startTime)) {
            requestDataBase.put("startTime", startTime);
        }
        requestDataBase.put("userId", AccountUtil.getInstance().getAccountInfo(this).getUserId());
        requestDataBase.put("pageSize", 10);
        requestDataBase.put("pageNo", page);
        requestDataBase.put("lastId", lastId);
        // The event parameter is sent only for "3"; other events request the same list without it.
        if ("3".equals(event)) {
            requestDataBase.put("event", event);
        }
        if (alarmType != 0) {
            requestDataBase.put("alarmType", alarmType);
        }
        // "type" is always "3", the same message type that messagAllRead marks as read.
        requestDataBase.put("type", "3");
        requestDataBase.put("pageSize", 10);
        // A fixed device from the intent wins over the panel choice; otherwise the panel's device
        // number is sent only when non-empty.
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            if (!TextUtils.isEmpty(mdeviceNo)) {
                requestDataBase.put("deviceNo", mdeviceNo);
            }
        }
        Type type = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/message/list", requestDataBase,
                type, new HttpCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String url, Object data) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo vo = (BaseVo) data;
                        if (200 == vo.getCode()) {
                            // Page 1 clears the list before appending so a refresh or filter
                            // change replaces old rows, and the matching refresh or load-more
                            // animation is finished.
                            if (page == 1) {
                                motionDetectionVideolists.clear();
                                if (refreshlayout != null) {
                                    refreshlayout.finishRefresh();
                                }
                            } else {
                                if (refreshlayout != null) {
                                    refreshlayout.finishLoadMore();
                                }
                            }
                            if (vo.getResult() != null) {
                                motionDetectionVideolists.addAll(((BaseListVo<List<MotionDetectionVideoBean>>) vo.getResult()).getResult());
                                if (((BaseListVo<List<MotionDetectionVideoBean>>) vo.getResult()).getResult().size() > 0) {
                                    // The tid of the last row becomes the cursor for the next
                                    // page; an empty page keeps the old cursor.
                                    lastId = motionDetectionVideolists.get(motionDetectionVideolists.size() - 1).getTid();
                                }
                                // Fewer than the page size of 10 means no further pages, e.g. 7
                                // items turn load-more off while exactly 10 keep it on.
                                if (((BaseListVo<List<MotionDetectionVideoBean>>) vo.getResult()).getResult().size() < 10) {
                                    enableLoadMore = false;
                                } else {
                                    enableLoadMore = true;
                                }
                                // The edit button appears only when there are rows, and the empty
                                // view shows otherwise.
                                if (motionDetectionVideolists.size() > 0) {
                                    wRlNoMsg.setVisibility(View.GONE);
                                    wTvRight.setVisibility(View.VISIBLE);
                                } else {
                                    wTvRight.setVisibility(View.GONE);
                                    wRlNoMsg.setVisibility(View.VISIBLE);
                                }
                                refreshLayout.setEnableLoadMore(enableLoadMore);
                            } else {
                                ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        // The refresh animation is finished only for pull or load-more requests,
                        // and a failed load-more steps page back so a retry asks for the same
                        // page.
                        DialogMaker.dismissProgressDialog();
                        if (refreshlayout != null) {
                            if (page == 1) {
                                refreshlayout.finishRefresh();
                            } else {
                                page = page - 1;
                                refreshlayout.finishLoadMore();
                            }
                        }
                        ToastUtil.showToast(MotionDetectionAllImageActivity.this,
                                getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
    }

    /**
     * Fetches the days that have detections, optionally for the fixed device, and marks them on
     * the calendar.
     */
    public void requestHaveImageDate() {
        RequestDataBase rdb = new RequestDataBase(this);
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            rdb.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/detection/count", rdb, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object data) {
                // Finishes any running pull-refresh after 1000 ms with a success state.
                refreshLayout.finishRefresh(1000, true);
                BaseVo<ArrayList<CloudHaveVideoDateBean>> vo = (BaseVo<ArrayList<CloudHaveVideoDateBean>>) data;
                if (200 == vo.getCode()) {
                    Map<String, Calendar> map = new HashMap<>();
                    for (int i = 0; i < vo.getResult().size(); i++) {
                        // Each day string is read by fixed positions: characters 0-3 are the year,
                        // 5-6 the month and 8-9 the day, so a form such as yyyy-MM-dd is required.
                        int year = Integer.parseInt(vo.getResult().get(i).getDay().substring(0, 4));
                        int month = Integer.parseInt(vo.getResult().get(i).getDay().substring(5, 7));
                        int day = Integer.parseInt(vo.getResult().get(i).getDay().substring(8, 10));
                        // Keys by the scheme Calendar's string form, so repeated entries for the
                        // same day collapse into one mark.
                        map.put(getSchemeCalendar(year, month, day, 0xFF40db25, "").toString(),
                                getSchemeCalendar(year, month, day, 0xFF40db25, ""));
                    }
                    wCalendar.setSchemeDate(map);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Batch-deletes the given ids; on success it removes the kept beans locally and leaves edit
     * mode, and on failure it keeps edit mode and the selection.
     */
    private void dels(JSONArray unreadIds) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase base = new RequestDataBase(this);
        base.put("ids", unreadIds);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/message/batch/delete", base, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) data;
                if (200 == vo.getCode()) {
                    if (removeMsg != null) {
                        motionDetectionVideolists.removeAll(removeMsg);
                    }
                    // When rows remain, their checkboxes are hidden in place; when the list became
                    // empty, page 1 is reloaded so any rows the server still has appear.
                    if (motionDetectionVideolists.size() > 0) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page = 1;
                        requestMotionDetectionListData(null);
                    }
                    // Mirrors leaving edit mode from the top-right button and also resets the
                    // select-all label and state.
                    wTvRight.setSelected(false);
                    wSelectorAll.setText(getString(R.string.str_all));
                    wSelectorAll.setSelected(false);
                    wLyDelete.setVisibility(View.GONE);
                    wLyFilter.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(enableLoadMore);
                    if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                        wLyDeviceFilter.setEnabled(true);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                    } else {
                        wLyDeviceFilter.setEnabled(false);
                    }
                    wLyCalenderTitle.setEnabled(true);
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Puts the synthetic "All" entry, selected and without a device number, first before the login
     * check, so the panel always has it even when no request is sent.
     */
    private void loadDataDevice() {
        deviceDataLists.clear();
        DeviceVo deviceVo = new DeviceVo();
        deviceVo.setDeviceName(getString(R.string.str_all));
        deviceVo.setSelect(true);
        deviceDataLists.add(deviceVo);
        Type type = new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().get(String.format("https://camera-api.example/api/device/user/%s", AccountUtil.getInstance().getAccountInfo(this).getUserId()),
                type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object data) {
                        BaseVo<List<DeviceVo>> baseVo = (BaseVo<List<DeviceVo>>) data;
                        List<DeviceVo> result = baseVo.getResult();
                        // Real devices follow the "All" entry; fewer than 2 entries means no
                        // devices, so the filter is greyed out and disabled.
                        deviceDataLists.addAll(result);
                        rlSearchDeviceAdapter.notifyDataSetChanged();
                        if (deviceDataLists.size() < 2) {
                            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                            wLyDeviceFilter.setEnabled(false);
                            wImFilterDeviceTitle.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    /**
     * Marks type-3 messages as read for the fixed device, or for every device when none is fixed,
     * and on success refreshes the stored unread counts.
     */
    private void messagAllRead() {
        RequestDataBase base = new RequestDataBase(this);
        base.put("type", 3);
        if (deviceDetailVo != null) {
            base.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/message/type/read", base, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                // Success and error both dismiss the shared progress dialog.
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) data;
                if (200 == vo.getCode()) {
                    //新消息、红点
                    Log.d("消息已读--------》", "成功");
                    loadNewMessageData();
                } else {
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Confirms a batch delete of the checked ids before calling dels.
     */
    private void showDelDialog(final JSONArray unreadIds) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(getString(R.string.str_del_all_image))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dels(unreadIds);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * 时间选择map
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color,
                                       String text) {
        // Builds a calendar cell for one day with the mark color and text used by setSchemeDate.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }

    /**
     * Requests the unread message counts for the user (read = 0) and saves the result's string
     * form through AccountUtil; a null payload or a failure during saving is ignored.
     */
    private void loadNewMessageData() {
        Type type = new TypeToken<BaseVo<MsgUnreadVo>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("userId", AccountUtil.getInstance().getAccountInfo(this).getUserId());
        requestDataBase.put("read", 0);
        if(DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/message/getMsgCount", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                if (data == null) return;
                BaseVo vo = (BaseVo) data;
                if (200 == vo.getCode()) {
                    if (vo.getResult() != null) {
                        MsgUnreadVo unreadVo = (MsgUnreadVo) vo.getResult();
                        if (unreadVo != null) {
                            try {
                                AccountUtil.getInstance().saveUnreadMsg(MotionDetectionAllImageActivity.this, unreadVo.toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
            }
        });
    }

    /**
     * Request code 16 is the one used when opening the snapshot viewer; an OK result from it
     * reloads the list from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK) {
            page = 1;
            requestMotionDetectionListData(null);
        }
    }

    /**
     * Deletes one message by id and, on success, reloads the list from page 1 instead of removing
     * the row locally.
     */
    private void messageDel(long id, final int position) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase base = new RequestDataBase(this);
        base.put("id", id);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/message/delete", base, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) data;
                if (200 == vo.getCode()) {
                    page = 1;
                    requestMotionDetectionListData(null);
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
