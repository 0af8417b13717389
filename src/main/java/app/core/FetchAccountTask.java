package app.core;

import com.talnonex.setqq.Client;

import app.api.QqApi;

/**
 * Background retry for getAccount. It stores the result even when it is -1, and getAccount
 * treats -1 as absent.
 */
class FetchAccountTask implements Runnable {

    private final long uin;
    private final boolean group;

    FetchAccountTask(long uin, boolean group) {
        this.uin = uin;
        this.group = group;
    }

    @Override
    public void run() {
        long account = QqApi.getAccount(uin, Client.user.session, Client.user.vfwebqq, group);
        AvatarCache.accountCache.put(uin, account);
    }

}
