/*
 * Lets the user pick the weekdays on which an alarm repeats and returns them as a JSON array of
 * indexes. initData marks the incoming indexes in map; tapping a row flips its entry, and the
 * adapter draws each row's selected state from map. onBackPressed, reached from system back and
 * from the title-bar button, collects the marked indexes in ascending order and returns them with
 * RESULT_OK.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmRepeatActivity extends BaseActivity {
    private ListView listView;
    private String[] datas;
    /**
     * Maps a row position to whether it is selected; a missing key counts as not selected.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private CustomListAdapter customListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_repeat);
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_repeat);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        customListAdapter = new CustomListAdapter();
        listView = (ListView) findView(R.id.listView);
        listView.setAdapter(customListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a first tap on position 2 stores true, a second stores false, and a
                // third stores true again.
                map.put(position, map.containsKey(position) ? !map.get(position) : true);
                customListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        // The labels are loaded before the intent is parsed; the adapter's row count comes from
        // this array.
        datas = getResources().getStringArray(R.array.array_weekdays1);
        String weeks = getIntent().getStringExtra("EXTRA_DATA");
        if (!TextUtils.isEmpty(weeks)) {
            JSONArray jsonArray = null;
            try {
                // Input that is not a JSON array leaves jsonArray null, so nothing starts out
                // selected.
                jsonArray = new JSONArray(weeks);
            } catch (JSONException e) {

            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optInt gives 0 for an entry that is not a number, so such an entry marks the
                    // first day.
                    int index = jsonArray.optInt(i);
                    map.put(index, true);
                }
            }
        }
    }

    public static void startActivityForResult(Context context, String weeks, int reqCode) {
        Intent intent = new Intent(context, AlarmRepeatActivity.class);
        intent.putExtra("EXTRA_DATA", weeks);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    public void onBackPressed() {
        JSONArray jsonArray = new JSONArray();
        // Scanning from 0 upward returns indexes in ascending order whatever order they were
        // tapped in; indexes outside the label range are dropped. Example: incoming "[3,1]" with 1
        // then turned off returns "[3]".
        for (int i = 0; i < datas.length; i++) {
            if (map.containsKey(i) && map.get(i)) {
                jsonArray.put(i);
            }
        }
        Intent intent = new Intent();
        // With seven labels all selected, this yields "[0,1,2,3,4,5,6]", which AlarmAddActivity
        // shows as the all-days label.
        intent.putExtra("EXTRA_DATA", jsonArray.toString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left: {//返回
                    onBackPressed();
                    break;
                }
            }
        }
    };

    static class ViewHolder {
        TextView tvTitle;
        ImageView ivSelect;
    }

    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomListAdapter() {
            inflater = LayoutInflater.from(AlarmRepeatActivity.this);
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public Object getItem(int position) {
            return datas[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the tag holder, so each call must
            // reset both the text and the selected state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_repeat, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(datas[position]);
            // The selected state drives the icon's appearance, so it is recomputed from map on
            // every bind.
            holder.ivSelect.setSelected(map.containsKey(position) && map.get(position));
            return convertView;
        }
    }
}
