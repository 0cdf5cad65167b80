package com.talleto.p2p.listener;

/**
 * Receives the command with every position value, so one handler can serve all PTZ commands.
 */
public interface PTZCommandListener {
    /**
     * PTZ Command callback
     *
     * @param res          返回码
     * @param command      命令
     * @param horizontal   水平位置值
     * @param vertical     垂直位置值
     * @param positionx    x 位置值
     * @param positiony    y 位置值
     * @param presetNumber 预置位序号
     * @interfaceDesc  void
     */
    public void PTZCommandResult(int res, int command, int horizontal, int vertical, int positionx, int positiony, int presetNumber);
}
