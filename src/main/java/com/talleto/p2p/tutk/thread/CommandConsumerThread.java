/*
 * Drains the tool's shared command queue on a background thread and sends each queued command to
 * the device with avSendIOCtrl, logging the result code. It blocks in take() while the queue is
 * empty and stops once the thread is interrupted.
 */
package com.talleto.p2p.tutk.thread;

import android.util.Log;

import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.talleto.p2p.tutk.utils.CmdModel;
import com.tutk.IOTC.AVAPIs;

/**
 * @describe:p2p命令队列消费者线程
 */
public class CommandConsumerThread implements Runnable {
    private TutkP2pTool tutkP2pTool;

    public CommandConsumerThread(TutkP2pTool tutkP2pTool) {
        this.tutkP2pTool = tutkP2pTool;
    }

    @Override
    public void run() {
        Log.e("CommandQueueThread", "启动");
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Blocks until a command is queued; an interrupt while waiting lands in the catch
                // below.
                CmdModel cmdModel = tutkP2pTool.cmdQueue.take();
                int avIndex = cmdModel.getAvIndex();
                int ioType = cmdModel.getIoType();
                byte[] bytes = cmdModel.getIoCtrlBuf();
                int result = AVAPIs.avSendIOCtrl(avIndex, ioType, bytes, bytes.length);
                Log.e("CommandQueueThread", "ioType= " + ioType + " result= " + result);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the exception cleared, so the loop condition
                // sees it and the thread exits.
                Thread.currentThread().interrupt();
            }
        }
        Log.e("CommandQueueThread", "退出");
    }
}
