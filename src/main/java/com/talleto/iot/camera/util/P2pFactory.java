/*
 * Creates the P2P client and the video player, both built on the TUTK implementation, so callers
 * depend only on the base types.
 */
package com.talleto.iot.camera.util;

import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.talleto.p2p.tutk.camera.TutkVideoPlayTool;

/**
 * P2P客户端与播放器工厂（TUTK实现）
 */
public class P2pFactory {

    public static BaseP2PTool createP2PClient(String uid, String user, String pwd, String name) {
        return TutkP2pTool.createP2PClient(uid, user, pwd, name);
    }

    public static BaseVideoPlayTool createVideoPlayTool(String uid, BaseP2PTool tool, PlayVideoListener listener) {
        // tool must be a TutkP2pTool, such as one returned by createP2PClient, or the cast throws
        // ClassCastException.
        return new TutkVideoPlayTool((TutkP2pTool) tool, listener);
    }
}
