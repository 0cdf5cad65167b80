/*
 * Binds a list of DeviceVo records to RecyclerView rows, using one of two row layouts chosen by
 * the mode passed to the constructor. onCreateViewHolder inflates the layout, ViewHolder caches
 * its child views, and onBindViewHolder fills in the device name and a cover image read from a
 * per-device file. It then wires each clickable area to the listener stored by the matching
 * setter. Every callback goes through AdapterView.OnItemClickListener (or its long-click variant)
 * with a null parent, the row position and the clicked view's id. A listener field that is still
 * null makes that tap do nothing, and because each click reads the field when it fires, setters
 * may be called before or after binding.
 */
package com.talleto.iot.camera.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.constant.DeviceInformationConstants;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.view.RoundImageView;

import java.io.File;
import java.util.List;

/**
 * 1.创建一个Adapter继承RecyclerView.Adapter,并实现Adapter中的三个方法：
 * onCreatViewHolder(),onBindViewHolder(),getItemCount()
 * 2.在Adapter中创建一个继承RecyclerView.ViewHolder的内部类，用于对RecyclerView的每一项中
 * 的View的实例进行缓存以提供运行效率
 * 3.为RecyclerView的每一个View绑定数据
 */

public class RlDeviceAdapter extends RecyclerView.Adapter<RlDeviceAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: getItemCount and every bind read it directly, so changes the
     * caller makes to this list show up once the adapter is notified.
     */
    private List<DeviceVo> mVideoList;
    //上下文
    private Context mContext;
    /**
     * Receives taps on the whole row; each field below serves one action button, and a field left
     * null disables only that action.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private AdapterView.OnItemClickListener onItemShareClickListener;
    private AdapterView.OnItemClickListener onItemSafeClickListener;
    private AdapterView.OnItemClickListener onItemCloudClickListener;
    private AdapterView.OnItemClickListener onItemPhotoClickListener;
    private AdapterView.OnItemClickListener onItemAlarmClickListener;
    private AdapterView.OnItemClickListener onItemSettingClickListener;
    /**
     * Attached only when mode is not 1, where the row offers a single more-settings icon instead
     * of the action bar.
     */
    private AdapterView.OnItemClickListener onItemMoreSettingClickListener;
    /**
     * Adapter显示的样式
     * 1为 item_device布局
     * 其余为 item_device2布局
     */
    private int mode;

    //创建初始化的构造函数
    public RlDeviceAdapter(Context context, List<DeviceVo> VideoList, int type) {
        // Besides Glide, onBindViewHolder casts this context to Activity whenever mode is not 2 to
        // read the screen width, so in those modes it has to be an Activity.
        this.mContext = context;
        this.mVideoList = VideoList;
        // 1 selects item_device with the action buttons; 2 selects item_device2 and keeps the
        // layout's cover height; any other value also gets item_device2 but still has its cover
        // height recomputed at bind.
        this.mode = type;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        onItemLongClickListener = longClickListener;
    }

    public void setOnItemShareClickListener(AdapterView.OnItemClickListener listener) {
        onItemShareClickListener = listener;
    }

    public void setOnItemSafeClickListener(AdapterView.OnItemClickListener listener) {
        onItemSafeClickListener = listener;
    }

    public void setOnItemCloudClickListener(AdapterView.OnItemClickListener listener) {
        onItemCloudClickListener = listener;
    }

    public void setOnItemPhotoClickListener(AdapterView.OnItemClickListener listener) {
        onItemPhotoClickListener = listener;
    }

    public void setOnItemAlarmClickListener(AdapterView.OnItemClickListener listener) {
        onItemAlarmClickListener = listener;
    }

    public void setOnItemSettingClickListener(AdapterView.OnItemClickListener listener) {
        onItemSettingClickListener = listener;
    }

    public void setOnItemMoreSettingClickListener(AdapterView.OnItemClickListener listener) {
        onItemMoreSettingClickListener = listener;
    }


    /**
     * 创建ViewHolder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView wImItemCover;
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvStatus;
        private ImageView wImHomeDeviceStatusDian;
        private RelativeLayout wRlItemDevice;
        private LinearLayout wLyIpcDeviceShare;
        private LinearLayout wLyIpcSafe;
        private LinearLayout wLyIpcCloud;
        private LinearLayout wLyIpcPhoto;
        private LinearLayout wLyIpcAlarm;
        private LinearLayout wLyIpcSetting;
        private ImageView wImShare;
        private TextView wTvShare;
        private ImageView wImMoreSetting;

        /**
         * Each view is looked up once per inflated row so that later binds avoid findViewById; an
         * id missing from the inflated layout leaves its field null, so a field is usable only
         * with the layout that contains it.
         */
        public ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            wImItemCover = (RoundImageView) view.findViewById(R.id.im_item_cover);
            wRlItemDevice = (RelativeLayout) view.findViewById(R.id.rl_item_device);
            wLyIpcDeviceShare = (LinearLayout) view.findViewById(R.id.ly_ipc_device_share);
            wTvShare = (TextView) view.findViewById(R.id.tv_share);
            wImShare = (ImageView) view.findViewById(R.id.im_share);
            wLyIpcSafe = (LinearLayout) view.findViewById(R.id.ly_ipc_safe);
            wLyIpcCloud = (LinearLayout) view.findViewById(R.id.ly_ipc_cloud);
            wLyIpcPhoto = (LinearLayout) view.findViewById(R.id.ly_ipc_photo);
            wLyIpcAlarm = (LinearLayout) view.findViewById(R.id.ly_ipc_alarm);
            wLyIpcSetting = (LinearLayout) view.findViewById(R.id.ly_ipc_setting);
            wImMoreSetting = (ImageView) view.findViewById(R.id.im_more_setting);


        }
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout depends only on mode, never on viewType, so all rows of one adapter share the
        // same layout.
        if (mode == 1) {
            // attachToRoot is false because RecyclerView adds the row itself; parent is still
            // passed so the row's layout_ attributes are resolved against it.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device2, parent, false);

        }
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        //绑定数据，为RecyclerView中的每个item赋值
        //根据位置得到对应的数据
        DeviceVo deviceVo = mVideoList.get(position);
        holder.tvTitle.setText(deviceVo.getDeviceName());
        // The cover path is FILE_PATH + uid + separator + deviceNo; for example uid "u1" and
        // deviceNo "d9" give FILE_PATH + "u1/d9" on Android. Both memory and disk caching are off,
        // so each bind decodes the file again and a rewritten image appears on the next bind,
        // while a missing or unreadable file shows im_device_normal_bc.
        Glide.with(this.mContext)
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.mipmap.im_device_normal_bc)
                                .placeholder(R.mipmap.im_device_normal_bc))
                .load(DeviceInformationConstants.FILE_PATH + mVideoList.get(position).getUid() + File.separator + mVideoList.get(position).getDeviceNo())
                .into(holder.wImItemCover);

        // Listeners are set again on every bind, replacing the ones left from whatever row this
        // recycled holder showed before.
        holder.wRlItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItemDevice.getId());
                }
            }
        });
        //长按监听
        holder.wRlItemDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(null, v, position, holder.wRlItemDevice.getId());
                }
                // Returning false leaves the long press unconsumed, so the framework still
                // delivers the ordinary click to the row's click listener when the finger lifts.
                return false;
            }
        });

        if (mode == 1) {
            // isAp hides only the share label and icon; the ly_ipc_device_share container still
            // gets its click listener below.
            if (mVideoList.get(position).isAp()) {
                holder.wTvShare.setVisibility(View.GONE);
                holder.wImShare.setVisibility(View.GONE);
            } else {
                holder.wTvShare.setVisibility(View.VISIBLE);
                holder.wImShare.setVisibility(View.VISIBLE);
            }
            // Comparing with "admin".equals also covers a null role; any role other than exactly
            // "admin" turns the share button into a delete button with its own text and icon.
            if (!"admin".equals(mVideoList.get(position).getRole())) {
                holder.wTvShare.setText(R.string.str_del);
                holder.wImShare.setImageResource(R.mipmap.im_device_del);
            } else {
                holder.wTvShare.setText(R.string.str_share);
                holder.wImShare.setImageResource(R.mipmap.im_fenxiang);
            }
            // Share and delete both arrive through onItemShareClickListener with the same view id,
            // so the receiver has to read the row's role to tell which action was tapped.
            holder.wLyIpcDeviceShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemShareClickListener != null) {
                        onItemShareClickListener.onItemClick(null, v, position, holder.wLyIpcDeviceShare.getId());
                    }
                }
            });
            holder.wLyIpcSafe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSafeClickListener != null) {
                        onItemSafeClickListener.onItemClick(null, v, position, holder.wLyIpcSafe.getId());
                    }
                }
            });
            holder.wLyIpcCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemCloudClickListener != null) {
                        onItemCloudClickListener.onItemClick(null, v, position, holder.wLyIpcCloud.getId());
                    }
                }
            });
            holder.wLyIpcPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemPhotoClickListener != null) {
                        onItemPhotoClickListener.onItemClick(null, v, position, holder.wLyIpcPhoto.getId());
                    }
                }
            });
            holder.wLyIpcAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemAlarmClickListener != null) {
                        onItemAlarmClickListener.onItemClick(null, v, position, holder.wLyIpcAlarm.getId());
                    }
                }
            });
            holder.wLyIpcSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSettingClickListener != null) {
                        onItemSettingClickListener.onItemClick(null, v, position, holder.wLyIpcSetting.getId());
                    }
                }
            });
        } else {
            // In this branch the share, safe, cloud, photo, alarm and setting listeners are never
            // attached, so only the more-settings icon reports a tap.
            holder.wImMoreSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemMoreSettingClickListener != null) {
                        onItemMoreSettingClickListener.onItemClick(null, v, position, holder.wImMoreSetting.getId());
                    }
                }
            });
        }
        // The cover height is set from the screen width at a 1.8 ratio; for example, a
        // 1080-pixel-wide screen gives (int)(1080 / 1.8) = 600 pixels. Mode 2 keeps the height
        // from item_device2.
        if (mode != 2) {
            Activity activity = (Activity) mContext;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //获取屏幕宽度像素
            int screenWidth = dm.widthPixels;
            //根据适配UI宽度设置加载的适配高度
            holder.wImItemCover.getLayoutParams().height = (int) (screenWidth / 1.8);
        }


    }

    /**
     * 返回数据个数
     */
    @Override
    public int getItemCount() {
        // Reads the shared list on each call; a null list would throw here, just as it would in
        // bind.
        return mVideoList.size();
    }
}
