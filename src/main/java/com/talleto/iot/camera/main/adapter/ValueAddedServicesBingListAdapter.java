/*
 * Lists a device's recording or detection service packages, one bing_services_item row each, with
 * a package label, its validity period in days, the remaining days, a selector and a jump icon.
 * onBindViewHolder builds the label from the record type and record time, then picks the period
 * tag from getType and chooses the text by serviceType. The validity in whole days comes from the
 * end time minus the creation date. Only taps on the selector are reported, to the single
 * OnItemClickListener, and the checked state shown comes from each bean's isChecked.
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
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;

import java.util.List;

public class ValueAddedServicesBingListAdapter extends RecyclerView.Adapter<ValueAddedServicesBingListAdapter.ViewHolder> {

    /**
     * Held by reference and read on each bind and count; the selector's checked state is taken
     * from these beans, so toggling happens in them, followed by a notify.
     */
    private List<DeviceDetectionStatusBean> mServiceList;
    //上下文
    private Context mContext;
    /**
     * 跳转类型，"0"时显示im_packge_2图标，否则显示im_packge_1图标
     */
    private String jumpType;

    /**
     * Receives taps on the selector icon only; the rest of the row reports nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    //创建初始化的构造函数
    public ValueAddedServicesBingListAdapter(Context context, List<DeviceDetectionStatusBean> videoList, String type) {
        this.mContext = context;
        this.mServiceList = videoList;
        this.jumpType = type;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 创建ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        //选择按钮
        private ImageView wImSelector;
        //套餐名称
        private TextView wTvPackage;
        //套餐有效期
        private TextView wTvLongTime;
        //剩余时间
        private TextView wTvRemainingTime;
        //跳转按钮
        private ImageView wImStart;

        ViewHolder(View view) {
            super(view);
            //选择按钮
            wImSelector = (ImageView) view.findViewById(R.id.im_selector);
            //套餐名称
            wTvPackage = (TextView) view.findViewById(R.id.tv_package);
            //套餐有效期
            wTvLongTime = (TextView) view.findViewById(R.id.tv_long_time);
            //剩余时间
            wTvRemainingTime = (TextView) view.findViewById(R.id.tv_remaining_time);
            //跳转按钮
            wImStart = (ImageView) view.findViewById(R.id.im_start);

        }
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bing_services_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //绑定数据，为RecyclerView中的每个item赋值
        //根据位置得到对应的数据
        String tv_pakge = "";
        // For example, record type "0" with record time 7 gives all_time_video + "7" + day_cycle;
        // any other or null record type uses alarm_time_video instead.
        if (mServiceList != null) {
            if (mServiceList.get(position).getRecordType() != null && mServiceList.get(position).getRecordType().equals("0")) {
                tv_pakge = mContext.getString(R.string.all_time_video) + mServiceList.get(position).getRecordTime() + mContext.getString(R.string.day_cycle);
            } else {
                tv_pakge = mContext.getString(R.string.alarm_time_video) + mServiceList.get(position).getRecordTime() + mContext.getString(R.string.day_cycle);

            }
        }
        //判断套餐类型
        switch (mServiceList.get(position).getType()) {
            // Types 1 to 4 append the monthly, quarterly, half-year or annual tag inside 【】. A
            // serviceType of 0 puts the recording label in front of the tag, while any other
            // serviceType uses hunman_detection_contetext1. A type outside 1 to 4 sets no text, so
            // the recycled view keeps its previous label.
            case 0x1:      //月为周期
                if (mServiceList.get(position).getServiceType() == 0) {
                    holder.wTvPackage.setText(tv_pakge + "【" + mContext.getString(R.string.monthly_package) + "】");

                } else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1) + "【" + mContext.getString(R.string.monthly_package) + "】");
                }
                break;
            case 0x2:  //季度为周期
                if (mServiceList.get(position).getServiceType() == 0) {
                    holder.wTvPackage.setText(tv_pakge + "【" + mContext.getString(R.string.quarterly_package) + "】");

                } else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1) + "【" + mContext.getString(R.string.quarterly_package) + "】");
                }
                break;
            case 0x3:  //半年为周期
                if (mServiceList.get(position).getServiceType() == 0) {
                    holder.wTvPackage.setText(tv_pakge + "【" + mContext.getString(R.string.half_year_package) + "】");

                } else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1) + "【" + mContext.getString(R.string.half_year_package) + "】");
                }
                break;
            case 0x4:  //年为周期
                if (mServiceList.get(position).getServiceType() == 0) {
                    holder.wTvPackage.setText(tv_pakge + "【" + mContext.getString(R.string.annual_package) + "】");

                } else {
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1) + "【" + mContext.getString(R.string.annual_package) + "】");
                }
                break;
        }
        //设置套餐有效期
        long TIME = mServiceList.get(position).getEndTime() - mServiceList.get(position).getCreateDate();
        // The divisor is the number of milliseconds in a day, so the difference is treated as
        // milliseconds and truncated to whole days; for example, 2,592,000,000 ms gives 30, and
        // 2,600,000,000 ms also gives 30.
        holder.wTvLongTime.setText(mContext.getString(R.string.str_package_validity_period) + TIME / (24 * 60 * 60 * 1000) + "天");
        //设置剩余时间
        holder.wTvRemainingTime.setText(mContext.getString(R.string.str_remaining) + mServiceList.get(position).getResidueTime() + mContext.getString(R.string.day));

        // setSelected drives the selector's state drawable from isChecked on every bind, so a
        // recycled row never keeps the previous bean's selection.
        holder.wImSelector.setSelected(mServiceList.get(position).isChecked());
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, view, position, holder.wImSelector.getId());

                }
            }
        });
        //判断跳转类型
        if (jumpType.equals("0")) {
            holder.wImStart.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_packge_2));

        } else {
            holder.wImStart.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_packge_1));

        }
    }

    /**
     * 返回数据个数
     */
    @Override
    public int getItemCount() {
        // The row count follows the list size; an empty list shows no rows.
        return mServiceList.size();
    }


}
