/*
 * Backs an AdapterView list of WifiInfo entries, one row each showing the SSID, a lock icon and
 * one of three signal images. Rows are recycled through convertView. A ViewHolder kept in the
 * view's tag skips repeated view lookups. Lock visibility follows the enctype field, and the
 * signal image follows the range of the signal byte.
 */
package com.talleto.iot.camera.device.cloudcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.iot.camera.R;
import com.talleto.p2p.entity.WifiInfo;

import java.util.List;

public class CloudCameraWifiListAdapter extends BaseAdapter {

    private Context mContext;
    private List<WifiInfo> mWifiList;

    public CloudCameraWifiListAdapter(Context context, List<WifiInfo> wifiList) {
        mContext = context;
        this.mWifiList = wifiList;
    }

    @Override
    public int getCount() {
        return mWifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever entries are added, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root the attach flag is ignored and the layout params of the XML root
            // are dropped; the inflated row is returned unattached.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_camera_wifilist, null, true);
            viewHolder.wTvSelectWifi = (ImageView) convertView.findViewById(R.id.tv_select_wifi);
            viewHolder.wTvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
            viewHolder.wImWifiLock = (ImageView) convertView.findViewById(R.id.im_wifi_lock);
            viewHolder.wImWifiSignalStrength = (ImageView) convertView.findViewById(R.id.im_wifi_signal_strength);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every shown field is rebound on each call, because a recycled row still holds the
        // previous entry's values.
        viewHolder.wTvWifiName.setText(mWifiList.get(position).ssid);

        // An enctype of 1 hides the lock; every other value shows it.
        if (mWifiList.get(position).enctype == 1) {
            viewHolder.wImWifiLock.setVisibility(View.GONE);
        } else {
            viewHolder.wImWifiLock.setVisibility(View.VISIBLE);
        }

        // signal is a byte, so -128 to 127. Values 1-30 pick strength1, anything else up to 60
        // picks strength2, including 0 and negatives, and values above 60 pick strength3. For
        // example, 45 and 0 both give strength2.
        byte signalStrength = mWifiList.get(position).signal;
        if (signalStrength > 0 && signalStrength <= 30) {
            viewHolder.wImWifiSignalStrength.setBackground(mContext.getResources().getDrawable(R.mipmap.im_wifi_signal_strength1));
        } else if (signalStrength <= 60) {
            viewHolder.wImWifiSignalStrength.setBackground(mContext.getResources().getDrawable(R.mipmap.im_wifi_signal_strength2));
        } else {
            viewHolder.wImWifiSignalStrength.setBackground(mContext.getResources().getDrawable(R.mipmap.im_wifi_signal_strength3));
        }

        return convertView;
    }

    class ViewHolder {
        /**
         * Looked up when the row is inflated, but getView never changes it.
         */
        private ImageView wTvSelectWifi;
        private ImageView wImWifiLock;
        private ImageView wImWifiSignalStrength;
        private TextView wTvWifiName;
    }

}
