/*
 * Long-polls QqApi for messages, parses each response with ProtocolJson and hands every non-null
 * batch to a new MessageBatchThread. It holds the speaking, stopped and retryCount state that the
 * batch and dispatch threads share.
 */
package com.talnonex.setqq;

import app.api.QqApi;
import app.message.Message2;
import app.protocol.ProtocolJson;

import com.talnonex.service.SQService;

import java.util.ArrayList;

public class MessagePollThread extends Thread
{
  int retryCount;
  boolean stopped;
  boolean speaking;
  SQService service;

  public MessagePollThread(SQService service)
  {
    this.retryCount = 0;
    this.stopped = false;

    this.speaking = true;

    this.service = service;
  }

  void dispatchMessage(Message2 message)
  {
    new MessageDispatchThread(this, message).start();
  }

  private void dispatchBatch(ArrayList<Message2> messages)
  {
    new MessageBatchThread(this, messages).start();
  }

  @Override
  public void run()
  {
    while (true)
    {
      ArrayList messageList = ProtocolJson.parseMessages(
        QqApi.pollMessages(Client.user.session, 
        SQService.CLIENT_ID, 
        Client.user));

      // A null parse result skips the sleep, so the next poll starts at once; an interrupt is
      // noticed only during the sleep after a batch.
      if (messageList != null)
      {
        dispatchBatch(messageList);
        try {
          sleep(1L);
        } catch (InterruptedException e) {
          this.service = null;
          return;
        }
      }
    }
  }
}
