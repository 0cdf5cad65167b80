/*
 * Shows one device's locally stored snapshots in a three-column grid, grouped under MM-dd date
 * headers. onCreateView builds the table access object, the shared datas list and a
 * SnapshotsAdapter, and each onResume starts a pool-thread load that queries the table, inserts a
 * header before each new date, and posts the swap of datas onto the handler's thread. The host
 * switches modify mode through modify, which shows a bar for select-all and batch delete. Batch
 * delete removes table rows and files off the main thread, reloads, then calls back the host as a
 * RecordLocalActivity. Tapping a snapshot opens a preview of all loaded snapshots, and a long
 * press asks whether to delete that one record.
 */
package com.talleto.iot.camera.device.sound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.adapter.SnapshotsAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.p2p.dao.SnapshotTableImpl;
import com.talleto.p2p.entity.SnapshotInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 本地截图列表
 */
public class SnapshotLocalFragment extends Fragment {
    private static final String TAG = SnapshotLocalFragment.class.getSimpleName();
    private View rootView;
    /**
     * Taken from the "EXTRA_DATA" argument and used as the filter when querying snapshots.
     */
    private String uuid;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private TextView wTvNoSnapshot;
    private SnapshotsAdapter adapter;
    /**
     * The same list instance given to the adapter; loads clear and refill it rather than
     * reassigning it, so the adapter keeps seeing current data.
     */
    private List<Object> datas;

    /**
     * Kept in step with the adapter through modify, and passed to any adapter built later.
     */
    private boolean isModify;

    private RelativeLayout llyModify;
    /**
     * Flips on each tap of tv_all and decides whether that tap selects or clears everything.
     */
    private boolean isSelectAll;
    private TextView tvAll;
    private ImageView tvDel;

    private SnapshotTableImpl snapshotTableImpl = null;
    /**
     * The last loaded snapshots in query order without headers; the preview builds its list and
     * starting index from it.
     */
    private ArrayList<SnapshotInfo> infos = null;
    /**
     * Used only to post Runnables from pool threads, so datas and views are changed on the thread
     * that owns the handler.
     */
    private MyHandler handlerUtil = new MyHandler(this);

    /**
     * The parameter travels under "EXTRA_DATA" and is read back as uuid in initData.
     */
    public static SnapshotLocalFragment newInstance(String parameter) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", parameter);
        SnapshotLocalFragment fragment = new SnapshotLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused, but initData and initView still run on every
        // call, building a new list and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_snapshot_local, container, false);
        }
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initData() {
        Bundle arg = this.getArguments();
        if (arg != null) {
            uuid = arg.getString("EXTRA_DATA");
        }
        inflater = LayoutInflater.from(getActivity());

        snapshotTableImpl = new SnapshotTableImpl(getActivity());
        datas = new ArrayList<>();
    }

    public void initView() {
        // Three spans per row, matching the three columns used to size each picture in the
        // adapter.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // 日期标题占一整行
                if (datas.get(position) instanceof String) {
                    // A header takes all three spans, so each date starts a new row.
                    return 3;
                } else {
                    // 截图占一列
                    return 1;
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);

        wTvNoSnapshot = rootView.findViewById(R.id.tv_no_snapshot);


        // Built with the current isModify, so a view re-created during modify mode starts in that
        // mode.
        adapter = new SnapshotsAdapter(getActivity(), datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);

        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only picture cells get a long-click listener in the adapter, so i always points
                // at a SnapshotInfo.
                delSnapshot((SnapshotInfo) datas.get(i));
                // The adapter ignores this value and consumes the long press itself.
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
     * Called by the host; the full notify rebinds every cell so check marks appear, or vanish
     * while the adapter empties its selection.
     */
    public void modify(boolean isModify) {
        this.isModify = isModify;
        // 显示 修改头布局
        llyModify.setVisibility(this.isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(this.isModify);
        adapter.notifyDataSetChanged();
    }

    // 全选
    private void all() {
        // Adds only snapshot positions and skips headers; for ["05-01", A, B, "05-02", C] the
        // selection becomes {1, 2, 4}.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof SnapshotInfo) {
                adapter.getSelectedSet().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 全不选
    private void notAll() {
        // Clears the adapter's live set, then rebinds so every check mark turns off.
        adapter.getSelectedSet().clear();
        adapter.notifyDataSetChanged();
    }

    // 删除
    private void del() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_tip);
        builder.setMessage(R.string.str_confirm_del_select_record);
        builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Table and file deletes run on a pool thread, not on the dialog's click thread.
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each selected position is looked up in datas to find the row id and file
                        // path to remove.
                        for (Integer position : adapter.getSelectedSet()) {
                            SnapshotInfo info = (SnapshotInfo) datas.get(position);
                            snapshotTableImpl.deleteSnapshotFromID(info.getId());
                            File file = new File(info.getPath());
                            file.delete();
                        }
                        // Cleared before the reload so old positions do not point at items in the
                        // new layout.
                        adapter.getSelectedSet().clear();
                        // Runs on this pool thread; the list swap it posts is queued ahead of the
                        // host callback below.
                        loadSnapshots();
                        handlerUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may be detached by the time this runs; the cast
                                // assumes the host is a RecordLocalActivity.
                                if (getActivity() != null) {
                                    ((RecordLocalActivity) getActivity()).modify();
                                }
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    // 加载本地截图资源
    private void loadData() {
        // The query runs on a pool thread so the main thread is not blocked by the database.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSnapshots();
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Queued after the swap that loadSnapshots posts, so it runs once the new
                        // data is in place.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    // 加载本地截图资源
    private void loadSnapshots() {

        // 从数据库中加载出来的截图信息
        final ArrayList<SnapshotInfo> loaded = (ArrayList<SnapshotInfo>) snapshotTableImpl.getSnapshot(uuid, null, null);

        // Starting from null means the first snapshot always gets a header.
        String lastDate = null;

        // 将查询出来的截图信息修改为标题+截图信息的形式传送给adapter
        final List<Object> newDatas = new ArrayList<>();
        // A header is added whenever the MM-dd text differs from the previous item's, so grouping
        // depends on the query returning same-day snapshots next to each other; dates 05-01,
        // 05-01, 05-02 give ["05-01", a, b, "05-02", c].
        for (SnapshotInfo info : loaded) {
            String date = DateUtil.getDateStr(info.getCreateDate(), "MM-dd");
            if (!date.equals(lastDate)) {
                newDatas.add(date);
                lastDate = date;
            }
            newDatas.add(info);
        }
        // The finished list is swapped in on the handler's thread, so the adapter never reads a
        // half-built list.
        handlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // infos and datas are replaced in the same step so preview lookups match what is
                // shown.
                infos = loaded;
                datas.clear();
                datas.addAll(newDatas);
                adapter.notifyDataSetChanged();
                // The empty-state text shows only when nothing at all was loaded.
                if (datas.size() > 0) {
                    wTvNoSnapshot.setVisibility(View.GONE);
                } else {
                    wTvNoSnapshot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // 加载本地截图
        loadData();

        super.onResume();
    }

    /**
     * 静态内部类，防止内存泄漏
     */
    private static class MyHandler extends HandlerUtil<SnapshotLocalFragment> {
        public MyHandler(SnapshotLocalFragment activity) {
            super(activity);
        }

        @Override
        public void handleMessage(SnapshotLocalFragment activity, Message msg) {
            // The fragment only posts Runnables to this handler, so there is no message work
            // beyond this check.
            if (activity == null || activity.isDetached()) {
                return;
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_all:
                    // The label switches to the opposite action after each tap.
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
                default:
                    break;
            }
        }
    };


    // 点击截图进入预览
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // i is a position in datas; only picture cells forward clicks, so the cast holds.
            SnapshotInfo info = (SnapshotInfo) datas.get(i);
            ArrayList<Snapshot> mList = new ArrayList<>();
            // 被点击截图在全部截图中的下标
            int index = 0;

            // The loop runs over all of infos without stopping early, building the full preview
            // list and noting where the tapped id falls; clicking B in ["05-01", A, B] gives index
            // 1.
            for (int j = 0; j < infos.size(); j++) {
                SnapshotInfo info1 = infos.get(j);
                if (info.getId() == info1.getId()) {
                    index = j;
                }

                Snapshot snapshot = new Snapshot();
                snapshot.setDateTime(info1.getCreateDate());
                snapshot.setUid(info1.getUid());
                snapshot.setFileName(info1.getFileName());
                snapshot.setPath("file://" + info1.getPath());
                snapshot.setId(info1.getId());
                mList.add(snapshot);
            }
            // The preview gets every loaded snapshot and opens at the tapped one.
            SnapshotLocalActivity.start(getActivity(), mList, index, 2, 16);
        }
    };

    // 删除某个截图信息
    private void delSnapshot(final SnapshotInfo info) {
        // requireNonNull throws if the fragment is no longer attached to an activity.
        new AlertDialog.Builder(Objects.requireNonNull(this.getActivity()))
                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.delete_picture))

                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //根据filename
                        snapshotTableImpl.deleteSnapshotFromFileName(info.getUid(), info.getFileName());
                        CustomToast.showToast(getActivity(), getString(R.string.str_del_success));
                        // The reload is asynchronous, so the notify on the next line redraws the
                        // old data and the reload's own posted notify shows the result.
                        loadData();
                        adapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton(R.string.str_cancel, null)


                .show();

    }

}
