package com.talleto.p2p.listener;

/**
 * Status, frame size and speed arrive together in every call.
 */
public interface VideoPlayStatusListener {
    /**
     * 视频数据的状态监听
     * @param status  视频状态
     * @param width   宽
     * @param height   高
     * @param speed    速度
     */
     void getVideoStatus(int status,int width,int height,int speed);
}
