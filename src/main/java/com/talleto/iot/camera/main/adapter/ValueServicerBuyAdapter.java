/*
 * Binds a mixed list of cloud-service purchase rows into a RecyclerView, where each
 * CloudListDataBean is either a section header or a package card. getItemViewType,
 * onCreateViewHolder and the grid span lookup all branch on isTitle, so a header gets its own
 * layout and a wider span while package cards share rows. onBindViewHolder fills headers from
 * recordType, time and titlePosition. It fills package cards from type, the two prices and the
 * selection flag, and adds a locale-dependent discount label for the selected card. Clicks on a
 * package card go to the listener set through setOnItemClickListener.
 */
package com.talleto.iot.camera.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudListDataBean;

import java.util.List;

public class ValueServicerBuyAdapter extends RecyclerView.Adapter<ValueServicerBuyAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is stored by reference, not copied, so later changes to it appear on the
     * next bind; the caller must still notify the adapter of them.
     */
    List<CloudListDataBean> mCloudBuyListData;
    /**
     * Only the AdapterView callback signature is reused; the adapter passes null as the parent
     * view when it calls it.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public ValueServicerBuyAdapter(Context context, List<CloudListDataBean> cloudListData) {
        mContext = context;
        mCloudBuyListData = cloudListData;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;//参数就是传过来的监听
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType: 1 inflates the header layout and any other value
        // inflates the package card layout. Both layouts share one ViewHolder class.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_service_buy_title_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_service_buy_item, parent, false);
        }
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A collapsed ("down") header hides its background block and shows only the line and down
        // markers. An expanded header shows the block and sets its title and background.
        if (mCloudBuyListData.get(position).isTitle()) {
            if (mCloudBuyListData.get(position).isDown()) {
                holder.wLyBc.setVisibility(View.GONE);
                holder.wViewLine.setVisibility(View.VISIBLE);
                holder.wViewDown.setVisibility(View.VISIBLE);
            } else {
                holder.wLyBc.setVisibility(View.VISIBLE);
                holder.wViewDown.setVisibility(View.GONE);
                holder.wViewLine.setVisibility(View.GONE);
                // A null recordType labels the header as the detection service, "0" as all-time
                // recording, and any other value as alarm recording. The recording labels get the
                // period appended, e.g. time 7 gives the label followed by 【, 7, the day-cycle
                // text and 】.
                if (mCloudBuyListData.get(position).getRecordType() == null) {
                    holder.wTvServiceBuyTitle.setText(mContext.getString(R.string.Intelligent_detection_service));
                } else if (mCloudBuyListData.get(position).getRecordType().equals("0")) {
                    holder.wTvServiceBuyTitle.setText(mContext.getString(R.string.all_time_video) + "【" + mCloudBuyListData.get(position).getTime() + mContext.getString(R.string.day_cycle) + "】");
                } else {
                    holder.wTvServiceBuyTitle.setText(mContext.getString(R.string.alarm_time_video) + "【" + mCloudBuyListData.get(position).getTime() + mContext.getString(R.string.day_cycle) + "】");
                }

                // titlePosition 0, 1 or 2 picks one of three header backgrounds. Any other value
                // sets none, so a recycled header view keeps the background it last had.
                switch (mCloudBuyListData.get(position).getTitlePosition()) {
                    case 0:
                        holder.wLyBc.setBackground(mContext.getResources().getDrawable(R.drawable.title_up_bc));
                        break;
                    case 1:
                        holder.wLyBc.setBackground(mContext.getResources().getDrawable(R.drawable.title_up_bc1));
                        break;
                    case 2:
                        holder.wLyBc.setBackground(mContext.getResources().getDrawable(R.drawable.title_up_bc2));
                        break;
                    default:
                        break;
                }
            }

        } else {
            // Package type 1 to 4 maps to the monthly, quarterly, half-year and annual labels.
            // Other values leave the text the recycled view already had.
            switch (mCloudBuyListData.get(position).getType()) {
                case 1:
                    holder.wTvPackage.setText(mContext.getString(R.string.monthly_package));
                    break;
                case 2:
                    holder.wTvPackage.setText(mContext.getString(R.string.str_quarterly_package));
                    break;
                case 3:
                    holder.wTvPackage.setText(mContext.getString(R.string.half_year_package));
                    break;
                case 4:
                    holder.wTvPackage.setText(mContext.getString(R.string.annual_package));
                    break;
                default:
                    break;
            }
            // The selling price is shown as a bare number, while the original price gets the coin
            // unit prefix and is struck through below.
            holder.wTvSellingPrice.setText(String.valueOf(mCloudBuyListData.get(position).getSellingPrice()));
            holder.wTvPreferentialPrice.setText(mContext.getString(R.string.coin_unit) + mCloudBuyListData.get(position).getOriginalPrice());

            // The listener receives the position captured at bind time and the card layout's view
            // id as its id argument.
            holder.wLySetMeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {//如果监听器存在（即已经初始化了，也就是set方法是否使用了），就执行点击后的方法
                        onItemClickListener.onItemClick(null, v, position, holder.wLySetMeal.getId());
                    }
                }
            });

            // Both backgrounds are loaded on every bind; p marks the selected card and d an
            // unselected one.
            Drawable p = mContext.getResources().getDrawable(R.drawable.btn_cloud_camera_price_check_bg);
            Drawable d = mContext.getResources().getDrawable(R.drawable.btn_cloud_camera_price_normal_bg);

            holder.wTvPreferentialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
            // Only the selected card can show a discount label, and only when its selling and
            // original prices differ when compared as Double values.
            if (mCloudBuyListData.get(position).isSelector()) {
                holder.wLySetMeal.setBackground(p);
                if (!mCloudBuyListData.get(position).getSellingPrice().equals(mCloudBuyListData.get(position).getOriginalPrice())) {
                    holder.wTvDiscount.setVisibility(View.VISIBLE);
                    holder.wTvDiscount.setText(arithmeticalDiscount(mCloudBuyListData.get(position).getSellingPrice(), mCloudBuyListData.get(position).getOriginalPrice()));
                } else {
                    holder.wTvDiscount.setVisibility(View.GONE);
                }

            } else {
                holder.wLySetMeal.setBackground(d);
                holder.wTvDiscount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCloudBuyListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mCloudBuyListData.get(position).isTitle()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if the RecyclerView already has a GridLayoutManager
        // when the adapter is attached. Headers take two spans and packages one, so in a
        // two-column grid each header fills a row and packages sit in pairs.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) manager;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mCloudBuyListData.get(position).isTitle()) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Holds the views of both row layouts. A lookup for an id the inflated layout lacks leaves
     * that field null, and onBindViewHolder touches only the fields for the row's own type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wTvPackage;
        private TextView wTvSellingPrice;
        private TextView wTvPreferentialPrice;
        private TextView wTvDiscount;
        private RelativeLayout wLySetMeal;
        private TextView wTvServiceBuyTitle;
        private LinearLayout wLyBc;
        private View wViewLine;
        private View wViewDown;
        private LinearLayout wLyServiceBuyItem;

        ViewHolder(View view) {
            super(view);
            wTvPackage = view.findViewById(R.id.tv_package);
            wTvSellingPrice = view.findViewById(R.id.tv_selling_price);
            wTvPreferentialPrice = view.findViewById(R.id.tv_preferential_price);
            wTvDiscount = view.findViewById(R.id.tv_discount);
            wLySetMeal = view.findViewById(R.id.ly_set_meal);
            wTvServiceBuyTitle = view.findViewById(R.id.tv_service_buy_title);
            wLyBc = view.findViewById(R.id.ly_bc);
            wViewDown = view.findViewById(R.id.view_down);
            wViewLine = view.findViewById(R.id.view_line);
            wLyServiceBuyItem = view.findViewById(R.id.ly_service_buy_item);
        }
    }


    /**
     * 算术法 折扣计算
     *
     * @param sellingPrice  优惠价
     * @param originalPrice 原价
     * @return 中文：×.×折(一位小数)；其他语言：-×.×%
     */
    private String arithmeticalDiscount(Double sellingPrice, Double originalPrice) {
        String lang;
        // API 24 and above read the first entry of the configured locale list; older versions read
        // the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = mContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else { //noinspection deprecation
            lang = mContext.getResources().getConfiguration().locale.getLanguage();
        }
        // Chinese shows the price ratio out of ten: selling 24 over original 30 gives 8.0 followed
        // by the discount suffix. Other languages show the reduction as a percentage: (10 - 8.0) *
        // 10 = 20.0, shown as "-20.0%". String.format uses the default locale, so the decimal
        // separator follows it.
        if ("zh".equals(lang)) {
            return String.format("%.1f", discountAlgorithm(sellingPrice, originalPrice)) + mContext.getString(R.string.discount);
        } else {
            return "-" + String.format("%.1f", (10.00 - discountAlgorithm(sellingPrice, originalPrice)) * 10.00) + "%";
        }
    }

    /**
     * 算术法 折扣计算
     *
     * @param sellingPrice  优惠价
     * @param originalPrice 原价
     * @return ×.×折
     */
    private double discountAlgorithm(Double sellingPrice, Double originalPrice) {
        // Scaling by 10 makes equal prices give 10.0, the "no discount" point that the non-Chinese
        // branch subtracts from.
        double bi = sellingPrice / originalPrice;
        return bi * 10f;
    }
}
