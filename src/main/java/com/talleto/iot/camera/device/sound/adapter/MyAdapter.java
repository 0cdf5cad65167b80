/*
 * Binds MsgVo messages to list rows whose layout and fields depend on msgType, which is fixed at
 * construction. Type 0 uses the system-message row, type 3 a media row with thumbnail, play
 * marker, duration and checkbox, and any other value the plain message row. Type 2 also gets a
 * title ending in a colon, a time shown to the minute and a details link that opens the
 * value-added services purchase screen. Views are recycled through a ViewHolder kept as the view
 * tag. The public flage field shows or hides the checkboxes on media rows, and tapping a checkbox
 * flips the isCheck flag stored on the MsgVo.
 */
package com.talleto.iot.camera.device.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.StrUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.MsgVo;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    private Context mContext;
    private List<MsgVo> datas;
    /**
     * When true, media rows show their checkbox; it is read only while a row is bound, so a change
     * shows on rows drawn after it.
     */
    public boolean flage = false;
    private LayoutInflater inflater;
    private int msgType = 0;


    public MyAdapter(Context mContext, List<MsgVo> datas, int msgType) {
        this.mContext = mContext;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
        this.msgType = msgType;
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
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A holder is built once per inflated view. Because msgType never changes for this
        // adapter, a recycled view always has the layout this branch would inflate.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (msgType == 0) {
                view = inflater.inflate(R.layout.item_msg_sys, null);
            } else if (msgType == 3) {
                view = inflater.inflate(R.layout.list_item_data, null);
                viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                viewHolder.ivPlayer = (ImageView) view.findViewById(R.id.iv_player);
                viewHolder.tvDuring = (TextView) view.findViewById(R.id.tv_during);
                viewHolder.checkboxOperateData = view.findViewById(R.id.checkbox_operate_data);
                // The checkbox starts hidden; the binding below then sets its visibility from
                // flage on every call.
                viewHolder.checkboxOperateData.setVisibility(View.GONE);
            } else {
                view = inflater.inflate(R.layout.item_msg, null);
            }
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.wTvSeeDetails = (TextView) view.findViewById(R.id.tv_see_details);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MsgVo msgVo = datas.get(position);
        // Only type 3 holders have this field set, so other message types skip the checkbox logic.
        if (viewHolder.checkboxOperateData != null) {
            if (flage) {
                viewHolder.checkboxOperateData.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkboxOperateData.setVisibility(View.GONE);
            }
            // The checked state comes from the message on every bind, because a recycled view may
            // still show another row's state.
            viewHolder.checkboxOperateData.setChecked(msgVo.isCheck);
            // The listener is replaced on each bind so it refers to the message now in this row.
            // It changes only the model flag and does not redraw the list.
            viewHolder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgVo.isCheck) {
                        msgVo.isCheck = false;
                    } else {
                        msgVo.isCheck = true;
                    }

                }
            });
        }
        // A positive read value gets color_999999; zero or a negative value gets color_373737.
        if (msgVo.getRead() > 0) {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_373737));
        }
        if (msgType == 2) {
            // nullToStr keeps a missing title from being shown as text, so a null title displays
            // as just the colon.
            viewHolder.tvTitle.setText(StrUtil.nullToStr(msgVo.getTitle())+"：");
            viewHolder.tvTime.setText(DateUtil.getFormatYMD(msgVo.getCreateDate(),"yyyy-MM-dd HH:mm"));
            viewHolder.wTvSeeDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceDetailVo vo = new DeviceDetailVo();
                    vo.setDeviceNo(msgVo.getDeviceNo());
                    // The DeviceDetailVo carries only the message's device number.
                    ValueAddedServicesBuyActivity.start(mContext, vo, "0", 10);
                }
            });
        } else {
            viewHolder.tvTitle.setText(StrUtil.nullToStr(msgVo.getTitle()));
            viewHolder.tvTime.setText(DateUtil.getFormatYMD(msgVo.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
        }
        if (msgType == 3) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.im_loading))
                    .load(msgVo.getAttach())
                    .into(viewHolder.ivIcon);
            // Only the attachment type "image" hides the play marker and duration; every other
            // type is treated as playable.
            if ("image".equals(msgVo.getAttachType())) {
                viewHolder.ivPlayer.setVisibility(View.GONE);
                viewHolder.tvDuring.setVisibility(View.GONE);
            } else {
                viewHolder.ivPlayer.setVisibility(View.VISIBLE);
                if (msgVo.getDuring() > 0) {
                    viewHolder.tvDuring.setVisibility(View.VISIBLE);
                    // Duration is split into minutes and seconds for str_time_format, e.g. 125
                    // gives 2 and 5.
                    viewHolder.tvDuring.setText(String.format(mContext.getString(R.string.str_time_format), (msgVo.getDuring() / 60), (msgVo.getDuring() % 60)));
                } else {
                    viewHolder.tvDuring.setVisibility(View.GONE);
                }
            }
        } else {
            // Media rows skip the content text.
            viewHolder.tvContent.setText(StrUtil.nullToStr(msgVo.getContent()));
        }
        return view;
    }

    class ViewHolder {
        ImageView ivIcon;//图标
        ImageView ivPlayer;//是否视频显示
        TextView tvDuring;//视频时间
        TextView tvTitle;
        TextView wTvSeeDetails;//查看详情
        TextView tvTime;//时间
        TextView tvContent;//内容
        CheckBox checkboxOperateData;//判断数据是否选中

    }
}
