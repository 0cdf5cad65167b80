/*
 * Lists the users who hold a permission, one row each, showing the avatar, the name and either an
 * admin badge or a forward arrow. Avatars load fresh on every bind. Taps on a row go to one
 * optional AdapterView listener, with the row's position and its view id.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.view.imageview.CircleImageView;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.UserPermissionBean;

import java.util.List;

public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.ViewHolder> {
    /**
     * Held by reference, so the caller changes rows by editing this list and then notifying the
     * adapter.
     */
    private List<UserPermissionBean> userPermissionBeanList;

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Caches the avatar, name, badge, row container and arrow views of one inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView wImUserTitle;
        private TextView wTvUser;
        private TextView wTvAdmin;
        private RelativeLayout wRlItem;
        private ImageView wImNext;


        ViewHolder(View view) {
            super(view);
            wImUserTitle = view.findViewById(R.id.im_user_title);
            wTvUser = view.findViewById(R.id.tv_user);
            wTvAdmin = view.findViewById(R.id.tv_admin);
            wRlItem = view.findViewById(R.id.rl_device_item);
            wImNext = view.findViewById(R.id.im_next);
        }
    }

    private Context mContext;

    public DeviceShareAdapter(Context context, List<UserPermissionBean> list) {
        mContext = context;
        userPermissionBeanList = list;


    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.device_share_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Skipping both the memory and the disk cache makes every bind fetch the URL again, so a
        // new avatar stored at the same URL appears. The default avatar covers both the loading
        // state and a failed load.
        Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.im_defult_avatar).placeholder(R.mipmap.im_defult_avatar))
                .load(userPermissionBeanList.get(position).getImageUrl()).into(holder.wImUserTitle);

        //管理用户(admin)
        if("admin".equals(userPermissionBeanList.get(position).getRole())){
            // Only a role equal to "admin" shows the badge and hides the arrow; any other role,
            // including null, gets the reverse. Both views are set in each branch because holders
            // are reused.
            holder.wTvAdmin.setVisibility(View.VISIBLE);
            holder.wImNext.setVisibility(View.GONE);
        }else {
            holder.wTvAdmin.setVisibility(View.GONE);
            holder.wImNext.setVisibility(View.VISIBLE);
        }

        // The name is set on every bind, whatever the role.
        holder.wTvUser.setText(userPermissionBeanList.get(position).getUserName());

        // The listener is attached to the whole row container and captures this bind's position.
        holder.wRlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItem.getId());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // One row per list element.
        return userPermissionBeanList.size();
    }


}
