/*
 * Renders a settings-style list in which each SelectionTemplate's type picks both the row layout
 * and the binding. onCreateViewHolder maps the type to a layout, or to an empty FrameLayout for
 * custom views. onBindViewHolder fills the title, detail, arrow or switch state from the item.
 * Switch toggles are written back into the item and reach the optional SwitchChangeListener. Taps
 * on content rows reach the optional OnItemClickListener with the item id.
 */
package com.syveren.common.view.selection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syveren.common.R;
import com.syveren.common.view.SwitchButton;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.util.List;

/**
 * @ClassName: SelectionAdapter
 * @Description: 设置列表适配器；列表按引用持有，调用方修改后notify<br>
 */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.Holder> {

    public interface SwitchChangeListener {
        void onSwitchChange(SelectionTemplate item, boolean isChecked);
    }

    private final LayoutInflater inflater;
    private final List<SelectionTemplate> items;
    private final SwitchChangeListener switchChangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;

    public SelectionAdapter(Context context, List<SelectionTemplate> items) {
        this(context, items, null);
    }

    public SelectionAdapter(Context context, List<SelectionTemplate> items, SwitchChangeListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.switchChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty; with a count of 0, no type lookup or binding ever runs.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's type constant, so a recycled holder is only rebound to items
        // of the same type.
        return items.get(position).getType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SelectionTemplate.TYPE_LINE:
                return new Holder(inflater.inflate(R.layout.common_selection_line, parent, false));
            case SelectionTemplate.TYPE_SEPARATOR:
                return new Holder(inflater.inflate(R.layout.common_selection_separator, parent, false));
            case SelectionTemplate.TYPE_VIEW:
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new Holder(container);
            case SelectionTemplate.TYPE_SWITCH:
                return new Holder(inflater.inflate(R.layout.common_selection_switch, parent, false));
            // TYPE_NORMAL, TYPE_QR and any unknown type all share the title, detail and arrow
            // layout.
            default:
                return new Holder(inflater.inflate(R.layout.common_selection_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final SelectionTemplate item = items.get(position);
        switch (item.getType()) {
            case SelectionTemplate.TYPE_LINE:
            case SelectionTemplate.TYPE_SEPARATOR:
                // Divider rows return before a click listener is set, so they never report clicks.
                return;
            case SelectionTemplate.TYPE_VIEW:
                bindView((FrameLayout) holder.itemView, item.getView());
                break;
            case SelectionTemplate.TYPE_SWITCH:
                holder.tvTitle.setText(item.getTitle());
                // Detaches first so the previous item's listener cannot act on this item; setCheck
                // itself never notifies.
                holder.sbSwitch.setOnChangedListener(null);
                holder.sbSwitch.setCheck(item.isChecked());
                holder.sbSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
                    @Override
                    public void OnChanged(View v, boolean checkState) {
                        // Keeps the model in step, so rebinding after scrolling shows the user's
                        // choice.
                        item.setChecked(checkState);
                        if (switchChangeListener != null) {
                            switchChangeListener.onSwitchChange(item, checkState);
                        }
                    }
                });
                break;
            default:
                holder.tvTitle.setText(item.getTitle());
                holder.tvDetail.setText(item.getDetail());
                holder.tvArrow.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows that moved since binding still map
                // to the right item. NO_POSITION during a pending update is ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    // There is no AdapterView here, so parent is null and the id argument is the
                    // item's id.
                    onItemClickListener.onItemClick(null, v, pos, items.get(pos).getId());
                }
            }
        });
    }

    private void bindView(FrameLayout container, View view) {
        // Clears whatever view the recycled container held before.
        container.removeAllViews();
        if (view == null) {
            return;
        }
        // A view can have only one parent, and addView throws if it still has one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams old = view.getLayoutParams();
        // Width is forced to fill the row while the view's own height is kept. For example, a
        // height of 120 px stays 120 px, and missing params mean wrap content.
        int height = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public static class Holder extends RecyclerView.ViewHolder {

        final TextView tvTitle;
        final TextView tvDetail;
        final TextView tvArrow;
        final SwitchButton sbSwitch;

        Holder(View itemView) {
            super(itemView);
            // findViewById returns null for ids the inflated layout lacks, so each row type fills
            // only its own fields; the custom-view container leaves all four null.
            tvTitle = (TextView) itemView.findViewById(R.id.common_selection_title);
            tvDetail = (TextView) itemView.findViewById(R.id.common_selection_detail);
            tvArrow = (TextView) itemView.findViewById(R.id.common_selection_arrow);
            sbSwitch = (SwitchButton) itemView.findViewById(R.id.common_selection_switch);
        }
    }
}
