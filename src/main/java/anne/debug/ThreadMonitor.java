/*
 * Prints the threads of the annode that are blocked or waiting, with the lock they wait for and
 * its owner, into a console pane (the optimizer view of the debug console).
 */
package anne.debug;

import anne.AnnePeerStream.StreamJTextPane;
import anne.utils.CDEBUG;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class ThreadMonitor {

    public static void getBlockThreads(StreamJTextPane pane) {
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        ThreadInfo[] infos = mx.dumpAllThreads(true, false);
        int shown = 0;
        for (ThreadInfo ti : infos) {
            if (ti == null) {
                continue;
            }
            Thread.State st = ti.getThreadState();
            if (st != Thread.State.BLOCKED && st != Thread.State.WAITING && st != Thread.State.TIMED_WAITING) {
                continue;
            }
            if (ti.getLockName() == null) {
                continue;
            }
            String owner = ti.getLockOwnerName() != null ? " held by " + ti.getLockOwnerName() : "";
            String at = ti.getStackTrace().length > 0 ? " at " + ti.getStackTrace()[0] : "";
            CDEBUG.print2ColorWithPane(pane, st == Thread.State.BLOCKED ? CDEBUG.RED : CDEBUG.YELLOW, ti.getThreadName() + " " + st,
                    CDEBUG.BLUE, ti.getLockName() + owner + at);
            shown++;
        }
        long[] deadlocked = mx.findDeadlockedThreads();
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "threads waiting on a lock", CDEBUG.BLUE, shown + " of " + infos.length);
        if (deadlocked != null) {
            CDEBUG.print2ColorWithPane(pane, CDEBUG.RED, "DEADLOCKED threads", CDEBUG.RED, deadlocked.length + "");
        }
    }
}
