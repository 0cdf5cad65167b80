/*
 * Binds a list of strings to rows inflated from item_voice, showing each string as the row title.
 * A tap on a row's start icon and a long press on the whole row are passed to AdapterView
 * listeners that the caller sets. Each call gets a null parent, the bound position and the tapped
 * view's id as the id argument. getItemCount reads the caller's list directly, so that list is the
 * adapter's backing data.
 */
package com.talleto.iot.camera.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleto.iot.camera.R;

import java.util.List;

public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Only the reference is kept, so later changes the caller makes to this list appear after the
     * adapter is notified.
     */
    private List<String> mVideoList;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public VoiceListAdapter(Context context, List<String> videoList) {
        this.mContext = context;
        this.mVideoList = videoList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.wTvTitle.setText(mVideoList.get(position));
        // Click event
        holder.wImStartVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before a start icon can be tapped.
                onItemClickListener.onItemClick(null, v, position, holder.wImStartVoice.getId());
            }
        });

        holder.wRlVoiceItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(null, view, position, holder.wRlVoiceItem.getId());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    /**
     * Looks up the three row views once per holder, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wTvTitle;
        private ImageView wImStartVoice;
        private RelativeLayout wRlVoiceItem;

        public ViewHolder(View itemView) {
            super(itemView);
            wTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            wImStartVoice = (ImageView) itemView.findViewById(R.id.im_start_voice);
            wRlVoiceItem = (RelativeLayout) itemView.findViewById(R.id.rl_voice_item);
        }
    }
}
