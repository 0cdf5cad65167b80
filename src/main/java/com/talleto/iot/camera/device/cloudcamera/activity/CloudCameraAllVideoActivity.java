/*
 * Shows a device's cloud-stored video clips for one chosen day, loading them from the server ten
 * at a time, and lets the user pick the day from a calendar, play a clip, or delete clips.
 * onCreate sets the day to today and calls initView, which binds the views and then calls initData
 * to start the first load. Each successful list load then calls requestHaveVideoDate, which marks
 * every day that has recordings on the calendar. The page, the lastId cursor, the day and the clip
 * list are shared by the click handlers, the refresh callbacks and the response handlers, and the
 * adapter draws the same list object. Edit mode, switched by the right title button, locks
 * refresh, load-more and the calendar while clips are selected for deletion.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHaveVideoDateBean;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.device.camera.activity.KapinjiH264G711VideoPlayActivity;
import com.talleto.iot.camera.device.cloudcamera.adapter.CloudCameraAllVideoAdapter;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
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

import org.json.JSONArray;

/**
 * Needs a device number, from either the EXTRA_DATA or the DEVICE_NO extra, plus a
 * CLOUD_STATUS_DATA extra and a JUMP_ACTIVITY_TYPE extra, all put in by the two start overloads.
 */
public class CloudCameraAllVideoActivity extends BaseActivity {

    private TextView wTvRight;
    private TextView wTvCalenderTitle;
    private TextView wTvVideoNull;
    private ImageView wImgCalender;
    private ImageView wImCalenderNext;
    private ImageView wImCalenderPrevious;
    private LinearLayout wLyCalendar;
    private CalendarView wCalendar;
    /**
     * Its selected state records whether the calendar panel is open; the click handlers flip it
     * together with the arrow image and the panel's visibility.
     */
    private LinearLayout wLyCalenderTitle;
    private TextView wTvVideoDate;
    private RelativeLayout wLyDelete;
    private TextView wSelectorAll;
    private ImageView wImDelete;

    /**
     * When both this and deviceNo are set, requests take the device number from this object.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * The adapter gets this same list object, so changes here only appear on screen after
     * notifyDataSetChanged; the field is never reassigned.
     */
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    /**
     * Holds the clips that the next confirmed delete will drop from the list; it is rebuilt before
     * each delete dialog, and a cancelled dialog leaves it as it was.
     */
    private List<CloudHistoryPlayBackBean> removeMsg = new ArrayList<>();
    private CloudSaveStatusBean mCloudSaveStatusData;
    private CloudCameraAllVideoAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Eight digits with zero-padded month and day, sent as startTime; month 3 is written as 03.
     */
    private String date;
    /**
     * "0" opens CloudCameraCloudVideoPlayActivity and any other value opens
     * KapinjiH264G711VideoPlayActivity; equals is called on it, so it must be non-null when an
     * item is tapped.
     */
    private String mJumpType;
    /**
     * Page 1 resets the lastId cursor and replaces the list; any higher value only means "append",
     * because the server position comes from lastId.
     */
    private int page = 1;
    /**
     * Fixed when the activity is created and compared with date to decide whether the label reads
     * "today".
     */
    private String currentDate;
    /**
     * Holds the last RecyclerView scroll state; the calendar only opens while this is 0, which
     * means the list is idle.
     */
    private int mNewState;
    private String deviceNo;

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.ly_calendar_title:
                    if (wLyCalenderTitle.isSelected()) {
                        wLyCalenderTitle.setSelected(false);
                        wImgCalender.setBackground(CloudCameraAllVideoActivity.this.getResources().getDrawable(R.mipmap.im_visibility));
                        wLyCalendar.setVisibility(View.GONE);
                    } else {
                        // While the list is still scrolling, the calendar stays closed and a toast
                        // is shown.
                        if (mNewState == 0) {
                            wLyCalenderTitle.setSelected(true);
                            wImgCalender.setBackground(CloudCameraAllVideoActivity.this.getResources().getDrawable(R.mipmap.im_gone));
                            wLyCalendar.setVisibility(View.VISIBLE);
                            Date cDate = new Date();
                            // Only days from the start of 2010 up to the calendar's current day
                            // can be selected.
                            wCalendar.setSelectCalendarRange(2010,1,1,wCalendar.getCurYear(),wCalendar.getCurMonth(),wCalendar.getCurDay());
                        }else {
                            ToastUtil.showToast(CloudCameraAllVideoActivity.this, getString(R.string.sliding_prompt));
                        }
                    }
                    break;
                // Tapping the calendar container closes it the same way a second tap on the title
                // does.
                case R.id.ly_calendar:
                    wLyCalenderTitle.setSelected(false);
                    wImgCalender.setBackground(CloudCameraAllVideoActivity.this.getResources().getDrawable(R.mipmap.im_visibility));
                    wLyCalendar.setVisibility(View.GONE);
                    break;
                // The arrows hide each other, so the month view moves only between the current
                // month and the one before it; month swiping is turned off in initData.
                case R.id.im_calender_next:
                    wCalendar.scrollToNext(true);
                    wImCalenderNext.setVisibility(View.GONE);
                    wImCalenderPrevious.setVisibility(View.VISIBLE);
                    wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + wCalendar.getCurMonth() + getString(R.string.calendar_month));
                    break;
                // The title is computed from the current month minus one, and January wraps to
                // December of the year before, e.g. current month 1 gives (year − 1) and "12".
                case R.id.im_calender_previous:
                    wCalendar.scrollToPre(true);
                    wImCalenderNext.setVisibility(View.VISIBLE);
                    wImCalenderPrevious.setVisibility(View.GONE);
                    if (wCalendar.getCurMonth() == 1) {
                        wTvCalenderTitle.setText(wCalendar.getCurYear() - 1 + getString(R.string.calendar_year) + "12" + getString(R.string.calendar_month));
                    } else {
                        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + (wCalendar.getCurMonth() - 1) + getString(R.string.calendar_month));
                    }

                    break;
                // The button's selected state records whether every item is checked, and each tap
                // flips all items and the label together.
                case R.id.tv_selector_all:
                    if (wSelectorAll.isSelected()) {
                        for (int i = 0; i < mCloudVideoDataList.size(); i++) {
                            mCloudVideoDataList.get(i).setChecked(false);
                        }
                        wSelectorAll.setText(getString(R.string.str_all));
                        wSelectorAll.setSelected(false);
                    } else {
                        for (int i = 0; i < mCloudVideoDataList.size(); i++) {
                            mCloudVideoDataList.get(i).setChecked(true);
                        }
                        wSelectorAll.setText(getString(R.string.str_not_all));
                        wSelectorAll.setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Gathers the tid of each checked clip into a JSON array for the server and the
                // matching beans into removeMsg for the local list; with nothing checked, no
                // dialog is shown.
                case R.id.im_delete:
                    JSONArray array1 = new JSONArray();
                    removeMsg = new ArrayList<>();
                    for (CloudHistoryPlayBackBean data : mCloudVideoDataList) {
                        if (data.isChecked()) {
                            array1.put(data.getTid());
                            removeMsg.add(data);
                        }
                    }
                    if (array1.length() > 0) {
                        showDelDialog(array1, R.string.del_all_video);
                    } else {
                        ToastUtil.showToast(CloudCameraAllVideoActivity.this, R.string.str_no_data);
                    }
                    break;
                // Leaving edit mode restores refresh, restores load-more to the value the last
                // page response computed, and re-enables the calendar title.
                case R.id.tv_right:
                    if (wTvRight.isSelected()) {
                        for (int i = 0; i < mCloudVideoDataList.size(); i++) {
                            mCloudVideoDataList.get(i).setEdit(false);
                        }
                        wTvRight.setSelected(false);
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                        wLyCalenderTitle.setEnabled(true);
                        wTvRight.setText(CloudCameraAllVideoActivity.this.getString(R.string.str_modify));
                        wLyDelete.setVisibility(View.GONE);
                    } else {
                        // Entering edit mode unchecks every item and turns off refresh, load-more
                        // and the calendar title, so the list cannot change while items are being
                        // selected.
                        for (int i = 0; i < mCloudVideoDataList.size(); i++) {
                            mCloudVideoDataList.get(i).setEdit(true);
                            mCloudVideoDataList.get(i).setChecked(false);
                        }
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                        wLyCalenderTitle.setEnabled(false);
                        wTvRight.setText(CloudCameraAllVideoActivity.this.getString(R.string.str_cancel));
                        wTvRight.setSelected(true);
                        wLyCalenderTitle.setSelected(false);
                        wImgCalender.setBackground(CloudCameraAllVideoActivity.this.getResources().getDrawable(R.mipmap.im_visibility));
                        wLyCalendar.setVisibility(View.GONE);
                        wLyDelete.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * The day is set before initView runs, because initView goes on to initData and the first
     * request, which reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_all_video);
        //当前日期
        currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        date = currentDate;
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cloud_storage);
        // Exactly one of these two is filled by the start overloads; the other stays null.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        deviceNo = getIntent().getStringExtra("DEVICE_NO");
        // Supplies the recordTime sent with every list request.
        mCloudSaveStatusData = (CloudSaveStatusBean) getIntent().getSerializableExtra("CLOUD_STATUS_DATA");
        wTvVideoDate = (TextView) findViewById(R.id.tv_video_date);
        wTvVideoNull = (TextView) findViewById(R.id.tv_video_null);
        wLyCalendar = (LinearLayout) findViewById(R.id.ly_calendar);
        wLyCalendar.setOnClickListener(onClickListener);
        wLyCalenderTitle = (LinearLayout) findViewById(R.id.ly_calendar_title);
        wImgCalender = (ImageView) findViewById(R.id.img_calender);
        wLyCalenderTitle.setOnClickListener(onClickListener);
        wCalendar = (CalendarView) findViewById(R.id.calendar);
        //上一月
        wImCalenderPrevious = (ImageView) findViewById(R.id.im_calender_previous);
        wImCalenderPrevious.setOnClickListener(onClickListener);
        //日历标题
        wTvCalenderTitle = (TextView) findViewById(R.id.tv_calender_title);
        //删除
        wLyDelete = (RelativeLayout) findViewById(R.id.ly_delete);
        wSelectorAll = (TextView) findViewById(R.id.tv_selector_all);
        wSelectorAll.setOnClickListener(onClickListener);
        wImDelete = (ImageView) findViewById(R.id.im_delete);
        wImDelete.setOnClickListener(onClickListener);
        //下一月
        wImCalenderNext = (ImageView) findViewById(R.id.im_calender_next);
        wImCalenderNext.setOnClickListener(onClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CloudCameraAllVideoAdapter(this, mCloudVideoDataList);
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.white);
        // Pull-to-refresh goes back to page 1; the response handlers call finishRefresh, and the
        // finishLoadMore call here runs right away without waiting for the response.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                requestAllCloudVideoListData();
                refreshLayout.finishLoadMore();
            }
        });
        // Load-more increments page only so the response appends instead of replacing; the request
        // itself uses lastId.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                requestAllCloudVideoListData();
                refreshLayout.finishLoadMore();
            }
        });
        // Only the scroll state is kept, so the calendar title handler can refuse to open while
        // the list moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;
            }
        });
        wTvRight = (TextView) findViewById(R.id.tv_right);
        wTvRight.setVisibility(View.VISIBLE);
        wTvRight.setText(getString(R.string.str_modify));
        wTvRight.setOnClickListener(onClickListener);

        // Runs last, so every view and listener is set before the first request can answer.
        initData();
    }

    @Override
    public void initData() {
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // This dialog is closed by requestHaveVideoDate's callbacks, or by the list request's
        // error, empty-result or offline paths.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        requestAllCloudVideoListData();
        // Players are started with request code 0x11, and onActivityResult reloads page 1 when one
        // returns RESULT_OK.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudHistoryPlayBackBean cloudVideoData = mCloudVideoDataList.get(position);
                if (mJumpType.equals("0")) {
                    CloudCameraCloudVideoPlayActivity.start(CloudCameraAllVideoActivity.this, cloudVideoData, getString(R.string.cloud_video_play), 0x11);
                } else {
                    KapinjiH264G711VideoPlayActivity.start(CloudCameraAllVideoActivity.this, cloudVideoData, getString(R.string.cloud_video_play), 0x11);
                }

            }
        });
        // In edit mode a tap on an item's selector flips only that item's checked flag.
        adapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCloudVideoDataList.get(position).isChecked()) {
                    mCloudVideoDataList.get(position).setChecked(false);
                } else {
                    mCloudVideoDataList.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // A long press always deletes just the pressed clip, replacing any earlier removeMsg
        // contents.
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JSONArray array = new JSONArray();
                removeMsg = new ArrayList<>();
                array.put(mCloudVideoDataList.get(position).getTid());
                removeMsg.add(mCloudVideoDataList.get(position));
                showDelDialog(array, R.string.del_selector_video);
                return false;
            }
        });

        // Month scrolling is turned off, so the arrow buttons are the only way to change the
        // month.
        wCalendar.setCalendarItemHeight(90);
        wCalendar.setMonthViewScrollable(false);
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Pads month and day to two digits, so month 3 and day 7 give "03" and "07", and
                // date becomes the year followed by "0307", the same form as currentDate.
                String month, day;
                if (calendar.getMonth() < 10) {
                    month = "0" + calendar.getMonth();
                } else {
                    month = "" + calendar.getMonth();
                }
                if (calendar.getDay() < 10) {
                    day = "0" + calendar.getDay();
                } else {
                    day = "" + calendar.getDay();
                }
                date = "" + calendar.getYear() + month + day;
                wLyCalendar.setVisibility(View.GONE);
                wLyCalenderTitle.setSelected(false);
                wImgCalender.setBackground(CloudCameraAllVideoActivity.this.getResources().getDrawable(R.mipmap.im_visibility));
                // The list is cleared at once so the old day's clips are not shown while page 1 of
                // the new day loads.
                mCloudVideoDataList.clear();
                DialogMaker.showProgressDialog(CloudCameraAllVideoActivity.this, getString(R.string.str_video_loading_tips));
                page = 1;
                requestAllCloudVideoListData();
                if (currentDate.equals(date)) {
                    wTvVideoDate.setText(R.string.str_today);
                } else {
                    wTvVideoDate.setText(calendar.getYear() + "/" + month + "/" + day);
                }

            }
        });
        wCalendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                long currentTime = System.currentTimeMillis();
                return currentTime < calendar.getTimeInMillis();
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
            }
        });
        // The first title shows the calendar's current year and month.
        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + wCalendar.getCurMonth() + getString(R.string.calendar_month));
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity and removes any
     * activities above it, instead of stacking a new one.
     */
    public static void start(Context from, DeviceDetailVo item, CloudSaveStatusBean cloudSaveStatusData, String jumpType) {
        Intent to = new Intent(from, CloudCameraAllVideoActivity.class);
        to.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        to.putExtra("EXTRA_DATA", item);
        to.putExtra("CLOUD_STATUS_DATA", cloudSaveStatusData);
        to.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        from.startActivity(to);
    }

    /**
     * Same as the other overload, but it passes a bare device number as DEVICE_NO instead of a
     * device object.
     */
    public static void start(Context from, String item, CloudSaveStatusBean cloudSaveStatusData, String jumpType) {
        Intent to = new Intent(from, CloudCameraAllVideoActivity.class);
        to.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        to.putExtra("DEVICE_NO", item);
        to.putExtra("CLOUD_STATUS_DATA", cloudSaveStatusData);
        to.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        from.startActivity(to);
    }

    /**
     * Set by each successful page load: true only when the page was full. Edit mode and deletion
     * restore load-more from it.
     */
    private boolean enableLoadMore;
    /**
     * Server cursor: the tid of the last loaded clip, or 0 when asking for the first page.
     */
    long lastId = 0;

    /**
     * Posts the device number, day, recordTime, cursor and a limit of 10, then merges the returned
     * page into the list and, on success, goes on to refresh the calendar marks.
     */
    public void requestAllCloudVideoListData() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // With neither device source present, a toast is shown and nothing is sent.
        if (deviceDetailVo == null && deviceNo == null) {
            ToastUtil.showToast(this, getString(R.string.networking_failure_prompt));
            return;
        }
        // Page 1 always starts from cursor 0, so a refresh or a new day begins at the first clip.
        if (page == 1) {
            lastId = 0;
        }
        if (deviceDetailVo != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            requestDataBase.put("deviceNo", deviceNo);
        }

        requestDataBase.put("startTime", date);
        requestDataBase.put("recordTime", mCloudSaveStatusData.getRecordTime());
        requestDataBase.put("lastId", lastId);
        // Kept equal to the page-size check in onSuccess, which turns load-more off when fewer
        // than 10 clips come back.
        requestDataBase.put("limit", 10);
        Type type1 = new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType();
        // When getLoginMode returns true, no request is sent and only the progress dialog is
        // closed; the list stays as it was.
        if (DataUtil.getLoginMode(this)) {//判断是在线登录还是离线登录
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/camera/all/playback/list", requestDataBase, type1, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object model) {
                // The empty-list text is hidden first and shown again only if the list is still
                // empty after merging.
                wTvVideoNull.setVisibility(View.GONE);
                BaseVo vo = (BaseVo) model;
                if (200 == vo.getCode()) {
                    // A null result stops here: the list, the cursor and the calendar marks are
                    // left unchanged.
                    if (vo.getResult() == null) {
                        DialogMaker.dismissProgressDialog();
                        refreshLayout.finishRefresh();
                        return;
                    }
                    if (page == 1) {
                        mCloudVideoDataList.clear();
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore();
                        }
                    }
                    // Appends in server order, so the last element's tid becomes the next cursor.
                    mCloudVideoDataList.addAll((ArrayList<CloudHistoryPlayBackBean>) vo.getResult());
                    // An empty page leaves lastId unchanged.
                    if (((ArrayList<CloudHistoryPlayBackBean>) vo.getResult()).size() > 0) {
                        lastId = mCloudVideoDataList.get(mCloudVideoDataList.size() - 1).getTid();
                    }
                    // A short page means there are no more clips: 7 results turn load-more off,
                    // while exactly 10 leave it on, and the next load then returns 0 and turns it
                    // off.
                    if (((ArrayList<CloudHistoryPlayBackBean>) vo.getResult()).size() < 10) {
                        enableLoadMore = false;
                    } else {
                        enableLoadMore = true;
                    }
                    if (mCloudVideoDataList.size() == 0) {
                        wTvVideoNull.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.setEnableLoadMore(enableLoadMore);
                    adapter.notifyDataSetChanged();
                    // The progress dialog opened before this request is closed in this next
                    // request's callbacks.
                    requestHaveVideoDate();
                } else {
                    DialogMaker.dismissProgressDialog();
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                // The refresh is finished after a delay of 1000 ms and marked as failed.
                refreshLayout.finishRefresh(1000, false);
                ToastUtil.showToast(CloudCameraAllVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Asks for the days that hold recordings for the device and marks them on the calendar; it
     * sends no day or cursor, so the answer does not depend on the current selection.
     */
    public void requestHaveVideoDate() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (deviceDetailVo == null && deviceNo == null) {
            ToastUtil.showToast(this, getString(R.string.networking_failure_prompt));
            return;
        }
        if (deviceDetailVo != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            requestDataBase.put("deviceNo", deviceNo);
        }
        Type type1 = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        // This method is only called after a successful list response, which offline mode never
        // reaches, so the dialog is already closed on that path.
        if (DataUtil.getLoginMode(this)) {//判断是在线登录还是离线登录
            return;
        }
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/cloud/video/count", requestDataBase, type1, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object model) {
                // The dialog and the refresh are closed as soon as an answer arrives, whatever its
                // code is.
                DialogMaker.dismissProgressDialog();
                refreshLayout.finishRefresh(1000, true);
                BaseVo vo = (BaseVo) model;
                if (200 == vo.getCode()) {

                    Map<String, Calendar> map = new HashMap<>();
                    for (int i = 0; i < ((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).size(); i++) {
                        // Reads fixed positions of the day string: characters 0–3 give the year,
                        // 5–6 the month and 8–9 the day, so the value must look like yyyy-MM-dd
                        // with one separator between parts; a shorter string throws.
                        int year = Integer.parseInt(((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).get(i).getDay().substring(0, 4));
                        int month = Integer.parseInt(((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).get(i).getDay().substring(5, 7));
                        int day = Integer.parseInt(((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).get(i).getDay().substring(8, 10));
                        // Each entry is keyed by a marked Calendar's toString, with an equal
                        // Calendar built as the value, so a repeated day only overwrites its own
                        // entry; the colour is opaque ARGB.
                        map.put(getSchemeCalendar(year, month, day, 0xFF40db25, "").toString(), getSchemeCalendar(year, month, day, 0xFF40db25, ""));
                    }
                    // Replaces the calendar's marks with exactly the days in this response.
                    wCalendar.setSchemeDate(map);
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAllVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Builds a calendar day that carries a mark colour and mark text, for use in the map passed to
     * setSchemeDate.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    /**
     * 获取视频第1秒处的一帧画面
     */
    public Bitmap createBitmapFromVideoPath(String filePath, int width, int height) {
        // Sends a Range header of bytes=0-102400 (100 × 1024) with the data-source request.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Map<String, String> headers = new HashMap<>();
        headers.put("Range", "bytes=0-" + (100 * 1024));
        retriever.setDataSource(filePath, headers);
        // The time is given in microseconds, so 1000000 is one second, and OPTION_CLOSEST takes
        // the frame nearest that time instead of the nearest key frame; the result may be null if
        // no frame can be read.
        Bitmap bitmap = retriever.getFrameAtTime(1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        return bitmap;
    }

    /**
     * Confirming runs dels with the given ids; cancelling only closes the dialog.
     */
    private void showDelDialog(final JSONArray ids, int delDialog) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(delDialog)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dels(ids);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * Asks the server to delete the given clip ids and, on success, removes removeMsg from the
     * local list and leaves edit mode.
     */
    private void dels(JSONArray ids) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        RequestDataBase dataBase = new RequestDataBase(this);
        // The ids go as a JSON array of tids, built in the delete-button or long-press handler.
        dataBase.put("ids", ids);

        Type type1 = new TypeToken<BaseVo>() {
        }.getType();
        // Offline, nothing is deleted and the list and edit mode are left as they were.
        if (DataUtil.getLoginMode(this)) {//判断是在线登录还是离线登录
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/storage/batch/delete", dataBase, type1, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) model;
                if (200 == vo.getCode()) {
                    if (removeMsg != null) {
                        // removeAll matches elements with equals, so the beans in removeMsg must
                        // be the same objects, or equal ones, that are in the list.
                        mCloudVideoDataList.removeAll(removeMsg);
                    }
                    // If clips remain, they just leave edit mode; if none remain, page 1 is
                    // fetched again so the server can supply more clips for the day.
                    if (mCloudVideoDataList.size() > 0) {
                        for (int i = 0; i < mCloudVideoDataList.size(); i++) {
                            mCloudVideoDataList.get(i).setEdit(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page = 1;
                        requestAllCloudVideoListData();
                    }
                    // Puts the title button, select-all label, delete bar, refresh, load-more and
                    // calendar title back to their non-edit state, the same as tapping cancel.
                    wTvRight.setText(CloudCameraAllVideoActivity.this.getString(R.string.str_modify));
                    wTvRight.setSelected(false);
                    wSelectorAll.setText(getString(R.string.str_all));
                    wSelectorAll.setSelected(false);
                    wLyDelete.setVisibility(View.GONE);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(enableLoadMore);
                    wLyCalenderTitle.setEnabled(true);
                    ToastUtil.showToast(CloudCameraAllVideoActivity.this, R.string.str_del_success);

                } else {
                    // Shows the server's message; the selection and edit mode are kept, so the
                    // user can try again.
                    ToastUtil.showToast(CloudCameraAllVideoActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAllVideoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x11 is the request code used when a player was started from an item tap; a RESULT_OK
        // return reloads page 1 without a progress dialog.
        if (requestCode == 0x11 && resultCode == Activity.RESULT_OK) {
            page = 1;
            requestAllCloudVideoListData();
        }
    }
}
