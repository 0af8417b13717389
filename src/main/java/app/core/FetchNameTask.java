/*
 * Background retry of a nickname lookup, started by AvatarCache.getName. The name is cached only
 * when it is non-null and non-empty.
 */
package app.core;

import app.api.QqApi;

class FetchNameTask implements Runnable {

    private final long uin;

    FetchNameTask(long uin) {
        this.uin = uin;
    }

    @Override
    public void run() {
        String name = QqApi.getNick(uin);
        if (name != null && !name.equals("")) {
            AvatarCache.nameCache.put(uin, name);
        }
    }

}
