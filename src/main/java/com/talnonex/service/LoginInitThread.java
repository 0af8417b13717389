/*
 * Runs the post-login fetches on a worker thread, in sequence: friends, group list, discussions,
 * own profile, online buddies and recent contacts, all using the session fields in Client.user.
 * Only the group list is kept. After every fetch returns, it starts a MessagePollThread stored on
 * the service and posts the groups to listeners under code 2048.
 */
package com.talnonex.service;

import app.api.QqApi;

import com.talnonex.setqq.Client;
import com.talnonex.setqq.MessagePollThread;

import java.util.ArrayList;

class LoginInitThread extends Thread
{
  final SQService service;

  LoginInitThread(SQService service) {
    this.service = service;
  }

  @Override
  public void run() {
    QqApi.getUserFriends(Client.user.session, Client.user.vfwebqq, Client.user.uin);

    ArrayList groups = QqApi.getGroupNameList(Client.user.session, Client.user.uin, Client.user.vfwebqq);

    QqApi.getDiscusList(Client.user.session, SQService.CLIENT_ID, Client.user.psessionId, Client.user.vfwebqq);
    QqApi.getSelfInfo(Client.user.session);

    QqApi.getOnlineBuddies(Client.user.session, SQService.CLIENT_ID, Client.user.psessionId, Client.user.vfwebqq);

    QqApi.getRecentList(Client.user.session, SQService.CLIENT_ID, Client.user.psessionId, Client.user.vfwebqq);

    this.service.messagePollThread = new MessagePollThread(this.service);
    this.service.messagePollThread.start();

    this.service.sendMessage(2048, groups);
  }
}
