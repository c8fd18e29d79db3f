/*
 * Downloads one file, either read from disk or held in memory, to every device that has no error
 * yet in the given DeviceErrorHashMap, and collects each device's outcome back into that map. run
 * opens one counting stream per device and starts all transfers under one progress monitor. An
 * anonymous listener per device handles each transfer's result and counts down the outstanding
 * transfers; the last one calls finish. finish closes the streams and picks success, failure or a
 * partial-failure dialog depending on the remote file name, the collected errors and which devices
 * reported that they are rebooting.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.PackActionPartialFailureDialog;
import de.solmevex.remoteconf.gui.progressmonitoring.DownloadProgressMonitor;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

/**
 * Download runnable for multiple devices.
 */
public final class DownloadPack extends AbstractBlockingTaskPack {

   private final String remoteFile;
   /**
    * One stream per target device, so every transfer reads its own copy from the start; the
    * progress monitor sums their byte counts.
    */
   private HashMap<IntusDevice, CountingInputStream> inputStreams = new HashMap<IntusDevice, CountingInputStream>();
   /**
    * Exactly one of file and data is non-null, set by the chosen constructor; run opens a
    * FileInputStream when file is set, otherwise it wraps data.
    */
   private final File file;
   private final byte[] data;
   private final long fileSize;
   /**
    * Number of transfers whose callback has not arrived yet. It starts at the count of errorless
    * devices, because devices that already carry an error are never sent the file.
    */
   private int pendingDownloadAttempts = 0;
   /**
    * Devices whose transaction payload was Boolean.TRUE; finish passes them along when it
    * succeeds.
    */
   private List<IntusDevice> rebootingDevices = new Vector<IntusDevice>();
   private boolean hints;
   private long hintTimeout;

   public DownloadPack(DeviceErrorHashMap deviceErrorHashMap, String remoteFile, File file, long fileSize) {
      super("blockmsg.send", deviceErrorHashMap);
      this.remoteFile = remoteFile;
      this.file = file;
      this.data = null;
      this.fileSize = fileSize;
      this.pendingDownloadAttempts = deviceErrorHashMap.getErrorlessDevices().size();
   }

   public DownloadPack(DeviceErrorHashMap deviceErrorHashMap, String remoteFile, byte[] data, long fileSize) {
      super("blockmsg.send", deviceErrorHashMap);
      this.remoteFile = remoteFile;
      this.file = null;
      this.data = data;
      this.fileSize = fileSize;
      this.pendingDownloadAttempts = deviceErrorHashMap.getErrorlessDevices().size();
   }

   /**
    * Closes every stream opened by run, including those left open when run fails part-way with a
    * missing file.
    */
   public void discard() {
      for (InputStream stream : inputStreams.values()) {
         IOUtils.closeQuietly(stream);
      }
   }

   /**
    * The method holds the object's lock until all transfers have been issued. Listener callbacks
    * synchronize on the same object, so a callback from another thread waits until run returns
    * before it touches the counter or the map.
    */
   public synchronized void run() {
      try {
         for (final IntusDevice device : deviceErrorHashMap.getErrorlessDevices()) {
            if (file != null) {
               inputStreams.put(device, new CountingInputStream(new FileInputStream(file)));
            } else {
               inputStreams.put(device, new CountingInputStream(new ByteArrayInputStream(data)));
            }
         }
         // The int count is widened to long before the multiplication, e.g. 3 devices × 1000 bytes
         // gives a total of 3000 for the monitor.
         long sizeTotal = deviceErrorHashMap.getErrorlessDevices().size() * fileSize;
         final DownloadProgressMonitor progressMonitor = new DownloadProgressMonitor(sizeTotal, inputStreams.values());
         progressMonitor.start();
         for (final IntusDevice device : deviceErrorHashMap.getErrorlessDevices()) {
            CountingInputStream istream = inputStreams.get(device);
            ActionListener actionListener = new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                  synchronized (DownloadPack.this) {
                     // DO NOT enhance to if(isDone(){}else{} because we need to keep track of streams that must be closed
                     if (!isDone()) {
                        pendingDownloadAttempts--;

                        Transaction transaction = (Transaction) e.getSource();
                        if (!transaction.succeeded()) {
                           String errorMessage;
                           if (transaction.hasErrorMsgForGuiDisplay()) {
                              errorMessage = transaction.getErrorMsgForGuiDisplay();
                           } else {
                              // Without a displayable error the map stores the translated text of
                              // a generic hint key, so every failed device gets a non-null value
                              // and counts as erroneous.
                              errorMessage = TextManager.get("pack.error.seelogfile");
                           }
                           deviceErrorHashMap.put(device, errorMessage);
                        }

                        // Relocation by UDP is requested for every device that is not rebooting,
                        // whether or not its transfer succeeded.
                        if (Boolean.TRUE.equals(transaction.getPayload())) {
                           rebootingDevices.add(device);
                        } else {
                           Udp.getInstance().relocate(null, device);
                        }

                        // Only the last outstanding callback reaches zero, so the monitor stops
                        // and finish runs once.
                        if (pendingDownloadAttempts == 0) {
                           progressMonitor.stop();
                           finish();
                        }
                     }
                  }
               }
            };
            if (hints) {
               device.getConnMan().downloadWithHints(remoteFile, fileSize, istream, actionListener, hintTimeout);
            }
            else {
               device.getConnMan().download(remoteFile, fileSize, istream, actionListener);
            }
         }
      } catch (FileNotFoundException e) {
         fail("msg.filenotfound");
      }
   }

   /**
    * Runs once every transfer has reported back. It closes all streams first so that no branch
    * below leaves them open.
    */
   protected void finish() {
      // DO NOT return on isDone.
      if (!isDone()) {
         for (InputStream stream : inputStreams.values()) {
            IOUtils.closeQuietly(stream);
         }
         if (!"/intus/update.ifw".equals(remoteFile)) {// is this NOT a firmware update?
            // For the system and terminal configuration files the task succeeds with the rebooting
            // devices as payload even when some transfers failed.
            if ("/intus/sysconfig.xml".equals(remoteFile)) {
               succeed(null, rebootingDevices);
            }
            else if ("/intus/tclconfig.xml".equals(remoteFile)) {
               succeed(null, rebootingDevices);
            }
            else if (deviceErrorHashMap.isErrorless()) {
               if ("/intus/keyboard.qml".equals(remoteFile)) {
                  succeed("msg.keyboardsuccess");
               }
               else if ("/intus/gui.igma".equals(remoteFile)) {
                  succeed("msg.masksuccess");
               }
               else if ("/intus/audio.iaa".equals(remoteFile)) {
                  succeed("msg.audiosuccess");
               }
               else if ("/intus/custom/logo.png".equals(remoteFile)) {
                  succeed("msg.logosuccess");
               }
               else {
                  succeed();
               }
            } else {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     AbstractDialog dialog =
                     new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(),
                                                        "common.download", deviceErrorHashMap);
                     dialog.showDialog(IntusRemoteConf.getMainWindow());
                     dialog.dispose();
                     if (!deviceErrorHashMap.isFullyErroneous()) {
                        succeed();
                     } else {
                        fail();
                     }
                  }
               });
            }
         } else if (!rebootingDevices.isEmpty()) {
            succeed(null, rebootingDevices);
         } else {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  AbstractDialog dialog =
                  new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(),
                                                     "common.download", deviceErrorHashMap);
                  dialog.showDialog(IntusRemoteConf.getMainWindow());
                  dialog.dispose();
                  fail();
               }
            });
         }
      }
   }

   /**
    * It must be called before run, because run reads hints and hintTimeout when it chooses between
    * the two download calls.
    */
   public void setWithHints(long hintTimeout) {
      this.hints = true;
      this.hintTimeout = hintTimeout;
   }
}

/* EOF */
