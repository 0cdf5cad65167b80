package com.talleto.p2p.listener;

import com.talleto.p2p.entity.VideoInfo;

import java.util.Vector;

/**
 * Videos arrive in a Vector, the synchronized legacy List, not an ArrayList.
 */
public interface GetVideoListListener {
    /**
     * Getting video list callback
     * @param res 返回码
     * @param videos 视频信息
     * @interfaceDesc  void
     */
    public void getVideoList(int res, Vector<VideoInfo> videos);

}
