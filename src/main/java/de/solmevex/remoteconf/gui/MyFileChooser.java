package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tools.SettingsManager;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class acts like a singleton because it is instantiated by itself.
 */
@SuppressWarnings("serial")
public class MyFileChooser extends JFileChooser implements TcpStateListener {

    /** Stores the file filter that was chosen at first. Warning: It is updated by every replaceFileFilter call! */
    private MyFileFilter primarilyChoosenFileFilter = null;

    /**
     * When set, the group name is the settings key instead of the filter extension. Groups that
     * share an extension, such as certificate kinds, therefore remember separate directories.
     */
    private FileGroup savedGroup;

    /**
     * These enums represent different groups of files with the same file extension, like https certificates
     * and 802.1x Certificates.
     */
    public static enum FileGroup {
        HTTPS, IEEE8201_X;
    }

    /** Subclass which is responsible for instantiating MyFileChooser. */
    private static final class InstanceHolder {
        /**
         * Created on the first getInstance call; class initialization makes this happen once.
         */
        static final MyFileChooser INSTANCE = new MyFileChooser();
    }

    /*** Constructors ***/

    public static MyFileChooser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MyFileChooser() {
    }

    /**
     * This method will be called after a language change. The UI is updated so that the new locale is
     * used.
     */
    @Override
    public void setLocale(Locale l) {
        super.setLocale(l);
        // Recreates the UI delegate so its button and label texts use the new locale.
        updateUI();
    }

    @Override
    public void approveSelection() {
        String dialogTitle = getUI().getDialogTitle(this);
        File selectedFile = getSelectedFile();
        // Save dialogs check the name that will be used, including the filter's extension.
        if ((getDialogType() == SAVE_DIALOG) && (selectedFile != null) && (primarilyChoosenFileFilter != null)) {
            File named = withFilterExtension(selectedFile);
            if (named != selectedFile) {
                selectedFile = named;
                setSelectedFile(selectedFile);
            }
        }
        // A null selection is never approved.
        boolean approvable = (selectedFile != null);

        // Error checks
        if (approvable) {
            // Names are shortened to 50 characters for the warning dialogs.
            String fileName = StringUtils.abbreviate(selectedFile.getName(), 50);

            switch (getDialogType()) {
                case OPEN_DIALOG:
                    // Does selectedFile exist?
                    approvable = selectedFile.exists();
                    if (!approvable) {
                        JOptionPane.showMessageDialog(this, TextManager.get("msg.fileopen.doesntexist",
                                fileName), dialogTitle, JOptionPane.WARNING_MESSAGE);
                    }

                    // Can selectedFile be read?
                    if (approvable) {
                        FileReader reader = null;
                        try {
                            // Opening a reader only probes readability; it is closed right away in
                            // finally.
                            reader = new FileReader(selectedFile);
                        } catch (FileNotFoundException e) {
                            approvable = false;
                            JOptionPane.showMessageDialog(this, TextManager.get("msg.fileopen.notreadable",
                                    fileName), dialogTitle, JOptionPane.WARNING_MESSAGE);
                        } finally {
                            IOUtils.closeQuietly(reader);
                        }
                    }
                    break;

                case SAVE_DIALOG:
                    // Do we want to write on an existing file?
                    if (selectedFile.exists()) {
                        int rc = JOptionPane.showConfirmDialog(this, TextManager.get(
                                "msg.filesave.replacequestion", fileName), dialogTitle,
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        approvable = (rc == JOptionPane.YES_OPTION);

                        // Can the selected file be locked?
                        if (approvable) {
                            // Reset so that only a lock actually obtained approves the file.
                            approvable = false;
                            RandomAccessFile file = null;
                            try {
                                file = new RandomAccessFile(selectedFile, "rw");
                                FileChannel channel = file.getChannel();
                                // tryLock returns null if another program holds a lock. The lock
                                // is released when the file is closed in finally.
                                FileLock fileLock = channel.tryLock();
                                approvable = fileLock != null;
                            } catch (IOException e) {
                            } finally {
                                IOUtils.closeQuietly(file);
                            }
                            if (!approvable) {
                                JOptionPane.showMessageDialog(this, TextManager.get(
                                        "msg.filesave.notwritable", fileName), dialogTitle,
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }

                    }
                    // No? Can we write on a not-existing file?
                    else {
                        boolean creationSucceeded = false;
                        try {
                            // Writability is probed by creating the file and then deleting it
                            // again.
                            creationSucceeded = selectedFile.createNewFile();
                        } catch (IOException e) {
                        } finally {
                            FileUtils.deleteQuietly(selectedFile);
                        }

                        approvable = creationSucceeded;
                        if (!approvable) {
                            JOptionPane.showMessageDialog(this, TextManager.get("msg.filesave.notwritable",
                                    fileName), dialogTitle, JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    break;
            }
        }

        if (approvable) {
            if (getDialogType() == OPEN_DIALOG) {
                // Only open dialogs remember the directory; save dialogs do not update it.
                savePathOfFileFilter(selectedFile);
            }
            super.approveSelection();
        }
    }

    /**
     * Shows a dialog with this particular dialog title.
     * 
     * @param parent
     * @param titleKey Title key.
     * @return The same as {@link #showOpenDialog(Component)}
     */
    public int showOpenDialog(Component parent, String titleKey) {
        String dialogTitleBackup = this.getDialogTitle();
        this.setDialogTitle(TextManager.get(titleKey));
        int returnValue = this.showOpenDialog(parent);
        // Restored so later dialogs keep the previous title.
        this.setDialogTitle(dialogTitleBackup);
        return returnValue;
    }

    /**
     * Let the user choose a file.
     */
    @Override
    public int showSaveDialog(Component parent) throws HeadlessException {
        int result = super.showSaveDialog(parent);
        // replaceFileFilter must have been called first, because this filter is dereferenced.
        File selectedFile = this.getSelectedFile();
        if (selectedFile != null) {
            File named = withFilterExtension(selectedFile);
            if (named != selectedFile) {
                this.setSelectedFile(named);
            }
        }
        return result;
    }

    /**
     * The filter's first extension is appended if the lowercased extension differs, e.g. "report"
     * or "report.txt" with the HTML filter becomes "report.html" or "report.txt.html".
     */
    private File withFilterExtension(File file) {
        String extension = primarilyChoosenFileFilter.getExtension();
        if (extension.equals(FilenameUtils.getExtension(file.getPath().toLowerCase()))) {
            return file;
        }
        return new File(file.getAbsolutePath() + "." + extension);
    }

    /**
     * Replace a selected filter with these. JFileChooser brings some default filter, but it is confusing
     * to the user if there is more than one.
     */
    public void replaceFileFilter(FileGroup group, MyFileFilter filter) {
        replaceFileFilter(group, filter, "");
    }

    /**
     * Replace a selected filter with these. JFileChooser brings some default filter, but it is confusing
     * to the user if there is more than one.
     */
    public void replaceFileFilter(FileGroup group, MyFileFilter filter, String filename) {
        // Overwritten on every call, so it is always the most recently set filter.
        primarilyChoosenFileFilter = filter;
        savedGroup = group;
        // Removes the default all-files filter, so only the given filter is offered.
        resetChoosableFileFilters();
        setFileFilter(filter);

        // Load last visited position
        String path = getSavedPathOfFileFilter(group, filter);
        // With no saved path, setCurrentDirectory(null) falls back to the user's default
        // directory.
        File lastPathOfFileFilter = path != null ? new File(path) : null;

        // Change working directory
        setCurrentDirectory(lastPathOfFileFilter);
        setSelectedFile(new File(filename));
        setMultiSelectionEnabled(false);
    }

    /**
     * Saves the path to the selected file in the settings file. This way the user can
     * continue directly where he stopped searching for files.
     * 
     * @param file The selected file.
     */
    private void savePathOfFileFilter(File file) {
        File parentFile = file.getParentFile();
        String directory = parentFile.getPath();
        // Must use the same key as getSavedPathOfFileFilter: the lowercased group name, else the
        // filter's first extension.
        String extension = savedGroup != null ? savedGroup.name().toLowerCase() : primarilyChoosenFileFilter
                .getExtension();

        SettingsManager.getInstance().setFileFilterPath(extension, directory);
    }

    /**
     * Must be equal to {@link #savePathOfFileFilter(File)}
     */
    private static String getSavedPathOfFileFilter(FileGroup group, MyFileFilter filter) {
        if (group != null) {
            return SettingsManager.getInstance().getFileFilterPath(group.name().toLowerCase());
        } else {
            return SettingsManager.getInstance().getFileFilterPath(filter.getExtension());
        }
    }

    @Override
    public void tcpConnectionlost(TcpConnectionEvent e) {
        // An open dialog is cancelled when the TCP connection is lost.
        super.cancelSelection();
    }
}
