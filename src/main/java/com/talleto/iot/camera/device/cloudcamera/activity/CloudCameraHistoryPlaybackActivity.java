/*
 * Lists the days that have cloud recordings for a device, newest first, then the recordings of the
 * selected day in pages, and plays from a tapped recording onward. initData reads the extras and
 * calls requestHaveVideoDate; its reply builds the day buttons in showDays, which selects the
 * first day, and selectDay resets and loads that day's list through requestVideoList. Scrolling to
 * the end of the list loads the next page using lastId as a cursor. mVideoList and mVideoNames are
 * filled in step and share indexes with the ListView rows, so a tapped position maps straight to
 * its recording.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHaveVideoDateBean;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.WenMediaPlayerUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 云存储历史回放：按天列出云端录像，点击后从该段起连续播放
 */
public class CloudCameraHistoryPlaybackActivity extends BaseActivity {
    /**
     * Page size sent as limit; a reply with fewer items than this ends paging for the day.
     */
    private static final int PAGE_SIZE = 10;
    /** true 为静音（WenMediaPlayerUtil 切换下一段时读取） */
    private static boolean isSound;

    private final List<CloudHistoryPlayBackBean> mVideoList = new ArrayList<>();
    private final List<String> mVideoNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private WenMediaPlayerUtil mPlayerUtil;
    private LinearLayout wLyDays;
    private TextView wTvVideoNull;
    private String mDeviceNo;
    /**
     * Sent with every list request as recordTime.
     */
    private int mRecordTime;
    /**
     * Day currently selected, as kept from the server's day string; null until the first day is
     * chosen, which blocks list requests.
     */
    private String mDay;
    /**
     * Tid of the last recording received for the current day, sent as the cursor for the next
     * page; 0 means start from the first page and is not sent.
     */
    private long lastId;
    /**
     * enableLoadMore is true only after a full page; isLoading stops the scroll listener from
     * firing a second request while one is pending.
     */
    private boolean enableLoadMore, isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_history_playback);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cloud_video_play);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPlayerUtil = new WenMediaPlayerUtil(this);
        mPlayerUtil.setTextureView((TextureView) findViewById(R.id.texture_view));
        CheckBox cbSound = (CheckBox) findViewById(R.id.cb_sound);
        // Restores the last mute state chosen in any earlier instance.
        cbSound.setChecked(isSound);
        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSound = isChecked;
                applyVolume();
            }
        });
        wLyDays = (LinearLayout) findViewById(R.id.ly_days);
        wTvVideoNull = (TextView) findViewById(R.id.tv_video_null);
        ListView lvVideo = (ListView) findViewById(R.id.lv_video);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mVideoNames);
        lvVideo.setAdapter(mAdapter);
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        lvVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; totalItemCount > 0 keeps an empty list from
                // requesting a page.
                if (enableLoadMore && !isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestVideoList(false);
                }
            }
        });
        initData();
    }

    @Override
    public void initData() {
        mDeviceNo = getIntent().getStringExtra("DEVICENO");
        mRecordTime = getIntent().getIntExtra("RECORD_TIME", 0);
        requestHaveVideoDate();
    }

    public static boolean getIsSound() {
        return isSound;
    }

    /**
     * Volume 0 when isSound is true and 1 otherwise; skipped while there is no media player.
     */
    private void applyVolume() {
        if (mPlayerUtil.getMediaPlayer() != null) {
            float volume = isSound ? 0 : 1;
            mPlayerUtil.getMediaPlayer().setVolume(volume, volume);
        }
    }

    /**
     * 从第 position 段开始连续播放当天之后的录像
     */
    private void play(int position) {
        // Only recordings already loaded are queued; example: with 10 loaded and position 3, seven
        // URLs are queued and later pages are not added.
        ArrayList<String> urls = new ArrayList<>();
        for (int i = position; i < mVideoList.size(); i++) {
            urls.add(mVideoList.get(i).getUrl());
        }
        // The running player is released first so a new tap always restarts from the chosen
        // recording.
        mPlayerUtil.onDestoryMediaplayer();
        mPlayerUtil.initFirstPlayer(0, urls);
        // Reapplied after the new player starts so it takes the current mute state.
        applyVolume();
    }

    /**
     * 有云录像的日期
     */
    private void requestHaveVideoDate() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", mDeviceNo);
        Type type = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        // When getLoginMode is true no request is sent, so the day list and recording list stay
        // empty.
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/cloud/video/count", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                DialogMaker.dismissProgressDialog();
                BaseVo<ArrayList<CloudHaveVideoDateBean>> vo = (BaseVo<ArrayList<CloudHaveVideoDateBean>>) model;
                List<String> days = new ArrayList<>();
                if (200 == vo.getCode() && vo.getResult() != null) {
                    for (CloudHaveVideoDateBean bean : vo.getResult()) {
                        // Days shorter than ten characters are skipped; longer values are cut to
                        // their first ten characters.
                        if (bean.getDay() != null && bean.getDay().length() >= 10) {
                            days.add(bean.getDay().substring(0, 10));
                        }
                    }
                } else if (200 != vo.getCode()) {
                    ToastUtil.showToast(CloudCameraHistoryPlaybackActivity.this, vo.getMessage());
                }
                // Reverse string order puts the newest day first for values shaped like
                // yyyy-MM-dd.
                Collections.sort(days, Collections.<String>reverseOrder());
                showDays(days);
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraHistoryPlaybackActivity.this, R.string.str_phone_connection_failed);
            }
        });
    }

    private void showDays(List<String> days) {
        // Rebuilt from scratch on every reply; an empty list shows the no-video text and selects
        // nothing.
        wLyDays.removeAllViews();
        wTvVideoNull.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        for (final String day : days) {
            TextView tvDay = new TextView(this);
            // Drops the first five characters, which is the year and dash for a yyyy-MM-dd value.
            tvDay.setText(day.substring(5));
            tvDay.setPadding(24, 16, 24, 16);
            // The full day is kept as the tag so selectDay can match the selected button against
            // it.
            tvDay.setTag(day);
            tvDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(day);
                }
            });
            wLyDays.addView(tvDay);
        }
        if (!days.isEmpty()) {
            selectDay(days.get(0));
        }
    }

    private void selectDay(String day) {
        mDay = day;
        for (int i = 0; i < wLyDays.getChildCount(); i++) {
            View child = wLyDays.getChildAt(i);
            child.setSelected(day.equals(child.getTag()));
            ((TextView) child).setTextColor(child.isSelected() ? getResources().getColor(R.color.color_theme) : 0xFF333333);
        }
        // Switching days always reloads from the first page.
        requestVideoList(true);
    }

    /**
     * 某天的云录像列表（分页）
     */
    private void requestVideoList(final boolean reset) {
        if (mDay == null) {
            return;
        }
        if (reset) {
            // Resetting only the cursor here; the lists are cleared when the reply arrives, so the
            // old day's rows stay visible until then.
            lastId = 0;
        }
        // Captured so a reply can be matched against the day that was selected when it was sent.
        final String day = mDay;
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", mDeviceNo);
        // Dashes are removed for the request; example: a yyyy-MM-dd day becomes an eight-digit
        // yyyyMMdd string.
        requestDataBase.put("startTime", day.replace("-", ""));
        requestDataBase.put("recordTime", mRecordTime);
        requestDataBase.put("limit", PAGE_SIZE);
        if (lastId > 0) {
            requestDataBase.put("lastId", lastId);
        }
        Type type = new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        isLoading = true;
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/camera/all/playback/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object model) {
                isLoading = false;
                // A reply for a day the user has since left is dropped, so it cannot mix into the
                // new day's list.
                if (!day.equals(mDay)) {
                    return;
                }
                BaseVo<ArrayList<CloudHistoryPlayBackBean>> vo = (BaseVo<ArrayList<CloudHistoryPlayBackBean>>) model;
                if (200 != vo.getCode()) {
                    ToastUtil.showToast(CloudCameraHistoryPlaybackActivity.this, vo.getMessage());
                    return;
                }
                List<CloudHistoryPlayBackBean> result = vo.getResult() == null ? new ArrayList<CloudHistoryPlayBackBean>() : vo.getResult();
                if (reset) {
                    mVideoList.clear();
                    mVideoNames.clear();
                }
                for (CloudHistoryPlayBackBean bean : result) {
                    mVideoList.add(bean);
                    // Length is split into two-digit minutes and seconds; example: 125 shows as
                    // 02:05.
                    mVideoNames.add(bean.getStartDate() + "    " + String.format(Locale.US, "%02d:%02d", bean.getLength() / 60, bean.getLength() % 60));
                }
                if (!result.isEmpty()) {
                    // The next page starts after this tid; an empty reply keeps the previous
                    // cursor.
                    lastId = result.get(result.size() - 1).getTid();
                }
                // A short page turns off loading more, so the scroll listener stops requesting for
                // this day.
                enableLoadMore = result.size() >= PAGE_SIZE;
                wTvVideoNull.setVisibility(mVideoList.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String url, Exception e) {
                isLoading = false;
                ToastUtil.showToast(CloudCameraHistoryPlaybackActivity.this, R.string.str_phone_connection_failed);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down.
        mPlayerUtil.onDestoryMediaplayer();
        super.onDestroy();
    }

    /**
     * @param deviceNo   设备号
     * @param recordTime 云存储循环天数（CloudSaveStatusBean.getRecordTime）
     */
    public static void start(Context context, String deviceNo, int recordTime) {
        // recordTime is passed as an extra and sent with every list request.
        Intent intent = new Intent(context, CloudCameraHistoryPlaybackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICENO", deviceNo);
        intent.putExtra("RECORD_TIME", recordTime);
        context.startActivity(intent);
    }
}
