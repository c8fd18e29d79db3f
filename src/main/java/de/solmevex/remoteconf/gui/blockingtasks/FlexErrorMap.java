/*
 * Holds at most one status text and the action it belongs to, for the result dialog; each add
 * replaces the earlier pair.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.beans.lba.Action;

public class FlexErrorMap {
  private Action action = null;

  private String status = null;

  public Action getAction() {
    return action;
  }

  public String getStatus() {
    return status;
  }

  public void add(String status, Action action) {
    this.status = status;
    this.action = action;
  }

  public void addAction(String serial, String lastActionDescription) {
  }

}
