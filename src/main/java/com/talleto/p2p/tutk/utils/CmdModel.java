/*
 * Holds one device command for the command queue: the AV channel index, the ioType and the payload
 * with a stated size, all fixed at construction. The payload array is stored as given, so any
 * later change the caller makes to it is what gets sent.
 */
package com.talleto.p2p.tutk.utils;

/**
 * @describe:p2p连接命令封装
 */
public class CmdModel {
    private int avIndex;
    private int ioType;
    private byte[] ioCtrlBuf;
    /**
     * Kept with the payload, but the queue consumer sends bytes.length of the buffer rather than
     * this value.
     */
    private int ioCtrlBufSize;

    public CmdModel( int avIndex, int ioType, byte[] ioCtrlBuf, int ioCtrlBufSize) {
        this.avIndex = avIndex;
        this.ioType = ioType;
        this.ioCtrlBuf = ioCtrlBuf;
        this.ioCtrlBufSize = ioCtrlBufSize;
    }

    public int getIoType() {
        return ioType;
    }

    public byte[] getIoCtrlBuf() {
        return ioCtrlBuf;
    }

    public int getIoCtrlBufSize() {
        return ioCtrlBufSize;
    }

    public int getAvIndex() {
        return avIndex;
    }


}
