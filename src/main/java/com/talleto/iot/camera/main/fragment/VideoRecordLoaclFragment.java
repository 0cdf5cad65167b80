/*
 * Lists the locally recorded videos of one device in a three-column grid, grouped under one
 * full-width "MM-dd" header per day, and lets the user play, select, and delete them. Loading runs
 * the database query on a worker thread, builds a mixed list of header strings and VideoInfo
 * items, and posts the list swap to the main thread through the handler. EventBus delivers the
 * device uid and filter times, and each event reloads the list, as does every resume. Selection
 * state lives in the adapter as a set of positions into datas.
 */
package com.talleto.iot.camera.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syveren.common.util.DateUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.DeviceInfomationBean;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.sound.adapter.VideoAdapter;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoRecordLoaclFragment extends Fragment {
    private static final String TAG = "VideoRecordLoaclFragment";
    private View rootView;
    private LayoutInflater inflater;
    private LinearLayout llyModify;
    private TextView tvAll;
    private ImageView tvDel;
    private RecyclerView recyclerView;
    private TextView wTvNoSnapshot;
    private GridLayoutManager gridLayoutManager;
    private VideoAdapter adapter;
    /**
     * Mixed list that the adapter renders: String entries are day headers and VideoInfo entries
     * are video cells. The span lookup, selection, and click code all branch on or cast by this
     * type.
     */
    private List<Object> datas;
    private boolean isModify;
    private boolean isSelectAll;
    private LinearLayout wlyVideo;
    private LinearLayout wLyNoVideo;



    private VideoRecordingTableImpl videoRecordingTableImpl = null;
    /**
     * Most recent query result, kept after building datas.
     */
    private ArrayList<VideoInfo> infos = null;
    private MyHandler handlerUtil = new MyHandler(this);
    /**
     * Handles no message content itself; the fragment uses it only to post runnables. The null or
     * detached check stops handleMessage early once the fragment is gone.
     */
    private static class MyHandler extends HandlerUtil<VideoRecordLoaclFragment> {
        public MyHandler(VideoRecordLoaclFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(VideoRecordLoaclFragment fragment, Message msg) {
            if (fragment == null || fragment.isDetached()) {
                return;
            }
        }
    }


    /**
     * The uid is stored under "EXTRA_DATA", which initData reads back into uid.
     */
    public static VideoRecordLoaclFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", uid);
        VideoRecordLoaclFragment fragment = new VideoRecordLoaclFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, but initData and initView still run every time,
        // so datas and the adapter are replaced by new instances.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        }
        wlyVideo = (LinearLayout) rootView.findViewById(R.id.ly_video);
        initData();
        initView();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before initView, because the span lookup and adapter read datas, and loading uses
     * videoRecordingTableImpl.
     */
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            uid = arguments.getString("EXTRA_DATA");
        }
        inflater = LayoutInflater.from(getActivity());
        datas = new ArrayList<>();
        videoRecordingTableImpl = new VideoRecordingTableImpl(getActivity());
    }

    public void initView() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Date headers take the full row, videos one cell
            @Override
            public int getSpanSize(int position) {
                if (datas.get(position) instanceof String) {
                    // With a span count of 3, a header fills a whole row. Two videos on one day
                    // and one on the next give [header, v1, v2, header, v3], which lays out as
                    // four rows: header, v1 and v2, header, v3.
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }

        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        wTvNoSnapshot = rootView.findViewById(R.id.tv_no_snapshot);

        // The adapter is handed the same datas list, so later clear and addAll calls on datas
        // change what it shows once it is notified.
        adapter = new VideoAdapter(getActivity(), datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(adapter);
        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Casts the clicked item to VideoInfo, so this listener relies on being called
                // only for video positions.
                VideoInfo info = (VideoInfo) datas.get(position);
                delVideo( info, position);
                return false;
            }
        });

        llyModify = rootView.findViewById(R.id.lly_modify);
        tvAll = llyModify.findViewById(R.id.tv_all);
        tvDel = llyModify.findViewById(R.id.tv_del);
        tvAll.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);
    }


    /**
     * Turns edit mode on or off and shows or hides the select and delete bar. If select-all was
     * active, leaving or entering edit mode clears the selection and resets the button label.
     */
    public void modify(boolean isModify) {
        this.isModify = isModify;
        llyModify.setVisibility(this.isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(this.isModify);
        adapter.notifyDataSetChanged();
        if (isSelectAll) {
            isSelectAll = false;
            notAll();
            tvAll.setText(R.string.str_all);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_all:
                    // One button toggles between select-all and clear. Its label shows the action
                    // that the next tap will perform.
                    isSelectAll = !isSelectAll;
                    if (isSelectAll) {
                        all();
                        tvAll.setText(R.string.str_not_all);
                    } else {
                        notAll();
                        tvAll.setText(R.string.str_all);
                    }
                    break;
                case R.id.tv_del:
                    del();
                    break;
            }
        }
    };

    /**
     * Adds only VideoInfo positions to the selection, so header rows are never selected, and del
     * can cast every selected position to VideoInfo.
     */
    private void all() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof VideoInfo) {
                adapter.getSelectedSet().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void notAll() {
        adapter.getSelectedSet().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the selection is empty. Otherwise it confirms first, then deletes each
     * selected record by id and its file on a worker thread.
     */
    private void del() {
        if (adapter.getSelectedSet().size() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_remind)
                    .setMessage(R.string.str_confirm_del_select_record)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Selected entries are positions in datas, so datas must not
                                    // be reloaded between selecting and confirming, or the
                                    // positions would point at other items.
                                    for (Integer i : adapter.getSelectedSet()) {
                                        VideoInfo info = (VideoInfo) datas.get(i);
                                        videoRecordingTableImpl.deleteVideoFromID(info.getId());
                                        File file = new File(info.getPath());
                                        file.delete();
                                    }
                                    adapter.getSelectedSet().clear();
                                    // Reloads the list after deletion. loadSnapshots posts the
                                    // swap of datas to the main thread itself.
                                    loadSnapshots();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            VideoInfo info = (VideoInfo) datas.get(position);
            CloudCameraCloudVideoPlayActivity.start(getActivity(), info, getString(R.string.local_Video));
        }
    };


    /**
     * Both runnables go to the same handler, and the one that swaps datas is queued first, inside
     * loadSnapshots. The empty-state check therefore sees the new list.
     */
    private void loadData() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSnapshots();
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (datas.size() > 0) {
                            wTvNoSnapshot.setVisibility(View.GONE);
                        } else {
                            wTvNoSnapshot.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread. The query uses the current uid and filter times, and startTime and
     * endTime stay null until the first event arrives.
     */
    private void loadSnapshots() {
        infos = (ArrayList<VideoInfo>) videoRecordingTableImpl.getVideo(uid, startTime, endTime);

        final List<Object> newDatas = new ArrayList<>();
        // Insert a "MM-dd" header string before each new day's videos
        String lastCaptureTime = null;
        for (VideoInfo info : infos) {
            String find_time = DateUtil.getDateStr(info.getCreateDate(), "MM-dd");
            // Compares against the previous header only, so a new header appears whenever the day
            // changes between neighbouring records in query order.
            if (!find_time.equals(lastCaptureTime)) {
                newDatas.add(find_time);
                lastCaptureTime = find_time;
            }
            newDatas.add(info);
        }
        handlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // datas is replaced only on the main thread, which keeps the adapter from seeing a
                // half-built list while it draws.
                datas.clear();
                datas.addAll(newDatas);
                adapter.notifyDataSetChanged();
                if (wlyVideo != null && wLyNoVideo != null) {
                    if (datas.size() > 0) {
                        wLyNoVideo.setVisibility(View.GONE);
                        wlyVideo.setVisibility(View.VISIBLE);
                    } else {
                        wLyNoVideo.setVisibility(View.VISIBLE);
                        wlyVideo.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private String startTime;
    private String endTime;
    private String uid;

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives filter events only while it is started, because unregistering
        // happens in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread. It stores the new device and time range, then reloads with
     * them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceInfomationBean deviceInfomationBean) {
        uid = deviceInfomationBean.getUid();
        startTime = deviceInfomationBean.getmFilterStarttime();
        endTime = deviceInfomationBean.getmFilterEndtime();
        loadData();
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up recordings added while the fragment was hidden.
        loadData();
        super.onResume();
    }
    /**
     * Deletes a single record by uid and file name rather than by id, together with its file.
     * Success or failure is judged by the file.delete() result only, not the database call.
     */
    private void   delVideo(VideoInfo videoInfo, int position) {
        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                videoRecordingTableImpl.deleteVideoFromFileName(videoInfo.getUid(), videoInfo.getFileName());
                                File file = new File(videoInfo.getPath());
                                boolean delMark = file.delete();
                                // Skips the UI update if the fragment has left its activity while
                                // the deletion ran.
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (delMark) {
                                            ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                                            // Only a successful file deletion reloads the list. On
                                            // failure, the entry stays and only a failure toast is
                                            // shown.
                                            loadData();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showToast(getActivity(), getString(R.string.str_del_failure));
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

}
