/*
 * Immutable pair of a reset mode and a sysboot flag, both fixed by the constructor and read back
 * through getters.
 */
package de.solmevex.remoteconf.datatype;

/**
 * local reset settings
 */
public class ResetData {

    public enum ResetMode {
        warm,
        audioclear,
        maskclear,
        cold,
        appclear,
        com,
        ice,
        autocloneconfclear,
        ieee8021xclear,
        credentialsclear
    }

    private final ResetMode resetMode;
    private final boolean sysboot;

    /**
     * Any mode may be combined with either sysboot value; nothing is validated here.
     */
    public ResetData(ResetMode resetMode, boolean sysboot) {
        this.resetMode = resetMode;
        this.sysboot = sysboot;
    }

    public ResetMode getResetMode() {
        return resetMode;
    }

    public boolean getSysboot() {
        return sysboot;
    }
}
