/*
 * Binds purchased cloud-service records to rows showing a package description, a deadline, the
 * remaining time, a bind or unbind button, and the bound device number. The description is built
 * in two steps. First a recording text is made from the record type and the record days. Then
 * getType picks a period label wrapped in 【】, and getServiceType decides whether the recording
 * text or the human-detection text goes in front of it. Taps on the bind button go to an optional
 * listener together with the row position.
 */
package com.talleto.iot.camera.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.util.TimestampToTimeDate;

import java.util.List;

public class MyServicesAdapter extends RecyclerView.Adapter<MyServicesAdapter.ViewHolder>{
    private Context mContext;
    private List<DeviceDetectionStatusBean> mServiceList;
    private AdapterView.OnItemClickListener onItemBindClickListener;

    /**
     * Keeps the caller's list reference rather than a copy, so the rows reflect that list's
     * contents each time they are bound.
     */
    public MyServicesAdapter(Context context, List<DeviceDetectionStatusBean> ServiceList){
        mContext = context;
        mServiceList = ServiceList;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemBindClickListener){
        this.onItemBindClickListener =onItemBindClickListener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_services_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The listener is read when the button is tapped, not when the row is bound, so setting it
        // after binding still works; with no listener set, the tap is ignored.
        holder.wTvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemBindClickListener!=null){
                    onItemBindClickListener.onItemClick(null,view,position,holder.wTvBind.getId());
                }
            }
        });
        // Record type "0" selects the all-time recording text and any other value selects the
        // alarm recording text. In both cases the record days go between the prefix and the
        // day-cycle suffix, e.g. type "0" with 7 days gives all_time_video + "7" + day_cycle.
        String mRecordTime = "";
        if (mServiceList!=null){
            if (mServiceList.get(position).getRecordType().equals("0")){
                mRecordTime = mContext.getString(R.string.all_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);
            }else {
                mRecordTime = mContext.getString(R.string.alarm_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);
            }
        }
        // Types 1 to 4 map to the monthly, quarterly, half-year and annual labels, and any other
        // value leaves wTvPackage unchanged. Service type 0 puts the recording text in front; any
        // other value uses the human-detection text, e.g. type 2 with service type 1 gives
        // hunman_detection_contetext1 + "【" + quarterly_package + "】".
        switch (mServiceList.get(position).getType()){
            case 1:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(mRecordTime+"【"+mContext.getString(R.string.monthly_package)+"】");
                }else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.monthly_package)+"】");
                }
                break;
            case 2:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(mRecordTime+"【"+mContext.getString(R.string.quarterly_package)+"】");
                }else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.quarterly_package)+"】");
                }
                break;
            case 3:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(mRecordTime+"【"+mContext.getString(R.string.half_year_package)+"】");
                }else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.half_year_package)+"】");
                }
                break;
            case 4:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(mRecordTime+"【"+mContext.getString(R.string.annual_package)+"】");
                }else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.annual_package)+"】");
                }
                break;
            default:
                break;
        }
        // The end time is passed to TimestampToTimeDate as a plain string of its value and
        // formatted as yyyy-MM-dd, after the deadline label.
        holder.wTvLongTime.setText(mContext.getString(R.string.deadline)+TimestampToTimeDate.getDateToString(String.valueOf(mServiceList.get(position).getEndTime()),"yyyy-MM-dd"));
        // Appending an empty string turns the residue value into text; a bare int passed to
        // setText would be read as a string resource id.
        holder.wTvRemainingTime.setText(mServiceList.get(position).getResidueTime()+"");
        // Bind 0 shows the bind label on the normal9 background and clears the device number. Bind
        // 1 shows the unbind label on normal8 and "ID:" followed by the device number. Any other
        // value leaves the button and the device text as they were.
        switch (mServiceList.get(position).getBind()){
            case 0:
                holder.wTvBind.setBackground(mContext.getResources().getDrawable(R.drawable.btn_white_normal9));
                holder.wTvBind.setText(mContext.getString(R.string.str_bind));
                holder.wTvDeviceNo.setText("");
                break;
            case 1:
                holder.wTvBind.setText(mContext.getString(R.string.str_unBind));
                holder.wTvBind.setBackground(mContext.getResources().getDrawable(R.drawable.btn_white_normal8));
                holder.wTvDeviceNo.setText("ID:"+mServiceList.get(position).getDeviceNo());
                break;
            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        return mServiceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView wTvLongTime,wTvRemainingTime, wTvDeviceNo,wTvPackage,wTvBind;
        ViewHolder(View view){
            super(view);
            wTvLongTime= (TextView) view.findViewById(R.id.tv_long_time);
            wTvRemainingTime= view.findViewById(R.id.tv_remaining_time);
            wTvDeviceNo= view.findViewById(R.id.tv_devicen_no);
            wTvPackage= view.findViewById(R.id.tv_package);
            wTvBind= view.findViewById(R.id.tv_bind);
        }
    }
}
