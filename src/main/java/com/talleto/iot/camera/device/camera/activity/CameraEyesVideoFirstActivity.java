/*
 * Displays one camera device's connection status and the list of motion-detection messages
 * recorded for it. onCreate stores today's date, builds the views, and starts a 15 second timer;
 * initView then calls initData, which picks the device password, opens the P2P client, and starts
 * three server requests for marked dates, the message list and device details. P2P state callbacks
 * and the timer's finish both go through anyDunpaistatus, which enables the status tile and
 * chooses its text. The shared fields page, lastId, startTime and alarmType set each list request,
 * so every calendar pick, filter choice, refresh and onResume sets page back to 1 before
 * reloading.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.bean.CloudHaveVideoDateBean;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.device.sound.model.AlarmType;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.main.adapter.DetectionAllImageAdapter;
import com.talleto.iot.camera.main.adapter.RlSearchAlarmTypeAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.ClientP2pListener;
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

/**
 * Most fields are set once in initView or initData and then read by the anonymous listeners, so
 * those two methods must run before any listener can fire.
 */
public class CameraEyesVideoFirstActivity extends BaseActivity {

    private TextView wTvTitle;
    private RelativeLayout wRlImYuan;
    private RelativeLayout wRlCameraEyesVideo;
    private RecyclerView recyclerView;

    private TextView wTvCalenderTitle;
    private RelativeLayout wLyCalendar;
    private LinearLayout wLyCalenderTitle;
    private LinearLayout wLyDeviceFilter;
    private RelativeLayout wLyListSearch;
    private ImageView wImFilterTiemTitle;
    private ImageView wImFilterDeviceTitle;
    private TextView wTvDeviceFilter;
    private RecyclerView wListSearchDevice;
    private RlSearchAlarmTypeAdapter rlSearchDeviceAdapter;
    private RefreshLayout refreshLayout;
    private CalendarView wCalendar;
    private TextView wTvTiemFilter;
    private RelativeLayout wRlNoMsg;

    private ImageView wImCalenderPrevious;
    private ImageView wImCalenderNext;
    private ImageView wImDelete;
    /**
     * Holds the last scroll state reported by the message list; the calendar opens only while this
     * is 0, the idle state.
     */
    private int mNewState;
    /**
     * selectorYear and selectorMonth track the month named in the calendar title; the arrow
     * handlers keep the month within 1 to 12 by carrying into the year.
     */
    private int selectorYear;
    private int selectorMonth;
    private ImageView wImAnyYuanhuan;
    private ImageView wImAnyYuan;
    private ImageView wImAnyDunpai;
    private ProgressBar wProgressBar;
    private TextView wTvEyesFirstContext;
    /**
     * Created on the first status update and then reused; paused and resumed with the activity and
     * cancelled in onDestroy.
     */
    private ValueAnimator rValue;
    private TextView tvDevicePower;
    /**
     * Sent as the startTime request field; a calendar pick sets it as zero-padded year-month-day,
     * while initData sets it without padding, so month 3 day 5 becomes "-3-5".
     */
    private String startTime;
    /**
     * Today as yyyyMMdd, compared with date so a pick of the current day shows the "today" label
     * instead of a numeric date.
     */
    private String currentDate;
    private boolean enableLoadMore;
    /**
     * Counts arrow steps from the starting month, starting at 1: previous hides itself at 0 and
     * next hides itself at 2, so the title moves at most one month either side of where it
     * started.
     */
    private int clickTag = 1;
    /**
     * The selected day as yyyyMMdd, built in the same format as currentDate so the two strings can
     * be compared directly.
     */
    private String date;
    /**
     * Filter options shown in the alarm-type list; each entry's type string is parsed back to an
     * int when it is chosen.
     */
    private List<AlarmType> alarmTypes = new ArrayList<>();
    /**
     * Selected alarm filter; the default 0 means the alarmType field is left out of the list
     * request.
     */
    private int alarmType;
    private DetectionAllImageAdapter adapter;
    /**
     * Value 1 means a connection attempt is running. When the timer finishes at 1, this becomes 2,
     * and a tap on the status tile then restarts the timer and the P2P client instead of opening
     * live video.
     */
    private int isAgain = 1;
    /**
     * Writes each state to P2PUtil.status and chooses the tile text: 0 or more shows the
     * monitoring label, -1 the password label (both white), and anything lower the device-status
     * label in red. Cancelling the timer keeps its failure text from replacing the reported state.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String sn, int state) {
            P2PUtil.status = state;
            Log.e("state", String.valueOf(state));
            // Checked in order, so -1 falls through to the second branch and only values below -1
            // reach the red case.
            if (state >= 0) {
                anyDunpaistatus(getString(R.string.str_any_monitor), getResources().getColor(R.color.white));
            } else if (state == -1) {
                anyDunpaistatus(getString(R.string.str_settting_pwd), getResources().getColor(R.color.white));
            } else {
                anyDunpaistatus(getString(R.string.str_device_status), getResources().getColor(R.color.colorRed));
            }
            countDownTimer.cancel();
        }
    };
    /**
     * Connection timeout for the P2P client, started in onCreate and restarted by a tap on the
     * status tile during a retry.
     */
    private CountDownTimer countDownTimer;
    private DeviceDetailVo deviceDetailVo;
    private DeviceVo deviceVo;
    /**
     * Password passed to P2PUtil.startP2PClient, chosen in initData and reused on every retry.
     */
    private String pwd;
    /**
     * One-based page number for the list request; refresh and filters set it to 1, load-more adds
     * one, and a failed request above page 1 moves it back.
     */
    private int page = 1;

    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists = new ArrayList<>();
    /**
     * Tid of the last loaded message, sent with each list request and reset to 0 whenever page 1
     * is requested.
     */
    long lastId = 0;
    /**
     * Fixes today's date before initView runs, because initData and the calendar listeners compare
     * against currentDate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_eyes_video_first);
        // The yyyyMMdd pattern has to match the string the calendar listener builds for date, or
        // the "today" comparison never succeeds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        currentDate = formatter.format(curDate);
        date = currentDate;
        initView();


        // Runs for 15 seconds with one-second ticks that do nothing; only onFinish matters, and it
        // fires when no P2P state arrived in time to cancel it.
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On a first timeout isAgain moves from 1 to 2 and a failure toast and red text
                // appear, which arms the retry path in the tile's click handler; finishing while
                // already at 2 sets P2PUtil.status to -2 and shows the red device-status text.
                if (isAgain == 2) {
                    P2PUtil.status = -2;
                    anyDunpaistatus(getString(R.string.str_device_status), getResources().getColor(R.color.colorRed));
                } else {
                    isAgain++;
                    CustomToast.showToast(CameraEyesVideoFirstActivity.this, getString(R.string.str_init_fail));
                    anyDunpaistatus(getString(R.string.str_init_fail2), getResources().getColor(R.color.colorRed));
                }
            }
        }.start();


    }

    /**
     * Binds every view and registers its listeners, then calls initData last, because initData
     * reads deviceVo and the bound views.
     */
    @Override
    public void initView() {
        // Registers this activity with the application object; onBackPressed removes it again
        // through finishActivity.
        MyApplication.getInstance().addActivity(this);
        wTvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wRlImYuan = findViewById(R.id.rl_im_yuan);

        ImageView im_any_all_mation = findViewById(R.id.im_any_all_mation);
        im_any_all_mation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotionDetectionAllImageActivity.start(CameraEyesVideoFirstActivity.this,deviceDetailVo,"4");
            }
        });

        wRlCameraEyesVideo = findViewById(R.id.rl_camera_eyes_video);
        // Disabled until anyDunpaistatus first runs, so the tile cannot be tapped before a P2P
        // state or a timeout has been reported.
        wRlCameraEyesVideo.setEnabled(false);
        wRlCameraEyesVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a timeout, a tap resets isAgain to 1, restarts the timer, shows the
                // spinner, and stops the P2P client before starting it again with the same
                // listener. Any other tap opens the live video screen for deviceVo.
                if (isAgain == 2) {
                    isAgain = 1;
                    countDownTimer.start();
                    wImAnyDunpai.setVisibility(View.GONE);
                    wProgressBar.setVisibility(View.VISIBLE);
                    wTvEyesFirstContext.setVisibility(View.GONE);
                    P2PUtil.stopP2PClient();
                    P2PUtil.startP2PClient(deviceVo.getSn(), pwd, deviceVo.getDeviceName(), p2pListener);
                } else {
                    CameraEyesVideoActivity.start(CameraEyesVideoFirstActivity.this, deviceVo);
                }


            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        // Only records the scroll state; the calendar title handler reads it to refuse opening the
        // calendar while the list is still moving.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;

            }
        });
        wTvCalenderTitle = findViewById(R.id.tv_calender_title);

        wLyCalendar = findViewById(R.id.ly_calendar);
        wLyDeviceFilter = findViewById(R.id.ly_device_filter);
        wTvDeviceFilter = findViewById(R.id.tv_device_filter);
        wLyListSearch = findViewById(R.id.ly_list_search);
        wTvDeviceFilter = findViewById(R.id.tv_device_filter);
        // Tapping the calendar overlay closes it and clears the title's selected state.
        wLyCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wLyCalenderTitle.setSelected(false);
                wLyCalendar.setVisibility(View.GONE);
            }
        });
        // Toggles the alarm-type list; opening it also closes the calendar and clears both time
        // selectors, so only one panel is shown at a time.
        wLyDeviceFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            }
        });
        wImFilterTiemTitle = findViewById(R.id.im_filter_tiem_title);
        wImFilterDeviceTitle = findViewById(R.id.im_filter_device_title);
        wLyCalenderTitle = findViewById(R.id.ly_calendar_title);
        wLyCalenderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected title means the calendar is open, so the tap closes it; otherwise it
                // opens only when mNewState is 0 and shows a toast while the list scrolls.
                if (wLyCalenderTitle.isSelected()) {
                    wLyCalenderTitle.setSelected(false);
                    wImFilterTiemTitle.setSelected(false);
                    wLyCalendar.setVisibility(View.GONE);
                } else {
                    if (mNewState == 0) {
                        wLyCalenderTitle.setSelected(true);
                        wImFilterTiemTitle.setSelected(true);
                        wLyCalendar.setVisibility(View.VISIBLE);
                        // Limits the selectable days to the range from the first day of 2010 up to
                        // today each time the calendar opens.
                        wCalendar.setSelectCalendarRange(2010, 01, 1, wCalendar.getCurYear(), wCalendar.getCurMonth(), wCalendar.getCurDay());
                        wImFilterDeviceTitle.setSelected(false);
                    } else {
                        ToastUtil.showToast(CameraEyesVideoFirstActivity.this, getString(R.string.sliding_prompt));

                    }
                }
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.white);
        wCalendar = findViewById(R.id.calendar);
        wTvTiemFilter = findViewById(R.id.tv_tiem_filter);
        wRlNoMsg = findViewById(R.id.rl_no_msg);
        // Pull-to-refresh restarts from page 1 and passes the layout so the response can end the
        // refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                requestMotionDetectionListData(refreshlayout);
            }
        });
        // Load-more requests the next page; if that request fails, onError moves page back so the
        // same page is asked for again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                requestMotionDetectionListData(refreshlayout);
            }
        });



        // The device comes from the "EXTRA_DATA" extra written by start; initData, which runs
        // later in this method, reads it directly.
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        wImCalenderPrevious = findViewById(R.id.im_calender_previous);
        wImCalenderPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the calendar back one month and moves the title with it, wrapping month
                // 0 to December of the previous year. When clickTag reaches 0, the previous arrow
                // hides and the next arrow shows.
                wCalendar.scrollToPre(true);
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
            }
        });
        wImCalenderNext = findViewById(R.id.im_calender_next);
        wImCalenderNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls forward one month, wrapping 13 to January of the next year. When
                // clickTag reaches 2, the next arrow hides.
                wCalendar.scrollToNext(true);
                selectorMonth = selectorMonth + 1;
                if (selectorMonth == (1 + 12)) {
                    selectorYear = selectorYear + 1;
                    selectorMonth = 1;
                }
                wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                clickTag++;
                if (clickTag == 2) {
                    wImCalenderNext.setVisibility(View.GONE);
                }
                wImCalenderPrevious.setVisibility(View.VISIBLE);
            }
        });

        // Any touch on the list overlay closes it; returning true consumes the event so it does
        // not reach the views below.
        wLyListSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wLyListSearch.setVisibility(View.GONE);
                wImFilterDeviceTitle.setSelected(false);
                return true;
            }
        });
        wImAnyYuanhuan = findViewById(R.id.im_any_yuanhuan);
        wImAnyYuan = findViewById(R.id.im_any_yuan);
        wImAnyDunpai = findViewById(R.id.im_any_dunpai);
        wProgressBar = findViewById(R.id.progress_bar);
        wTvEyesFirstContext = findViewById(R.id.tv_eyes_first_context);
        tvDevicePower = findViewById(R.id.tv_device_power);
        // Called last because initData starts requests and listeners that use the views bound
        // above.
        initData();
    }

    /**
     * Shared by the P2P listener and the timer to show the result of a connection attempt: it
     * enables the tile, starts the rotation once, applies the theme tint, swaps the spinner for
     * the shield icon, and shows the given text in the given colour.
     */
    private void anyDunpaistatus(String context, int color) {
        wRlCameraEyesVideo.setEnabled(true);
        // Creating the animator only when it is null keeps repeated status updates from stacking
        // several rotations on the same view.
        if (rValue == null) {
            raAnimator();
        }
        wImAnyYuanhuan.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(CameraEyesVideoFirstActivity.this, R.color.color_theme)));
        wImAnyYuan.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(CameraEyesVideoFirstActivity.this, R.color.color_theme)));
        wImAnyDunpai.setVisibility(View.VISIBLE);
        wProgressBar.setVisibility(View.GONE);
        wRlCameraEyesVideo.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(CameraEyesVideoFirstActivity.this, R.color.color_theme)));
        wTvEyesFirstContext.setVisibility(View.VISIBLE);
        wTvEyesFirstContext.setText(context);
        wTvEyesFirstContext.setTextColor(color);
    }

    @Override
    public void initData() {
        deviceDetailVo = new DeviceDetailVo();
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        wTvTitle.setText(deviceDetailVo.getDeviceName());
        // Password priority, lowest first: the default string, then any PID rule in
        // MainActivity.devicesPidRule whose pid matches (the loop does not break, so the last
        // match wins), then a non-blank per-device cache entry.
        pwd = "YOUR_DEFAULT_DEVICE_PASSWORD";
        for (int i = 0; i <MainActivity.devicesPidRule.size(); i++) {
            if (MainActivity.devicesPidRule.get(i).getPid().equals(deviceVo.getPid()))
                pwd = MainActivity.devicesPidRule.get(i).getPassword();

        }
        // The cache key joins device number and id with an underscore, so device number A1 with id
        // 7 is looked up as "A1_7".
        String password = deviceVo.getDeviceNo() + "_" + deviceVo.getId();
        Log.e("pwdKey",password);
        String pwdDevice = DataUtil.getInstance().getDeviceCache(this,password);
        if(org.apache.commons.lang3.StringUtils.isNotBlank(pwdDevice)){
            pwd = pwdDevice;
        }
        P2PUtil.startP2PClient(deviceVo.getSn(), pwd, deviceVo.getDeviceName(), p2pListener);
        requestHaveImageDate();
        loadDeviceInfo();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on motionDetectionVideolists, the list that
        // requestMotionDetectionListData fills.
        adapter = new DetectionAllImageAdapter(this, motionDetectionVideolists);
        recyclerView.setAdapter(adapter);
        wCalendar.setCalendarItemHeight(90);

        // Swipe scrolling is turned off so the month changes only through the arrows, which keep
        // selectorMonth and clickTag in step with the view.
        wCalendar.setMonthViewScrollable(false);
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendarVideo, boolean isClick) {
                String month = "";
                if (calendarVideo.getMonth() < 10) {
                    month = "0" + calendarVideo.getMonth();
                } else {
                    month = calendarVideo.getMonth() + "";
                }
                String day = "";
                if (calendarVideo.getDay() < 10) {
                    day = "0" + calendarVideo.getDay();
                } else {
                    day = calendarVideo.getDay() + "";
                }
                date = calendarVideo.getYear() + month + day;

                wLyCalendar.setVisibility(View.GONE);
                wLyCalenderTitle.setSelected(false);
                // currentDate and date share the yyyyMMdd format, so a pick of the current day
                // shows the "today" label instead of the numeric date.
                if (currentDate.equals(date)) {
                    wTvTiemFilter.setText(R.string.str_today);
                } else {
                    wTvTiemFilter.setText(calendarVideo.getYear() + "-" + month + "-" + day);
                }
                startTime = calendarVideo.getYear() + "-" + month + "-" + day;
                DialogMaker.showProgressDialog(CameraEyesVideoFirstActivity.this, getString(R.string.str_video_loading_tips));
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        wCalendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendarVideo) {
                // Returning true blocks a day whose start time is later than now, so only past
                // days and today can be picked.
                return System.currentTimeMillis() < calendarVideo.getTimeInMillis();
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
            }
        });

        // Sets the title, the arrow state, and the default startTime to the calendar's current day
        // before the first list request runs.
        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + wCalendar.getCurMonth() + getString(R.string.calendar_month));
        selectorYear = wCalendar.getCurYear();
        selectorMonth = wCalendar.getCurMonth();
        startTime = wCalendar.getCurYear() + "-" + wCalendar.getCurMonth() + "-" + wCalendar.getCurDay();
        page = 1;

        // Creates types "0" to "3" with only "0" selected. Devices with pid "00230001" get all
        // four; any other device skips "2", so its list holds three entries.
        for (int i = 0; i < 4; i++) {
            AlarmType alarmType = new AlarmType();
            alarmType.setmType(i + "");
            if (i == 0) {
                alarmType.setIsSelect(true);
            } else {
                alarmType.setIsSelect(false);
            }
            if ("00230001".equals(deviceVo.getPid())) {
                alarmTypes.add(alarmType);
            }else {
                if(i!=2)
                alarmTypes.add(alarmType);
            }
        }
        rlSearchDeviceAdapter = new RlSearchAlarmTypeAdapter(this, alarmTypes);
        wListSearchDevice = findViewById(R.id.list_search_device);
        // A one-column grid, so the alarm types appear as a single vertical list.
        wListSearchDevice.setLayoutManager(new GridLayoutManager(this, 1));
        wListSearchDevice.setAdapter(rlSearchDeviceAdapter);
        // Plays a message's video only when its attach value is non-empty; otherwise a toast says
        // there is no video.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String attach = motionDetectionVideolists.get(position).getAttach();
                if (StringUtils.isNotEmpty(attach)) {
                    KapinjiH264G711VideoPlayActivity.start(CameraEyesVideoFirstActivity.this, attach, getString(R.string.cloud_video_play));
                } else {
                    ToastUtil.showToast(CameraEyesVideoFirstActivity.this, getString(R.string.str_no_video_tip));
                }
            }
        });
        // Closes the list, stores the chosen type as an int, and moves the single selected flag to
        // the tapped entry. It then updates the filter label and reloads from page 1.
        rlSearchDeviceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wLyListSearch.setVisibility(View.GONE);
                //清除全部
                alarmType = Integer.parseInt(alarmTypes.get(position).getmType());
                for (int i = 0; i < alarmTypes.size(); i++) {
                    alarmTypes.get(i).setIsSelect(false);
                }
                alarmTypes.get(position).setIsSelect(true);
                rlSearchDeviceAdapter.notifyDataSetChanged();
                wImFilterDeviceTitle.setSelected(false);

                switch (alarmTypes.get(position).getmType()) {
                    case "0":
                        wTvDeviceFilter.setText(getString(R.string.str_alarm_type_all));
                        break;
                    case "1":
                        wTvDeviceFilter.setText(getString(R.string.str_alarm_type_jingguo));
                        break;
                    case "2":
                        wTvDeviceFilter.setText(getString(R.string.str_alarm_type_anmenlig));
                        break;
                    case "3":
                        wTvDeviceFilter.setText(getString(R.string.str_alarm_type_douliu));
                        break;
                    case "4":
                        wTvDeviceFilter.setText(getString(R.string.str_alarm_type_beiqiao));
                        break;
                }
                //显示图片
                page = 1;
                requestMotionDetectionListData(null);
            }
        });

    }

    /**
     * Rotates wRlImYuan from 0 to 360 degrees every 3 seconds, at constant speed and without end,
     * until onPause pauses it or onDestroy cancels it.
     */
    private void raAnimator() {

        // 设置提供动画过渡的属性值的范围是0到360
        rValue = ValueAnimator.ofInt(0, 360);
        // 整个动画的时间设置是3秒
        rValue.setDuration(3000);
        // 动画播放的次数 -1代表无限循环
        rValue.setRepeatCount(ValueAnimator.INFINITE);
        // 添加进度监听
        rValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // animation.getAnimatedValue()-->当前的值
                int value = (int) animation.getAnimatedValue();
                // 把值设置view上来
                wRlImYuan.setRotation(value);
            }
        });
        rValue.setInterpolator(new LinearInterpolator());
        // 开启动画
        rValue.start();
    }

    /**
     * Resumes the rotation and reloads page 1 each time the screen returns, so messages added
     * while away appear; with a null layout the request shows its own progress dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (rValue != null) {
            rValue.resume();
        }

        page = 1;
        requestMotionDetectionListData(null);


    }

    @Override
    protected void onPause() {
        if (rValue != null) {
            rValue.pause();
        }
        super.onPause();
    }

    /**
     * Passes the device as the "EXTRA_DATA" extra. With CLEAR_TOP and SINGLE_TOP, an instance
     * already in the task is reused and the activities above it are finished.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent starter = new Intent(context, CameraEyesVideoFirstActivity.class);

        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA",deviceVo);

         context.startActivity(starter);
    }

    /**
     * 摄像头消息列表
     */
    public void requestMotionDetectionListData(RefreshLayout refreshlayout) {
        if(refreshlayout==null){
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Page 1 clears lastId so the server starts from the newest messages instead of continuing
        // after the last tid.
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
        requestDataBase.put("type", "3");
        // Type 0 stands for all types, so the field is sent only for a specific filter.
        if (alarmType != 0) {
            requestDataBase.put("alarmType", alarmType);
        }
        requestDataBase.put("pageSize", 10);

        // Prefers the device number on deviceDetailVo, which loadDeviceInfo may have replaced, and
        // falls back to the one on deviceVo.
        if (deviceDetailVo != null &&deviceDetailVo.getDeviceNo()!= null ) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }else if (!TextUtils.isEmpty(deviceVo.getDeviceNo())){
            requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        // When DataUtil.getLoginMode is true, no request is sent and the dialog opened above is
        // closed.
        if(DataUtil.getLoginMode(CameraEyesVideoFirstActivity.this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/message/list", requestDataBase, type, new HttpCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(String url, Object bean) {
                DialogMaker.dismissProgressDialog();
                BaseVo<BaseListVo<List<MotionDetectionVideoBean>>> vo = (BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>) bean;
                if (200 == vo.getCode()) {
                    // Page 1 replaces the list and ends a refresh; later pages append and end a
                    // load-more.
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
                        motionDetectionVideolists.addAll(vo.getResult().getResult());
                        if (vo.getResult().getResult().size() > 0) {
                            // Records the tid of the last loaded item so the next page continues
                            // after it.
                            lastId = motionDetectionVideolists.get(motionDetectionVideolists.size() - 1).getTid();
                        }
                        // A page of fewer than 10 items means nothing is left, so load-more is
                        // turned off; for example, a second page with 4 items disables it.
                        if (vo.getResult().getResult().size() < 10) {
                            enableLoadMore = false;
                        } else {
                            enableLoadMore = true;
                        }
                        // The empty view follows the whole list, not the last page, so an empty
                        // later page still shows the earlier items.
                        if (motionDetectionVideolists.size() > 0) {
                            wRlNoMsg.setVisibility(View.GONE);
                        } else {
                            wRlNoMsg.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                    } else {
                        ToastUtil.showToast(CameraEyesVideoFirstActivity.this, vo.getMessage());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // On failure it ends whichever indicator is running and moves page back, so a
                // failed page 3 leaves page at 2 for the next load-more.
                DialogMaker.dismissProgressDialog();
                if (refreshlayout != null) {
                    if (page == 1) {
                        refreshlayout.finishRefresh();
                    } else {
                        refreshlayout.finishLoadMore();
                    }
                }
                if (page > 1) {
                    page--;
                }
                ToastUtil.showToast(CameraEyesVideoFirstActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 摄像头
     * 获取有图片的日期
     */
    public void requestHaveImageDate() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (deviceDetailVo != null &&deviceDetailVo.getDeviceNo()!= null ) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        if(DataUtil.getLoginMode(CameraEyesVideoFirstActivity.this)){
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/detection/count", requestDataBase, type, new HttpCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(String url, Object bean) {
                refreshLayout.finishRefresh(1000, true);
                BaseVo<ArrayList<CloudHaveVideoDateBean>> vo = (BaseVo<ArrayList<CloudHaveVideoDateBean>>) bean;
                if (200 == vo.getCode()) {
                    Map<String, Calendar> map = new HashMap<>();
                    for (int i = 0; i < vo.getResult().size(); i++) {
                        // Reads fixed character positions, so each day string must look like
                        // yyyy-MM-dd: characters 0 to 4 are the year, 5 to 7 the month, and 8 to
                        // 10 the day.
                        int year = Integer.parseInt(vo.getResult().get(i).getDay().substring(0, 4));
                        int month = Integer.parseInt(vo.getResult().get(i).getDay().substring(5, 7));
                        int day = Integer.parseInt(vo.getResult().get(i).getDay().substring(8, 10));
                        // The map key is the calendar's toString, so repeated days collapse into
                        // one marked entry.
                        map.put(getSchemeCalendar(year, month, day, 0xFF40DB25, "").toString(),
                                getSchemeCalendar(year, month, day, 0xFF40DB25, ""));
                    }
                    wCalendar.setSchemeDate(map);

                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(CameraEyesVideoFirstActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Builds a calendar-view day carrying a scheme colour and text, the form that setSchemeDate
     * uses to mark a date.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MyApplication.getInstance().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        P2PUtil.stopP2PClient();
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (rValue != null)
            rValue.cancel();

        super.onDestroy();
    }
    /**
     * Fetches full device details for deviceDetailVo's number and shows a progress dialog until
     * the reply or the error arrives.
     */
    private void loadDeviceInfo() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips), false);
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        if(DataUtil.getLoginMode(CameraEyesVideoFirstActivity.this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/info", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object bean) {
                DialogMaker.dismissProgressDialog();
                // A null bean ends here after the dialog is closed, with nothing else changed.
                if(bean==null){
                    return;
                }
                BaseVo<DeviceDetailVo> vo = (BaseVo<DeviceDetailVo>) bean;
                if (200 == vo.getCode() && vo.getResult() != null) {
                    DeviceDetailVo tempVo = vo.getResult();
                    // Copies password, online state and cloud-save status from the current object
                    // onto the fetched one before replacing deviceDetailVo.
                    tempVo.setPassword(deviceDetailVo.getPassword());
                    tempVo.setOnline(deviceDetailVo.getOnline());
                    tempVo.setIsCloudSaveStatus(deviceDetailVo.getIsCloudSaveStatus());
                    deviceDetailVo = tempVo;
                    // Fills the battery value into the str_any_battery format string and shows it
                    // under the status tile.
                    String deviceBattery = String.format(getResources().getString(R.string.str_any_battery), deviceDetailVo.getBattery());
                    tvDevicePower.setText(deviceBattery);
                }

            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
            }
        });

    }

}
