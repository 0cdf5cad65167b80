/*
 * Feeds a RecyclerView with motion-detection records, one row per element of the caller's list.
 * Each bind picks an image URL from the record, formats its time as HH:mm, sets a time-line icon
 * from the alarm type and, in edit mode, shows a selector in place of the divider. Taps on the
 * selector and on the row, and long presses on the row, go to three optional AdapterView listeners
 * that the caller sets. Each listener receives a null parent, the touched view, the bound position
 * and that view's resource id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.util.DateUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DetectionAllImageAdapter extends RecyclerView.Adapter<DetectionAllImageAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so changes the caller makes to the beans (edit or checked
     * flags) only appear after it calls one of the notify methods.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists;

    /**
     * Receives taps on the per-row selector, which is only visible while the record is in edit
     * mode.
     */
    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener) {
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }

    private AdapterView.OnItemClickListener onItemSelectorClickListener;
    /**
     * Receives plain taps on the whole row; these stop while the row is disabled in edit mode.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives long presses on the row; a missing listener simply ignores them.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Looks up the row's child views once per inflated layout, so rebinding a recycled row needs
     * no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvTitle;
        private TextView wTvTime;
        private ImageView wImDetection;
        private ImageView wImSelector;
        private ImageView wImTimeLine;
        private RelativeLayout wRlItemDevice;
        private RelativeLayout wRlLine;

        ViewHolder(View view) {
            super(view);
            wTvTitle = view.findViewById(R.id.tv_title);
            wTvTime = view.findViewById(R.id.tv_time);
            wImDetection = view.findViewById(R.id.im_detection);
            wImSelector = view.findViewById(R.id.im_selector);
            wImTimeLine = view.findViewById(R.id.im_time_line);
            wRlItemDevice = view.findViewById(R.id.rl_item_device);
            wRlLine = view.findViewById(R.id.rl_line);

        }
    }

    /**
     * Used for Glide requests and for resource lookups (drawables and strings) during binding.
     */
    private Context mContext;

    public DetectionAllImageAdapter(Context context, List<MotionDetectionVideoBean> list) {
        mContext = context;
        motionDetectionVideolists = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.detection_all_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( @NonNull final ViewHolder holder, final int position) {
        String url;
        // The literal comes first, so a null attachType falls through to the snapshot. For
        // example, "jpg" uses the attachment itself, while "mp4" or null uses the snapshot URL.
        if("jpg".equals(motionDetectionVideolists.get(position).getAttachType())){
            url = motionDetectionVideolists.get(position).getAttach();
        }else {
            url = motionDetectionVideolists.get(position).getSnapshot();
        }
        // StringUtils.isNotEmpty is false for both null and "", so a record with no usable URL
        // hides the image rather than showing the placeholder.
        if(StringUtils.isNotEmpty(url)){
            // The same image serves as placeholder and as error drawable, so a slow load and a
            // failed load look alike.
            Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                    .error(R.mipmap.im_loading).placeholder(R.mipmap.im_loading))
                    .load(url).into(holder.wImDetection);
            // Visibility is set in both branches because holders are reused; a row hidden for an
            // earlier record would otherwise stay hidden.
            holder.wImDetection.setVisibility(View.VISIBLE);
        }else {
            holder.wImDetection.setVisibility(View.GONE);
        }
        // New listeners are attached on every bind, and each captures the position of this bind.
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectorClickListener != null) {
                    onItemSelectorClickListener.onItemClick(null, v, position, holder.wImSelector.getId());
                }
            }
        });
        holder.wRlItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItemDevice.getId());
                }
            }
        });
        holder.wRlItemDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(null, v, position, holder.wRlItemDevice.getId());
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // Only hour and minute are shown. createDate is divided by 1000 and turned into a string
        // before DateUtil formats it.
        holder.wTvTime.setText(DateUtil.timeStamp2Date(String.valueOf(motionDetectionVideolists.get(position).getCreateDate() / 1000), "HH:mm"));

        //这个就是我们自定义的CheckBox
        if (motionDetectionVideolists.get(position).isEdit()) {
            // Edit mode shows the selector, hides the divider line and disables the row, so the
            // row's click and long-click listeners stop firing and only the selector takes taps.
            holder.wImSelector.setVisibility(View.VISIBLE);
            holder.wRlItemDevice.setEnabled(false);
            holder.wRlLine.setVisibility(View.GONE);

        } else {
            // Both branches set all three views, so a recycled holder never keeps the other mode's
            // state.
            holder.wImSelector.setVisibility(View.GONE);
            holder.wRlLine.setVisibility(View.VISIBLE);
            holder.wRlItemDevice.setEnabled(true);
        }
        // This plain title stays for alarm types other than 2; case 2 replaces it below.
        holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle());
        // The selected state drives the selector's look from the bean's checked flag; toggling
        // that flag is left to the listener.
        holder.wImSelector.setSelected(motionDetectionVideolists.get(position).isChecked());

        //按告警类型设置时间轴图标
        switch (motionDetectionVideolists.get(position).getAlarmType()) {
            // Types 1 and 3 share the same icon. For values other than 1 to 4, no icon is set
            // here.
            case 1:
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_one_people));
                break;
            case 2:
                // The title is reset first so that each branch appends exactly one suffix to the
                // bare title.
                holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle());
                //answer为0时标题追加未接听，否则追加已接听
                if (motionDetectionVideolists.get(position).getAnswer() == 0) {
                    holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_any_menling_stop));
                    // For a title "Front door", this gives "Front door-" followed by the
                    // str_no_call text; the answered branch builds the same shape with
                    // str_any_call.
                    holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle() + "-" + mContext.getString(R.string.str_no_call));
                } else {
                    holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_any_menling_start));
                    holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle() + "-" + mContext.getString(R.string.str_any_call));
                }
                break;
            case 3:
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_one_people));
                break;
            case 4:
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_any_bad));
                break;
        }


    }


    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list, so it follows whatever the caller has
        // put there.
        return motionDetectionVideolists.size();
    }


}
