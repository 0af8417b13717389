/*
 * Holds the logged-in user's HTTP session, protocol tokens and message sequence counter, shared
 * through Client.user.
 */
package com.talnonex.setqq;

import android.util.Log;

import com.talnonex.net.HttpSession;

import java.util.Random;

public class UserInfo
{
  public HttpSession session = new HttpSession();
  public String ptwebqq = "";

  public String psessionId = "";
  public String vfwebqq = "";
  public long uin = 0L;
  public String status = null;
  public String nick = null;
  public String lastMessage = "";
  public String skey = null;
  public int seq = 0;
  /**
   * A seq of 0 means not yet seeded. The first call draws 1000 to 9999 and scales it, for example
   * 4321 becomes 43210001, and later calls add one.
   */
  public int nextSeq() {
    if (this.seq == 0) {
      Log.w("UserInfo", "seq:random");

      this.seq = (new Random().nextInt(9000) + 1000);
      this.seq *= 10000;
      this.seq += 1;
    } else {
      Log.w("UserInfo", "seq:" + this.seq);
      ++this.seq;
    }
    return this.seq;
  }
}
