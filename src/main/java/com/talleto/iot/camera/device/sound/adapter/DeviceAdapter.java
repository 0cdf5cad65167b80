/*
 * Feeds a list of DeviceVo entries to a list view, building one row per device that shows the
 * device name and a fixed sound icon. The adapter keeps the caller's list reference, so rows
 * reflect whatever that list holds when they are drawn.
 */
package com.talleto.iot.camera.device.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;

import java.util.List;

public class DeviceAdapter extends Madapter {

    private Context context;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener onItemClickListener;
    private List<DeviceVo> items;

    public DeviceAdapter(Context context, LayoutInflater inflater, List<DeviceVo> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any devices are
        // loaded.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the device's own id, not its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view;

        final DeviceVo vo = items.get(position);

        // A new holder and view are built on every call, and convertView is not reused.
        viewHolder = new ViewHolder();
        view = inflater.inflate(R.layout.item_device,
                null);
        // The tag holds the DeviceVo itself rather than the ViewHolder, so code that reads the
        // row's tag gets the device.
        view.setTag(vo);

        viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

        viewHolder.tvTitle.setText(vo.getDeviceName());
        viewHolder.ivIcon.setImageResource(R.mipmap.ic_sound);

        return view;
    }

    @Override
    public List<?> getItems() {
        return null;
    }

    @Override
    public void setSelectedPosition(int choosePosition) {

    }

    @Override
    public String getShowKey(int index, String key) {
        return null;
    }

    @Override
    public void setSelectImage(int index) {
    }


    class ViewHolder {
        //设备名称
        TextView tvTitle;
        //状态
        TextView tvStatus;
        //图标
        ImageView ivIcon;
    }

}
