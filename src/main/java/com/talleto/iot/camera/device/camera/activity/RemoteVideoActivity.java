/*
 * Lists the video recordings held on a remote camera, lets the user narrow them by time range, and
 * deletes either one recording or a selection of them. A fetch runs on a background task over the
 * shared P2P client and hands its result to MyHandle, which refills the full list and the filtered
 * list and then pages the filtered list into datas, the list the adapter displays. The filter
 * sheet re-filters the full list locally, while pull-to-refresh and the custom query screen fetch
 * again from the device. Deletes pack recording ids into four-byte little-endian blocks and, once
 * the device confirms, remove the same entries from every list. All list and paging state is read
 * and written on the main thread, because the background work only reaches it through MyHandle
 * messages.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.adapter.RemoteVideoAdapter;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.listener.DelRemoteRecordingListener;
import com.talleto.p2p.listener.GetVideoListListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteVideoActivity extends BaseActivity {
    /**
     * Rows currently shown. The adapter is built on this exact list instance, so the list is only
     * ever cleared and refilled in place, never reassigned.
     */
    private List<VideoInfo> datas = new ArrayList<>();
    private DeviceDetailVo deviceDetailVo;
    private LinearLayoutManager linearLayoutManager;

    private RecyclerView recyclerView;

    private RemoteVideoAdapter adapter;

    private ClassicsHeader mClassicsHeader;
    private RefreshLayout refreshLayout;

    private int timeOffset;
    private LinearLayout llyModify, filter;

    private TextView tvAll;
    private ImageView tvDel;
    private int page = 1;
    /**
     * Page size of 100 rows. It is a float, so the page bound in loadData is computed in floating
     * point.
     */
    private float size = 100;
    /**
     * Set by loadData to ceil(filtered count / 100). Load-more stops once page reaches it.
     */
    private double pageCount;
    /**
     * 1-based position in videoInfoList of the next item loadData will append. It is reset to 1
     * whenever the filtered list is rebuilt.
     */
    private int index = 1;
    private boolean isModify;

    /**
     * Everything returned by the last fetch, sorted by id from newest to oldest. The time filter
     * always starts from this list, so a narrower filter can be widened again without a new fetch.
     */
    private Vector<VideoInfo> allVideoInfoList = new Vector<>();
    /**
     * The subset of allVideoInfoList that passes the current time filter. After a fresh fetch it
     * holds the same items as the full list.
     */
    private Vector<VideoInfo> videoInfoList = new Vector<>();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    // Toggles edit mode, which switches the bottom bar between the delete controls
                    // and the filter button.
                    isModify = !isModify;
                    modify();
                    break;
                case R.id.tv_all:
                    all();
                    break;
                case R.id.filter:
                    // The order of these entries fixes the positions handled below: 0 is 3 hours,
                    // 1 is half a day, 2 is one day, 3 is one week, 4 is a custom range.
                    List<TieBean> menu = new ArrayList<>();
                    menu.add(new TieBean(getString(R.string.str_one_3hour)));
                    menu.add(new TieBean(getString(R.string.str_half_of_the_day)));
                    menu.add(new TieBean(getString(R.string.str_one_day)));
                    menu.add(new TieBean(getString(R.string.str_one_week)));
                    menu.add(new TieBean(getString(R.string.str_customize)));

                    DialogUIUtils.showSheet(RemoteVideoActivity.this, menu, getString(R.string.str_cancel), Gravity.BOTTOM, true, true, new DialogUIItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int position) {
                            Calendar cal = Calendar.getInstance();
                            int time = 0;
                            // Turns the chosen row into a window in hours. Position 0 falls into
                            // the default branch and gets 3 hours.
                            switch (position) {
                                case 1:
                                    time = 12;
                                    break;
                                case 2:
                                    time = 24;
                                    break;
                                case 3:
                                    time = 24 * 7;
                                    break;

                                case 4:
                                    // With no range set yet, the query screen is seeded with a
                                    // start and an end equal to the current moment.
                                    if (deviceDetailVo == null) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        deviceDetailVo = new DeviceDetailVo();
                                        deviceDetailVo.setStartTime(sdf.format(new Date()));
                                        deviceDetailVo.setEndTime(deviceDetailVo.getStartTime());
                                    }
                                    Intent intent = new Intent(RemoteVideoActivity.this, RemoteVideoQueryActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                                    // The chosen range comes back through onActivityResult under
                                    // request code 10.
                                    startActivityForResult(intent, 10);
                                    DialogMaker.dismissProgressDialog();
                                    return;
                                default:
                                    time = 3;
                                    break;
                            }
                            // The window end is the current moment in seconds, shifted by the zone
                            // offset, the same shift loadVideoList applies.
                            int etime = (int) (cal.getTime().getTime() / 1000) + timeOffset;

                            // Calendar is lenient, so a negative hour rolls back into the previous
                            // day. At 10:00 with 24 hours the hour becomes -14, which is 10:00 on
                            // the day before.
                            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - time);

                            int qtime = (int) (cal.getTime().getTime() / 1000) + timeOffset;
                            Log.e("time", etime + "" + " qtime==" + qtime);
                            datas.clear();
                            videoInfoList.clear();
                            // Recording ids are compared directly with these second counts. Only
                            // items whose id lies in [qtime, etime] inclusive are kept.
                            for (int i = 0; i < allVideoInfoList.size(); i++) {
                                VideoInfo ss = allVideoInfoList.get(i);
                                Log.e("date", String.valueOf(ss.getCreateDate()) + " id " + ss.getId() + " qtime " + qtime + " max " + (ss.getId() >= qtime) + " time " + etime + " min " + (ss.getId() <= etime));
                                if (ss.getId() >= qtime && ss.getId() <= etime) {

                                    videoInfoList.add(ss);
                                }
                            }

                            // The filtered list has just been rebuilt, so paging restarts at the
                            // first item.
                            page = 1;
                            index = 1;
                            loadData();

                        }

                        @Override
                        public void onBottomBtnClick() {

                        }
                    }).show();


                    break;


                case R.id.tv_del:
                    del();
                    break;
            }
        }
    };

    /**
     * Opens playback for the tapped row. Its result returns under request code 11. Any exception,
     * such as a position outside datas, is caught and the tap does nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                VideoInfo item = datas.get(position);
                Intent intent = new Intent(RemoteVideoActivity.this, RemoteVideoPlayBackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_DATA", item);
                intent.putExtra("DEVICE_TYPE", 1);
                startActivityForResult(intent, 11);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * One cached pool shared by every instance. executeOnExecutor runs list and delete tasks on it
     * instead of AsyncTask's default serial queue, so a slow task does not hold the others back.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, RemoteVideoActivity.class);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video);
        initView();
        // initView must run first, because the fetch started here reports into the adapter and the
        // refresh layout that initView creates.
        initData();
    }


    @Override
    public void initView() {

        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_remote_video);

        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setImageResource(R.mipmap.im_edit_normal);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(onClickListener);

        llyModify = (LinearLayout) findViewById(R.id.lly_modify);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvDel = (ImageView) findViewById(R.id.tv_del);
        tvAll.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);

        filter = (LinearLayout) findViewById(R.id.filter);
        filter.setOnClickListener(onClickListener);

        // This manager only supplies the orientation for the divider; the RecyclerView gets its
        // own separate manager.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter shares datas, so a notifyDataSetChanged call is enough to show any change
        // made to it.
        adapter = new RemoteVideoAdapter(this, datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);

        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is remembered so that, once the device confirms the single delete,
                // MyHandle can remove that row.
                mLongPressPosition = position;
                longPressDel(position);
                return false;
            }
        });

        recyclerView.setAdapter(adapter);


        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, linearLayoutManager.getOrientation()));


        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);


        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.white);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh fetches from the device again with the current range and starts
                // again at page 1.
                page = 1;
                loadVideoList();
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Appends the next page from the already filtered list without contacting the
                // device. On the last page it only stops the spinner.
                if (page < pageCount) {
                    page++;
                    loadData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Zone offset from UTC at this moment, converted from milliseconds to seconds. UTC+8 gives
        // 28800. It is added to every time sent to the device or used for filtering.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;

        loadVideoList();
    }


    public void modify() {
        // Edit mode shows the delete bar and hides the filter button, and leaving edit mode
        // reverses both. The adapter is told so it can show its selection state.
        llyModify.setVisibility(isModify ? View.VISIBLE : View.GONE);
        filter.setVisibility(isModify ? View.GONE : View.VISIBLE);
        llyModify.setVisibility(isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(isModify);
        adapter.notifyDataSetChanged();
    }

    private void longPressDel(final int position) {
        new AlertDialog.Builder(this).setTitle(R.string.str_remind).setMessage(R.string.str_confirm_del_select_record).
                setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The id is read at the moment the user confirms, from the row at the
                        // long-pressed position.
                        deleteRemoteRecordingReq(datas.get(position).getId());
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();

    }

    /**
     * The time range for the next fetch, in seconds. It is written by loadVideoList and read one
     * second later by the delayed runnable.
     */
    int endTime = 0;
    int startTime = 0;
    /**
     * Created together with the activity and bound to the thread that constructs it. Every
     * callback therefore reaches the list state through this handler.
     */
    MyHandle MyHandle = new MyHandle();


    private void loadVideoList() {

        // The dialog is dismissed by MyHandle when any message arrives, or by loadData.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips), false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // With no range chosen, the fetch covers the last 30 days up to now.
        if (deviceDetailVo == null) {
            Calendar cal = Calendar.getInstance();
            endTime = (int) (cal.getTime().getTime() / 1000) + timeOffset;
            cal.add(Calendar.DAY_OF_MONTH, -30);
            startTime = (int) (cal.getTime().getTime() / 1000);
        } else {
            try {
                // Both values use the yyyy/MM/dd HH:mm:ss pattern. If parsing fails, the exception
                // is only printed and the previous startTime and endTime are used.
                Date startTimeDate = sdf.parse(deviceDetailVo.getStartTime());
                Date endTimeDate = sdf.parse(deviceDetailVo.getEndTime());
                startTime = (int) (startTimeDate.getTime() / 1000) + timeOffset;
                endTime = (int) (endTimeDate.getTime() / 1000) + timeOffset;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The task starts one second after the request. The Handler is created on the calling
        // thread, so the runnable runs there as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetVideoListTask(endTime, startTime)
                        .executeOnExecutor(FULL_TASK_EXECUTOR);
            }
        }, 1000);


    }

    /**
     * Ids gathered by del() for a batch delete. delVideos compares the filtered list against them
     * after the device confirms.
     */
    private List<Integer> ids = new ArrayList<>();

    /**
     * Runs after a confirmed batch delete. It clears the adapter's selection, removes every
     * matching id from both lists, and repages from the start.
     */
    private synchronized void delVideos() {
        adapter.getSelectedSet().clear();
        Iterator<VideoInfo> iterator = videoInfoList.iterator();
        while (iterator.hasNext()) {
            VideoInfo rec = iterator.next();
            for (int i = 0; i < ids.size(); i++) {
                if (rec.getId() == ids.get(i)) {
                    iterator.remove();
                    allVideoInfoList.remove(rec);
                    break;
                }
            }
        }
        page = 1;
        index = 1;
        datas.clear();
        loadData();
    }

    /**
     * Fetches the recording list for a time range. The result is passed to MyHandle as message 1,
     * and a failure as message 3.
     */
    private class GetVideoListTask extends AsyncTask<Void, Integer, Integer> {
        private int startTime;
        private int endTime;

        public GetVideoListTask(int eTime, int sTime) {
            endTime = eTime;
            startTime = sTime;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                // The listener may fire on another thread, so it only sorts the vector and posts
                // it to MyHandle.
                int ret = P2PUtil.mClientP2P.getVideoList(startTime, endTime, new GetVideoListListener() {
                    @Override
                    public void getVideoList(int ret, Vector<VideoInfo> infoArray) {

                        // Sorts in descending id order, newest first, and only when the call
                        // reports ret > 0 and a non-null vector. In every other case the vector is
                        // posted as it was received.
                        if (ret > 0 && infoArray != null) {
                            Collections.sort(infoArray, new Comparator<VideoInfo>() {
                                @Override
                                public int compare(VideoInfo o1, VideoInfo o2) {
                                    if (o1.getId() < o2.getId()) {
                                        return 1;
                                    }
                                    if (o1.getId() == o2.getId()) {
                                        return 0;
                                    }
                                    return -1;
                                }
                            });
                        }
                        try {
                            Message message = MyHandle.obtainMessage();
                            message.what = 1;
                            // A null vector leaves all lists empty in MyHandle, and paging then
                            // shows an empty screen.
                            message.obj = infoArray;
                            message.sendToTarget();
                        } catch (Exception ex) {
                        }

                    }
                });
                // A negative return from the call itself is reported as message 3, with the code
                // in arg1.
                if (ret < 0) {
                    Message message = MyHandle.obtainMessage();
                    message.arg1 = ret;
                    message.what = 3;
                    message.sendToTarget();
                }

            } else {
                // Without a connected P2P client the fetch fails straight away with message 3.
                MyHandle.sendEmptyMessage(3);
            }

            return null;
        }


    }

    /**
     * Appends one page of the filtered list to datas, then refreshes the adapter and closes the
     * progress and refresh indicators.
     */
    private void loadData() {
        //更新数据
        pageCount = Math.ceil(videoInfoList.size() / (double) size);
        // Zero pages only happens for an empty filtered list, which leaves the screen empty.
        if (pageCount <= 0) {
            datas.clear();
        } else {
            try {
                // The loop walks the 1-based index up to whichever comes first, the end of the
                // list or page × 100. That is why element i - 1 is read.
                for (int i = index; i <= videoInfoList.size()
                        && i <= (float) page * size; i++) {
                    VideoInfo video = videoInfoList.get(i - 1);
                    int type = video.getType();
                    // Types 1, 2 and 9 replace the file name with a localized mode label. Any
                    // other type keeps the name it arrived with.
                    switch (type) {
                        case 1:
                            video.setFileName(getString(R.string.str_record_mode_full_time));
                            break;
                        case 2:
                            video.setFileName(getString(R.string.str_record_mode_alarm));
                            break;
                        case 9:
                            video.setFileName(getString(R.string.str_timed_video));
                            break;

                    }
                    datas.add(video);
                }
                // The next call starts at the item after this page. Compound assignment casts the
                // float result back to int.
                index += size;
            } catch (Exception e) {
            }

        }
        adapter.notifyDataSetChanged();
        DialogMaker.dismissProgressDialog();
        if (refreshLayout != null) {
            // Both the pull-to-refresh and the load-more indicators are stopped, whichever of the
            // two started this load.
            refreshLayout.finishRefresh();//加载完成显示
            refreshLayout.finishLoadMore();
        }

    }

    private int mLongPressPosition;

    /**
     * Asks the device to delete one recording by id, or several from a pre-packed id buffer. The
     * outcome is reported as message 2.
     */
    private class DeleteRemoteRecordingTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * -1 marks batch mode. MyHandle uses this value in arg2 to choose between delVideos and
         * removing a single row.
         */
        int id = -1;
        byte[] recordList;

        public DeleteRemoteRecordingTask(int id) {
            this.id = id;
        }

        public DeleteRemoteRecordingTask(byte[] recordList) {
            this.recordList = recordList;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {

            if (P2PUtil.mClientP2P != null) {

                if (id != -1) {
                    // A single id is packed as a four-byte little-endian buffer, the same layout
                    // del() builds for a batch.
                    recordList = toLH(id);
                }
                Log.e("recordList", recordList.length + "");
                P2PUtil.mClientP2P.delRemoteRecording(0, 0, 0, recordList, new DelRemoteRecordingListener() {


                    @Override
                    public void delRemoteRecording(int ret) {


                        Message message = MyHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = ret;
                        // The reply echoes the id, -1 for a batch, so the handler knows which kind
                        // of delete finished.
                        message.arg2 = id;
                        message.sendToTarget();


                    }
                });
            } else {
                // Without a P2P client this reports a failed delete with -1 in arg1, which shows
                // the channel-busy toast.
                MyHandle.obtainMessage(2, -1, id).sendToTarget();
            }
            return null;
        }
    }

    private void deleteRemoteRecordingReq(byte[] recordList) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_del_tips), false);
        new DeleteRemoteRecordingTask(recordList)
                .executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void deleteRemoteRecordingReq(int id) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_del_tips), false);
        new DeleteRemoteRecordingTask(id)
                .executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Writes n as four bytes with the least significant byte first. 0x01020304 gives {0x04, 0x03,
     * 0x02, 0x01}.
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    private void all() {
        // Adds every row position in datas to the adapter's selection, then redraws so the rows
        // show as checked.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof VideoInfo) {
                adapter.getSelectedSet().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void del() {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        int n = 0;
                        // Four bytes are reserved for each selected row.
                        byte[] bytes = new byte[adapter.getSelectedSet().size() * 4];
                        for (Integer index : adapter.getSelectedSet()) {
                            // At most 100 ids are packed, each at offset n × 4. The same ids are
                            // recorded in ids so that delVideos can drop them once the device
                            // confirms.
                            if (n <= 99) {

                                byte[] bytesTemp = toLH(datas.get(index).getId());
                                ids.add(datas.get(index).getId());

                                System.arraycopy(bytesTemp, 0, bytes, n * 4, bytesTemp.length);
                                n++;
                            }
                        }
                        deleteRemoteRecordingReq(bytes);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                    loadVideoList();
                }
                break;

            case 11:
                if (resultCode == RESULT_OK) {
                    loadVideoList();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;

        }
    }


    /**
     * Handles messages on the main thread: 1 is a fetched list, 2 is a delete result, 3 is a
     * failed fetch.
     */
    private class MyHandle extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends an operation, so the progress dialog is dismissed whatever the
            // result.
            DialogMaker.dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    // All three lists are cleared before refilling, so items from an earlier fetch
                    // never mix with the new one.
                    datas.clear();
                    videoInfoList.clear();
                    allVideoInfoList.clear();
                    if (msg.obj != null) {
                        videoInfoList.addAll((Vector<VideoInfo>) msg.obj);
                        allVideoInfoList.addAll((Vector<VideoInfo>) msg.obj);
                    }
                    page = 1;
                    index = 1;
                    loadData();
                    break;

                case 2:
                    // A non-negative device result counts as success.
                    if (msg.arg1 >= 0) {
                        if (msg.arg2 == -1) {
                            delVideos();
                        } else {
                            ToastUtil.showToast(RemoteVideoActivity.this, R.string.str_del_success);
                            // The row is removed at the position saved at long-press time. If the
                            // item was also in the filtered list, later items move down one place,
                            // and index is lowered so the next page does not skip one.
                            VideoInfo removed = datas.remove(mLongPressPosition);
                            if (videoInfoList.remove(removed)) {
                                index--;
                            }
                            allVideoInfoList.remove(removed);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        ToastUtil.showToast(RemoteVideoActivity.this, R.string.str_channel_busy_del_tips);
                    }
                    break;
                case 3:
                    // A fixed failure toast, shown both when no client is available and when the
                    // list call returns a negative result.
                    ToastUtil.showToast(RemoteVideoActivity.this, "视频列表读取失败");
                    break;
            }

        }
    }
}
