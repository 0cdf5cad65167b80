/*
 * Shows 4G data usage in a list whose first entry is the monthly basic allowance and whose later
 * entries are add-on flow packages. Usage figures come only from entry 0's getFlowUsed and
 * getFlowTotal. Usage is treated as draining the basic allowance first and then each add-on in
 * list order, so every row works out its own share from that one used figure. Each row gets a
 * progress bar, used, total and remaining amounts, an optional deadline, and a click passed to an
 * optional listener. All amounts are shown through flowCalculation, which treats them as MB.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.util.DateUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.Package4GInformationBean;

import java.text.DecimalFormat;
import java.util.List;

public class Package4GInformationAdapter extends RecyclerView.Adapter<Package4GInformationAdapter.ViewHolder>{
    private Context mContext;
    /**
     * Reassigned to the current row's bean at the start of every bind, so it only carries data
     * within one onBindViewHolder call.
     */
    private Package4GInformationBean package4GInformationBean = new Package4GInformationBean();
    private boolean isCurrentFlowPosition;
    /**
     * Scratch values recomputed on each bind of an add-on row once the basic allowance is used up;
     * nothing in them carries over between rows.
     */
    double packageFlow,remainingFlow;
    private List<Package4GInformationBean> package4GInformationBeanLists;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Monthly basic allowance, in the same units as the beans' flow values, supplied by the caller
     * rather than read from the list.
     */
    private double mMonthBasisFlow;

    public Package4GInformationAdapter(Context mContext, List<Package4GInformationBean> package4GInformationBeanLists, double monthBasisFlow) {
        this.mContext = mContext;
        this.package4GInformationBeanLists = package4GInformationBeanLists;
        mMonthBasisFlow = monthBasisFlow;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_4g_information,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        package4GInformationBean = package4GInformationBeanLists.get(position);
        // An end time of 0 hides the deadline; any other value is divided by 1000 and passed on as
        // seconds for yyyy-MM-dd formatting.
        if(package4GInformationBean.getEndTime()==0){
            holder.wTvItemPackage10.setVisibility(View.GONE);
        }else {
            holder.wTvItemPackage10.setVisibility(View.VISIBLE);
            holder.wTvItemPackage10.setText(mContext.getString(R.string.deadline)+ DateUtil.timeStamp2Date(String.valueOf(package4GInformationBean.getEndTime()/1000), "yyyy-MM-dd"));
        }
        if(position==0){
            holder.wTvItemPackage1.setText(package4GInformationBeanLists.get(position).getSupplier()+mContext.getString(R.string.context_4g_basicpackage));
            // When usage is above the allowance, the basic row shows full, with used equal to the
            // allowance and 0MB left. Usage exactly equal to the allowance takes the other branch,
            // which produces the same figures.
            if(package4GInformationBeanLists.get(0).getFlowUsed()>mMonthBasisFlow){//月基础流量已用完
                holder.wFlowProgressBar.setMax(100);
                holder.wFlowProgressBar.setProgress(100);
                holder.wTvItemPackage4.setText(flowCalculation(mMonthBasisFlow));
                holder.wTvItemPackage5.setText("/"+flowCalculation(mMonthBasisFlow));
                holder.wTvItemPackage7.setText("0MB");
            }else {//计算月基础流量
                // ProgressBar takes ints, so values are truncated, e.g. allowance 1024 and usage
                // 300.6 give progress 300, 300MB used, /1.00GB and 723MB left.
                holder.wFlowProgressBar.setMax((int) mMonthBasisFlow);
                holder.wFlowProgressBar.setProgress((int) package4GInformationBeanLists.get(0).getFlowUsed());
                holder.wTvItemPackage4.setText(flowCalculation(package4GInformationBean.getFlowUsed()));//已经使用的
                holder.wTvItemPackage5.setText("/"+flowCalculation(mMonthBasisFlow));//月基础总流量
                holder.wTvItemPackage7.setText(flowCalculation(mMonthBasisFlow-package4GInformationBean.getFlowUsed()));//月基础剩余流量
            }
        }else {//流量套餐
            holder.wTvItemPackage1.setText(package4GInformationBeanLists.get(0).getSupplier()+mContext.getString(R.string.flow)+package4GInformationBean.getPayAmount()+mContext.getString(R.string.package_4G_adapter_context)+flowCalculation(package4GInformationBean.getFlow())+mContext.getString(R.string.monthly_package));
            // While the basic allowance still has room, no add-on has been drawn on, so each
            // add-on shows 0MB used and its whole flow left.
            if(package4GInformationBeanLists.get(0).getFlowUsed()<mMonthBasisFlow){//月基础流量没有使用完
                holder.wFlowProgressBar.setMax(100);
                holder.wFlowProgressBar.setProgress(0);
                holder.wTvItemPackage4.setText("0MB");//使用流量
                holder.wTvItemPackage5.setText("/"+flowCalculation(package4GInformationBeanLists.get(position).getFlow()));//总流量
                holder.wTvItemPackage7.setText(flowCalculation(package4GInformationBeanLists.get(position).getFlow()));//剩余流量
            }else {//月基础流量已用完
                // remainingFlow is the total still unused and packageFlow is the allowance plus
                // every add-on up to this row, so the outer test means used < packageFlow: usage
                // has not gone past the end of this row's package.
                remainingFlow = package4GInformationBeanLists.get(0).getFlowTotal() - package4GInformationBeanLists.get(0).getFlowUsed();
                packageFlow = 0;
                packageFlow += mMonthBasisFlow;
                // 基础流量加上截至当前位置的各套餐流量
                for (int j = 1; j <= position; j++) {
                    packageFlow += package4GInformationBeanLists.get(j).getFlow();
                }
                if (remainingFlow>package4GInformationBeanLists.get(0).getFlowTotal()-packageFlow){//剩余总流量 > 总流量-基础流量-套餐累计流量
                    // This test means usage has reached into this package, and remainingFlow -
                    // (total - packageFlow) is then packageFlow - used, the amount left in it.
                    // Example: allowance 1024, add-ons 2048 and 1024, total 4096, used 2048. At
                    // row 1 packageFlow is 3072, so 1024 is left and 1024 used, shown as 1.00GB,
                    // /2.00GB and 1.00GB. At row 2 packageFlow is 4096, but 2048 is below 3072, so
                    // row 2 shows as untouched.
                    if(remainingFlow<=package4GInformationBeanLists.get(0).getFlowTotal()-(packageFlow-package4GInformationBeanLists.get(position).getFlow())){//第一个尚未用完的套餐
                        isCurrentFlowPosition = true;
                        holder.wFlowProgressBar.setMax((int)package4GInformationBeanLists.get(position).getFlow());//套餐总流量
                        holder.wFlowProgressBar.setProgress((int) (package4GInformationBeanLists.get(position).getFlow()-(remainingFlow-(package4GInformationBeanLists.get(0).getFlowTotal()-packageFlow))));//使用流量
                        holder.wTvItemPackage4.setText(flowCalculation(package4GInformationBeanLists.get(position).getFlow()-(remainingFlow-(package4GInformationBeanLists.get(0).getFlowTotal()-packageFlow))));//使用流量
                        holder.wTvItemPackage5.setText("/"+flowCalculation(package4GInformationBeanLists.get(position).getFlow()));//总流量
                        holder.wTvItemPackage7.setText(flowCalculation(remainingFlow-(package4GInformationBeanLists.get(0).getFlowTotal()-packageFlow)));//剩余流量
                    }else{
                        holder.wFlowProgressBar.setMax(100);
                        holder.wFlowProgressBar.setProgress(0);
                        holder.wTvItemPackage4.setText("0MB");//使用流量
                        holder.wTvItemPackage5.setText("/"+flowCalculation(package4GInformationBeanLists.get(position).getFlow()));//总流量
                        holder.wTvItemPackage7.setText(flowCalculation(package4GInformationBeanLists.get(position).getFlow()));//剩余流量
                    }
                }else {//套餐流量已用完
                    // Usage has gone past the end of this package, so it shows fully used with 0MB
                    // left.
                    holder.wFlowProgressBar.setMax(100);
                    holder.wFlowProgressBar.setProgress(100);
                    holder.wTvItemPackage4.setText(flowCalculation(package4GInformationBeanLists.get(position).getFlow()));
                    holder.wTvItemPackage5.setText("/"+flowCalculation(package4GInformationBeanLists.get(position).getFlow()));
                    holder.wTvItemPackage7.setText("0MB");
                }
            }
        }
        // The listener is checked when the row is tapped; the id argument is the row layout's id,
        // and the position is the one captured at bind time.
        holder.wRlItemInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(null,view,position,holder.wRlItemInformation.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return package4GInformationBeanLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wTvItemPackage1,wTvItemPackage4,wTvItemPackage5,wTvItemPackage7,wTvItemPackage10;
        private ProgressBar wFlowProgressBar;
        private RelativeLayout wRlItemInformation;
        public ViewHolder(View view){
            super(view);
            wTvItemPackage1= (TextView) view.findViewById(R.id.tv_item_package_1);
            wTvItemPackage4= (TextView) view.findViewById(R.id.tv_item_package_4);
            wTvItemPackage5= view.findViewById(R.id.tv_item_package_5);
            wTvItemPackage7= view.findViewById(R.id.tv_item_package_7);
            wTvItemPackage10= view.findViewById(R.id.tv_item_package_10);
            wFlowProgressBar= view.findViewById(R.id.flow_progress_bar);
            wRlItemInformation= view.findViewById(R.id.rl_item_information);
        }
    }
    /**
     * Values under 1024 are truncated to whole MB, e.g. 500.7 gives 500MB; larger values are
     * divided by 1024 and printed with two decimals, e.g. 1536 gives 1.50GB.
     */
    private String flowCalculation(double flow){
        DecimalFormat df=new DecimalFormat("###.00");
        if(flow< 1024){
            return (int)flow+"MB";
        }else {
            return df.format(flow/1024)+"GB";
        }
    }
}
