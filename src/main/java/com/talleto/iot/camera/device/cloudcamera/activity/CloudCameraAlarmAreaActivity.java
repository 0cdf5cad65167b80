/*
 * Lets the user mark a motion-detection area on a 20 by 20 grid of cells laid over a stored
 * snapshot image, then saves that area first to the device through the P2P tool and, once the
 * device answers, to a server. initData decodes the device's 60 area values into the grid.
 * onTouchEvent and slidingSelection paint or erase cells as a finger moves, and fill gaps within
 * each touched row when the finger lifts. Saving packs the grid into 64 bytes and runs
 * SetMotionTask on a shared pool. The device's reply reaches MyHandle, which calls submit to post
 * the same values and hand the updated device back to the caller.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.TableRowBean;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.SetMotionDetectionDensitivityListener;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared state: wTableRowList holds the 400 cells in row-major order and is the only record of
 * what is selected. The twenty HashSets collect the cells painted per row during one gesture. area
 * and areaInt are rebuilt on each save and read later by SetMotionTask and submit. initView must
 * run initTableRow before initData, because initData marks cells by index.
 */
public class CloudCameraAlarmAreaActivity extends BaseActivity {
    /**
     * Set by the first initTableRow call so that later calls add nothing, which keeps
     * wTableRowList at exactly 400 entries that line up with the 20 row views.
     */
    private boolean mIsFirst = false;
    /**
     * Eraser toggle. Its selected state is flipped in the click listener and read by
     * slidingSelection on every touch to choose between clearing and painting a cell.
     */
    private ImageButton wImbClearn;
    /**
     * Background image under the grid, filled by Glide in initData from the stored detection
     * snapshot file.
     */
    private ImageView  wImTablyBc ;

    /**
     * One bean per cell, with index = row * 20 + column, both counted from 0. Each bean holds the
     * cell view, its row container and the selected flag that the save handler reads. Example:
     * index 45 is row 2, column 5, bound to tr_3 and tv_3_6.
     */
    private ArrayList<TableRowBean> wTableRowList = new ArrayList<>();
    /**
     * Flat list of 0/1 values rebuilt on each save. Each row contributes 20 cell flags followed by
     * four 0 pad values, so the 20 rows give 480 entries, which pack into 60 bytes.
     */
    private ArrayList<Integer>mAreaList = new ArrayList<>();

    /**
     * Indices painted in grid row 1 (0..19) during the current gesture. The next nineteen sets do
     * the same for rows 2 to 20, holding absolute indices; for example, set 2 holds values from
     * 20..39. onTouchEvent reads the smallest and largest index of each set on ACTION_UP and then
     * clears them all.
     */
    private HashSet<Integer>hashSetSelectPositions1 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions2 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions3 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions4 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions5 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions6 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions7 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions8 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions9 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions10 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions11 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions12 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions13 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions14 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions15 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions16 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions17 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions18 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions19 = new HashSet<>();
    private HashSet<Integer>hashSetSelectPositions20 = new HashSet<>();


    /**
     * Offset of the default time zone from UTC in seconds, taken when initData runs; for example
     * 28800 for UTC+8. timeToFormatter adds it to the parsed start and end times.
     */
    private int timeOffset;
    /**
     * Built in initData as eight '0'/'1' characters and then parsed into mCyclePeriod. It must
     * start empty, because initData only appends to it.
     */
    private String mCyclePeriodBinary = "";
    private int    mCyclePeriod;//设置活动区域周期 二进制 8位
    /**
     * Detection start and end as 'HH:mm' after initData cuts the last three characters from the
     * device values, e.g. '08:30:00' becomes '08:30'. They stay null when the device has no value.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Epoch seconds produced by timeToFormatter and passed to the device on save. They keep 0 if
     * parsing never succeeded.
     */
    private int    mFormatterStartTime;
    private int    mFormatterEndTime;
    /**
     * Packed grid for the device: 64 bytes, of which the first 60 carry the rows and the last four
     * stay 0. Values above 127 are stored as negative bytes by the cast; for example, 255 becomes
     * -1.
     */
    byte[] area;
    /**
     * Same 64 values as area, but kept as 0..255 ints. submit sends them to the server, and after
     * a successful save they are stored back into the device object.
     */
    int[] areaInt;
    /**
     * Client read from P2PUtil.mClientP2P in initData. Its uid locates the snapshot folder, and
     * its setMotionDerect call carries the area to the device.
     */
    private BaseP2PTool p2PTool;
    private DeviceDetailVo deviceDetailVo;

    /**
     * Decoded bits from the device, one '0' or '1' character per cell in grid order, so 60 input
     * values give 400 characters. Because initData appends to it, it must start empty.
     */
    String allArea = "";
    /**
     * Becomes true as soon as any decoded cell is 0. If it stays false, every cell came back as 1,
     * and initData then shows the grid as empty.
     */
    private boolean isAll;

    /**
     * Receives the device's reply from the SetMotionTask listener as message what 1, with the
     * device state in arg1. It runs its handling on the thread whose looper the handler was built
     * with.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled. A state of 0 or more means the device accepted the area, so
            // submit posts the same data to the server and later dismisses the progress dialog. A
            // negative state ends the save here with a failure toast, and the screen stays open.
            if (msg.what == 1) {
                if (msg.arg1 >= 0) {
                    submit();
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraAlarmAreaActivity.this, R.string.str_submit_failure);
                }
            }
        }
    }
    /**
     * Created while the activity object is constructed, so it binds to that thread's looper. The
     * P2P listener may call back on another thread and only posts messages to this handler.
     */
    MyHandle myHandle = new MyHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come after setContentView, because initView, initTableRow and initData all
        // look up views in this layout.
        setContentView(R.layout.activity_cloud_camera_alarm_area);
        initView();
    }

    @Override
    public void initView() {
        /*
                       TOP BAR
         */
        TextView      leftButton       = findViewById(R.id.tv_left);     //backButton
        TextView      rightButton      = findViewById(R.id.tv_right);    //rightButton
        TextView      title            = findViewById(R.id.tv_title);
        ImageView     ivReturnDraw     = findViewById(R.id.im_ret_draw);   //垃圾桶
        wImbClearn =  findViewById(R.id.imb_clearn);
        wImTablyBc =  findViewById(R.id.im_tably_bc);

        title.setText(R.string.alarm_area_draw);
        rightButton.setText(R.string.str_save);
        rightButton.setVisibility(View.VISIBLE);

        // All four controls share one listener that switches on the view id.
        leftButton.setOnClickListener(onClickListener);
        rightButton.setOnClickListener(onClickListener);
        ivReturnDraw.setOnClickListener(onClickListener);
        wImbClearn.setOnClickListener(onClickListener );

        // Order matters: initData marks cells by index in wTableRowList, which is empty until
        // initTableRow has filled it.
        initTableRow();
        initData();
    }
    /**
     * Set once a touch lands on any cell or the grid is cleared, even if no cell actually changes
     * state. onBackPressed reads it to decide whether to ask before discarding.
     */
    private boolean isModify = false;
    /**
     * 初始化所有VIEW
     *加入表格
     */
    public void initTableRow() {
        if (!mIsFirst) {
            mIsFirst = true;

            // Creates 400 beans and gives each its row container. Every run of 20 consecutive
            // indices shares one row, so index i goes to row i / 20 + 1; for example, i = 219 goes
            // to row 11.
            for (int i = 0; i < 400; i++) {
                TableRowBean tableRowBean = new TableRowBean();
                if (i < 20) { //TR1的20个格子
                    tableRowBean.setTableRowView(findViewById(R.id.tr_1));
                } else if (i < 40) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_2));
                } else if (i < 60) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_3));
                } else if (i < 80) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_4));
                } else if (i < 100) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_5));
                } else if (i < 120) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_6));
                } else if (i < 140) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_7));
                } else if (i < 160) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_8));
                } else if (i < 180) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_9));
                } else if (i < 200) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_10));
                } else if (i < 220) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_11));
                }else if (i < 240) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_12));
                }else if (i < 260) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_13));
                }else if (i < 280) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_14));
                }else if (i < 300) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_15));
                }else if (i < 320) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_16));
                }else if (i < 340) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_17));
                }else if (i < 360) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_18));
                }else if (i < 380) {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_19));
                }else {
                    tableRowBean.setTableRowView(findViewById(R.id.tr_20));
                }
                wTableRowList.add(tableRowBean);
            }

            //1
            wTableRowList.get(0).setView(findViewById(R.id.tv_1_1));
            // Index i is bound to the view of row i / 20 + 1 and column i % 20 + 1, matching the
            // row container assigned above. For example, index 1 is row 1, column 2, and index 20
            // starts row 2.
            wTableRowList.get(1).setView(findViewById(R.id.tv_1_2));
            wTableRowList.get(2).setView(findViewById(R.id.tv_1_3));
            wTableRowList.get(3).setView(findViewById(R.id.tv_1_4));
            wTableRowList.get(4).setView(findViewById(R.id.tv_1_5));
            wTableRowList.get(5).setView(findViewById(R.id.tv_1_6));
            wTableRowList.get(6).setView(findViewById(R.id.tv_1_7));
            wTableRowList.get(7).setView(findViewById(R.id.tv_1_8));
            wTableRowList.get(8).setView(findViewById(R.id.tv_1_9));
            wTableRowList.get(9).setView(findViewById(R.id.tv_1_10));
            wTableRowList.get(10).setView(findViewById(R.id.tv_1_11));
            wTableRowList.get(11).setView(findViewById(R.id.tv_1_12));
            wTableRowList.get(12).setView(findViewById(R.id.tv_1_13));
            wTableRowList.get(13).setView(findViewById(R.id.tv_1_14));
            wTableRowList.get(14).setView(findViewById(R.id.tv_1_15));
            wTableRowList.get(15).setView(findViewById(R.id.tv_1_16));
            wTableRowList.get(16).setView(findViewById(R.id.tv_1_17));
            wTableRowList.get(17).setView(findViewById(R.id.tv_1_18));
            wTableRowList.get(18).setView(findViewById(R.id.tv_1_19));
            wTableRowList.get(19).setView(findViewById(R.id.tv_1_20));
            //2
            wTableRowList.get(20).setView(findViewById(R.id.tv_2_1));
            wTableRowList.get(21).setView(findViewById(R.id.tv_2_2));
            wTableRowList.get(22).setView(findViewById(R.id.tv_2_3));
            wTableRowList.get(23).setView(findViewById(R.id.tv_2_4));
            wTableRowList.get(24).setView(findViewById(R.id.tv_2_5));
            wTableRowList.get(25).setView(findViewById(R.id.tv_2_6));
            wTableRowList.get(26).setView(findViewById(R.id.tv_2_7));
            wTableRowList.get(27).setView(findViewById(R.id.tv_2_8));
            wTableRowList.get(28).setView(findViewById(R.id.tv_2_9));
            wTableRowList.get(29).setView(findViewById(R.id.tv_2_10));
            wTableRowList.get(30).setView(findViewById(R.id.tv_2_11));
            wTableRowList.get(31).setView(findViewById(R.id.tv_2_12));
            wTableRowList.get(32).setView(findViewById(R.id.tv_2_13));
            wTableRowList.get(33).setView(findViewById(R.id.tv_2_14));
            wTableRowList.get(34).setView(findViewById(R.id.tv_2_15));
            wTableRowList.get(35).setView(findViewById(R.id.tv_2_16));
            wTableRowList.get(36).setView(findViewById(R.id.tv_2_17));
            wTableRowList.get(37).setView(findViewById(R.id.tv_2_18));
            wTableRowList.get(38).setView(findViewById(R.id.tv_2_19));
            wTableRowList.get(39).setView(findViewById(R.id.tv_2_20));
            //3
            wTableRowList.get(40).setView(findViewById(R.id.tv_3_1));
            wTableRowList.get(41).setView(findViewById(R.id.tv_3_2));
            wTableRowList.get(42).setView(findViewById(R.id.tv_3_3));
            wTableRowList.get(43).setView(findViewById(R.id.tv_3_4));
            wTableRowList.get(44).setView(findViewById(R.id.tv_3_5));
            wTableRowList.get(45).setView(findViewById(R.id.tv_3_6));
            wTableRowList.get(46).setView(findViewById(R.id.tv_3_7));
            wTableRowList.get(47).setView(findViewById(R.id.tv_3_8));
            wTableRowList.get(48).setView(findViewById(R.id.tv_3_9));
            wTableRowList.get(49).setView(findViewById(R.id.tv_3_10));
            wTableRowList.get(50).setView(findViewById(R.id.tv_3_11));
            wTableRowList.get(51).setView(findViewById(R.id.tv_3_12));
            wTableRowList.get(52).setView(findViewById(R.id.tv_3_13));
            wTableRowList.get(53).setView(findViewById(R.id.tv_3_14));
            wTableRowList.get(54).setView(findViewById(R.id.tv_3_15));
            wTableRowList.get(55).setView(findViewById(R.id.tv_3_16));
            wTableRowList.get(56).setView(findViewById(R.id.tv_3_17));
            wTableRowList.get(57).setView(findViewById(R.id.tv_3_18));
            wTableRowList.get(58).setView(findViewById(R.id.tv_3_19));
            wTableRowList.get(59).setView(findViewById(R.id.tv_3_20));
            //4
            wTableRowList.get(60).setView(findViewById(R.id.tv_4_1));
            wTableRowList.get(61).setView(findViewById(R.id.tv_4_2));
            wTableRowList.get(62).setView(findViewById(R.id.tv_4_3));
            wTableRowList.get(63).setView(findViewById(R.id.tv_4_4));
            wTableRowList.get(64).setView(findViewById(R.id.tv_4_5));
            wTableRowList.get(65).setView(findViewById(R.id.tv_4_6));
            wTableRowList.get(66).setView(findViewById(R.id.tv_4_7));
            wTableRowList.get(67).setView(findViewById(R.id.tv_4_8));
            wTableRowList.get(68).setView(findViewById(R.id.tv_4_9));
            wTableRowList.get(69).setView(findViewById(R.id.tv_4_10));
            wTableRowList.get(70).setView(findViewById(R.id.tv_4_11));
            wTableRowList.get(71).setView(findViewById(R.id.tv_4_12));
            wTableRowList.get(72).setView(findViewById(R.id.tv_4_13));
            wTableRowList.get(73).setView(findViewById(R.id.tv_4_14));
            wTableRowList.get(74).setView(findViewById(R.id.tv_4_15));
            wTableRowList.get(75).setView(findViewById(R.id.tv_4_16));
            wTableRowList.get(76).setView(findViewById(R.id.tv_4_17));
            wTableRowList.get(77).setView(findViewById(R.id.tv_4_18));
            wTableRowList.get(78).setView(findViewById(R.id.tv_4_19));
            wTableRowList.get(79).setView(findViewById(R.id.tv_4_20));
            //5
            wTableRowList.get(80).setView(findViewById(R.id.tv_5_1));
            wTableRowList.get(81).setView(findViewById(R.id.tv_5_2));
            wTableRowList.get(82).setView(findViewById(R.id.tv_5_3));
            wTableRowList.get(83).setView(findViewById(R.id.tv_5_4));
            wTableRowList.get(84).setView(findViewById(R.id.tv_5_5));
            wTableRowList.get(85).setView(findViewById(R.id.tv_5_6));
            wTableRowList.get(86).setView(findViewById(R.id.tv_5_7));
            wTableRowList.get(87).setView(findViewById(R.id.tv_5_8));
            wTableRowList.get(88).setView(findViewById(R.id.tv_5_9));
            wTableRowList.get(89).setView(findViewById(R.id.tv_5_10));
            wTableRowList.get(90).setView(findViewById(R.id.tv_5_11));
            wTableRowList.get(91).setView(findViewById(R.id.tv_5_12));
            wTableRowList.get(92).setView(findViewById(R.id.tv_5_13));
            wTableRowList.get(93).setView(findViewById(R.id.tv_5_14));
            wTableRowList.get(94).setView(findViewById(R.id.tv_5_15));
            wTableRowList.get(95).setView(findViewById(R.id.tv_5_16));
            wTableRowList.get(96).setView(findViewById(R.id.tv_5_17));
            wTableRowList.get(97).setView(findViewById(R.id.tv_5_18));
            wTableRowList.get(98).setView(findViewById(R.id.tv_5_19));
            wTableRowList.get(99).setView(findViewById(R.id.tv_5_20));
            //6
            wTableRowList.get(100).setView(findViewById(R.id.tv_6_1));
            wTableRowList.get(101).setView(findViewById(R.id.tv_6_2));
            wTableRowList.get(102).setView(findViewById(R.id.tv_6_3));
            wTableRowList.get(103).setView(findViewById(R.id.tv_6_4));
            wTableRowList.get(104).setView(findViewById(R.id.tv_6_5));
            wTableRowList.get(105).setView(findViewById(R.id.tv_6_6));
            wTableRowList.get(106).setView(findViewById(R.id.tv_6_7));
            wTableRowList.get(107).setView(findViewById(R.id.tv_6_8));
            wTableRowList.get(108).setView(findViewById(R.id.tv_6_9));
            wTableRowList.get(109).setView(findViewById(R.id.tv_6_10));
            wTableRowList.get(110).setView(findViewById(R.id.tv_6_11));
            wTableRowList.get(111).setView(findViewById(R.id.tv_6_12));
            wTableRowList.get(112).setView(findViewById(R.id.tv_6_13));
            wTableRowList.get(113).setView(findViewById(R.id.tv_6_14));
            wTableRowList.get(114).setView(findViewById(R.id.tv_6_15));
            wTableRowList.get(115).setView(findViewById(R.id.tv_6_16));
            wTableRowList.get(116).setView(findViewById(R.id.tv_6_17));
            wTableRowList.get(117).setView(findViewById(R.id.tv_6_18));
            wTableRowList.get(118).setView(findViewById(R.id.tv_6_19));
            wTableRowList.get(119).setView(findViewById(R.id.tv_6_20));
            //7
            wTableRowList.get(120).setView(findViewById(R.id.tv_7_1));
            wTableRowList.get(121).setView(findViewById(R.id.tv_7_2));
            wTableRowList.get(122).setView(findViewById(R.id.tv_7_3));
            wTableRowList.get(123).setView(findViewById(R.id.tv_7_4));
            wTableRowList.get(124).setView(findViewById(R.id.tv_7_5));
            wTableRowList.get(125).setView(findViewById(R.id.tv_7_6));
            wTableRowList.get(126).setView(findViewById(R.id.tv_7_7));
            wTableRowList.get(127).setView(findViewById(R.id.tv_7_8));
            wTableRowList.get(128).setView(findViewById(R.id.tv_7_9));
            wTableRowList.get(129).setView(findViewById(R.id.tv_7_10));
            wTableRowList.get(130).setView(findViewById(R.id.tv_7_11));
            wTableRowList.get(131).setView(findViewById(R.id.tv_7_12));
            wTableRowList.get(132).setView(findViewById(R.id.tv_7_13));
            wTableRowList.get(133).setView(findViewById(R.id.tv_7_14));
            wTableRowList.get(134).setView(findViewById(R.id.tv_7_15));
            wTableRowList.get(135).setView(findViewById(R.id.tv_7_16));
            wTableRowList.get(136).setView(findViewById(R.id.tv_7_17));
            wTableRowList.get(137).setView(findViewById(R.id.tv_7_18));
            wTableRowList.get(138).setView(findViewById(R.id.tv_7_19));
            wTableRowList.get(139).setView(findViewById(R.id.tv_7_20));
            //8
            wTableRowList.get(140).setView(findViewById(R.id.tv_8_1));
            wTableRowList.get(141).setView(findViewById(R.id.tv_8_2));
            wTableRowList.get(142).setView(findViewById(R.id.tv_8_3));
            wTableRowList.get(143).setView(findViewById(R.id.tv_8_4));
            wTableRowList.get(144).setView(findViewById(R.id.tv_8_5));
            wTableRowList.get(145).setView(findViewById(R.id.tv_8_6));
            wTableRowList.get(146).setView(findViewById(R.id.tv_8_7));
            wTableRowList.get(147).setView(findViewById(R.id.tv_8_8));
            wTableRowList.get(148).setView(findViewById(R.id.tv_8_9));
            wTableRowList.get(149).setView(findViewById(R.id.tv_8_10));
            wTableRowList.get(150).setView(findViewById(R.id.tv_8_11));
            wTableRowList.get(151).setView(findViewById(R.id.tv_8_12));
            wTableRowList.get(152).setView(findViewById(R.id.tv_8_13));
            wTableRowList.get(153).setView(findViewById(R.id.tv_8_14));
            wTableRowList.get(154).setView(findViewById(R.id.tv_8_15));
            wTableRowList.get(155).setView(findViewById(R.id.tv_8_16));
            wTableRowList.get(156).setView(findViewById(R.id.tv_8_17));
            wTableRowList.get(157).setView(findViewById(R.id.tv_8_18));
            wTableRowList.get(158).setView(findViewById(R.id.tv_8_19));
            wTableRowList.get(159).setView(findViewById(R.id.tv_8_20));
            //9
            wTableRowList.get(160).setView(findViewById(R.id.tv_9_1));
            wTableRowList.get(161).setView(findViewById(R.id.tv_9_2));
            wTableRowList.get(162).setView(findViewById(R.id.tv_9_3));
            wTableRowList.get(163).setView(findViewById(R.id.tv_9_4));
            wTableRowList.get(164).setView(findViewById(R.id.tv_9_5));
            wTableRowList.get(165).setView(findViewById(R.id.tv_9_6));
            wTableRowList.get(166).setView(findViewById(R.id.tv_9_7));
            wTableRowList.get(167).setView(findViewById(R.id.tv_9_8));
            wTableRowList.get(168).setView(findViewById(R.id.tv_9_9));
            wTableRowList.get(169).setView(findViewById(R.id.tv_9_10));
            wTableRowList.get(170).setView(findViewById(R.id.tv_9_11));
            wTableRowList.get(171).setView(findViewById(R.id.tv_9_12));
            wTableRowList.get(172).setView(findViewById(R.id.tv_9_13));
            wTableRowList.get(173).setView(findViewById(R.id.tv_9_14));
            wTableRowList.get(174).setView(findViewById(R.id.tv_9_15));
            wTableRowList.get(175).setView(findViewById(R.id.tv_9_16));
            wTableRowList.get(176).setView(findViewById(R.id.tv_9_17));
            wTableRowList.get(177).setView(findViewById(R.id.tv_9_18));
            wTableRowList.get(178).setView(findViewById(R.id.tv_9_19));
            wTableRowList.get(179).setView(findViewById(R.id.tv_9_20));
            //10
            wTableRowList.get(180).setView(findViewById(R.id.tv_10_1));
            wTableRowList.get(181).setView(findViewById(R.id.tv_10_2));
            wTableRowList.get(182).setView(findViewById(R.id.tv_10_3));
            wTableRowList.get(183).setView(findViewById(R.id.tv_10_4));
            wTableRowList.get(184).setView(findViewById(R.id.tv_10_5));
            wTableRowList.get(185).setView(findViewById(R.id.tv_10_6));
            wTableRowList.get(186).setView(findViewById(R.id.tv_10_7));
            wTableRowList.get(187).setView(findViewById(R.id.tv_10_8));
            wTableRowList.get(188).setView(findViewById(R.id.tv_10_9));
            wTableRowList.get(189).setView(findViewById(R.id.tv_10_10));
            wTableRowList.get(190).setView(findViewById(R.id.tv_10_11));
            wTableRowList.get(191).setView(findViewById(R.id.tv_10_12));
            wTableRowList.get(192).setView(findViewById(R.id.tv_10_13));
            wTableRowList.get(193).setView(findViewById(R.id.tv_10_14));
            wTableRowList.get(194).setView(findViewById(R.id.tv_10_15));
            wTableRowList.get(195).setView(findViewById(R.id.tv_10_16));
            wTableRowList.get(196).setView(findViewById(R.id.tv_10_17));
            wTableRowList.get(197).setView(findViewById(R.id.tv_10_18));
            wTableRowList.get(198).setView(findViewById(R.id.tv_10_19));
            wTableRowList.get(199).setView(findViewById(R.id.tv_10_20));
            //11
            wTableRowList.get(200).setView(findViewById(R.id.tv_11_1));
            wTableRowList.get(201).setView(findViewById(R.id.tv_11_2));
            wTableRowList.get(202).setView(findViewById(R.id.tv_11_3));
            wTableRowList.get(203).setView(findViewById(R.id.tv_11_4));
            wTableRowList.get(204).setView(findViewById(R.id.tv_11_5));
            wTableRowList.get(205).setView(findViewById(R.id.tv_11_6));
            wTableRowList.get(206).setView(findViewById(R.id.tv_11_7));
            wTableRowList.get(207).setView(findViewById(R.id.tv_11_8));
            wTableRowList.get(208).setView(findViewById(R.id.tv_11_9));
            wTableRowList.get(209).setView(findViewById(R.id.tv_11_10));
            wTableRowList.get(210).setView(findViewById(R.id.tv_11_11));
            wTableRowList.get(211).setView(findViewById(R.id.tv_11_12));
            wTableRowList.get(212).setView(findViewById(R.id.tv_11_13));
            wTableRowList.get(213).setView(findViewById(R.id.tv_11_14));
            wTableRowList.get(214).setView(findViewById(R.id.tv_11_15));
            wTableRowList.get(215).setView(findViewById(R.id.tv_11_16));
            wTableRowList.get(216).setView(findViewById(R.id.tv_11_17));
            wTableRowList.get(217).setView(findViewById(R.id.tv_11_18));
            wTableRowList.get(218).setView(findViewById(R.id.tv_11_19));
            wTableRowList.get(219).setView(findViewById(R.id.tv_11_20));
            //12
            wTableRowList.get(220).setView(findViewById(R.id.tv_12_1));
            wTableRowList.get(221).setView(findViewById(R.id.tv_12_2));
            wTableRowList.get(222).setView(findViewById(R.id.tv_12_3));
            wTableRowList.get(223).setView(findViewById(R.id.tv_12_4));
            wTableRowList.get(224).setView(findViewById(R.id.tv_12_5));
            wTableRowList.get(225).setView(findViewById(R.id.tv_12_6));
            wTableRowList.get(226).setView(findViewById(R.id.tv_12_7));
            wTableRowList.get(227).setView(findViewById(R.id.tv_12_8));
            wTableRowList.get(228).setView(findViewById(R.id.tv_12_9));
            wTableRowList.get(229).setView(findViewById(R.id.tv_12_10));
            wTableRowList.get(230).setView(findViewById(R.id.tv_12_11));
            wTableRowList.get(231).setView(findViewById(R.id.tv_12_12));
            wTableRowList.get(232).setView(findViewById(R.id.tv_12_13));
            wTableRowList.get(233).setView(findViewById(R.id.tv_12_14));
            wTableRowList.get(234).setView(findViewById(R.id.tv_12_15));
            wTableRowList.get(235).setView(findViewById(R.id.tv_12_16));
            wTableRowList.get(236).setView(findViewById(R.id.tv_12_17));
            wTableRowList.get(237).setView(findViewById(R.id.tv_12_18));
            wTableRowList.get(238).setView(findViewById(R.id.tv_12_19));
            wTableRowList.get(239).setView(findViewById(R.id.tv_12_20));
            //13
            wTableRowList.get(240).setView(findViewById(R.id.tv_13_1));
            wTableRowList.get(241).setView(findViewById(R.id.tv_13_2));
            wTableRowList.get(242).setView(findViewById(R.id.tv_13_3));
            wTableRowList.get(243).setView(findViewById(R.id.tv_13_4));
            wTableRowList.get(244).setView(findViewById(R.id.tv_13_5));
            wTableRowList.get(245).setView(findViewById(R.id.tv_13_6));
            wTableRowList.get(246).setView(findViewById(R.id.tv_13_7));
            wTableRowList.get(247).setView(findViewById(R.id.tv_13_8));
            wTableRowList.get(248).setView(findViewById(R.id.tv_13_9));
            wTableRowList.get(249).setView(findViewById(R.id.tv_13_10));
            wTableRowList.get(250).setView(findViewById(R.id.tv_13_11));
            wTableRowList.get(251).setView(findViewById(R.id.tv_13_12));
            wTableRowList.get(252).setView(findViewById(R.id.tv_13_13));
            wTableRowList.get(253).setView(findViewById(R.id.tv_13_14));
            wTableRowList.get(254).setView(findViewById(R.id.tv_13_15));
            wTableRowList.get(255).setView(findViewById(R.id.tv_13_16));
            wTableRowList.get(256).setView(findViewById(R.id.tv_13_17));
            wTableRowList.get(257).setView(findViewById(R.id.tv_13_18));
            wTableRowList.get(258).setView(findViewById(R.id.tv_13_19));
            wTableRowList.get(259).setView(findViewById(R.id.tv_13_20));
            //14
            wTableRowList.get(260).setView(findViewById(R.id.tv_14_1));
            wTableRowList.get(261).setView(findViewById(R.id.tv_14_2));
            wTableRowList.get(262).setView(findViewById(R.id.tv_14_3));
            wTableRowList.get(263).setView(findViewById(R.id.tv_14_4));
            wTableRowList.get(264).setView(findViewById(R.id.tv_14_5));
            wTableRowList.get(265).setView(findViewById(R.id.tv_14_6));
            wTableRowList.get(266).setView(findViewById(R.id.tv_14_7));
            wTableRowList.get(267).setView(findViewById(R.id.tv_14_8));
            wTableRowList.get(268).setView(findViewById(R.id.tv_14_9));
            wTableRowList.get(269).setView(findViewById(R.id.tv_14_10));
            wTableRowList.get(270).setView(findViewById(R.id.tv_14_11));
            wTableRowList.get(271).setView(findViewById(R.id.tv_14_12));
            wTableRowList.get(272).setView(findViewById(R.id.tv_14_13));
            wTableRowList.get(273).setView(findViewById(R.id.tv_14_14));
            wTableRowList.get(274).setView(findViewById(R.id.tv_14_15));
            wTableRowList.get(275).setView(findViewById(R.id.tv_14_16));
            wTableRowList.get(276).setView(findViewById(R.id.tv_14_17));
            wTableRowList.get(277).setView(findViewById(R.id.tv_14_18));
            wTableRowList.get(278).setView(findViewById(R.id.tv_14_19));
            wTableRowList.get(279).setView(findViewById(R.id.tv_14_20));
            //15
            wTableRowList.get(280).setView(findViewById(R.id.tv_15_1));
            wTableRowList.get(281).setView(findViewById(R.id.tv_15_2));
            wTableRowList.get(282).setView(findViewById(R.id.tv_15_3));
            wTableRowList.get(283).setView(findViewById(R.id.tv_15_4));
            wTableRowList.get(284).setView(findViewById(R.id.tv_15_5));
            wTableRowList.get(285).setView(findViewById(R.id.tv_15_6));
            wTableRowList.get(286).setView(findViewById(R.id.tv_15_7));
            wTableRowList.get(287).setView(findViewById(R.id.tv_15_8));
            wTableRowList.get(288).setView(findViewById(R.id.tv_15_9));
            wTableRowList.get(289).setView(findViewById(R.id.tv_15_10));
            wTableRowList.get(290).setView(findViewById(R.id.tv_15_11));
            wTableRowList.get(291).setView(findViewById(R.id.tv_15_12));
            wTableRowList.get(292).setView(findViewById(R.id.tv_15_13));
            wTableRowList.get(293).setView(findViewById(R.id.tv_15_14));
            wTableRowList.get(294).setView(findViewById(R.id.tv_15_15));
            wTableRowList.get(295).setView(findViewById(R.id.tv_15_16));
            wTableRowList.get(296).setView(findViewById(R.id.tv_15_17));
            wTableRowList.get(297).setView(findViewById(R.id.tv_15_18));
            wTableRowList.get(298).setView(findViewById(R.id.tv_15_19));
            wTableRowList.get(299).setView(findViewById(R.id.tv_15_20));
            //16
            wTableRowList.get(300).setView(findViewById(R.id.tv_16_1));
            wTableRowList.get(301).setView(findViewById(R.id.tv_16_2));
            wTableRowList.get(302).setView(findViewById(R.id.tv_16_3));
            wTableRowList.get(303).setView(findViewById(R.id.tv_16_4));
            wTableRowList.get(304).setView(findViewById(R.id.tv_16_5));
            wTableRowList.get(305).setView(findViewById(R.id.tv_16_6));
            wTableRowList.get(306).setView(findViewById(R.id.tv_16_7));
            wTableRowList.get(307).setView(findViewById(R.id.tv_16_8));
            wTableRowList.get(308).setView(findViewById(R.id.tv_16_9));
            wTableRowList.get(309).setView(findViewById(R.id.tv_16_10));
            wTableRowList.get(310).setView(findViewById(R.id.tv_16_11));
            wTableRowList.get(311).setView(findViewById(R.id.tv_16_12));
            wTableRowList.get(312).setView(findViewById(R.id.tv_16_13));
            wTableRowList.get(313).setView(findViewById(R.id.tv_16_14));
            wTableRowList.get(314).setView(findViewById(R.id.tv_16_15));
            wTableRowList.get(315).setView(findViewById(R.id.tv_16_16));
            wTableRowList.get(316).setView(findViewById(R.id.tv_16_17));
            wTableRowList.get(317).setView(findViewById(R.id.tv_16_18));
            wTableRowList.get(318).setView(findViewById(R.id.tv_16_19));
            wTableRowList.get(319).setView(findViewById(R.id.tv_16_20));
            //17
            wTableRowList.get(320).setView(findViewById(R.id.tv_17_1));
            wTableRowList.get(321).setView(findViewById(R.id.tv_17_2));
            wTableRowList.get(322).setView(findViewById(R.id.tv_17_3));
            wTableRowList.get(323).setView(findViewById(R.id.tv_17_4));
            wTableRowList.get(324).setView(findViewById(R.id.tv_17_5));
            wTableRowList.get(325).setView(findViewById(R.id.tv_17_6));
            wTableRowList.get(326).setView(findViewById(R.id.tv_17_7));
            wTableRowList.get(327).setView(findViewById(R.id.tv_17_8));
            wTableRowList.get(328).setView(findViewById(R.id.tv_17_9));
            wTableRowList.get(329).setView(findViewById(R.id.tv_17_10));
            wTableRowList.get(330).setView(findViewById(R.id.tv_17_11));
            wTableRowList.get(331).setView(findViewById(R.id.tv_17_12));
            wTableRowList.get(332).setView(findViewById(R.id.tv_17_13));
            wTableRowList.get(333).setView(findViewById(R.id.tv_17_14));
            wTableRowList.get(334).setView(findViewById(R.id.tv_17_15));
            wTableRowList.get(335).setView(findViewById(R.id.tv_17_16));
            wTableRowList.get(336).setView(findViewById(R.id.tv_17_17));
            wTableRowList.get(337).setView(findViewById(R.id.tv_17_18));
            wTableRowList.get(338).setView(findViewById(R.id.tv_17_19));
            wTableRowList.get(339).setView(findViewById(R.id.tv_17_20));
            //18
            wTableRowList.get(340).setView(findViewById(R.id.tv_18_1));
            wTableRowList.get(341).setView(findViewById(R.id.tv_18_2));
            wTableRowList.get(342).setView(findViewById(R.id.tv_18_3));
            wTableRowList.get(343).setView(findViewById(R.id.tv_18_4));
            wTableRowList.get(344).setView(findViewById(R.id.tv_18_5));
            wTableRowList.get(345).setView(findViewById(R.id.tv_18_6));
            wTableRowList.get(346).setView(findViewById(R.id.tv_18_7));
            wTableRowList.get(347).setView(findViewById(R.id.tv_18_8));
            wTableRowList.get(348).setView(findViewById(R.id.tv_18_9));
            wTableRowList.get(349).setView(findViewById(R.id.tv_18_10));
            wTableRowList.get(350).setView(findViewById(R.id.tv_18_11));
            wTableRowList.get(351).setView(findViewById(R.id.tv_18_12));
            wTableRowList.get(352).setView(findViewById(R.id.tv_18_13));
            wTableRowList.get(353).setView(findViewById(R.id.tv_18_14));
            wTableRowList.get(354).setView(findViewById(R.id.tv_18_15));
            wTableRowList.get(355).setView(findViewById(R.id.tv_18_16));
            wTableRowList.get(356).setView(findViewById(R.id.tv_18_17));
            wTableRowList.get(357).setView(findViewById(R.id.tv_18_18));
            wTableRowList.get(358).setView(findViewById(R.id.tv_18_19));
            wTableRowList.get(359).setView(findViewById(R.id.tv_18_20));
            //19
            wTableRowList.get(360).setView(findViewById(R.id.tv_19_1));
            wTableRowList.get(361).setView(findViewById(R.id.tv_19_2));
            wTableRowList.get(362).setView(findViewById(R.id.tv_19_3));
            wTableRowList.get(363).setView(findViewById(R.id.tv_19_4));
            wTableRowList.get(364).setView(findViewById(R.id.tv_19_5));
            wTableRowList.get(365).setView(findViewById(R.id.tv_19_6));
            wTableRowList.get(366).setView(findViewById(R.id.tv_19_7));
            wTableRowList.get(367).setView(findViewById(R.id.tv_19_8));
            wTableRowList.get(368).setView(findViewById(R.id.tv_19_9));
            wTableRowList.get(369).setView(findViewById(R.id.tv_19_10));
            wTableRowList.get(370).setView(findViewById(R.id.tv_19_11));
            wTableRowList.get(371).setView(findViewById(R.id.tv_19_12));
            wTableRowList.get(372).setView(findViewById(R.id.tv_19_13));
            wTableRowList.get(373).setView(findViewById(R.id.tv_19_14));
            wTableRowList.get(374).setView(findViewById(R.id.tv_19_15));
            wTableRowList.get(375).setView(findViewById(R.id.tv_19_16));
            wTableRowList.get(376).setView(findViewById(R.id.tv_19_17));
            wTableRowList.get(377).setView(findViewById(R.id.tv_19_18));
            wTableRowList.get(378).setView(findViewById(R.id.tv_19_19));
            wTableRowList.get(379).setView(findViewById(R.id.tv_19_20));
            //20
            wTableRowList.get(380).setView(findViewById(R.id.tv_20_1));
            wTableRowList.get(381).setView(findViewById(R.id.tv_20_2));
            wTableRowList.get(382).setView(findViewById(R.id.tv_20_3));
            wTableRowList.get(383).setView(findViewById(R.id.tv_20_4));
            wTableRowList.get(384).setView(findViewById(R.id.tv_20_5));
            wTableRowList.get(385).setView(findViewById(R.id.tv_20_6));
            wTableRowList.get(386).setView(findViewById(R.id.tv_20_7));
            wTableRowList.get(387).setView(findViewById(R.id.tv_20_8));
            wTableRowList.get(388).setView(findViewById(R.id.tv_20_9));
            wTableRowList.get(389).setView(findViewById(R.id.tv_20_10));
            wTableRowList.get(390).setView(findViewById(R.id.tv_20_11));
            wTableRowList.get(391).setView(findViewById(R.id.tv_20_12));
            wTableRowList.get(392).setView(findViewById(R.id.tv_20_13));
            wTableRowList.get(393).setView(findViewById(R.id.tv_20_14));
            wTableRowList.get(394).setView(findViewById(R.id.tv_20_15));
            wTableRowList.get(395).setView(findViewById(R.id.tv_20_16));
            wTableRowList.get(396).setView(findViewById(R.id.tv_20_17));
            wTableRowList.get(397).setView(findViewById(R.id.tv_20_18));
            wTableRowList.get(398).setView(findViewById(R.id.tv_20_19));
            // Index 399 completes the grid, so every bean now has both views. slidingSelection and
            // the clear-all dialog rely on this for hit tests and recolouring.
            wTableRowList.get(399).setView(findViewById(R.id.tv_20_20));



        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Reads the shared P2P client once, at this moment. If it is null here, SetMotionTask
        // later reports failure without contacting the device, and building the snapshot path also
        // needs it.
        p2PTool = P2PUtil.mClientP2P;
        // The caller must pass the device under EXTRA_PARAMTER, as startActivityForResult does.
        // Every later step in this method reads from it.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_PARAMTER");
        if (deviceDetailVo.getDetectArea() != null) {
            int[] mDetectArea = deviceDetailVo.getDetectArea();
            // Decoding reads exactly 60 values, so a non-empty area must have at least 60 entries.
            // Each group of three values covers one row: the first two give 8 cells each and the
            // third gives only its first four bits, so 8 + 8 + 4 = 20 cells.
            if (mDetectArea.length > 0 ) {
                for (int i = 0; i < 60; i++) {
                    if ((i + 1) % 3 == 0) {
                        // Example: the value 5 in a third position gives HexToBinary '10100000'.
                        // Its first four characters '1010' mark columns 17 and 19 of that row,
                        // counted from 1.
                        allArea += HexToBinary(mDetectArea[i]).substring(0, 4);
                    }else {
                        allArea+= HexToBinary(mDetectArea[i]);
                    }
                }
                // Marks each '1' cell as selected with the highlight colour and records whether
                // any '0' was seen. Cells start unselected, so '0' cells need no change. The index
                // runs straight through the 400 cells in row-major order.
                for (int i = 0; i < allArea.length(); i++) {
                    Log.d("读取数据", allArea.charAt(i) + "");
                    if (String.valueOf(allArea.charAt(i)).equals("1")) {
                        wTableRowList.get(i).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(i).setSelect(true);
                    }else {
                        isAll = true;
                    }
                }
                // All 400 cells set means the device watches the whole frame, which this screen
                // shows as an empty grid. The save handler maps an empty grid back to all bits
                // set, so opening and saving without edits keeps the full area.
                if (!isAll) {
                    for (int i = 0; i < allArea.length(); i++) {
                        wTableRowList.get(i).getView().setBackground(getResources().getDrawable(R.color.frosted_board2));
                        wTableRowList.get(i).setSelect(false);
                    }
                }
            }
            // The snapshot path is RECORD_FILE_PATH, then the client uid, then the Detection
            // folder, then Detection_ plus the device number and '.bin'. It is loaded only when
            // the device reports an area.
            String floderPath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid() + File.separator + "Detection" + File.separator;
            String fileName = "Detection_" +deviceDetailVo.getDeviceNo() + ".bin";
            Log.d("路径", "file://"+floderPath+fileName);
            // Memory and disk caches are skipped, so the file is read afresh each time the screen
            // opens and a newer snapshot saved under the same name is shown.
            Glide.with(this)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .load("file://"+floderPath+fileName)
                    .into(wImTablyBc );
        }

        // getOffset is taken for the current instant, so daylight saving in effect now is
        // included; divided by 1000 to get seconds.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        // Turns the cycle days into text such as '[0,1,5]' and tests which digits occur. The first
        // bit is 1 when '0' occurs, then one bit for each digit from 6 down to 1, then a final bit
        // that is always 1. Example: [0,1,5] gives '1' + '010001' + '1' = '10100011', which parses
        // to 163. A null array prints as 'null' and gives '00000001', which is 1.
        String mCyclePeriodBefore = Arrays.toString(deviceDetailVo.getDetectCycleTime()).replace(" ", "").trim();
        if (mCyclePeriodBefore.contains("0")) {
            mCyclePeriodBinary += "1";
        } else {
            mCyclePeriodBinary += "0";
        }
        for (int i = 6; i > 0; i--) {
            if (mCyclePeriodBefore.contains(String.valueOf(i))) {
                mCyclePeriodBinary += "1";
            } else {
                mCyclePeriodBinary += "0";
            }
        }
        mCyclePeriodBinary = mCyclePeriodBinary + "1";
        mCyclePeriod = Integer.parseInt(mCyclePeriodBinary, 2);
        if (deviceDetailVo.getDetectStartTime() != null) {
            // Cuts the seconds, e.g. '22:00:00' becomes '22:00'. This needs a value at least three
            // characters long.
            mStartTime = deviceDetailVo.getDetectStartTime().substring(0, deviceDetailVo.getDetectStartTime().length() - 3);
        }
        if (deviceDetailVo.getDetectEndTime() != null) {
            mEndTime = deviceDetailVo.getDetectEndTime().substring(0, deviceDetailVo.getDetectEndTime().length() - 3);
        }
        // Runs even when a time is null; the text 'null' then cannot be parsed, and
        // timeToFormatter leaves the affected field unchanged.
        timeToFormatter(mStartTime, mEndTime);
    }

    /**
     * 触屏监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取当前坐标
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        // Every touch event, including the initial down and each move, tests all 400 cells against
        // the raw screen position, so a drag paints every cell it passes over.
        for (int i = 0; i < 400; i++) {
            slidingSelection(wTableRowList.get(i ).getView(), currentX, currentY, i , wTableRowList.get(i).getTableRowView());
        }
        // On lift, each row touched in this gesture is filled between its leftmost and rightmost
        // painted cell. Example: painting cells 3 and 7 of row 1 also selects 4, 5 and 6. Rows are
        // filled separately and never joined vertically, and eraser strokes add nothing to the
        // sets, so they trigger no filling.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (hashSetSelectPositions1.size() > 0) {
                for (int j = 0; j < 20; j++) {
                    // Strict comparisons skip the two end cells, which slidingSelection already
                    // selected. A set holding a single index fills nothing.
                    if (Collections.min(hashSetSelectPositions1) < j && Collections.max(hashSetSelectPositions1) > j) {
                        wTableRowList.get(j ).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions2.size() > 0) {
                for (int j = 20; j < 40; j++) {
                    if (Collections.min(hashSetSelectPositions2) < j && Collections.max(hashSetSelectPositions2) > j) {
                        wTableRowList.get(j ).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions3.size() > 0) {
                for (int j = 40; j < 60; j++) {
                    if (Collections.min(hashSetSelectPositions3) < j && Collections.max(hashSetSelectPositions3) > j) {
                        wTableRowList.get(j ).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions4.size() > 0) {
                for (int j = 60; j < 80; j++) {
                    if (Collections.min(hashSetSelectPositions4) < j && Collections.max(hashSetSelectPositions4) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions5.size() > 0) {
                for (int j = 80; j < 100; j++) {
                    if (Collections.min(hashSetSelectPositions5) < j && Collections.max(hashSetSelectPositions5) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions6.size() > 0) {
                for (int j = 100; j < 120; j++) {
                    if (Collections.min(hashSetSelectPositions6) < j && Collections.max(hashSetSelectPositions6) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions7.size() > 0) {
                for (int j = 120; j < 140; j++) {
                    if (Collections.min(hashSetSelectPositions7) < j && Collections.max(hashSetSelectPositions7) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions8.size() > 0) {
                for (int j = 140; j < 160; j++) {
                    if (Collections.min(hashSetSelectPositions8) < j && Collections.max(hashSetSelectPositions8) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions9.size() > 0) {
                for (int j = 160; j < 180; j++) {
                    if (Collections.min(hashSetSelectPositions9) < j && Collections.max(hashSetSelectPositions9) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions10.size() > 0) {
                for (int j = 180; j < 200; j++) {
                    if (Collections.min(hashSetSelectPositions10) < j && Collections.max(hashSetSelectPositions10) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions11.size() > 0) {
                for (int j = 200; j < 220; j++) {
                    if (Collections.min(hashSetSelectPositions11) < j && Collections.max(hashSetSelectPositions11) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions12.size() > 0) {
                for (int j = 220; j < 240; j++) {
                    if (Collections.min(hashSetSelectPositions12) < j && Collections.max(hashSetSelectPositions12) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions13.size() > 0) {
                for (int j = 240; j < 260; j++) {
                    if (Collections.min(hashSetSelectPositions13) < j && Collections.max(hashSetSelectPositions13) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions14.size() > 0) {
                for (int j = 260; j < 280; j++) {
                    if (Collections.min(hashSetSelectPositions14) < j && Collections.max(hashSetSelectPositions14) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions15.size() > 0) {
                for (int j = 280; j < 300; j++) {
                    if (Collections.min(hashSetSelectPositions15) < j && Collections.max(hashSetSelectPositions15) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions16.size() > 0) {
                for (int j = 300; j < 320; j++) {
                    if (Collections.min(hashSetSelectPositions16) < j && Collections.max(hashSetSelectPositions16) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions17.size() > 0) {
                for (int j = 320; j < 340; j++) {
                    if (Collections.min(hashSetSelectPositions17) < j && Collections.max(hashSetSelectPositions17) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions18.size() > 0) {
                for (int j = 340; j < 360; j++) {
                    if (Collections.min(hashSetSelectPositions18) < j && Collections.max(hashSetSelectPositions18) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions19.size() > 0) {
                for (int j = 360; j < 380; j++) {
                    if (Collections.min(hashSetSelectPositions19) < j && Collections.max(hashSetSelectPositions19) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }
            if (hashSetSelectPositions20.size() > 0) {
                for (int j = 380; j < 400; j++) {
                    if (Collections.min(hashSetSelectPositions20) < j && Collections.max(hashSetSelectPositions20) > j) {
                        wTableRowList.get(j).getView().setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                        wTableRowList.get(j).setSelect(true);
                    }
                }
            }




            // Clearing ends the gesture. Without it, the next lift would also fill between cells
            // painted in earlier strokes.
            hashSetSelectPositions1.clear();
            hashSetSelectPositions2.clear();
            hashSetSelectPositions3.clear();
            hashSetSelectPositions4.clear();
            hashSetSelectPositions5.clear();
            hashSetSelectPositions6.clear();
            hashSetSelectPositions7.clear();
            hashSetSelectPositions8.clear();
            hashSetSelectPositions9.clear();
            hashSetSelectPositions10.clear();
            hashSetSelectPositions11.clear();
            hashSetSelectPositions12.clear();
            hashSetSelectPositions13.clear();
            hashSetSelectPositions14.clear();
            hashSetSelectPositions15.clear();
            hashSetSelectPositions16.clear();
            hashSetSelectPositions17.clear();
            hashSetSelectPositions18.clear();
            hashSetSelectPositions19.clear();
            hashSetSelectPositions20.clear();
        }
        // The event is still passed to the base class whether or not a cell was hit, and its
        // return value is returned unchanged.
        return super.onTouchEvent(event);
    }

    /**
     * 触点落在格子上时选中或擦除该格子，纵坐标先减去 160 的偏移
     */
    private void slidingSelection(View view, float currentX, float currentY, int i, View tableRow) {
        // The horizontal test widens each cell by 15 pixels on both sides, so a touch near a
        // border can hit two neighbouring cells at once. X is compared with the cell's left and
        // right edges inside its row, and the shifted Y with the row container's top and bottom.
        // Example: raw Y 400 is tested as 240 against the row's bounds.
        if ((((view != null) && (currentX + 15.0f) > view.getLeft()) && (currentX - 15.0f) < view.getRight()) && ((currentY - 160.0f) > tableRow.getTop() &&(currentY-160.0f) < tableRow.getBottom())) {
            isModify = true;
            // In eraser mode the cell is cleared and not recorded in any row set, so no gap
            // filling follows on lift.
            if (wImbClearn.isSelected()) {
                view.setBackground(getResources().getDrawable(R.color.frosted_board2));
                wTableRowList.get(i).setSelect(false);
            } else {
                view.setBackground(getResources().getDrawable(R.color.color_theme_transparent2));
                wTableRowList.get(i).setSelect(true);
                // Records the index in its row's set, where row = i / 20 + 1. For example, i = 57
                // goes to set 3, so the lift handler can fill that row.
                if (i < 20) {
                    hashSetSelectPositions1.add(i);
                } else if (i < 40) {
                    hashSetSelectPositions2.add(i);
                } else if(i<60){
                    hashSetSelectPositions3.add(i);
                }else if(i<80){
                    hashSetSelectPositions4.add(i);
                }else if(i<100){
                    hashSetSelectPositions5.add(i);
                }else if(i<120){
                    hashSetSelectPositions6.add(i);
                }else if(i<140){
                    hashSetSelectPositions7.add(i);
                }else if(i<160){
                    hashSetSelectPositions8.add(i);
                }else if(i<180){
                    hashSetSelectPositions9.add(i);
                }else if(i<200){
                    hashSetSelectPositions10.add(i);
                }else if(i<220){
                    hashSetSelectPositions11.add(i);
                }else if(i<240){
                    hashSetSelectPositions12.add(i);
                }else if(i<260){
                    hashSetSelectPositions13.add(i);
                }else if(i<280){
                    hashSetSelectPositions14.add(i);
                }else if(i<300){
                    hashSetSelectPositions15.add(i);
                }else if(i<320){
                    hashSetSelectPositions16.add(i);
                }else if(i<340){
                    hashSetSelectPositions17.add(i);
                }else if(i<360){
                    hashSetSelectPositions18.add(i);
                }else if(i<380){
                    hashSetSelectPositions19.add(i);
                }else if(i<400){
                    hashSetSelectPositions20.add(i);
                }
            }
        }
    }

    /**
     * The context must be an Activity because of the cast. After a successful save, the result
     * comes back with code 6 and the updated device under EXTRA_DATA. With CLEAR_TOP and
     * SINGLE_TOP, an instance already in the task has the activities above it closed and receives
     * the intent instead of a new instance being created.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo device, int requestCode) {
        Intent intent = new Intent(context, CloudCameraAlarmAreaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_PARAMTER", device);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    // Goes through onBackPressed so that unsaved edits still trigger the
                    // confirmation dialog.
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    // Rebuilds mAreaList from scratch. Without the clear, repeated saves would
                    // append to the old list and shift every byte.
                    mAreaList.clear();
                    // num counts cells in the current row starting from 1. After the 20th cell,
                    // four 0 pads are added and num restarts, so each row takes 24 entries, which
                    // is exactly three bytes.
                    int num = 1;
                    for (int i = 0; i < 400; i++) {
                        if (wTableRowList.get(i ).isSelect()) {
                            mAreaList.add(1);
                        } else {
                            mAreaList.add(0);
                        }
                        if (num == 20) {//每行20格
                            for (int j = 0; j < 4; j++) {//补4位0
                                mAreaList.add(0);
                            }
                           num = 0;
                        }
                       num ++;
                    }
                    Log.d("areaList", "" + mAreaList);
                    // Allocated fresh on every save, so old values never carry over. Bytes 60 to
                    // 63 are never written below and stay 0.
                    area = new byte[64];//数据区，每一位表示一个格子是否布防，0 表示不布防
                    areaInt = new int[64];
                    int n = 0;
                    String str = "";
                    // Every 8 entries form one byte whose bit string is reversed, so the first
                    // cell of the eight becomes the lowest bit. Example: entries 1,1,0,0,0,0,0,0
                    // reverse to '00000011', which is 3; entries 0,0,0,0,0,0,0,1 reverse to
                    // '10000000', which is 128. The 480 entries fill slots 0..59, with i / 8
                    // giving the slot.
                    for (int i = 0; i < mAreaList.size(); i++) {
                        n++;
                        str += mAreaList.get(i);
                        if (n == 8) {
                            String binarySting = new StringBuffer(str).reverse().toString();
                            area[i / 8] = (byte) Integer.parseInt(binarySting,
                                    2);
                            areaInt[i / 8] = Integer.parseInt(binarySting, 2);
                            n = 0;
                            str = "";
                        }
                    }

                    // The flag turns true when any cell is selected. With no cell selected, the
                    // first 60 values are set to 255, marking every cell including the pad bits,
                    // which matches how initData shows an all-set area as an empty grid.
                    boolean isEmpty = false;
                    for (int i = 0; i < wTableRowList.size(); i++) {

                        if (wTableRowList.get(i).isSelect()) {
                            isEmpty = true;
                        }
                    }
                    if (!isEmpty) {
                        for (int i = 0; i < 60; i++) {
                            area[i] = (byte) Integer.parseInt("11111111", 2);
                            areaInt[i] = Integer.parseInt("11111111", 2);
                        }
                    }
                    // Sensitivity is reused from the device, while start, end and cycle come from
                    // initData. The server is contacted only after the device replies through
                    // MyHandle.
                    setMotionDerectReq(deviceDetailVo.getSensitivity(), mFormatterStartTime, mFormatterEndTime, mCyclePeriod);

                    break;
                case R.id.im_ret_draw:
                    // The grid is cleared only after confirmation. Clearing marks the screen as
                    // modified but sends nothing until the user saves.
                    new AlertDialog.Builder(CloudCameraAlarmAreaActivity.this)
                            .setTitle(R.string.str_tip)
                            .setMessage(R.string.ret_draw_dialog_context)
                            .setPositiveButton(R.string.str_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            isModify = true;
                                            for (int i = 0; i < wTableRowList.size(); i++) {
                                                // Beans without a bound view are logged and skipped
                                                // rather than recoloured.
                                                if (wTableRowList.get(i).getView() != null) {
                                                    wTableRowList.get(i).getView().setBackground(getResources().getDrawable(R.color.frosted_board2));
                                                    wTableRowList.get(i).setSelect(false);
                                                } else {
                                                    Log.d("tableRow为空", "第" + i + "个");
                                                }
                                            }
                                        }
                                    }).setNegativeButton(R.string.str_cancel, null).show();
                    break;
                case R.id.imb_clearn:
                    // Flips the eraser mode. slidingSelection reads this state on each touch, so
                    // the change applies to the next movement.
                    if (wImbClearn.isSelected()) {
                        wImbClearn.setSelected(false);//橡皮擦
                    } else {
                        wImbClearn.setSelected(true);
                    }
                    break;
            }
        }
    };

    //设置移动侦测：灵敏度、开始时间戳、结束时间戳、周期
    private void setMotionDerectReq(int sensitivity, int reportTimeStart, int reportTimeEnd, int cyel) {
        // The progress dialog opened here stays up through the device round trip. It is dismissed
        // by MyHandle, submit or SetMotionTask, depending on which path ends the save.
        DialogMaker.showProgressDialog(this, "");
        new SetMotionTask(sensitivity, reportTimeStart, reportTimeEnd, cyel).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * A static cached pool shared by every instance of this screen. Using it with
     * executeOnExecutor keeps the task off AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Sends the area to the device off the main thread. Its fields copy the arguments when it is
     * created, while area itself is read from the activity when doInBackground runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetMotionTask extends AsyncTask<Void, Integer, Boolean> {
        int sensitivity, startTime, endTime, cyclePeriod;

        public SetMotionTask(int sensitivity, int startTime, int endTime, int cyclePeriod) {
            this.sensitivity = sensitivity;
            this.startTime = startTime;
            this.endTime = endTime;
            this.cyclePeriod = cyclePeriod;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // true only means the request was handed to the P2P client. The device's answer
            // arrives later through the listener, which forwards the state to MyHandle as arg1.
            // The fifth argument is always 1 here.
            if (p2PTool != null) {
                p2PTool.setMotionDerect(sensitivity, startTime, endTime, cyclePeriod, 1, area, new SetMotionDetectionDensitivityListener() {
                    @Override
                    public void setDensitivity(int state) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = state;
                        msg.sendToTarget();
                    }
                });
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // Only the missing-client case is handled here. With a client present, the dialog
            // waits for the listener's reply.
            if (!sent) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAlarmAreaActivity.this, R.string.str_submit_failure);
            }
        }
    }


    /**
     * 开始、结束时间转为当天的时间戳
     */
    public void timeToFormatter(String sTableRow, String sTableRow2) {
        // Combines today's date in the default time zone with each 'HH:mm' and ':00', so '08:30'
        // becomes today's date followed by '08:30:00'. Parsing gives epoch seconds for that local
        // time, and adding timeOffset shifts the result so it reads as that clock time in UTC.
        // Example in UTC+8: the parsed instant is 00:30 UTC, and adding 28800 seconds gives 08:30
        // UTC.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr1 = format1.format(new Date());
        String start = dateStr1 + " " + sTableRow + ":00";
        String end = dateStr1 + " " + sTableRow2 + ":00";
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If the start cannot be parsed, neither field changes. If only the end fails, the start
        // is updated and the end keeps its previous value, which is 0 at first.
        try {
            mFormatterStartTime = (int) (format2.parse(start).getTime() / 1000) + timeOffset;
            mFormatterEndTime = (int) (format2.parse(end).getTime() / 1000) + timeOffset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from MyHandle after the device accepted the area. It sends the same 64 values from
     * the last save to the server.
     */
    private void submit() {
        JSONArray mJsonArray = null;
        try {
            // areaInt prints as a bracketed, comma-separated list such as '[255, 255, 0]', which
            // JSONArray parses directly into numbers.
            if (!StringUtil.isEmpty(Arrays.toString(areaInt))) {
                mJsonArray = new JSONArray(Arrays.toString(areaInt));
            }

        } catch (JSONException e) {
            // 解析失败时 detectArea 传 null
        }
        RequestDataBase request = new RequestDataBase(this);

        // The device number identifies the device on the server, and detectArea carries the 64
        // values or null.
        request.put("deviceNo", deviceDetailVo.getDeviceNo());
        request.put("p2P", true);
        request.put("detectArea", mJsonArray);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When the login mode check is true, the request is skipped and only the dialog closes. No
        // result is set, and the screen stays open.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/camera/setting/detection", request, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) response;
                // Only code 200 counts as saved. The device object gets the new area, the caller
                // receives result code 6 with it under EXTRA_DATA, and the screen closes. Any
                // other code only closes the dialog, leaving the screen open with no message.
                if (200 == baseVo.getCode()) {
                    deviceDetailVo.setDetectArea(areaInt);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("EXTRA_DATA", deviceDetailVo);
                    CloudCameraAlarmAreaActivity.this.setResult(6, resultIntent);
                    DialogMaker.dismissProgressDialog();
                    Toast.makeText(CloudCameraAlarmAreaActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(String url, Exception error) {
                // At this point the device step has already reported success and only the server
                // post failed. The caller gets no result, and the screen stays open so the user
                // can save again.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAlarmAreaActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Converts one area value into eight cell flags, lowest bit first, by padding the binary form
     * to eight characters and reversing it. Example: 6 is '110', padded to '00000110' and returned
     * as '01100000', so cells 2 and 3 of the eight are set. For values 0..255 it undoes the byte
     * packing in the save handler.
     */
    private String HexToBinary(int data_number) {
        StringBuilder res = new StringBuilder();
        String enToStr = Integer.toBinaryString(data_number);
        // The bound is recomputed on each pass, but enToStr does not change inside the loop, so
        // exactly 8 minus its length zeros are added; none are added when it already has eight
        // digits.
        for (int i = 0; i < 8 - enToStr.length(); i++) {//补齐0
            res.append("0");
        }
        enToStr = res.toString() + enToStr;
        enToStr = new StringBuffer(enToStr).reverse().toString();
        return enToStr;
    }

    @Override
    public void onBackPressed() {
        // Without edits the screen closes at once and no result is set. Otherwise the user must
        // confirm discarding the changes.
        if (!isModify) {
            finish();
        } else {
            new AlertDialog.Builder(CloudCameraAlarmAreaActivity.this).setTitle(R.string.str_tip).setMessage(R.string.give_up_modification).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }

            }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }
}
