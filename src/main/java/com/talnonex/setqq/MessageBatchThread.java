/*
 * Handles one polled batch in order on a worker thread. A message whose text is exactly 闭嘴 or 说话
 * sets the poller's shared speaking flag off or on before the check, so 闭嘴 itself is dropped and
 * 说话 is dispatched. Each message seen while speaking goes to dispatchMessage, which starts its own
 * thread.
 */
package com.talnonex.setqq;

import app.message.Message2;

import java.util.ArrayList;

class MessageBatchThread
  extends Thread
{
  final MessagePollThread poller;
  private final ArrayList<Message2> messages;
  
  MessageBatchThread(MessagePollThread poller, ArrayList<Message2> messages)
  {
    this.poller = poller;
    this.messages = messages;
  }
  
  @Override
public void run()
  {
    // A null service means the poller was interrupted, so the batch is dropped.
    if (this.poller.service == null) return;
    for (Message2 msg : this.messages) {
      // Chat commands that mute and unmute the robot
      if ((msg.text != null) && (msg.text.equals("闭嘴"))) {
        this.poller.speaking = false;
      }
      if ((msg.text != null) && (msg.text.equals("说话"))) {
        this.poller.speaking = true;
      }
      if (this.poller.speaking) {
        this.poller.dispatchMessage(msg);
      }
    }
  }
}
