/*
 * Declares the accepted command-line options for CLI: help, the three commands reset, upload and
 * download, and their arguments. jopt-simple enforces which options are mandatory for each command
 * and converts typed values during parsing.
 */
package de.solmevex.remoteconf.cli;

import de.solmevex.remoteconf.datatype.ResetData;

import joptsimple.OptionParser;

/** Parser für die Kommandozeilenargumente. */
class OptionSpecParser extends OptionParser {
    final CLI cli;

    /**
     * requiredIf makes an option mandatory only when one of the listed commands is present, so a
     * reset needs address, user, password, mgroup, rmode and sysreboot but no src or dst; the
     * three commands take no argument, and ofType converts the value to Integer, Boolean or the
     * ResetMode enum while parsing.
     */
    OptionSpecParser(CLI cli) {
        this.cli = cli;
        // help
        accepts("help", "display this help").forHelp();

        // reset
        accepts("reset", "send reset to device");

        // upoad
        accepts("upload", "receive file from device");

        // download
        accepts("download", "send file to device");

        // Address (IP or hostname)
        accepts("address", "hostname or IPv4/IPv6 address").requiredIf("reset", "upload", "download")
                .withRequiredArg();

        // Quelle oder Ziel
        accepts("src", "remote/local file (upload/download)").requiredIf("upload", "download")
                .withRequiredArg();
        accepts("dst", "local/remote file (upload/download)").requiredIf("upload", "download")
                .withRequiredArg();

        // Benutzer
        accepts("user").requiredIf("reset", "upload", "download").withRequiredArg();

        // Passwort
        accepts("password").requiredIf("reset", "upload", "download").withRequiredArg();

        // sysreboot
        accepts("sysreboot", "reset with system reboot").requiredIf("reset").withRequiredArg()
                .ofType(Boolean.class);

        // rmode
        accepts("rmode", "reset mode").requiredIf("reset").withRequiredArg().ofType(ResetData.ResetMode.class);

        // Maintenance group
        accepts("mgroup", "maintenance group").requiredIf("reset", "upload", "download")
                .withRequiredArg().ofType(Integer.class);
    }
}
