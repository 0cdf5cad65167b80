// Stand-in for com.pili.pldroid.player.PLOnErrorListener (Qiniu PLDroidPlayer 2.1.x), not served by any registry.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    int ERROR_CODE_OPEN_FAILED = -2;
    int ERROR_CODE_IO_ERROR = -3;
    int ERROR_CODE_SEEK_FAILED = -4;

    /** @return true when the error was handled */
    boolean onError(int errorCode);
}
