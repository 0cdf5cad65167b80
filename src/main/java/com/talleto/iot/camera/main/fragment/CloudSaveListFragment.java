/*
 * Shows a device's cloud-storage panel. On each resume it asks the server whether storage is
 * active. When the returned end time is still in the future, it keeps that status, shows the
 * preview sections and fetches up to eight recordings into a horizontal list; otherwise it shows
 * only the sign-up section. The device arrives through the arguments bundle built by newInstance,
 * onCreateView inflates the view once and fixes today's date, and onActivityCreated binds views
 * and click handlers. The status bean saved by the first request is shared with the list request
 * and with two click handlers.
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

import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraAllVideoActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraHistoryPlaybackActivity;
import com.talleto.iot.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CloudSaveListFragment extends Fragment {

    private View rootView;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Holds the full list from the last list response. The adapter only gets its first eight
     * items, and item clicks index into this list, which lines up because that slice starts at
     * index zero.
     */
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    /**
     * Set only when a status response has code 200, a non-null result and an end time after now.
     * It stays null until then and keeps its old value when a later response falls to the sign-up
     * branch.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * Today's date as an eight-digit year, month, day string, sent as startTime of the list
     * request.
     */
    private String date;
    private RecyclerView wHorizontalRecyclerviewVideo;
    private CloudCameraVideoHorizpntalRlAdapter rlAdapter;
    private LinearLayout wLyGoOpenCloudSave;
    private TextView wTvHorizontalRecyclerviewVideoNull;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The key must match the one newInstance writes, or deviceDetailVo stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceDetailVo = (DeviceDetailVo) bundle.getSerializable("EXTRA_DATA");
        }
        // The view is inflated once and reused if the fragment's view is created again, so the
        // views found in onActivityCreated belong to this same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cloud_save_list, container, false);
        }
        // Recomputed only when the view is created, not on resume, so the day sent with later list
        // requests is the day of the last view creation.
        date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refreshes both the status and the
        // list.
        requestCloudSaveStatus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wTvHorizontalRecyclerviewVideoNull = rootView.findViewById(R.id.tv_horizontal_recyclerview_video_null);
        wHorizontalRecyclerviewVideo = rootView.findViewById(R.id.horizontal_recyclerview_video);
        LinearLayoutManager layoutManagerRecycle = new LinearLayoutManager(getActivity());
        layoutManagerRecycle.setOrientation(LinearLayoutManager.HORIZONTAL);
        wHorizontalRecyclerviewVideo.setLayoutManager(layoutManagerRecycle);

        rootView.findViewById(R.id.tv_quick_review_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both of these handlers read the shared status bean, which is set only after a
                // status response with unexpired storage.
                CloudCameraHistoryPlaybackActivity.start(getActivity(), deviceDetailVo.getDeviceNo(), mCloudSaveStatusData.getRecordTime());
            }
        });
        rootView.findViewById(R.id.ly_all_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudCameraAllVideoActivity.start(getActivity(), deviceDetailVo.getDeviceNo(), mCloudSaveStatusData, "0");
            }
        });
        rootView.findViewById(R.id.tv_open_cloud_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAddedServicesBuyActivity.start(getActivity(), deviceDetailVo, "0", 10);
            }
        });

        wLyGoOpenCloudSave = rootView.findViewById(R.id.ly_go_open_cloud_save);
    }

    /**
     * Packs the device into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static CloudSaveListFragment newInstance(DeviceDetailVo deviceDetailVo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", deviceDetailVo);
        CloudSaveListFragment fragment = new CloudSaveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    public void requestCloudSaveStatus() {
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // The TypeToken gives the HTTP layer the full generic type, so the response arrives
        // already decoded as BaseVo holding a CloudSaveStatusBean.
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://cloud-api.example/api/device/storage/status", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object response) {
                BaseVo baseVo = (BaseVo<?>) response;
                // Any code other than 200 leaves every view as it was.
                if (200 == baseVo.getCode()) {

                    // The end time is compared with the current time in epoch milliseconds. An end
                    // time one hour ahead passes, while an equal or earlier end time, or a null
                    // result, takes the sign-up branch.
                    if (baseVo.getResult() != null && ((CloudSaveStatusBean) baseVo.getResult()).getEndTime() > Calendar.getInstance().getTime().getTime()) {
                        mCloudSaveStatusData = (CloudSaveStatusBean) baseVo.getResult();
                        // The list request reads mCloudSaveStatusData, so the assignment above
                        // must come first.
                        requestAllCloudVideoListData();
                        wLyGoOpenCloudSave.setVisibility(View.GONE);
                        rootView.findViewById(R.id.ly_quick_review_day).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ly_all_video).setVisibility(View.VISIBLE);
                        wHorizontalRecyclerviewVideo.setVisibility(View.VISIBLE);
                    } else {
                        wLyGoOpenCloudSave.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ly_quick_review_day).setVisibility(View.GONE);
                        rootView.findViewById(R.id.ly_all_video).setVisibility(View.GONE);
                        wHorizontalRecyclerviewVideo.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // On a network failure no section changes visibility; any progress dialog is
                // dismissed and a connection-failed toast is shown.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }

    public void requestAllCloudVideoListData() {
        // Cleared before each request so that repeated resumes do not append the same recordings
        // twice.
        mCloudVideoDataList.clear();
        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("startTime", date);
        requestDataBase.put("recordTime", mCloudSaveStatusData.getRecordTime());
        // The server is asked for eight recordings, and the response is also trimmed to eight
        // below.
        requestDataBase.put("limit", 8);
        Type type = new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://cloud-api.example/api/device/camera/all/playback/list", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object response) {
                BaseVo baseVo = (BaseVo<?>) response;
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    mCloudVideoDataList.addAll((ArrayList<CloudHistoryPlayBackBean>) baseVo.getResult());
                    List<CloudHistoryPlayBackBean> cloudHistoryPlayBackBeans = new ArrayList<>();
                    // If 11 items come back, the adapter gets indices 0 to 7. If 5 come back, it
                    // gets all 5.
                    if (mCloudVideoDataList.size() > 8) {
                        cloudHistoryPlayBackBeans.addAll(mCloudVideoDataList.subList(0, 8));
                    } else {
                        cloudHistoryPlayBackBeans.addAll(mCloudVideoDataList);
                    }

                    // An empty result shows the empty-list text in place of recordings.
                    if (cloudHistoryPlayBackBeans.size() > 0) {
                        wTvHorizontalRecyclerviewVideoNull.setVisibility(View.GONE);
                    } else {
                        wTvHorizontalRecyclerviewVideoNull.setVisibility(View.VISIBLE);
                    }

                    // A fresh adapter is built for each response rather than the old one being
                    // updated.
                    rlAdapter = new CloudCameraVideoHorizpntalRlAdapter(getActivity(), cloudHistoryPlayBackBeans);
                    wHorizontalRecyclerviewVideo.setAdapter(rlAdapter);

                    rlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position refers to the adapter's slice, copied from index 0 of
                            // mCloudVideoDataList, so the same index picks the same recording in
                            // the full list.
                            CloudCameraCloudVideoPlayActivity.start(getActivity(), mCloudVideoDataList.get(position), getString(R.string.cloud_video_play), 17);
                        }
                    });
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }
}
