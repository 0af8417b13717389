/*
 * Filters chat messages posted to this handler down to the conversation open in MessageUI and
 * appends them there. For the single-message codes, a message is kept only when its sender equals
 * messageUi.uin, and codes 32768 and 64 also need non-null text. Code 8192 carries a list that is
 * appended whole, without the sender check. Other codes are ignored.
 */
package com.talnonex.setqq.ui;

import android.os.Handler;
import android.os.Message;

import app.message.Message2;

import java.util.ArrayList;

class MessageHandler extends Handler {
    final MessageUI messageUi;
    MessageHandler(MessageUI ui) {
        this.messageUi = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 2
                || msg.what == 1
                || msg.what == 4) {
            Message2 pmsg = (Message2) msg.obj;
            if (pmsg.senderUin == messageUi.uin) {
                messageUi.appendMessage(pmsg);
            }
        } else if (msg.what == 16
                || msg.what == 40) {
            Message2 pmsg = (Message2) msg.obj;
            if (pmsg.senderUin == messageUi.uin) {
                messageUi.appendMessage(pmsg);
            }
        } else if (msg.what == 32768) {
            Message2 pmsg = (Message2) msg.obj;
            if (pmsg.senderUin == messageUi.uin && pmsg.text != null) {
                messageUi.appendMessage(pmsg);
            }
        } else if (msg.what == 64) {
            Message2 pmsg = (Message2) msg.obj;
            if (pmsg.senderUin == messageUi.uin && pmsg.text != null) {
                messageUi.appendMessage(pmsg);
            }
        } else if (msg.what == 8192) {
            // Each entry must be a Message2 and is appended in list order.
            ArrayList messages = (ArrayList) msg.obj;
            for (int i = 0; i < messages.size(); i++) {
                Message2 pmsg = (Message2) messages.get(i);
                messageUi.appendMessage(pmsg);
            }
        }
    }
}
