/*
 * Entry point that chooses between a Swing GUI and a headless run, then hands off to ANNEGUI or to
 * ANNE.main with the original arguments. Command-line options, an explicit headless flag and the
 * JVM's own headless state can each force the non-GUI path. The arguments are kept in a static
 * field so master_reboot can later shut the node down and relaunch a fresh JVM with the same
 * arguments appended.
 */
package anne;

import anne.ANTOR.ANTORUS;
import anne.gui.ANNETheme;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts Anne with or without the GUI depending on headless status.
 */
public class Annode {
    /**
     * Static initializers run when the class loads, before main, so ANNE's version and blockchain
     * processor are fetched before any argument is parsed.
     */
    public static final String VERSION = ANNE.VERSION.toString();
    public static final BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
    /**
     * Stays null until main runs; master_reboot falls back to it when no GUI instance exists.
     */
    public static String[] saved_args = null;
    public static void main(String[] args) {
        System.out.println("Annode main.");
        saved_args = args;
        // FlatLaf setup runs before either branch, so it is applied even when the node ends up
        // headless.
        FlatLightLaf.setup();
        final Logger logger = LoggerFactory.getLogger(Annode.class);
        boolean canRunGui = true;
        System.setProperty("sun.java.command", "ANNODE");
        try {
            // Parses against ANNE's shared option set; the "h" option prints usage and returns
            // without starting the node.
            final CommandLine cmd = new DefaultParser().parse(ANNE.CLI_OPTIONS, args);
            if (cmd.hasOption("h")) {
                final HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp("java -jar anne-node.jar", "Anne Node version " + VERSION, ANNE.CLI_OPTIONS, "Check for updates with devs or node-updates.example/files (no github for ANNE, sorry)", true);
                return;
            }
            // Either "l" or "headless" turns the GUI off, and both lead to the same branch.
            if (cmd.hasOption("l")) {
                logger.info("Running in headless mode as specified by argument");
                canRunGui = false;
            } else if  (cmd.hasOption("headless")) {
                canRunGui = false;
                System.out.println("headless present");
            } 
        } catch (ParseException e) {
            // A parse failure is only logged, so the GUI decision goes ahead as if no options had
            // been given.
            logger.error("Error parsing arguments", e);
        }
        // Even without a flag, a JVM with no display forces the headless path.
        if (canRunGui && GraphicsEnvironment.isHeadless()) {
            logger.error("Cannot start GUI as running in headless environment");
            canRunGui = false;
        }
        if (canRunGui) {
            Boolean bANNETHEMESETUP = ANNETheme.setup();
            System.out.println("ANNE THEME INIT " + bANNETHEMESETUP);
            new ANNEGUI("Annode", "/images/anne_logo.png", VERSION, args);
        } else {
            System.out.println("ANNE THEME INIT FALSE");
            System.out.println("RUNNING WITH NO GUI");
            ANNE.main(args);
        }
    }

    /**
     * Restarts the node on a new thread: shuts ANNE down, removes the tray icon, starts a new JVM
     * with the same java binary and arguments, then exits this JVM with status 0, or with status 1
     * if any step throws.
     */
    public static void master_reboot() {
        new Thread(() -> {
            try {
                ANNE.shutdown(false);

                // Checks for a GUI instance, a tray icon and platform tray support before removing
                // the icon.
                if (ANNEGUI.getInstance() != null && ANNEGUI.getInstance().getTrayIcon() != null &&  SystemTray.isSupported()) {
                    SystemTray.getSystemTray().remove(ANNEGUI.getInstance().getTrayIcon());
                }
                // Get the command to run Java
                String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

                // Determine the code source location
                URI codeSource = Annode.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                File codeSourceFile = new File(codeSource);

                // Check if it is running from a JAR file
                boolean isJar = codeSourceFile.getName().endsWith(".jar");

                ProcessBuilder builder;
                if (isJar) {
                    // Path to the current JAR file
                    String jarPath = codeSourceFile.getPath();
                    builder = new ProcessBuilder(javaBin, "-jar", jarPath);
                } else {
                    // Running from a development environment
                    builder = new ProcessBuilder(javaBin, "-cp", System.getProperty("java.class.path"), "anne.ANNEGUI");
                    builder.directory(new File(ANTORUS.getRootWorkingDir()));
                }
                // Arguments come from the GUI instance when one exists, otherwise from saved_args;
                // null or empty adds nothing after the launch command.
                String[] args = getProgramArguments();
                if (args != null && args.length > 0) {
                    builder.command().addAll(Arrays.asList(args));
                }
                // The child shares this process's standard streams, so its output appears in the
                // same console.
                builder.inheritIO();
                builder.start();
                System.exit(0);
            } catch (final Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        }).start();
    }

    private static String[] getProgramArguments() {
        if (ANNEGUI.getInstance() != null) {
            return ANNEGUI.args;
        } else {
            return saved_args;
        }
    }

    /**
     * Returns the first JVM input argument that starts with -agentlib:jdwp, or a fixed default
     * jdwp setting when none was passed.
     */
    private static String getJdwpArg() {
        List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
        for (String arg : arguments) {
            if (arg.startsWith("-agentlib:jdwp")) {
                return arg;
            }
        }
        return "-agentlib:jdwp=transport=dt_socket,server=n,suspend=y,address=localhost:41265";  //default
    }
}
