/*
 * Shows a selectable list of devices by name, reusing the item_search_device_select row layout and
 * a ViewHolder that caches the name, check icon and container. Each bind shows the check icon only
 * for entries whose isSelect is true, writes the device name, and forwards taps on the row
 * container to the single OnItemClickListener with the position. Selection lives in the DeviceVo
 * objects; the adapter only reports taps, so any change to isSelect is made by the caller,
 * followed by a notify.
 */
package com.talleto.iot.camera.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;

import java.util.List;

/**
 * 1.创建一个Adapter继承RecyclerView.Adapter,并实现Adapter中的三个方法：
 * onCreatViewHolder(),onBindViewHolder(),getItemCount()
 * 2.在Adapter中创建一个继承RecyclerView.ViewHolder的内部类，用于对RecyclerView的每一项中
 * 的View的实例进行缓存以提供运行效率
 * 3.为RecyclerView的每一个View绑定数据
 */

public class RlSearchDeviceAdapter extends RecyclerView.Adapter<RlSearchDeviceAdapter.ViewHolder> {

    /**
     * Held by reference and read on every bind and count, so changes made by the caller appear on
     * the next notify.
     */
    private List<DeviceVo> deviceInfos;
    //上下文
    private Context mContext;
    private AdapterView.OnItemClickListener onItemClickListener;

    //创建初始化的构造函数
    public RlSearchDeviceAdapter(Context context, List<DeviceVo> videoList) {
        this.mContext = context;
        this.deviceInfos = videoList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 创建ViewHolder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wDeviceName;
        private RelativeLayout wLyItemDevice;
        private ImageView wIvSelect;

        public ViewHolder(View view) {
            super(view);
            wDeviceName = (TextView) view.findViewById(R.id.device_name);
            wIvSelect = (ImageView) view.findViewById(R.id.iv_select);
            wLyItemDevice = (RelativeLayout) view.findViewById(R.id.ly_item_device);


        }
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device_select, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * 绑定ViewHolder
     */
    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        //绑定数据，为RecyclerView中的每个item赋值
        //根据位置得到对应的数据

        if (deviceInfos.get(position).isSelect()) {
            // Both branches set the visibility because a recycled row otherwise keeps the check
            // state of its previous device.
            holder.wIvSelect.setVisibility(View.VISIBLE);
        } else {
            holder.wIvSelect.setVisibility(View.GONE);
        }
        // The device name is written on every bind, so a recycled row never shows another device's
        // name.
        holder.wDeviceName.setText(deviceInfos.get(position).getDeviceName());
        // The fourth argument is the container's id, identical for every row, so the receiver
        // identifies the device by position in its own list.
        holder.wLyItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wLyItemDevice.getId());
                }
            }
        });

    }

    /**
     * 返回数据个数
     */
    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list produces no rows.
        return deviceInfos.size();
    }
}
