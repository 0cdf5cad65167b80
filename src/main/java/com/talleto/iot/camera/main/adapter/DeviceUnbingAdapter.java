/*
 * Shows the user's devices as rows of name, device number and a type icon, each with a selector.
 * Taps on the selector go to an optional AdapterView listener, which receives the position and the
 * selector's view id. The checked look comes from the bean's flag, so the listener is expected to
 * update that flag.
 */
package com.talleto.iot.camera.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.UserUnbingDeviceBean;

import java.util.List;

public class DeviceUnbingAdapter extends RecyclerView.Adapter<DeviceUnbingAdapter.ViewHolder> {
    /**
     * Held by reference; the selection flags read during binding live on these beans.
     */
    private List<UserUnbingDeviceBean> mDeviceList;
    /**
     * The only click path this adapter offers; the rest of the row has no listener.
     */
    private AdapterView.OnItemClickListener onItemSelectorClickListener;

    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener) {
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }

    /**
     * Holds the name and number text views, the type icon and the selector of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvDeviceName;
        private TextView wTvDeviceno;
        private ImageView wImDevice;
        private ImageView wImSelector;


        ViewHolder(View view) {
            super(view);
            wTvDeviceName = view.findViewById(R.id.tv_device_name);
            wTvDeviceno = view.findViewById(R.id.tv_deviceno);
            wImDevice = view.findViewById(R.id.im_device);
            wImSelector = view.findViewById(R.id.im_selector);

        }
    }

    private Context mContext;

    public DeviceUnbingAdapter(Context context, List<UserUnbingDeviceBean> list) {
        mContext = context;
        mDeviceList = list;


    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.unbing_devices_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.wTvDeviceName.setText(mDeviceList.get(position).getDeviceName());
        holder.wTvDeviceno.setText(mDeviceList.get(position).getDeviceNo());
        //type：2-卡片机，其他-摇头机
        if(mDeviceList.get(position).getType() == 2){
            // Exactly one of the two icons is set on every bind, so a recycled holder never shows
            // the previous device's image.
            holder.wImDevice.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_kapianji));
        }else {
            holder.wImDevice.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_yaotouji));
        }
        // The adapter never toggles this state itself. A tap changes nothing on screen until the
        // bean's flag is updated and the row is rebound through a notify call.
        holder.wImSelector.setSelected(mDeviceList.get(position).isSelector());
        // Rebuilt on every bind, so the captured position matches this bind.
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemSelectorClickListener != null){
                    onItemSelectorClickListener.onItemClick(null,v,position,holder.wImSelector.getId());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Row count tracks the shared list directly.
        return mDeviceList.size();
    }


}
