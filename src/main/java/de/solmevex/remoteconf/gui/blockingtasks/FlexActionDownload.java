/*
 * Sends one LBus action to a device as an XML file and shows the outcome. run marshals the action
 * to bytes, opens a counting stream over them and starts a progress monitor. It then hands the
 * stream to the device's connection manager together with a status handler and a completion
 * listener. Under the task's lock, the listener records the acknowledgement, copies the handler's
 * last status into FlexActionDownloadResult and logs it. Once no attempt is left it stops the
 * monitor and calls finish, which builds the dialog data and shows it on the event thread before
 * succeeding.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.FlexActionResultDialog;
import de.solmevex.remoteconf.gui.dialogs.FlexActionResultDialog.FlexActionResultDialogData;
import de.solmevex.remoteconf.gui.progressmonitoring.FlexProgressMonitor;
import de.solmevex.remoteconf.tcp.MyFlexStatusHandler;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

public final class FlexActionDownload extends AbstractBlockingTask {


  private static final String remoteFile = "/intus/lbus.action";
  private CountingInputStream inputStream;
  private byte[] fileData;
  private long fileSize;
  /**
   * Counts transfers still awaiting their completion event; it is set to 1 in the constructor and
   * decremented by the listener, which finishes the task at zero.
   */
  private int pendingDownloadAttempts = 0;

  private MyFlexStatusHandler dlStatusHandler = null;
  private FlexActionDownloadResult  result = null;
  /**
   * Set by the listener from the transaction and read by getDialogData, so finish needs at least
   * one completion event before it runs.
   */
  private LbasAckResult ackResult = null;

  private IntusDevice device;
  private String command;
  private LBusAction actiondata;
  /**
   * Holds System.nanoTime from the last completion event, so it is only meaningful as a difference
   * to other nanoTime values.
   */
  private long finishedTime;


  public FlexActionDownload(IntusDevice device) {
    super("blockmsg.send");
    this.device = device;

    pendingDownloadAttempts = 1;

    result = new FlexActionDownloadResult();
  }

  @Override
  public void discard() {
    // Releases the byte stream if the task is dropped before or during the transfer.
    IOUtils.closeQuietly(inputStream);
  }

  @Override
  public synchronized void run() {
    // Order matters: fromData fills fileData and fileSize, initNow wraps fileData in the counting
    // stream, and the monitor needs both size and stream to report progress.
    fromData();

    initNow();
    final FlexProgressMonitor progressMonitor = new FlexProgressMonitor((int)fileSize, inputStream);
    progressMonitor.start(result, ackResult);

    dlStatusHandler = new MyFlexStatusHandler(device, progressMonitor);
    device.getConnMan().downloadWithStatus(remoteFile, fileSize, inputStream, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Locks on the task itself, the same lock run holds, so ack handling never overlaps with
        // run or with another event, and events arriving after the task is done are ignored.
        synchronized (FlexActionDownload.this) {
          if(!isDone()) {
            pendingDownloadAttempts--;
            Transaction transaction = (Transaction)e.getSource();
            boolean ack = transaction.succeeded();
            String errorCode = transaction.getErrorCode();

            LbasAckResult ackRes = new LbasAckResult(ack, errorCode);
            ackResult = ackRes;

            FlexActionDownloadResult myResult = result;

            myResult.getInfoFromPackHandler(dlStatusHandler);
            progressMonitor.updateAck(device, dlStatusHandler.getLastInfo(), dlStatusHandler.getLastStatus());

            logActionResult(device, ack, ackRes, myResult);

            if(pendingDownloadAttempts == 0) {
              progressMonitor.stop();
              finishedTime = System.nanoTime();
              finish();
            }
          }
        }
      }
    }, dlStatusHandler);
  }

  protected void finish() {


    // Closes the stream and takes a last snapshot of the handler only while the task is still
    // open; showDialog and succeed then run on the event thread.
    if(!isDone()) {
      IOUtils.closeQuietly(inputStream);

      MyFlexStatusHandler handler = dlStatusHandler;
      FlexActionDownloadResult myResult = result;
      myResult.getInfoFromPackHandler(handler);
    }

    final FlexActionResultDialogData xdata = getDialogData();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        showDialog(xdata);
        succeed();
      }
    });
  }

  private void showDialog(FlexActionResultDialogData xdata) {
    AbstractDialog dialog = new FlexActionResultDialog(IntusRemoteConf.getMainWindow(), "common.lbasflex_result", xdata);
    dialog.showDialog(IntusRemoteConf.getMainWindow());
    dialog.dispose();
  }

  private FlexActionResultDialogData getDialogData() {
    FlexActionResultDialogData data = new FlexActionResultDialogData();

    LbasAckResult ackres = ackResult;


    boolean ack = ackres.isAck();
    boolean actionDone = result.isActionDone();
    boolean actionSucc = result.isSuccessful();
    boolean ok = ack && actionDone && actionSucc;

    String nackMsg = ackres.getErrorCode();

    data.command = command;
    data.success = ok;
    data.errorMap = result.getErrorMap();
    data.errorMap.addAction(device.getSerial(), getLastActionDescription(result));
    String msg2;
    if (!ok) {
      Integer rc =result.getFinishedReturnValue();

      // Picks the first matching reason: a negative device return code first (rc -3 is shown
      // through key lbas.action.rc_err3), then a NACK error code, then a failed reader status,
      // else a generic error text.
      if (rc!=null && rc.intValue()<0)
        msg2 = TextManager.get("label.lbas_terminal_fail_rc") + ": " + getTranslatedRC(rc.intValue());
      else if (nackMsg!=null)
        msg2 = TextManager.get("label.lbas_terminal_fail_nack")+": "+nackMsg;
      else if(!actionSucc)
        msg2 =  TextManager.get("label.lbas_terminal_reader_status");
      else
        msg2 =  TextManager.get("label.lbas_terminal_unknown_error");
    }
    else
      msg2 = TextManager.get("label.lbas_terminal_ok");

    data.msg2 = msg2;
    
    return data;
  }

  private String getLastActionDescription(FlexActionDownloadResult result) {
    if(result.getFinishedAction()==null)
      return "";

    return result.getFinishedAction().getDescription();
  }

  public void setActionData(LBusAction actiondata) {
    this.actiondata = actiondata;
  }

  private static String getTranslatedRC(int iRC) {
    String key;

    // Builds the text key from the sign: -3 gives lbas.action.rc_err3 and 5 gives
    // lbas.reader.rc_succ5. Without such a key, the generic value text is shown with the raw
    // number in brackets.
    if(iRC<0)
      key = "lbas.action.rc_err"+(-iRC);
    else
      key = "lbas.reader.rc_succ"+iRC;

    boolean hasTranslation = TextManager.getInstance().containsKey(key);
    if(hasTranslation)
      return TextManager.get(key);
    else
      return TextManager.get("lbas.action.rc_value") + " ("+iRC+")";
  }


  private void fromData() {
    // An action set through setActionData wins; otherwise the inherited data field must hold an
    // LBusAction, or the cast fails.
    LBusAction action = actiondata!=null ? actiondata : (LBusAction)data;

    command = action.getActionCommand();

    logActionDetail(action);

    // Throws IllegalArgumentException unless the action holds exactly one supported flex command,
    // so run stops before any transfer starts.
    result.expectedResults(action);

    byte[] bdata;
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(LBusAction.class);

      Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
      jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      jaxbMarshaller.marshal(action, bas);
      bdata = bas.toByteArray();
    } catch (JAXBException e) {
      // JAXB failures are rethrown unchecked, which ends run before the stream or the monitor
      // exist.
      throw new IllegalArgumentException("cannot generate XML data",e);
    }

    // fileSize is the byte count of the formatted XML and is passed both to the monitor and to the
    // download call.
    fileSize = bdata.length;
    fileData = bdata;

    Test.logFileFromRemoteConf(device, fileData, remoteFile);
  }

  private void logActionStart(IntusDevice device, String action) {
    MyLogger.getInstance().logLBusActionStart(device.getSerial(), action);
  }

  private void logActionDetail(LBusAction action) {
    for (Action a : action.getAction()) {
      MyLogger.getInstance().logLBusActionDetail(a);
    }
  }

  private void logActionResult(IntusDevice device, boolean ack, LbasAckResult ackRes, final FlexActionDownloadResult myResult) {
      boolean actionDone = myResult.isActionDone();
      boolean allSuccessfull = myResult.isSuccessful();
      boolean allOK = ack && actionDone && allSuccessfull;

      String nackMsg = ackRes.getErrorCode();

    MyLogger.getInstance().logLBusActionResult(device.getSerial(), allOK, nackMsg);
  }

  private void initNow() {
    inputStream = new CountingInputStream(new ByteArrayInputStream(fileData));

    logActionStart(device, command);
  }

  public long getFinishedTime() {
    return finishedTime;
  }
}
