package app.core;

import com.talnonex.setqq.Client;

import app.api.QqApi;

/**
 * Background retry for getLevel. It stores the result even when it is -1, and getLevel treats -1
 * as absent.
 */
class FetchLevelTask implements Runnable {

    private final long uin;
    private final boolean ssimg;

    FetchLevelTask(long uin, boolean ssimg) {
        this.uin = uin;
        this.ssimg = ssimg;
    }

    @Override
    public void run() {
        long lvl = QqApi.getFriendUin(uin, Client.user.session, Client.user.vfwebqq, ssimg);
        AvatarCache.levelCache.put(uin, lvl);
    }

}
