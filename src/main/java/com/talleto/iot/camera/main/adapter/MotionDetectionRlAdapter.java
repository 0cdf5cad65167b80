/*
 * Fills a horizontal list of motion-detection video rows. Each row shows an image that Glide loads
 * from getAttach(), the creation time as HH:mm, and a hidden play icon. The list given to the
 * constructor is kept by reference and backs both getItemCount and every bind. A tap on the image
 * is passed to the listener set through setOnItemClickListener, and that listener has to be set
 * before the first tap because the click handler calls it directly. A static frame grabber and a
 * minutes:seconds formatter sit alongside the adapter.
 */
package com.talleto.iot.camera.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.util.DateUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;

import java.util.HashMap;
import java.util.List;

public class MotionDetectionRlAdapter extends RecyclerView.Adapter<MotionDetectionRlAdapter.ViewHolder> {
    private Context mContext;
    private List<MotionDetectionVideoBean> mVideoList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MotionDetectionRlAdapter(Context context, List<MotionDetectionVideoBean> videoList){
        mContext = context;
        mVideoList = videoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_camera_video_horizpntal,parent,false);
        return new ViewHolder(view);
    }
    /**
     * Glide URL that uses the supplied string as its cache key instead of the URL, so different
     * URLs given the same key share one cached image.
     */
    public class MyGlideUrl extends GlideUrl {
        private String mCacheKey;

        public MyGlideUrl(String url, String cacheKey) {
            super(url);
            mCacheKey = cacheKey;
        }

        @Override
        public String getCacheKey() {
            return mCacheKey;
        }
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The loading image is used both as the placeholder while the request runs and as the
        // error image if the request fails.
        Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().error( R.mipmap.im_loading).placeholder(R.mipmap.im_loading))
                .load(mVideoList.get(position).getAttach()).into(holder.wImHistory);

        // getCreateDate is divided by 1000 and passed on as a seconds string, so 90000 becomes
        // "90" before it is formatted as HH:mm.
        holder.wTvTime.setText(DateUtil.timeStamp2Date(String.valueOf(mVideoList.get(position).getCreateDate()/1000),"HH:mm"));
        holder.wImPlay.setVisibility(View.GONE);
        holder.wImHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when the row was bound. The id argument is the
                // time view's id, so it is the same for every row and only the position tells rows
                // apart.
                onItemClickListener.onItemClick(null,view,position,holder.wTvTime.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView wTvTime;
        private ImageView wImHistory,wImPlay;
        public ViewHolder(View view){
            super(view);
            wTvTime = (TextView) view.findViewById(R.id.tv_time);
            wImHistory = (ImageView) view.findViewById(R.id.im_history);
            wImPlay = view.findViewById(R.id.im_play);
        }
    }
    /**
     * Grabs a frame from a video path or URL using the overload that takes a header map, here
     * given an empty map. It returns null when setDataSource rejects the source with
     * IllegalArgumentException, or when no frame is returned.
     */
    public static Bitmap getVideoThumbnail(String filePath){
        Bitmap bitmap = null;
        //MediaMetadataRetriever是android中定义好的一个类，提供了统一
        //的接口，用于从输入的媒体文件中取得帧和元数据
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try{
            retriever.setDataSource(filePath, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        }
        catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        finally{
            // Release runs in finally so the retriever is freed even when setDataSource throws;
            // the IOException catch is there because release declares that exception on newer API
            // levels.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }
    /**
     * Formats a second count as zero-padded mm:ss, e.g. 125 gives minute 2 and seconds 5,
     * producing 02:05; 100 minutes or more print with three digits.
     */
    private String secondsToTime(int seconds) {

        int minute = 0;
        if (seconds > 60) {
            minute = seconds / 60;
            seconds %= 60;
        }

        StringBuilder sb = new StringBuilder();
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);

        return sb.toString();
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
