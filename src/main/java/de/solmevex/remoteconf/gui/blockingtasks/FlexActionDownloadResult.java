/*
 * Tracks the outcome of one flex action sent to a device. expectedResults must be called first: it
 * stores the single expected action and the text key prefixes that every later lookup needs.
 * getInfoFromPackHandler then copies the status handler's last status and info. The remaining
 * methods use those snapshots to decide whether the action finished and whether the reader status
 * counts as success, and to build the translated message and error grouping.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lbas.LBusActionStatus;
import de.solmevex.remoteconf.tcp.LastInfo;
import de.solmevex.remoteconf.tcp.MyFlexStatusHandler;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.List;

public class FlexActionDownloadResult {

  private static final String LBAS_READER_STATUS1_ERR = "lbas.reader.status1_err";
  private static final String LBAS_READER_STATUS1_SUCC = "lbas.reader.status1_succ";

  private LBusActionStatus lastActionStatus;
  private LastInfo lastInfo;

  private String keyPrefixErr;
  private String keyPrefixSucc;

  private Action action;

  public FlexActionDownloadResult() {
  }


  public void expectedResults(LBusAction lbaction) {
    List<Action> actionList = lbaction.getAction();
    // Any list that is not exactly one action, including an empty one, is rejected.
    if(actionList.size()!=1)
      throw new IllegalArgumentException();
    
    action = actionList.get(0);
    // All four supported commands use the same status1 prefixes; any other command throws.
    if(action.getCommand().equals("flexteach")) {
      keyPrefixSucc = LBAS_READER_STATUS1_SUCC;
      keyPrefixErr = LBAS_READER_STATUS1_ERR;
    } else if(action.getCommand().equals("flexdelete")) {
      keyPrefixSucc = LBAS_READER_STATUS1_SUCC;
      keyPrefixErr = LBAS_READER_STATUS1_ERR;
    } else if(action.getCommand().equals("flexbaseaddress")) {
      keyPrefixSucc = LBAS_READER_STATUS1_SUCC;
      keyPrefixErr = LBAS_READER_STATUS1_ERR;
    } else if(action.getCommand().equals("flexgwservicemode")) {
      keyPrefixSucc = LBAS_READER_STATUS1_SUCC;
      keyPrefixErr = LBAS_READER_STATUS1_ERR;
    } else
      throw new IllegalArgumentException("Unsupported Command");
  }


  public void getInfoFromPackHandler(MyFlexStatusHandler dlStatusHandler) {
    lastActionStatus = dlStatusHandler.getLastStatus();
    lastInfo = dlStatusHandler.getLastInfo();
  }


  /**
   * Liefert die Fehlergruppierung fuer die Fehlerauswertung.
   */
  public FlexErrorMap getErrorMap() {
    FlexErrorMap map  = new FlexErrorMap();

    // The map stays empty when no info has arrived or when the reported action id does not match
    // the expected one.
    Action action = getFinishedActionReader();
    if(action==null)
      return map;
    String status = getFinishedStatus(action);
    if(status!=null)
      map.add(status, action);
    return map;
  }


  public static String readerStr(Integer rx) {
    // Reader 0 gets its own text; reader 2, for example, gives the tclreader text followed by "
    // 2".
    if(rx.intValue()==0)
      return TextManager.get("lbas_setup.tclreader0");
    else
      return TextManager.get("lbas_setup.tclreader")+" "+rx.intValue();
  }

  private String getFinishedStatus(Action action) {
    if(lastInfo==null)
      return null;

    int iStatus = lastInfo.getStatus();
    boolean err = isErr(iStatus);
    boolean succ = isDoneAndSucessfull(iStatus);
    String msg = getTranslatedStatus(iStatus, action.getId());
    // Negative statuses get the error label and 100 to 10000 the success label. Any other value,
    // such as 50, is returned as the plain translated text.
    if(err) {
      return TextManager.get("lbas.reader.status_err") + ": "+msg; 
    } else if(succ) {
      return TextManager.get("lbas.reader.status_succ") + ": "+msg; 
    } else
      return msg;
  }

  private boolean isErr(int iStatus) {
    return iStatus<0;
  }


  private boolean isDoneAndSucessfull(int iStatus) {
    // The range is inclusive: 100 and 10000 count as success, while 99 and 10001 do not.
    return iStatus>=    100     && iStatus<=10000;
  }


  public String getTranslatedStatus(int iStatus, int actionId) {
    String key;

    // With the prefixes chosen in expectedResults, -2 gives key lbas.reader.status1_err2 and 150
    // gives lbas.reader.status1_succ150. A missing key falls back to the generic value text with
    // the number.
    if(iStatus<0)
      key = keyPrefixErr+(-iStatus);
    else
      key = keyPrefixSucc+iStatus;

    boolean hasTranslation = TextManager.getInstance().containsKey(key);
    if(hasTranslation)
      return TextManager.get(key);
    else
      return TextManager.get("lbas.reader.status_value") + " ("+iStatus+")";
  }

  /**
   * Liefert Action fuer die Fehlergruppierung fuer die Fehlerauswertung.
   */
  private Action getFinishedActionReader() {
    if(lastInfo==null)
      return null;

    return findMyAction(lastInfo.getAction());
  }

  private Action findMyAction(de.solmevex.remoteconf.beans.lbas.Action action) {
    if(action==null)
      return null;
    
    // Matches only by id against the one expected action, so any other action id yields null.
    if(this.action.getId() == action.getId())
      return this.action;
    else
      return null;
  }

  public Integer getFinishedReturnValue() {
    if(lastActionStatus==null)
      return null;

    int rc = lastActionStatus.getAction().getRc();
    return Integer.valueOf(rc);
  }


  public boolean isSuccessful() {
    if(lastInfo==null)
      return false;
    int iStatus = lastInfo.getStatus();
    if(!isDoneAndSucessfull(iStatus))
      return false;

    return true;
  }


  public boolean isActionDone() {
    if(lastActionStatus==null)
      return false;

   de.solmevex.remoteconf.beans.lbas.Action action = lastActionStatus.getAction();
    // Done means the device reported finished as the string true together with a return code of
    // zero or more.
    return action.getFinished().equals("true") && action.getRc()>=0;
  }


  public Action getFinishedAction() {
    if(lastActionStatus==null)
      return null;

    return findMyAction(lastActionStatus.getAction());
  }


  public boolean isSucessFull(LastInfo lastInfo) {
    return isDoneAndSucessfull(lastInfo.getStatus());
  }


  public String getActionDesc(de.solmevex.remoteconf.beans.lbas.Action action) {
    Action myAction = findMyAction(action);
    if(myAction==null)
      return "";
    else
      return myAction.getDescription();
  }

}
