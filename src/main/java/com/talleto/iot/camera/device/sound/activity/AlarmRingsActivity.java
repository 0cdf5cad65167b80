/*
 * Shows the alarm ring choices for one device and hands the ring the user taps back to the calling
 * screen. The caller puts the current ring and the device in the intent. initData reads them, and
 * initView wires the list and then calls loadData. loadData posts the device number and fills the
 * shared datas list, which the inner adapter reads. The ring passed in is used only to highlight
 * its row. Tapping any row ends the screen with RESULT_OK and that row's RingVo under EXTRA_DATA.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.RingVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：警笛铃声
 */
public class AlarmRingsActivity extends BaseActivity {
    private static final String TAG = "AlarmRingsActivity";

    /**
     * Backing list shared by CustomListAdapter and the item click handler; loadData replaces its
     * whole contents, so a clicked position indexes into the latest server result.
     */
    private List<RingVo> datas;

    private DeviceVo deviceVo;

    private ListView listView;

    private CustomListAdapter customListAdapter;

    /**
     * Ring chosen before this screen opened, read from EXTRA_DATA; it may be null, and then no row
     * is highlighted.
     */
    private RingVo mRingVo;//选中铃声

    /**
     * The context must be an Activity because it is cast to one to start for a result; the chosen
     * ring comes back in onActivityResult under EXTRA_DATA with RESULT_OK.
     */
    public static void startActivityForResult(Context context, DeviceVo deviceVo, RingVo ringVo, int REQUEST_CODE) {
        Intent intent = new Intent(context, AlarmRingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", ringVo);
        intent.putExtra("EXTRA_DATA_SECONDARY", deviceVo);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_rings);
        // initData must run before initView, because initView ends with loadData, which reads
        // deviceVo.
        initData();
        initView();
    }

    @Override
    public void initData() {
        mRingVo = (RingVo) getIntent().getSerializableExtra("EXTRA_DATA");
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA_SECONDARY");
        datas = new ArrayList<>();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_alarm_ring);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        customListAdapter = new CustomListAdapter();
        listView = (ListView) findView(R.id.listView);
        listView.setAdapter(customListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one onto datas, so the position picks the ring directly; the
                // adapter's item ids play no part.
                RingVo ringVo = datas.get(position);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_DATA", ringVo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        loadData();
    }

    private void loadData() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("device_no", deviceVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<List<RingVo>>>() {
        }.getType();
        // When DataUtil.getLoginMode returns true, no request is sent and the list stays empty.
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://api.service.example/api/music/alarm/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                if (object == null)
                    return;
                BaseVo<List<RingVo>> baseVo = (BaseVo<List<RingVo>>) object;
                // Code 200 with a non-null result replaces the list and redraws it, code 200 with
                // a null result keeps what is shown, and any other code shows the server's
                // message.
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        datas.clear();
                        datas.addAll(baseVo.getResult());
                        customListAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(AlarmRingsActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // Transport failures only show a toast; the list keeps its previous contents.
                ToastUtil.showToast(AlarmRingsActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };

    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomListAdapter() {
            inflater = LayoutInflater.from(AlarmRingsActivity.this);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this screen reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered, and its two text views are
            // cached in the tag so later calls skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ring, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvDuring = (TextView) convertView.findViewById(R.id.tv_during);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RingVo ringVo = datas.get(position);
            holder.tvTitle.setText(StrUtil.nullToStr(ringVo.getName()));
            holder.tvDuring.setText(StrUtil.nullToStr(ringVo.getName()));
            // The time is split into whole minutes and the remainder, so a time of 125 gives 2 and
            // 5 for the format string.
            holder.tvDuring.setText(String.format(getString(R.string.str_time_format), ringVo.getTime() / 60, ringVo.getTime() % 60));
            // Colours are set in both branches because a recycled row may still carry the
            // highlight of the ring it showed before.
            if (mRingVo != null && mRingVo.getId() == ringVo.getId()) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.color_ffb700));
                holder.tvDuring.setTextColor(getResources().getColor(R.color.color_ffb700));
            } else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.color_212a32));
                holder.tvDuring.setTextColor(getResources().getColor(R.color.color_aeaeae));

            }
            return convertView;
        }
    }

    /**
     * Holds one row's two text views so getView can reuse them from the view tag.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvDuring;
    }
}
