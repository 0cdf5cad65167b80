/*
 * Shows a flat list that mixes String date headers with SnapshotInfo entries, choosing a
 * full-width title row or a square picture cell by each element's runtime type. Picture cells load
 * their file through ImageLoader and, while modify mode is on, show a check mark whose state comes
 * from selectedSet, a set of adapter positions. Taps and long presses on a cell are passed to
 * AdapterView listeners supplied by the owner, with a null AdapterView argument. The adapter never
 * changes the list it was given, so the owner edits it and then calls a notify method; setModify
 * likewise takes effect only on the next bind.
 */
package com.talleto.iot.camera.device.sound.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.talleto.p2p.entity.SnapshotInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.TreeSet;

/**
 * 截图列表适配器
 */
public class SnapshotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Shared with the owner and read by position; any non-String element is expected to be a
     * SnapshotInfo.
     */
    private List<Object> datas;
    /**
     * Read on every bind, so changing it through setModify needs a notify before cells redraw.
     */
    private boolean isModify;

    /**
     * Checked cells as indexes into datas, kept in ascending order; they point at the same items
     * only while datas is unchanged.
     */
    private TreeSet<Integer> selectedSet;

    // RecyclerView无点击回调接口，借用此类实现相同功能
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Used without a null check, so it must be set before the user can long-press a cell.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private final int TYPE_TITLE = 1;
    private final int TYPE_CONTENT = 2;
    /**
     * Side length in pixels of each square image and check overlay, fixed when the adapter is
     * built.
     */
    private int picWidth;

    public SnapshotsAdapter(Context context, List<Object> datas, boolean isModify) {
        super();

        this.context = context;
        this.datas = datas;
        this.isModify = isModify;

        int screenWith = AppUtil.getScreenWidth(context);
        int dip2px = AppUtil.dip2px(context, 32);
        // Three columns share the screen width minus 32dp; on a 1080px screen at density 3 that is
        // (1080 - 96) / 3 = 328px, with integer division dropping any remainder.
        picWidth = ((screenWith - dip2px) / 3);


        selectedSet = new TreeSet<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_TITLE) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.item_snapshot_title, parent, false);
            viewHolder = new TitleViewHolder(view1);
        } else if (viewType == TYPE_CONTENT) {
            View view2 = LayoutInflater.from(context).inflate(R.layout.item_snapshot_pic, parent, false);
            viewHolder = new PicViewHolder(view2);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {

            ((TitleViewHolder) holder).tvTitle.setText((String) datas.get(position));

        } else {
            PicViewHolder picViewHolder = (PicViewHolder) holder;
            // The cast holds because getItemViewType sends every non-String element here.
            SnapshotInfo info = (SnapshotInfo) datas.get(position);

            // 加载图片
            ImageLoader.getInstance().displayImage("file://" + info.getPath(), picViewHolder.ivIcon);
            if (isModify) {
                // The position is stored on the view so the single shared onCheckClickListener can
                // tell which cell was tapped.
                picViewHolder.ivCheck.setTag(position);
                picViewHolder.ivCheck.setVisibility(View.VISIBLE);
                // Holders are recycled, so the checked state is set again on every bind rather
                // than kept in the view.
                picViewHolder.ivCheck.setSelected(selectedSet.contains(position));
                picViewHolder.ivCheck.setOnClickListener(onCheckClickListener);
            } else {
                // Outside modify mode each bound picture cell empties the selection, so positions
                // checked earlier are dropped once the list redraws.
                selectedSet.clear();
                picViewHolder.ivCheck.setVisibility(View.GONE);
            }

            // Read back through StrUtil.nullToInt when the cell is tapped.
            picViewHolder.rlyContent.setTag(position);
            picViewHolder.rlyContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tapped position with a null AdapterView and an id of 0.
                    onItemClickListener.onItemClick(null, view, StrUtil.nullToInt(view.getTag()), 0);
                }
            });
            picViewHolder.rlyContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Passes the position captured at bind time and the view's id as the id
                    // argument.
                    onItemLongClickListener.onItemLongClick(null, view, position, view.getId());
                    // Returning true consumes the long press, so Android does not also deliver a
                    // click for it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Date headers are stored as plain Strings; every other element is shown as a picture
        // cell.
        if (datas.get(position) instanceof String) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * 日期
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlyContent;
        ImageView ivIcon;
        ImageView ivCheck;

        public PicViewHolder(View itemView) {
            super(itemView);

            rlyContent = itemView.findViewById(R.id.rly_content);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivCheck = itemView.findViewById(R.id.iv_check);

            // Both views are sized before first layout so each cell is a picWidth square.
            ivCheck.getLayoutParams().width = picWidth;
            ivCheck.getLayoutParams().height = picWidth;

            ivIcon.getLayoutParams().width = picWidth;
            ivIcon.getLayoutParams().height = picWidth;

        }
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    /**
     * Returns the live set, so callers such as select-all change the adapter's selection directly.
     */
    public TreeSet<Integer> getSelectedSet() {
        return selectedSet;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /**
     * Toggles the tapped position in selectedSet and rebinds only that cell, which refreshes its
     * check mark.
     */
    private View.OnClickListener onCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = StrUtil.nullToInt(view.getTag());
            if (selectedSet.contains(position)) {
                selectedSet.remove(position);
            } else {
                selectedSet.add(position);
            }
            notifyItemChanged(position);
        }
    };
}
