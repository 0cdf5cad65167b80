/*
 * Lists daily 4G data usage, one row per day, filling the third text view with a formatted amount
 * and the fourth with the date string. Taps on a row go to an optional AdapterView listener with
 * the position and the row's view id. The private formatter turns a megabyte figure into an MB or
 * GB label.
 */
package com.talleto.iot.camera.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.Flow4GLineChartBean;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart4GAdapter extends RecyclerView.Adapter<LineChart4GAdapter.ViewHolder> {
    /**
     * Held by reference; each element supplies one day's flow value and date.
     */
    List<Flow4GLineChartBean> m4GMonthAllDaylists;

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Looks up four text views and the row container once; binding writes only the third and
     * fourth text views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wTvLineChart1;
        private TextView wTvLineChart2;
        private TextView wTvLineChart3;
        private TextView wTvLineChart4;
        private RelativeLayout wRlItemChart4g;

        public ViewHolder(View view) {
            super(view);
            wTvLineChart1 = view.findViewById(R.id.tv_line_chart_1);
            wTvLineChart2 = view.findViewById(R.id.tv_line_chart_2);
            wTvLineChart3 = view.findViewById(R.id.tv_line_chart_3);
            wTvLineChart4 = view.findViewById(R.id.tv_line_chart_4);
            wRlItemChart4g = view.findViewById(R.id.rl_item_chart_4g);
        }
    }

    private Context mContext;

    public LineChart4GAdapter(Context context, List<Flow4GLineChartBean> lists) {
        mContext = context;
        m4GMonthAllDaylists = lists;
    }

    @Override
    public LineChart4GAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_4g_information, parent, false);
        LineChart4GAdapter.ViewHolder holder = new LineChart4GAdapter.ViewHolder(view);
        return holder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The day's raw megabyte figure is shown through flowCalculation; for example, 512.7
        // displays as "512MB" and 1536 as "1.50GB".
        holder.wTvLineChart3.setText(flowCalculation(m4GMonthAllDaylists.get(position).getFlow()));
        // The date is shown exactly as the bean supplies it, with no formatting.
        holder.wTvLineChart4.setText(m4GMonthAllDaylists.get(position).getDate());
        // The listener is recreated on each bind with the current position.
        holder.wRlItemChart4g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItemChart4g.getId());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Row count equals the number of day entries.
        return m4GMonthAllDaylists.size();
    }


    /**
     * 流量计算
     *
     * @param flow 流量(MB)
     * @return 不足1024为整数MB，否则为保留两位小数的GB
     */
    private String flowCalculation(double flow) {
        // The "###.00" pattern always prints two decimals and groups no digits. It uses
        // DecimalFormat's default half-even rounding, so 1030 MB gives 1.00586 and prints as
        // "1.01".
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        // Amounts under 1024 are cast to int, which drops the fraction toward zero, so 1023.9
        // becomes "1023MB".
        if (flow < 1024) {
            return (int) flow + "MB";
        } else {
            // From 1024 upward the value is divided by 1024. For example, 2048 gives "2.00GB" and
            // 1536 gives "1.50GB".
            return decimalFormat.format(flow / 1024) + "GB";
        }
    }
}
