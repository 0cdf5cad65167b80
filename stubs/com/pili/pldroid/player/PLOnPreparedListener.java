// Stand-in for com.pili.pldroid.player.PLOnPreparedListener (Qiniu PLDroidPlayer 2.1.x), not served by any registry.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
