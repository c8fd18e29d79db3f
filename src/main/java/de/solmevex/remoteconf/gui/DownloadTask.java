/*
 * Each constant bundles a chooser filter, a size limit with its oversize message key, a target
 * file path and message keys for success and failure.
 */
package de.solmevex.remoteconf.gui;

enum DownloadTask {
    /**
     * The MASK limit is 10 * 1024 * 1024 = 10485760, while the AUDIO limit is 5242879, one below 5
     * * 1024 * 1024.
     */
    MASK(MyFileFilter.IGMA, 10* 1024 * 1024, "msg.masktoobig", "/intus/gui.igma", "msg.masksuccess", "msg.maskfailed"),
    AUDIO(MyFileFilter.IAA, 5* 1024 * 1024 - 1, "msg.audiotoobig", "/intus/audio.iaa", "msg.audiosuccess",
            "msg.audiofailed"),
    /**
     * Both configuration entries have no filter, a limit of -1 and no size message key.
     */
    CFG_LOGIN(null, -1, null, "/intus/sysconfig.xml", "msg.cfglogin_success", "msg.cfglogin_failed"),
    CFG_DATAPORT(null, -1, null, "/intus/tclconfig.xml", "msg.cfgdataport_success", "msg.cfgdataport_failed"),
    KEYBOARD(MyFileFilter.IKF, 50 * 1024, "msg.keyboardtoobig", "/intus/keyboard.qml", "msg.keyboardsuccess",
            "msg.keyboardfailed"),
    FIRMWARE(MyFileFilter.IFW, -1, null, "/intus/update.ifw", "msg.fwupdatesuccess", "msg.fwupdatesuccessreboot",
            "msg.fwupdatefailed"),
    LOGO(MyFileFilter.PNG, 512 * 1024, "msg.logotoobig", "/intus/custom/logo.png", "msg.logosuccess", "msg.logofailed");

    final MyFileFilter filter;
    final long maxSize;
    final String msgSizeExceeded;
    final String file;
    final String msgSuccess;
    final String msgSuccessReboot;
    final String msgFail;

    private DownloadTask(MyFileFilter filter, long maxSize, String msgSizeExceeded, String file, String msgSuccess,
            String msgFail) {
        // Passes null as the reboot key, so only FIRMWARE, the one seven-argument constant, has a
        // msgSuccessReboot.
        this(filter, maxSize, msgSizeExceeded, file, msgSuccess, null, msgFail);
    }

    private DownloadTask(MyFileFilter filter, long maxSize, String msgSizeExceeded, String file, String msgSuccess,
            String msgSuccessReboot, String msgFail) {
        this.filter = filter;
        this.maxSize = maxSize;
        this.msgSizeExceeded = msgSizeExceeded;
        this.file = file;
        this.msgSuccess = msgSuccess;
        this.msgSuccessReboot = msgSuccessReboot;
        this.msgFail = msgFail;
    }
}
