/*
 * Watches the robot's groups once a second and posts templated messages to them through
 * SQService.sendToGroup. Each pass fetches the group list and compares it with the list kept from
 * the previous pass, greeting each group that newly appears. Then, for each group allowed by
 * JoinGroupSettings, it reloads the members and compares them with the previous snapshot to
 * announce joins, leaves or card changes. Templates come from ConfigStore and are filled by
 * formatMessage. The groups field is the only state carried between passes.
 */
package com.talnonex.setqq;

import app.core.ConfigStore;
import app.core.JoinGroupSettings;
import app.api.QqApi;

import android.util.Log;

import com.talnonex.model.GroupInfo;
import com.talnonex.model.GroupMember;
import com.talnonex.service.SQService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class GroupMonitorThread extends Thread
{
  /**
   * If null or empty, the next pass only stores its list as the new base and compares nothing.
   */
  ArrayList groups = null;
  private String tag = "GroupMonitor";
  SQService service;

  public GroupMonitorThread(SQService service)
  {
    Log.i(this.tag, "Thread Create!");
    this.service = service;
  }

  /**
   * Linear search by uin; null means the group was absent from the old list, and checkMembers then
   * skips it.
   */
  private GroupInfo findMatchingGroup(GroupInfo gi, ArrayList tar)
  {
    for (int i = 0; i < tar.size(); i++) {
      if (gi.uin == ((GroupInfo)tar.get(i)).uin) {
        return (GroupInfo)tar.get(i);
      }
    }

    return null;
  }

  /**
   * Only members present in both maps are checked, since joins and leaves are handled in
   * checkMembers. The card template has [oldcard] and [card] replaced first, with 空 standing for a
   * missing card, and formatMessage then fills the remaining placeholders. When both cards are
   * null, nothing is sent.
   */
  private void compareCards(GroupInfo mInfo, Map newMap, Map oldMap)
  {
    Set keys = newMap.keySet();
    Iterator iterator = keys.iterator();

    while (iterator.hasNext()) {
      Long key = (Long)iterator.next();
      GroupMember ngm = (GroupMember)newMap.get(key);
      GroupMember ogm = (GroupMember)oldMap.get(key);

      if ((ngm != null) && (ogm != null))
      {
        if ((ngm.card != null) && (ogm.card != null) && (!ngm.card.equals(ogm.card)))
        {
          String card = new ConfigStore().getCard();

          // quoteReplacement stops a $ or \ in a card from being read as a group reference by
          // replaceAll.
          card = card.replaceAll("\\[oldcard\\]", Matcher.quoteReplacement(ogm.card));
          card = card.replaceAll("\\[card\\]", Matcher.quoteReplacement(ngm.card));

          this.service.sendToGroup(mInfo.uin, formatMessage(mInfo, ngm, card));
        }
        else if ((ngm.card != null) && (ogm.card == null))
        {
          String card = new ConfigStore().getCard();

          card = card.replaceAll("\\[oldcard\\]", "空");
          card = card.replaceAll("\\[card\\]", Matcher.quoteReplacement(ngm.card));

          this.service.sendToGroup(mInfo.uin, formatMessage(mInfo, ngm, card));
        }

        // This cannot overlap the branches above, because both of those require ngm.card to be
        // non-null.
        if ((ngm.card == null) && (ogm.card != null)) {
          String card = new ConfigStore().getCard();

          card = card.replaceAll("\\[oldcard\\]", Matcher.quoteReplacement(ogm.card));
          card = card.replaceAll("\\[card\\]", "空");

          this.service.sendToGroup(mInfo.uin, formatMessage(mInfo, ngm, card));
        }
      }
    }
  }

  /**
   * Group additions are matched with ArrayList.contains, so they depend on how GroupInfo defines
   * equality. When the count drops, the change is only logged; when the count is equal, only
   * member checks run.
   */
  private void checkGroups(ArrayList newGroup)
  {
    Log.i(this.tag, "Check Group!");

    if ((this.groups == null) || (this.groups.size() == 0)) {
      this.groups = newGroup;
      Log.i(this.tag, "Group Set!");
      return;
    } else if ((newGroup != null) && (newGroup.size() != 0) && (this.groups.size() != newGroup.size()))
    {
      if (newGroup.size() < this.groups.size()) {
        Log.i(this.tag, "Robot Leave Group!");
      } else if (newGroup.size() > this.groups.size()) {
        for (int i = 0; i < newGroup.size(); i++)
          if (!this.groups.contains(newGroup.get(i))) {
            // The template may name the group's details and [memberCount], so they are fetched first.
            QqApi.fillGroupMembers((GroupInfo)newGroup.get(i), Client.user.session, Client.user.vfwebqq);
            this.service.sendToGroup(
              ((GroupInfo)newGroup.get(i)).uin, formatMessage((GroupInfo)newGroup.get(i), null, new ConfigStore().getRobotJoinMessage()));
          }
      }
    }
    // Runs on every pass after the base is set, whether or not the group count changed.
    checkMembers(newGroup, this.groups);

    // The new list becomes the base even when it is empty, in which case the next pass re-seeds
    // the base instead of comparing.
    this.groups = newGroup;
  }

  /**
   * Old members are the ones loaded into the old list's GroupInfo objects on an earlier pass. Only
   * the direction of the member count change is examined. Example: old {A,B} and new {A,C} have
   * equal counts, so neither C's join nor B's leave is announced; only card checks run.
   */
  private void checkMembers(ArrayList newGroup, ArrayList oldGroup)
  {
    Log.i(this.tag, "Check Group Member!");

    for (int i = 0; i < newGroup.size(); i++) {
      GroupInfo mInfo = (GroupInfo)newGroup.get(i);

      if (JoinGroupSettings.isAllowJoin(mInfo.uin))
      {
        QqApi.fillGroupMembers(mInfo, Client.user.session, Client.user.vfwebqq);

        GroupInfo lInfo = findMatchingGroup(mInfo, oldGroup);

        // Both member maps must be non-empty, so a group seen for the first time, or one whose old
        // members were never loaded, produces no announcements.
        if ((mInfo != null) && (lInfo != null) && (lInfo.members != null) && (mInfo.members != null) && (lInfo.members.size() != 0) && (mInfo.members.size() != 0))
        {
          Log.i(this.tag, "Group Member is NO NULL!");

          if (mInfo.members.size() > lInfo.members.size()) {
            Log.i(this.tag, "Check Group Member join!");

            Set keys = mInfo.members.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
              Long key = (Long)iterator.next();

              // Members already in the old map are not greeted; null keys are ignored.
              if ((key == null) || ((lInfo.members.containsKey(key)))) {
                continue;
              }
              GroupMember gm = (GroupMember)mInfo.members.get(key);
              if (gm != null)
              {
                this.service.sendToGroup(mInfo.uin, formatMessage(mInfo, gm, new ConfigStore().getJoinMessage()));
              }
            }
          }
          else {
            if (mInfo.members.size() < lInfo.members.size()) {
              Log.i(this.tag, "Check Group Member Leave!");

              Set keys = lInfo.members.keySet();
              Iterator iterator = keys.iterator();
              while (iterator.hasNext()) {
                Long key = (Long)iterator.next();

                if ((key == null) || ((mInfo.members.containsKey(key))))
                  continue;
                GroupMember gm = (GroupMember)lInfo.members.get(
                  key);
                if (gm != null) {
                  // Leave messages use the old group info, since the departed member appears only
                  // there.
                  this.service.sendToGroup(
                    lInfo.uin, 
                    formatMessage(lInfo, gm, new ConfigStore().getLeaveMessage()));
                }
              }
            }
            else {
              Log.i(this.tag, "Check Group Member Card!");

              if (new ConfigStore().isCardMonitorEnabled())
              {
                compareCards(mInfo, mInfo.members, lInfo.members);
              }
            }
          }
        }
      }
    }
  }

  // Fills the placeholders of a template and splits it around face codes
  private String[] formatMessage(GroupInfo group, GroupMember member, String message)
  {
    // Returns null for a null or empty template, and callers pass that result straight to
    // sendToGroup.
    if ((message == null) || (message.equals(""))) {
      return null;
    }

    if (member != null) {
      message = message.replaceAll("\\[nick\\]", Matcher.quoteReplacement(member.nick));
    }

    // getAccount is called whenever a member is given, even if the template has no [qq], because
    // the replacement string is built before replaceAll runs.
    if (member != null)
      message = message.replaceAll("\\[qq\\]", String.valueOf(QqApi.getAccount(member.id, Client.user.session, Client.user.vfwebqq, false)));

    if (group != null) {
      message = message.replaceAll("\\[group\\]", String.valueOf(group.account));
    }

    if (group != null) {
      message = message.replaceAll("\\[groupName\\]", Matcher.quoteReplacement(group.name));
    }

    if (group != null) {
      message = message.replaceAll("\\[memo\\]", Matcher.quoteReplacement(group.memo));
    }

    if (group != null) {
      // createTime is taken as seconds and multiplied by 1000 for Date, then formatted in the
      // default time zone.
      message = message.replaceAll(
        "\\[createTime\\]", 
        new SimpleDateFormat("yyyy年MM月dd日").format(
        new Date(group.createTime * 1000L)));
    }

    if (group != null) {
      // Reads group.members directly, so the members must already be loaded before formatting.
      message = message.replaceAll("\\[memberCount\\]", String.valueOf(group.members.size()));
    }

    if (member != null) {
      // "male" gives 男, "female" gives 女, anything else 未知.
      message = message.replaceAll("\\[性别\\]", member.gender.equals("male") ? "男" : member.gender.equals("female") ? "女" : "未知");
    }

    if (member != null) {
      message = message.replaceAll("\\[国家\\]", Matcher.quoteReplacement(member.country));
    }
    if (member != null) {
      message = message.replaceAll("\\[城市\\]", Matcher.quoteReplacement(member.city));
    }
    // The pronoun tags are replaced even when there is no member, each with fixed text.
    message = message.replaceAll("\\[第三人称:男\\]", "他");
    message = message.replaceAll("\\[第三人称:女\\]", "她");
    message = message.replaceAll("\\[第三人称:未知\\]", "他(她)");

    // Wraps each face code in | marks, then splits on |. For example, "hi face14 bye" becomes "hi
    // |face14| bye" and then ["hi ", "face14", " bye"]. Any literal | in the text also splits.
    message = message.replaceAll("(face[0-9]+)", "\\|$1\\|");
    return message.split("\\|");
  }

  @Override
  public void run()
  {
    Log.i(this.tag, "Run Thread!");
    // The loop is left only when an interrupt arrives during the sleep, which also clears the
    // service reference.
    while (true) {
      Log.i(this.tag, "runing!");
      checkGroups(QqApi.getGroupNameList(Client.user.session, Client.user.uin, Client.user.vfwebqq));
      try
      {
        sleep(1000L);
      } catch (InterruptedException e) {
        this.service = null;
        Log.i(this.tag, "Stop Thread!");
        return;
      }
    }
  }
}
