package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.blockingtasks.common.RelocationActionListener;
import de.solmevex.remoteconf.gui.progressmonitoring.DownloadProgressMonitor;
import de.solmevex.remoteconf.tools.VirtualDeviceUtils;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

/**
 * Download runnable.
 */
public final class Download extends AbstractDeviceTask {

   private final String messageSuccess;
   private final String messageSuccessReboot;
   private final String messageFail;
   private final String[] files;
   private final long[] fileSizes;
   private final InputStream[] streams;
   /**
    * Number of transaction callbacks still expected. It starts at the number of files and drops by
    * one on every actionPerformed call.
    */
   private int downloadsPending;
   /**
    * ANDed over every transaction, so a single failed file makes the whole download fail.
    */
   private boolean updateSucceeded = true;
   private final DownloadProgressMonitor progressMonitor;
   private boolean hints;
   private long hintTimeout;
   private boolean norelocate;

   /**
    * Constructs a download operation with message parameters.
    *
    * @param device             connected device
    * @param files              array with file paths
    * @param fileSizes          array with file sizes
    * @param streams            array with input streams - all elements will be wrapped in <code>CountingInputStream</code>
    * @param parallel           {@code true} for parallel upload, {@code false} for sequential
    * @param messageSuccess     translation key of the success message
    * @param messageSuccessReboot translation key of the success reboot message
    * @param messageFail        translation key of the failure message
    */
   public Download(IntusDevice device,
                   String[] files,
                   long[] fileSizes,
                   InputStream[] streams,
                   boolean parallel,
                   String messageSuccess,
                   String messageSuccessReboot,
                   String messageFail) {
      super(device, "blockmsg.send");

      // The three arrays are matched by index: file i has size fileSizes[i] and its content is
      // read from streams[i].
      if (files.length != fileSizes.length || files.length != streams.length) {
         throw new IllegalArgumentException("The arrays file, fileSizes and streams must have the same length");
      }

      this.messageSuccess = messageSuccess;
      this.messageFail = messageFail;
      this.messageSuccessReboot = messageSuccessReboot;
      this.files = files;
      this.fileSizes = fileSizes;
      this.streams = streams;
      this.downloadsPending = files.length;

      // Virtual devices are served by VirtualDeviceUtils in run, so only real devices get the mode
      // set. Completion sets parallel mode back to true whatever was chosen here.
      if (!device.isVirtual()) {
         device.getConnMan().setParallelMode(parallel);
      }

      // Sum of all file sizes for the progress monitor, e.g. sizes 100 and 300 give 400.
      long totalSize = 0;
      for (long size : fileSizes) {
         totalSize += size;
      }

      List<CountingInputStream> countingStreams = new ArrayList<CountingInputStream>(streams.length);

      // The wrapper replaces the entry in the given array itself, so run passes the same counting
      // streams to the download that the monitor observes. Streams that already count are reused
      // as they are.
      for (int i = 0; i < streams.length; i++) {
         if (!(streams[i] instanceof CountingInputStream)) {
            streams[i] = new CountingInputStream(streams[i]);
         }
         countingStreams.add((CountingInputStream) streams[i]);
      }

      this.progressMonitor = new DownloadProgressMonitor(totalSize, countingStreams);
   }

   /**
    * Construct a download operator for a single download.
    *
    * @param device             connected device
    * @param file               string with file path
    * @param fileSize           file size
    * @param stream             corresponding input stream - will be wrapped in a <code>CountingInputStream</code>
    * @param messageSuccess     translation key of the success message
    * @param messageSuccessReboot translation key of the success reboot message
    *
    * @param messageFail        translation key of the failure message
    */
   public Download(IntusDevice device,
                   String file,
                   long fileSize,
                   InputStream stream,
                   String messageSuccess,
                   String messageSuccessReboot,
                   String messageFail) {
      // A single file is always sent with parallel mode off.
      this(device, new String[]{file}, new long[]{fileSize}, new InputStream[]{stream}, false,
           messageSuccess, messageSuccessReboot, messageFail);
   }

   /**
    * Stops progress reporting and closes every stream. This is for abandoning the task, since
    * normal completion closes the streams itself.
    */
   public void discard() {
      this.progressMonitor.stop();
      for (InputStream stream : streams) {
         IOUtils.closeQuietly(stream);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      // Every callback is counted, even after the task is done, so the count stays in step with
      // the transactions that were started.
      downloadsPending--;

      // DO NOT return on isDone. Only leave the loop block if all message answers have arrived.

      if (!isDone()) {

         updateSucceeded = updateSucceeded && transaction.succeeded();

         // Completion work runs once, on the last expected callback.
         if (downloadsPending == 0) {
            progressMonitor.stop();

            // perform relocation in case udp message will be sent

            if (Boolean.TRUE.equals(transaction.getPayload())) {
               device.setRebooting();
            }

            for (int i = 0; i < streams.length; i++) {
               IOUtils.closeQuietly(streams[i]);
            }

            // Parallel mode is restored to true for real devices, whatever the constructor set.
            if (!device.isVirtual()) {
               device.getConnMan().setParallelMode(true);
            }

            if (updateSucceeded && !device.isRebooting()) {
               // norelocate only suppresses relocation when there is no reboot. The reboot branch
               // always relocates.
               if (!norelocate)
                  Udp.getInstance().relocate(null, device);
               succeed(messageSuccess);
            } else if (updateSucceeded && device.isRebooting()) {
               // A firmware update is recognised only as a single file with exactly this path.
               if (files.length == 1 && "/intus/update.ifw".equals(files[0])) { // is this a firmware update?
                  Udp.getInstance().relocateRebootFW(new RelocationActionListener(device), device);
               } else {
                  Udp.getInstance().relocateReboot(new RelocationActionListener(device), device);
               }
               succeed(messageSuccessReboot);
            } else if (transaction.hasErrorMsgForGuiDisplay()) {
               fail(transaction.getErrorMsgForGuiDisplay(), true);
            } else {
               fail(messageFail);
            }
         }
      }
   }

   @Override
   public void run() {
      progressMonitor.start();
      // Downloads are started without waiting. The results arrive later through actionPerformed on
      // this task.
      for (int i = 0; i < files.length; i++) {
         if (!device.isVirtual()) {
            if (hints) {
               device.getConnMan().downloadWithHints(files[i], fileSizes[i], streams[i], this, hintTimeout);
            }
            else {
               device.getConnMan().download(files[i], fileSizes[i], streams[i], this);
            }
         } else {
            VirtualDeviceUtils.download(device.getSerial(), files[i], fileSizes[i], streams[i], this);
         }
      }
   }

   /**
    * Hints cannot be switched off again. The setting only takes effect if this is called before
    * run.
    */
   public void setWithHints(long hintTimeout) {
      this.hints = true;
      this.hintTimeout = hintTimeout;
   }

   /**
    * Only read on completion, and only in the branch without a reboot.
    */
   public void setNoRelocate(boolean norelocate) {
      this.norelocate = norelocate;
   }

}

/* EOF */
