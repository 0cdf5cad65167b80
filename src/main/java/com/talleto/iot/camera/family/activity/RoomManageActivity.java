/*
 * Shows the rooms of one family and reloads them from the server on every onResume, so changes
 * made in the add and modify screens appear on return. The family arrives as "EXTRA_DATA" and its
 * tid is sent as homeId. The add icon appears only when FamilyHelper.isModifyAuth allows it, and
 * tapping a row opens RoomModifyActivity for that room. A single list, datas, is shared by the
 * load callback, the adapter and the item click handler.
 */
package com.talleto.iot.camera.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.helper.FamilyHelper;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.family.model.RoomVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RoomManageActivity extends BaseActivity {

    private static final String TAG = RoomManageActivity.class.getSimpleName();

    private CustomListAdapter customListAdapter;
    private ListView listView;

    /**
     * Created once in initData and refilled in place by loadData, so the adapter keeps reading the
     * same list object.
     */
    private List<RoomVo> datas;
    private LayoutInflater inflater;

    private FamilyVo familyVo;

    public static void start(Context context, FamilyVo familyVo) {
        Intent starter = new Intent(context, RoomManageActivity.class);
        starter.putExtra("EXTRA_DATA", familyVo);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manage);
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.tv_title);
        title.setText(R.string.str_room_manage);
        TextView left = findView(R.id.tv_left);
        left.setOnClickListener(onClickListener);
        // The add icon is made visible and clickable only for users with modify rights; otherwise
        // it keeps its layout state and no click listener is attached.
        if (FamilyHelper.isModifyAuth(this, familyVo)) {
            ImageView iv = findView(R.id.iv_right);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_add);
            iv.setOnClickListener(onClickListener);
        }
        // The adapter reads datas, which initData created before initView runs, so getCount never
        // sees null.
        customListAdapter = new CustomListAdapter();
        listView = findView(R.id.listView);
        listView.setAdapter(customListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so they are subtracted to index datas;
                // with one header, tapping the first room gives position 1 and index 0. No header
                // is added in this class, so the offset is 0 here.
                int realPostion = position - listView.getHeaderViewsCount();
                RoomVo roomVo = datas.get(realPostion);
                RoomModifyActivity.start(RoomManageActivity.this, familyVo, roomVo);
            }
        });
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        datas = new ArrayList<>();
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list on first display and again after
        // each return from the add or modify screens.
        loadData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    toRoomAddActivity();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    private void toRoomAddActivity() {
        RoomAddActivity.start(this, familyVo);
    }

    private void submit() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", familyVo.getTid());
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/home/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object vo) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) vo;
                if (200 == baseVo.getCode()) {
                    RoomManageActivity.this.finish();
                    ToastUtil.showToast(RoomManageActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(RoomManageActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(RoomManageActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private void loadData() {
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("homeId", familyVo.getTid());


        // When DataUtil.getLoginMode reports true, no request is sent and the list keeps its
        // current rows, empty on first display.
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/room/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object vo) {
                // A null response, a code other than 200 or a null result list all leave the rows
                // already shown unchanged.
                if (null == vo) {
                    return;
                }
                BaseVo<List<RoomVo>> baseVo = (BaseVo) vo;
                if (200 == baseVo.getCode()) {
                    List<RoomVo> dataList = baseVo.getResult();
                    if (null != dataList) {
                        // The list is cleared and refilled in place, then the adapter is notified
                        // so the rows redraw.
                        datas.clear();
                        datas.addAll(dataList);
                        customListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {

            }
        });
    }

    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomListAdapter() {
            this.inflater = LayoutInflater.from(RoomManageActivity.this);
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
            // Every row reports id 0; the item click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its TextViews are
            // cached in a ViewHolder stored as the view's tag and reused on later calls.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.item_room, null);
                // Configure view holder
                holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
                holder.tvDetail = (TextView) rowView.findViewById(R.id.tv_detail);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            RoomVo roomVo = datas.get(position);
            holder.tvTitle.setText(roomVo.getName());
            // The device count falls back to 0 when a room has no device list; a room with 3
            // devices formats 3 into str_x_devices.
            holder.tvDetail.setText(String.format(RoomManageActivity.this.getString(R.string.str_x_devices), roomVo.getDevices() != null ? roomVo.getDevices().size() : 0));
            return rowView;
        }
    }

    /**
     * Holds one row's title and detail views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
    }
}
