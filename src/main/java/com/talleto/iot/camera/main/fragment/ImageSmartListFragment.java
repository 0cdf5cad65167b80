/*
 * Shows one device's recent detection images as a horizontal strip, taking the device from the
 * fragment arguments. Each time the fragment resumes, it asks the server for the device's
 * detection status. A non-null result reveals the strip and the "all" row and then loads the image
 * list; a null result shows the prompt to open cloud storage instead. The list response refills
 * mMotionDetectionVideoList in place and notifies the adapter. A click converts that same list
 * into Snapshot objects for the viewer. Views are bound in onActivityCreated, which runs before
 * onResume, so the request callbacks find them set.
 */
package com.talleto.iot.camera.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.main.adapter.MotionDetectionRlAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImageSmartListFragment extends Fragment {

    /**
     * Inflated only once per fragment instance and returned again whenever the view is recreated,
     * so the view lookups in onActivityCreated always act on the same tree.
     */
    private View rootView;

    private RecyclerView wRlIntelligentDetection;
    private MotionDetectionRlAdapter motionDetectionRlAdapter;
    /**
     * Handed to the adapter at construction and only ever changed in place (clear, then addAll),
     * so the fragment and adapter keep referring to this one instance.
     */
    private List<MotionDetectionVideoBean> mMotionDetectionVideoList = new ArrayList<>();
    private TextView wRlIntelligentDetectionNull;
    /**
     * Visible only when the status request returns a null result.
     */
    private LinearLayout wLyGoOpenCloudSave;//去开启云存储

    /**
     * Set from the "EXTRA_DATA" argument written by newInstance; stays null if the fragment has no
     * arguments.
     */
    private DeviceDetailVo deviceDetailVo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are re-read on every view creation, before the cached view check, so the
        // device is restored even when the view is reused.
        Bundle bundle = getArguments();
        if (null != bundle) {
            deviceDetailVo = (DeviceDetailVo) bundle.getSerializable("EXTRA_DATA");
        }

        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_image_smart_list, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding happens here rather than in onCreateView. The network callbacks started from
        // onResume write to these fields and depend on them being set first.
        wRlIntelligentDetectionNull = rootView.findViewById(R.id.tv_horizontal_recyclerview_intelligent_detection_null);
        wRlIntelligentDetection = rootView.findViewById(R.id.rl_intelligent_detection);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wRlIntelligentDetection.setLayoutManager(linearLayoutManager);
        motionDetectionRlAdapter = new MotionDetectionRlAdapter(getActivity(), mMotionDetectionVideoList);
        wRlIntelligentDetection.setAdapter(motionDetectionRlAdapter);
        motionDetectionRlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Every entry is converted, not only the clicked one, so the viewer receives the
                // full list. The start index is found by matching tid against the clicked item i.
                // With duplicate tids, the last match wins: tids [7, 9, 7] with i = 0 give
                // position 2.
                ArrayList<Snapshot> listItem = new ArrayList<>();
                int position = 0;
                for (int j = 0; j < mMotionDetectionVideoList.size(); j++) {
                    MotionDetectionVideoBean motionDetectionVideoBean = mMotionDetectionVideoList.get(j);
                    if (motionDetectionVideoBean.getTid() == mMotionDetectionVideoList.get(i).getTid()) {
                        position = j;
                    }

                    Snapshot snapshot = new Snapshot();
                    // createDate is divided by 1000 using integer division, so 12345678 becomes
                    // "12345".
                    snapshot.setDateTime(String.valueOf((motionDetectionVideoBean.getCreateDate() / 1000)));
                    // uid and file name are left null; only the path (from attach), tid, remark
                    // and time carry data.
                    snapshot.setUid(null);
                    snapshot.setFileName(null);
                    snapshot.setPath(motionDetectionVideoBean.getAttach());
                    snapshot.setTid(motionDetectionVideoBean.getTid());
                    snapshot.setRemark(motionDetectionVideoBean.getRemark());
                    listItem.add(snapshot);
                }
                // The integers 1 and 16 are passed through unchanged.
                SnapshotLocalActivity.start(getActivity(), listItem, position, 1, 16);
            }
        });

        rootView.findViewById(R.id.ly_all_intelligent_detection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list for the same device with the fixed string "3".
                MotionDetectionAllImageActivity.start(getActivity(), deviceDetailVo, "3");
            }
        });

        rootView.findViewById(R.id.tv_open_cloud_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device may be null here if no arguments were supplied.
                ValueAddedServicesBuyActivity.start(getActivity(), deviceDetailVo, "1", 10);
            }
        });

        wLyGoOpenCloudSave = rootView.findViewById(R.id.ly_go_open_cloud_save);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checking on every resume refreshes both the visibility state and the list each time
        // the fragment returns to the foreground.
        requestDeviceDetectionStatus();
    }

    /**
     * Stores the device under the same "EXTRA_DATA" key that onCreateView reads.
     */
    public static ImageSmartListFragment newInstance(DeviceDetailVo deviceDetailVo) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", deviceDetailVo);
        ImageSmartListFragment fragment = new ImageSmartListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * deviceNo is sent only when a device is known; otherwise the request goes out without it.
     */
    public void requestDeviceDetectionStatus() {
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        if (null != deviceDetailVo) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/detection/status", requestDataBase, type, new HttpCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object obj) {
                BaseVo<DeviceDetectionStatusBean> baseVo = (BaseVo<DeviceDetectionStatusBean>) obj;
                // Code 200 with a result chains into the list request, so the list loads only
                // after the status confirms a result. Code 200 with a null result switches to the
                // cloud-storage prompt. Any other code shows the server's message.
                if (200 == baseVo.getCode()) {
                    if (null != baseVo.getResult()) {
                        requestMotionDetectionListData();
                        wLyGoOpenCloudSave.setVisibility(View.GONE);
                        wRlIntelligentDetection.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ly_all_intelligent_detection).setVisibility(View.VISIBLE);
                    } else {
                        wLyGoOpenCloudSave.setVisibility(View.VISIBLE);
                        wRlIntelligentDetection.setVisibility(View.GONE);
                        rootView.findViewById(R.id.ly_all_intelligent_detection).setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // Dismisses any open progress dialog and reports a connection failure; the current
                // visibility state is left as it was.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }

    public void requestMotionDetectionListData() {
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        // startTime is today's date as yyyy-MM-dd, derived from the current time in seconds. The
        // page size asked for is 10.
        requestDataBase.put("startTime", DateUtil.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd"));
        requestDataBase.put("event", "3");
        requestDataBase.put("type", "3");
        requestDataBase.put("pageSize", "10");
        if (null != deviceDetailVo.getDeviceNo()) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera-cloud.example/api/message/list", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object obj) {
                BaseVo<BaseListVo<List<MotionDetectionVideoBean>>> baseVo = (BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>) obj;
                if (200 == baseVo.getCode()) {
                    if (null != baseVo.getResult()) {
                        // Contents are replaced rather than appended, so repeated resumes do not
                        // duplicate entries.
                        mMotionDetectionVideoList.clear();
                        mMotionDetectionVideoList.addAll(baseVo.getResult().getResult());
                        motionDetectionRlAdapter.notifyDataSetChanged();

                        // The empty-state text is toggled by the new size: zero entries show it,
                        // one or more hide it.
                        if (mMotionDetectionVideoList.size() > 0) {
                            wRlIntelligentDetectionNull.setVisibility(View.GONE);
                        } else {
                            wRlIntelligentDetectionNull.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), baseVo.getMessage());
                    }
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // Same failure handling as the status request; the list keeps its previous
                // contents.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }

}
