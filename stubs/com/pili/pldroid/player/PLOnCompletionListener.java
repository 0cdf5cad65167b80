// Stand-in for com.pili.pldroid.player.PLOnCompletionListener (Qiniu PLDroidPlayer 2.1.x), not served by any registry.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
