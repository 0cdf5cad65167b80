/*
 * Shows one device's locally stored snapshots in a three-column grid, grouped under "MM-dd" day
 * headers, read from the snapshot table by uid and an optional start/end filter. Loading runs on a
 * thread pool. loadSnapshots builds a mixed list of header strings and SnapshotInfo rows, then
 * copies it into the shared datas list on the UI thread. EventBus events received between onStart
 * and onStop replace the uid and filter and trigger a reload; onResume also reloads. Modify mode
 * shows select-all and delete controls, and selections are stored as datas positions in the
 * adapter's selected set.
 */
package com.talleto.iot.camera.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.adapter.SnapshotsAdapter;
import com.talleto.p2p.dao.SnapshotTableImpl;
import com.talleto.p2p.entity.SnapshotInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoSnapshotLocalFragment extends Fragment {


    private View rootView;
    private LinearLayout wlyVideo;
    private LayoutInflater inflater;
    private TextView wTvNoSnapshot;
    private LinearLayout llyModify;
    private TextView tvAll;
    private ImageView tvDel;
    /**
     * uid comes from the fragment arguments and may later be replaced by an event; startTime and
     * endTime stay null until the first event and are passed to the query as they are.
     */
    private String uid, startTime, endTime;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private SnapshotTableImpl snapshotTableImpl = null;
    /**
     * Holds the rows from the last load without headers; item clicks build the viewer list from
     * it, so its indices differ from datas positions.
     */
    private ArrayList<SnapshotInfo> infos = null;
    /**
     * Holds String headers and SnapshotInfo rows in query order. The adapter receives this same
     * instance, so it is cleared and refilled in place rather than replaced.
     */
    private List<Object> datas;
    private SnapshotsAdapter adapter;
    private boolean isModify;
    private boolean isSelectAll;
    private static final String TAG = "VideoSnapshotLocalFragment";
    /**
     * Used only to post an adapter refresh after a background load; handleMessage does nothing
     * with messages.
     */
    private MyHandler handlerUtil = new MyHandler(VideoSnapshotLocalFragment.this);

    /**
     * Stores the uid under "EXTRA_DATA", the key initData reads it back from.
     */
    public static VideoSnapshotLocalFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", uid);
        VideoSnapshotLocalFragment fragment = new VideoSnapshotLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance, but initData and initView still
        // run on every call, creating a new datas list and a new adapter each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_snapshot_local, container, false);
        }
        wlyVideo = (LinearLayout) rootView.findViewById(R.id.ly_video);
        initData();
        initView();
        return rootView;
    }

    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("EXTRA_DATA");
        }
        inflater = LayoutInflater.from(getActivity());
        snapshotTableImpl = new SnapshotTableImpl(getActivity());
        datas = new ArrayList<>();

    }

    public void initView() {

        // Header strings take all three spans, so each day starts its own row; snapshots take one
        // span each. For example, [header, a, b, c, d] lays out as a header row, then a b c, then
        // d alone.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Returns a span of 1 when the list is empty, before any entry is read.
                if (datas.size() > 0) {
                    return datas.get(position) instanceof String ? 3 : 1;
                }
                return 1;
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        wTvNoSnapshot = (TextView) rootView.findViewById(R.id.tv_no_snapshot);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts with the current isModify value, which is false for a new fragment.
        adapter = new SnapshotsAdapter(getActivity(), datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(adapter);
        // Long-pressing an entry asks to delete that single snapshot. The entry is cast to
        // SnapshotInfo, so the pressed position has to hold a snapshot row.
        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delSnapshot((SnapshotInfo) datas.get(position), position);
                return false;
            }
        });
        llyModify = (LinearLayout) rootView.findViewById(R.id.lly_modify);
        tvAll = (TextView) llyModify.findViewById(R.id.tv_all);
        tvDel = (ImageView) llyModify.findViewById(R.id.tv_del);
        tvAll.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);

    }

    /**
     * When the mode changes while everything is selected, the selection is cleared and the label
     * is reset. Items selected one at a time are kept.
     */
    public void modify(boolean modify) {
        isModify = modify;
        llyModify.setVisibility(isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(isModify);
        adapter.notifyDataSetChanged();

        //修改后恢复其他子项
        if (isSelectAll) {
            isSelectAll = false;
            notAll();
            tvAll.setText(R.string.str_all);
        }
    }

    /**
     * Adds only the positions of snapshot rows and skips headers. For [header, a, b, header, c],
     * the selected set becomes 1, 2 and 4.
     */
    private void all() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof SnapshotInfo) {
                adapter.getSelectedSet().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void notAll() {
        adapter.getSelectedSet().clear();
        adapter.notifyDataSetChanged();
    }


    //删除提醒
    private void del() {

        // The confirmation dialog appears only when at least one item is selected.
        if (adapter.getSelectedSet().size() > 0) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.str_remind).setMessage(R.string.str_confirm_del_select_record)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs off the UI thread. Each selected position is looked up in
                            // datas, its database row is deleted by id and its file by path, and
                            // the result of File.delete is not checked. The positions are only
                            // valid if datas has not been reloaded since the items were selected.
                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (Integer index : adapter.getSelectedSet()) {
                                        SnapshotInfo info = (SnapshotInfo) datas.get(index);
                                        snapshotTableImpl.deleteSnapshotFromID(info.getId());
                                        File f = new File(info.getPath());
                                        f.delete();
                                    }
                                    //清空列表
                                    adapter.getSelectedSet().clear();
                                    //重新加载
                                    loadSnapshots();
                                }
                            });

                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }


    /**
     * loadSnapshots already refreshes the adapter on the UI thread. The handler post adds a second
     * refresh, queued after the background load has finished.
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
                    }

                });
            }

        });
    }



    private void loadSnapshots() {

        // Queries by uid and the current bounds. The result is cast to ArrayList, which assumes
        // getSnapshot returns one.
        final ArrayList<SnapshotInfo> newInfos = (ArrayList<SnapshotInfo>) snapshotTableImpl.getSnapshot(uid, startTime, endTime);
        final List<Object> newDatas = new ArrayList<>();
        // A header is inserted whenever an item's day differs from the day of the item just before
        // it. For days A, A, B the list becomes [A, s1, s2, B, s3]. If the same day comes back
        // after a different one, it gets a second header.
        String oldTime = null;
        for (SnapshotInfo info : newInfos)

        {
            String time = DateUtil.getDateStr(info.getCreateDate(), "MM-dd");
            if (!time.equals(oldTime)) {
                newDatas.add(time);
                oldTime = time;
            }
            newDatas.add(info);
        }

        // With no activity the fragment is not attached, so the loaded results are dropped.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swapping the data on the UI thread keeps the adapter from seeing a half-filled
                // list.
                infos = newInfos;
                datas.clear();
                datas.addAll(newDatas);
                adapter.notifyDataSetChanged();

                // An empty result shows the no-snapshot text and hides the video area; a non-empty
                // result does the reverse.
                if (wlyVideo != null && wTvNoSnapshot != null)

                {
                    wTvNoSnapshot.setVisibility(datas.size() > 0 ? View.GONE : View.VISIBLE);
                    if (datas.size() > 0) {
                        wlyVideo.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        wlyVideo.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * pos is a datas position. The loop converts every row in infos to a Snapshot and records the
     * index whose id matches. For datas [H, a, b, H, c], clicking c at position 4 gives startIndex
     * 2 in [a, b, c]. If no id matches, the viewer opens at index 0.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            SnapshotInfo snapshotInfo = (SnapshotInfo) datas.get(pos);
            ArrayList<Snapshot> snapshots = new ArrayList<Snapshot>();
            int startIndex = 0;
            for (int i = 0; i < infos.size(); i++) {
                SnapshotInfo info = infos.get(i);
                if (snapshotInfo.getId() == info.getId()) {
                    startIndex = i;
                }
                Snapshot snapshot = new Snapshot();
                snapshot.setDateTime(info.getCreateDate());
                snapshot.setUid(info.getUid());
                snapshot.setFileName(info.getFileName());
                snapshot.setPath("file://" + info.getPath());
                snapshot.setId(info.getId());
                snapshots.add(snapshot);
            }
            SnapshotLocalActivity.start(getActivity(), snapshots, startIndex, 3, 16);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case R.id.tv_all://全选

                    // Each tap flips between selecting every snapshot row and clearing the
                    // selection, and the label changes to match.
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
     * Extends HandlerUtil with the fragment as its argument; loadData calls post on it, and
     * handleMessage returns early and does nothing else.
     */
    private static class MyHandler extends HandlerUtil<VideoSnapshotLocalFragment> {
        public MyHandler(VideoSnapshotLocalFragment o) {
            super(o);
        }

        @Override
        public void handleMessage(VideoSnapshotLocalFragment fragment, Message msg) {
            if (fragment == null || fragment.isDetached()) {
                return;
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop. The uid and filter from the last
        // event are kept, and onResume reloads with them.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It stores the new uid and time filter, then reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceInfomationBean info) {
        this.uid = info.getUid();
        this.startTime = info.getmFilterStarttime();
        this.endTime = info.getmFilterEndtime();
        loadData();

    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Removes the database row matched by uid and file name, shows a toast, then reloads. The
     * reload finishes later on the pool thread, so the notify that follows only refreshes the list
     * as it currently stands.
     */
    private void delSnapshot(SnapshotInfo snapshotInfo, final int position) {

        new AlertDialog.Builder(Objects.requireNonNull(getActivity())).setTitle(R.string.str_remind).setMessage(getString(R.string.delete_picture))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        snapshotTableImpl.deleteSnapshotFromFileName(snapshotInfo.getUid(), snapshotInfo.getFileName());
                        ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                        loadData();
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }
}
