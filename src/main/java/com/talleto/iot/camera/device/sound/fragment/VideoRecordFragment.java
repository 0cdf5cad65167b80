/*
 * Shows locally recorded videos in a three-column grid grouped under date headers, and lets the
 * user open one, delete one, or select several and delete them. Rows come from
 * VideoRecordingTableImpl on a pool thread in loadSnapshots, which places an "MM-dd" header String
 * before each day's VideoInfo items and posts the merged list to the main thread. There it
 * replaces the shared datas list that the adapter renders. Because datas mixes Strings and
 * VideoInfo entries, span sizes and select-all tell them apart by type. onCreateView runs initData
 * before initView, and modify needs initView to have run.
 */
package com.talleto.iot.camera.device.sound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.util.DateUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.device.sound.adapter.VideoAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 本地录像列表
 */
public class VideoRecordFragment extends Fragment {

    private static final String TAG = "VideoRecordFragment";
    /**
     * Cached across onCreateView calls, so the layout is inflated once per fragment instance,
     * though initView still looks up the views and builds a new adapter each time.
     */
    private View rootView;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private TextView wTvNoSnapshot;
    private String uuid;
    /**
     * Backs the adapter: each date header String is followed by that day's VideoInfo items; the
     * contents are only swapped inside runnables posted through handlerUtil.
     */
    private List<Object> datas;
    private VideoAdapter adapter;
    private VideoRecordingTableImpl videoRecordingTableImpl = null;
    /**
     * Holds the last table query result and is overwritten on every load.
     */
    private ArrayList<VideoInfo> infos = null;
    /**
     * Used here only to post runnables to the main thread.
     */
    private MyHandler handlerUtil = new MyHandler(this);
    private RelativeLayout llyModify;

    /**
     * Edit-mode flag set by modify; its value at initView time is what the new adapter starts
     * with.
     */
    private boolean isModify;
    private TextView tvAll;
    private ImageView tvDel;

    /**
     * Its handleMessage returns early for a null or detached fragment and otherwise does nothing.
     */
    private static class MyHandler extends HandlerUtil<VideoRecordFragment> {
        public MyHandler(VideoRecordFragment mActivity) {
            super(mActivity);
        }

        @Override
        public void handleMessage(VideoRecordFragment fragment, Message msg) {
            if (fragment == null || fragment.isDetached()) {
                return;
            }

        }
    }


    /**
     * Stores the value under "EXTRA_DATA"; initData reads it back into uuid.
     */
    public static VideoRecordFragment newInstance(String data) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", data);
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        }
        // initData must come first so datas exists before initView hands it to the adapter and the
        // span lookup.
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * A fresh datas list is made on every call, so the adapter created next in initView binds to
     * the new list.
     */
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            uuid = arguments.getString("EXTRA_DATA");
        }
        inflater = LayoutInflater.from(getActivity());
        datas = new ArrayList<>();


        videoRecordingTableImpl = new VideoRecordingTableImpl(getActivity());
    }

    public void initView() {

        // section head span size 3
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Header Strings span all 3 columns and videos take 1, and any position past datas also
        // gets 3. Example: ["03-01", v1, v2, "03-02", v3] gives spans 3,1,1,3,1, so v1 and v2
        // share a row and v3 starts a new one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 3 if section head 1 if section
                if (datas.size() > position) {
                    if (datas.get(position) instanceof String) {
                        return 3;
                    } else {
                        return 1;
                    }
                } else {
                    return 3;
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(gridLayoutManager);

        wTvNoSnapshot = rootView.findViewById(R.id.tv_no_snapshot);

        // video adapter
        adapter = new VideoAdapter(getActivity(), datas,isModify);
        adapter.setOnItemClickListener(onItemClickListener);
        // A long press offers to delete just that item; position indexes datas directly.
        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final VideoInfo videoInfo = (VideoInfo) datas.get(position);
                delVideo(videoInfo);
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        llyModify = rootView.findViewById(R.id.lly_modify);
        tvAll = llyModify.findViewById(R.id.tv_all);
        tvDel = llyModify.findViewById(R.id.tv_del);

        tvAll.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);


    }


    /**
     * Shows or hides the bottom bar and redraws every item with the new mode; the selection set is
     * left as it is.
     */
    public void modify(boolean isModify) {
        this.isModify = isModify;
        llyModify.setVisibility(isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(isModify);
        adapter.notifyDataSetChanged();

    }

    /**
     * Toggle state of the select-all button, flipped on each tv_all click.
     */
    private boolean isSelectAll;


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_all:
                    // After toggling, the button label shows the opposite action.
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
     * Adds the datas index of each VideoInfo and skips header Strings. Example: ["03-01", v1, v2]
     * yields the set {1, 2}.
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
     * After confirmation, a pool thread deletes each selected entry's row by id and its file by
     * path. It then clears the selection and reloads. Finally it calls RecordLocalActivity.modify
     * on the main thread. Selected indices are read against datas before the reload replaces it.
     */
    private void del() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Set<Integer> selectedSet = adapter.getSelectedSet();
                                for (Integer index : selectedSet) {
                                    VideoInfo videoInfo = (VideoInfo) datas.get(index);
                                    videoRecordingTableImpl.deleteVideoFromID(videoInfo.getId());
                                    File file = new File(videoInfo.getPath());
                                    file.delete();
                                }
                                adapter.getSelectedSet().clear();
                                // Called directly because this already runs off the main thread;
                                // loadSnapshots posts the list swap itself.
                                loadSnapshots();

                                handlerUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may be detached by now; the cast requires
                                        // the host to be RecordLocalActivity.
                                        if (getActivity() != null) {
                                            ((RecordLocalActivity) getActivity()).modify();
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

    /**
     * A tap opens the player activity with the tapped VideoInfo and the local-video title.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            VideoInfo videoInfo = (VideoInfo) datas.get(position);
            CloudCameraCloudVideoPlayActivity.start(getActivity(), videoInfo, getString(R.string.local_Video));
        }
    };


    /**
     * Removes the row matching uid and file name, not id, then deletes the file. The success toast
     * and reload depend only on File.delete's result.
     */
    private void delVideo(final VideoInfo videoInfo) {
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
                                final boolean delMark = file.delete();

                                // If the fragment detached while the work ran, neither the toast
                                // nor the reload happens.
                                final FragmentActivity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (delMark) {
                                            CustomToast.showToast(activity, activity.getString(R.string.str_del_success));
                                            loadData();
                                        } else {
                                            CustomToast.showToast(activity, activity.getString(R.string.str_del_failure));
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

    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, so recordings saved elsewhere appear.
        loadData();
        super.onResume();
    }

    private void loadData() {
        // Runs the table query on the thread pool instead of the main thread.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSnapshots();
            }
        });
    }

    /**
     * Grouping compares each video only with the one before it, so it relies on the query order.
     * Example: query order 03-01, 03-01, 03-02 gives ["03-01", v1, v2, "03-02", v3], while 03-01,
     * 03-02, 03-01 gives three headers. "MM-dd" drops the year.
     */
    private void loadSnapshots() {

        infos = (ArrayList<VideoInfo>) videoRecordingTableImpl.getVideo(null, null, null);

        final List<Object> newDatas = new ArrayList<>();

        // lastDate starts null, so the first video always gets a header.
        String lastDate = null;
        String currentDate = null;
        for (VideoInfo info : infos) {
            currentDate = DateUtil.getDateStr(info.getCreateDate(), "MM-dd");
            if (!currentDate.equals(lastDate)) {
                newDatas.add(currentDate);
                lastDate = currentDate;
            }
            newDatas.add(info);
        }
        // The swap and notify happen on the main thread, so the adapter never sees a half-built
        // list; the empty-state text shows when there are no entries.
        handlerUtil.post(new Runnable() {
            @Override
            public void run() {
                datas.clear();
                datas.addAll(newDatas);
                adapter.notifyDataSetChanged();
                if (datas.size() > 0) {
                    wTvNoSnapshot.setVisibility(View.GONE);
                } else {
                    wTvNoSnapshot.setVisibility(View.VISIBLE);
                }
            }
        });
    }




}
