/*
 * Shows remote video records in a RecyclerView. Each row shows a cover image loaded from a local
 * path built from the record's uid and id, the file name, the creation date and the formatted
 * duration. In modify mode, tapping a row toggles its position in selectedSet and redraws the row
 * with a check mark. Outside modify mode, taps go to the registered item click listener and each
 * bind clears selectedSet. Long presses go to the long-click listener in both modes. Callers read
 * the selection through getSelectedSet and switch modes with setModify.
 */
package com.talleto.iot.camera.device.sound.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.util.AppUtil;
import com.syveren.common.util.StrUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.Config;
import com.talleto.p2p.entity.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

public class RemoteVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private List<VideoInfo> datas;
    private boolean isModify;
    private int picWidth;
    private final int TYPE_TITLE = 1;
    private final int TYPE_CONTENT = 2;
    /**
     * Holds the adapter positions of the selected rows, kept in ascending order, so the entries
     * are indices into datas and not video ids.
     */
    private TreeSet<Integer> selectedSet;

    public RemoteVideoAdapter(Context context, List<VideoInfo> datas, boolean isModify) {
        this.context = context;
        this.datas = datas;
        this.isModify = isModify;
        // Sets the width of one of three columns after 32dp of margins, e.g. a 1080 px screen at
        // density 3 gives (1080 - 96) / 3 = 328 px.
        this.picWidth = (AppUtil.getScreenWidth(context) - AppUtil.dip2px(context, 32)) / 3;
        selectedSet = new TreeSet<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout.
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_remote_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        VideoViewHolder vh = (VideoViewHolder) holder;
        final VideoInfo myVideo = datas.get(position);
        String filePath = "file://" + Config.RECORD_FILE_PATH + File.separator + myVideo.getUid() + File.separator + "Cover" + File.separator + myVideo.getId();
        Log.e("filePath", filePath);

        ImageLoader.getInstance().displayImage(filePath, vh.ivIcon);
        vh.tvTitle.setText(myVideo.getFileName());
        vh.tvTime.setText(myVideo.getCreateDate());
        vh.tvDuring.setText(String.valueOf(myVideo.getDuration()));
        // Both branches pass minutes and seconds, e.g. 125 seconds gives 2 and 5, and 45 seconds
        // gives 0 and 45.
        if ((myVideo.getDuration() / 60) != 0) {
            vh.tvDuring.setText(String.format(context.getResources().getString(R.string.str_time_format), (myVideo.getDuration() / 60), (myVideo.getDuration() % 60)));
        } else {
            vh.tvDuring.setText(String.format(context.getResources().getString(R.string.str_time_format), 0, (myVideo.getDuration())));
        }
        //如果是编辑状态，选中图标将显示，非编辑状态，选中图标隐藏，selectedSet清空
        if (isModify) {
            vh.ivCheck.setTag(position);
            vh.ivCheck.setVisibility(View.VISIBLE);
            // The check mark's selected state mirrors whether this position is in selectedSet.
            vh.ivCheck.setSelected(selectedSet.contains(position));
        } else {
            // The set is cleared on every bind in normal mode, so leaving modify mode drops the
            // selection as soon as any row is rebound.
            selectedSet.clear();
            vh.ivCheck.setVisibility(View.GONE);
        }

        // All rows share one click listener, which finds the row's position through this tag.
        vh.rlyContent.setTag(position);
        vh.rlyContent.setOnClickListener(onCheckClickListener);
        vh.rlyContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The listener gets a null parent and the view's own id as the item id.
                onItemLongClickListener.onItemLongClick(null, view, position, view.getId());
                return true;
            }
        });
    }

    private View.OnClickListener onCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isModify) {
                // Reads back the position stored in the row's tag during binding.
                int position = StrUtil.nullToInt(view.getTag());
                if (selectedSet.contains(position)) {
                    selectedSet.remove(position);
                } else {
                    selectedSet.add(position);
                }
                // Only this row is redrawn, which is enough to update its check mark.
                notifyItemChanged(position);
            } else {
                // The item id is passed as 0.
                onItemClickListener.onItemClick(null, view, StrUtil.nullToInt(view.getTag()), 0);
            }
        }
    };

    public void setOnLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        if (datas == null)
            return 0;
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object item = datas.get(position);
        if (item instanceof String) {
            return TYPE_TITLE;
        }
        return TYPE_CONTENT;
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        // Only stores the flag; rows already on screen change when they are next bound.
        this.isModify = modify;
    }

    /**
     * Returns the adapter's own set, so a change the caller makes affects later binds.
     */
    public TreeSet<Integer> getSelectedSet() {
        return selectedSet;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;//图标
        ImageView ivPlayer;//是否视频显示
        TextView tvDuring;//视频时间
        TextView tvTitle;
        TextView tvTime;
        RelativeLayout rlyContent;
        ImageView ivCheck;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rlyContent = itemView.findViewById(R.id.rly_content);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            tvDuring = itemView.findViewById(R.id.tv_during);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivCheck = itemView.findViewById(R.id.iv_check);
            // The check mark stays hidden until a bind in modify mode shows it.
            ivCheck.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
