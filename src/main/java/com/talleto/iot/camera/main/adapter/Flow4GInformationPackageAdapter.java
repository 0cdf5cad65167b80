/*
 * Shows the purchasable data packages as selectable cards, each with a name and a price label. A
 * package's selector flag picks the highlighted or the normal background. Taps on a card go to an
 * optional AdapterView listener with the position and the card's view id. The flags themselves are
 * managed outside this adapter.
 */
package com.talleto.iot.camera.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.Flow4GSalesBean;

import java.util.List;

public class Flow4GInformationPackageAdapter extends RecyclerView.Adapter<Flow4GInformationPackageAdapter.ViewHolder> {
    /**
     * Held by reference; the selection state shown comes from each bean's flag.
     */
    private List<Flow4GSalesBean> mFlow4GSalesBeanList;

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Static, because it needs nothing from the adapter instance; it caches the name, price and
     * card views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvFlow;
        private TextView wTvSale;
        private LinearLayout wLyItem4g;

        public ViewHolder(View view) {
            super(view);
            wTvFlow = view.findViewById(R.id.tv_flow);
            wTvSale = view.findViewById(R.id.tv_sale);
            wLyItem4g = view.findViewById(R.id.ly_item_4g);
        }
    }

    private Context mContext;

    public Flow4GInformationPackageAdapter(Context context, List<Flow4GSalesBean> list) {
        mContext = context;
        mFlow4GSalesBeanList = list;
    }

    /**
     * Inflates one card per holder; the viewType is ignored because every row uses the same
     * layout.
     */
    @Override
    public Flow4GInformationPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_4g_information_package, parent, false);
        Flow4GInformationPackageAdapter.ViewHolder holder = new Flow4GInformationPackageAdapter.ViewHolder(view);
        return holder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.wTvFlow.setText(mFlow4GSalesBeanList.get(position).getName());
        // The parts are joined with no separators; a sellingPrice of 30 renders as the sell_price
        // text, then "30", then the coin_unit text.
        holder.wTvSale.setText(mContext.getString(R.string.sell_price) + mFlow4GSalesBeanList.get(position).getSellingPrice() + mContext.getString(R.string.coin_unit));
        // Both backgrounds are fetched from resources on each bind, and only the one matching the
        // flag is applied.
        Drawable check = mContext.getResources().getDrawable(R.drawable.btn_price_check_bg);
        Drawable normal = mContext.getResources().getDrawable(R.drawable.btn_price_normal_bg);
        // Each card is highlighted only by its own flag, so keeping to a single selection is the
        // job of the code that sets the flags. Both branches set a background, so recycled cards
        // are reset.
        if (mFlow4GSalesBeanList.get(position).isSelector()) {
            holder.wLyItem4g.setBackground(check);
        } else {
            holder.wLyItem4g.setBackground(normal);
        }

        // The click goes on the card container and passes the position captured at this bind.
        holder.wLyItem4g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wLyItem4g.getId());
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // One card per package in the shared list.
        return mFlow4GSalesBeanList.size();
    }


}
