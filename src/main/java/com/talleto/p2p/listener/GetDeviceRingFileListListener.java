/*
 * Callback giving a result code and a list of integer ring-file entries.
 */
package com.talleto.p2p.listener;

import java.util.List;

public interface GetDeviceRingFileListListener {

    public void getDeviceRingFileListResult(int res, List<Integer> list);

}
