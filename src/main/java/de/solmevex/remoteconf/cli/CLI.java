/*
 * Turns the command line into one device task and starts it, or lets the caller fall back to the
 * GUI when headless is false. The constructor decides headless mode, parses the arguments with
 * OptionSpecParser, and either prints help or hands the parsed options to doHeadlessWork. That
 * method reads every option into a local value and collects all problems in one ValidationResult
 * instead of stopping at the first. Only when there are no errors does it build the login data and
 * one reset, upload or download task, wrap it in a StateContext and set the Start state. Because
 * setState runs doWork at once, the state chain begins inside the constructor call.
 */
package de.solmevex.remoteconf.cli;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.cli.states.Start;
import de.solmevex.remoteconf.cli.tasks.DownloadTask;
import de.solmevex.remoteconf.cli.tasks.ResetTask;
import de.solmevex.remoteconf.cli.tasks.UploadTask;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.tools.ExceptionHelper;

import java.io.PrintStream;
import java.net.InetAddress;

import joptsimple.OptionSet;

public class CLI {
    private static final String OPTSTR_HELP = "help";
    private static final String OPTSTR_RESET = "reset";
    private static final String OPTSTR_UPLOAD = "upload";
    private static final String OPTSTR_DOWNLOAD = "download";
    private static final String OPTSTR_ADDRESS = "address";
    private static final String OPTSTR_SOURCE = "src";
    private static final String OPTSTR_DESTINATION = "dst";
    private static final String OPTSTR_USER = "user";
    private static final String OPTSTR_PASSWORD = "password";
    private static final String OPTSTR_MAINTGROUP = "mgroup";
    private static final String OPTSTR_RMODE = "rmode";
    private static final String OPTSTR_SYSREBOOT = "sysreboot";
    /**
     * Fixed once in the constructor and only read afterwards through isHeadless.
     */
    private final boolean headless;

    /**
     * Schaltet die CLI-Schnittstelle ab.
     */
    public static final boolean DISABLE_CLI = true;

    /** PrintStream über den alle Ausgaben in Textform geleitet werden. */
    public static final PrintStream out = System.out;

    /**
     * Bestimmt, ob die CLI mit der übergebenen Kommandozeile im Headless Modus (Kommandozeilenschnittstelle) gestartet
     * werden soll oder nicht.
     */
    public CLI(String[] args) {
        // With DISABLE_CLI set to the constant true, this is false for any arguments, so the
        // parsing block below is skipped; if the constant were false, any non-empty argument array
        // would select headless mode.
        headless = !DISABLE_CLI && args.length > 0;
        if (headless) {
            OptionSpecParser parser = new OptionSpecParser(this);
            try {
                OptionSet options = parser.parse(args);
                if (options.has(OPTSTR_HELP)) {
                    // Help takes priority: only the usage text is printed and no task is started,
                    // even if other options are also given.
                    parser.printHelpOn(out);
                } else {
                    doHeadlessWork(options);
                }
            } catch (Exception e) {
                // Catches jopt-simple parse failures (unknown option, missing argument, a
                // requiredIf option absent, failed type conversion) and also anything thrown while
                // doHeadlessWork runs the state chain; only the message is printed before the
                // irregular exit.
                out.println(e.getMessage());
                IntusRemoteConf.exitIrregularly();
            }
        }
    }

    /** Headless Arbeitslogik. */
    private static void doHeadlessWork(OptionSet options) {
        // Errors are gathered here so that a single run reports every bad option at once; no task
        // is created until all checks below have run.
        ValidationResult result = new ValidationResult();
        // Wartungskanal einlesen
        Integer mgroup = null;
        try {
            // valueOf already returns an Integer, because OptionSpecParser declares mgroup with
            // ofType(Integer.class); any failure here is recorded rather than thrown.
            mgroup = (Integer) options.valueOf(OPTSTR_MAINTGROUP);
        } catch (Exception e) {
            result.addError("Invalid maintenance group");
        }

        // Passwort einlesen
        String password = null;
        try {
            password = (String) options.valueOf(OPTSTR_PASSWORD);
        } catch (Exception e) {
            ExceptionHelper.ignore(e);
        }

        // Quell- und Zieldatei einlesen
        String src = (String) options.valueOf(OPTSTR_SOURCE);
        String dst = (String) options.valueOf(OPTSTR_DESTINATION);

        // Benutzer einlesen
        LoginData.User user = null;
        try {
            // The name is matched against the LoginData.User constants by upper-casing it, so
            // "admin" and "ADMIN" are the same; an unknown name (IllegalArgumentException) and an
            // absent option (NullPointerException from toUpperCase) both end up as "Invalid user".
            user = LoginData.User.valueOf(((String) options.valueOf(OPTSTR_USER)).toUpperCase());
        } catch (Exception e) {
            result.addError("Invalid user");
        }

        // Adresse einlesen
        InetAddress address = null;
        try {
            // getByName accepts a host name as well as a literal IPv4 or IPv6 address; a name that
            // cannot be resolved is recorded as an error.
            address = InetAddress.getByName((String) options.valueOf(OPTSTR_ADDRESS));
        } catch (Exception e) {
            result.addError("Address could not be resolved");
        }

        ResetData.ResetMode rmode = null;
        try {
            // rmode and sysreboot are only required together with --reset; for upload or download
            // valueOf returns null and no error is added.
            rmode = (ResetData.ResetMode) options.valueOf(OPTSTR_RMODE);
        } catch (Exception e) {
            result.addError("Invalid reset mode");
        }

        Boolean sysreboot = null;
        try {
            sysreboot = (Boolean) options.valueOf(OPTSTR_SYSREBOOT);
        } catch (Exception e) {
            result.addError("Invalid sysreboot");
        }

        // will der Benutzer eine gültige Aufgabe erledigt haben?
        int cmdCount = 0;
        if (options.has(OPTSTR_DOWNLOAD)) {
            // Exactly one command must be present: for example, --upload --reset gives cmdCount 2
            // and the second error, and no command gives 0 and the first.
            cmdCount++;
        }
        if (options.has(OPTSTR_UPLOAD)) {
            cmdCount++;
        }
        if (options.has(OPTSTR_RESET)) {
            cmdCount++;
        }
        if (cmdCount == 0) {
            result.addError("Option --upload or --download or -- reset is missing");
        } else if (cmdCount > 1) {
            result.addError("Only one of --upload or --download or -- reset may be given");
        }

        if (!result.hasErrors()) {
            // alle Anmeldedaten korrekt eingelesen?
            LoginData loginData;
            // In debug PCS mode the password "authNone" yields null login data, which
            // ConnectedForLogin treats as "no login needed" and skips straight to LoggedIn.
            if (Test.isDebugPcsModeActive() && password.equals("authNone")) {
                loginData = null;
            } else {
                // toCharArray creates a separate char array for the password; ConnectedForLogin
                // calls wipePassword on this LoginData once the login request has been issued.
                loginData = new LoginData(user, mgroup, password.toCharArray());
            }

            // Reset starten
            if (options.has(OPTSTR_RESET)) {
                ResetTask task = new ResetTask(address, loginData, rmode, sysreboot);
                StateContext context = new StateContext(task);
                // The cmdCount check above ensures only one of these three blocks runs; setState
                // calls Start.doWork immediately, so the task begins executing within this call.
                context.setState(new Start(context));
            }
            // Upload starten
            if (options.has(OPTSTR_UPLOAD)) {
                UploadTask task = new UploadTask(address, loginData, src, dst);
                StateContext context = new StateContext(task);
                context.setState(new Start(context));
            }
            // Download starten
            if (options.has(OPTSTR_DOWNLOAD)) {
                DownloadTask task = new DownloadTask(address, loginData, src, dst);
                StateContext context = new StateContext(task);
                context.setState(new Start(context));
            }
        } else {
            // All collected messages are printed together, then the application exits irregularly
            // without starting any task.
            out.println(result.getMessagesText());
            IntusRemoteConf.exitIrregularly();
        }
    }

    /**
     * Ist true, wenn die Headless Schnittstelle (CLI) aktiv sein soll. Ist false, wird die GUI aktiviert.
     */
    public boolean isHeadless() {
        return headless;
    }
}
