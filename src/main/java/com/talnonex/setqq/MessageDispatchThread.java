/*
 * Handles one polled message on its own thread, branching on its event code. Codes 7, 10, 1, 0 and
 * 6 store the message through addMessage and post it to listeners under a code per kind. Codes 7
 * and 5 also copy the message's ptwebqq into the session cookies. Code 4 marks the poller stopped
 * and shows the text as a toast, and code 9 tries to reconnect. Other codes do nothing.
 */
package com.talnonex.setqq;

import android.util.Log;

import app.core.AvatarCache;
import app.core.JoinGroupSettings;
import app.message.Message2;

import com.talnonex.model.GroupInfo;

class MessageDispatchThread
  extends Thread
{
  final MessagePollThread poller;
  private final Message2 message;
  
  MessageDispatchThread(MessagePollThread poller, Message2 message)
  {
    this.poller = poller;this.message = message;
  }
  
  @Override
public void run()
  {
    if (this.poller.service == null) return;
    switch (this.message.toEventCode())
    {
    case 7: 
      this.message.nick = AvatarCache.getName(this.message.account);
      this.poller.service.addMessage(this.message);
      this.poller.service.sendMessage(64, this.message);
      
      Client.user.session.getCookies().setCookie("ptwebqq", this.message.ptwebqq);
      break;
    case 10: 
      this.poller.service.addMessage(this.message);
      this.poller.service.sendMessage(32768, this.message);
      break;
    case 4: 
      this.poller.stopped = true;
      this.poller.service.showToast(this.message.text);
      break;
    
    case 9: 
      // Once a code-4 message has stopped the poller, drop reports are ignored.
      if (this.poller.stopped) {
        return;
      }
      this.poller.service.sendMessage(65536, "poll2处于掉线状态:" + this.message.retCode);
      

      // Reconnect is tried once, then retried while retryCount is below 2. retryCount lives on the
      // poller and is only ever increased, so those two retries are shared across all drops: if
      // the first drop uses both, later drops get a single attempt.
      int MAX_RETRY = 2;
      boolean relog = this.poller.service.reconnect();
      while ((!relog) && (this.poller.retryCount < MAX_RETRY))
      {
        this.poller.retryCount += 1;
        relog = this.poller.service.reconnect();
      }
      if (!relog) {
        this.poller.service.showToast("您已掉线！");
      }
      
      break;
    


    case 1: 
      Log.v("OnlineThread.Poll2", "BUDDY");
      
      this.message.account = AvatarCache.getAccount(this.message.senderUin, false);
      
      // Buddy messages are filtered on the resolved account, not the raw sender uin.
      if (!JoinGroupSettings.isAllowJoin(this.message.account)) {
        return;
      }
      
      this.message.nick = AvatarCache.getName(this.message.account);
      this.poller.service.addMessage(this.message);
      this.poller.service.sendMessage(16, this.message);
      break;
    


    case 0: 
    case 6: 
      Log.v("OnlineThread.Poll2", "GROUP|SESS");
      // Both lookups treat senderUin as a group uin; a group missing from Client.groupMap gives -1
      // for the code and the account.
      this.message.groupCode = (Client.groupMap.get(Long.valueOf(this.message.senderUin)) != null ? ((GroupInfo)Client.groupMap.get(Long.valueOf(this.message.senderUin))).code : -1L);
      


      this.message.targetGroupCode = (Client.groupMap.get(Long.valueOf(this.message.senderUin)) != null ? ((GroupInfo)Client.groupMap.get(Long.valueOf(this.message.senderUin))).account : -1L);
      

      Log.v("OnlineThread.Poll2", "转换后的群号:" + this.message.targetGroupCode);
      

      // This filter uses the raw sender uin, unlike the buddy case, which uses the resolved
      // account.
      if (!JoinGroupSettings.isAllowJoin(this.message.senderUin)) {
        return;
      }
      
      // The account and nick come from targetUin, not from the senderUin used for the group
      // lookup.
      this.message.account = AvatarCache.getAccount(this.message.targetUin, false);
      
      this.message.nick = AvatarCache.getName(this.message.account);
      this.poller.service.addMessage(this.message);
      this.poller.service.sendMessage(40, this.message);
      
      break;
    case 5: 
      Client.user.session.getCookies().setCookie("ptwebqq", this.message.ptwebqq);
      break;
    }
  }
}
