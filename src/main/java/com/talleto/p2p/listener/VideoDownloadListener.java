package com.talleto.p2p.listener;

/**
 * Four callbacks cover the request, data buffers, errors and success; all must be implemented, so
 * no lambda.
 */
public interface VideoDownloadListener {
    /**
     * 文件下载请求回调
     * @param res 返回码
     * @param requestId
     * @interfaceDesc  void
     */
    public void videoDownloadReqCallBack(int res, int requestId);

    /**
     * 视频文件下载回调
     * @param buffer 下载数据
     * @interfaceDesc  void
     */
    public void downloadData(byte[] buffer);

    /**
     *视频下载错误处理回调
     * @param errorid 错误码
     * @interfaceDesc  void
     */
    public void downloadError(int errorid);

    /**
     *下载视频成功回调
     * @param filesize 文件大小
     * @interfaceDesc  void
     */
    public void downloadSuccess(int filesize);

}
