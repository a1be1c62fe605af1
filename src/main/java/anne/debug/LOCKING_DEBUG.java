/*
 * Lock-entry tracing (switched on by the dev.debugThreads setting): each traced synchronized
 * section registers on entry with addSynFunc and calls done() on the returned LD_OBJ when it
 * leaves. Sections still open after a while are the ones a thread is stuck in; each entry and
 * exit is printed, and a stuck section is reported when a new one enters.
 */
package anne.debug;

import anne.utils.CDEBUG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LOCKING_DEBUG {

    public enum LD_STATUS {
        ENTER,
        DONE
    }

    /** Sections held longer than this are reported as stuck. */
    static final long STUCK_MS = 10_000;

    public static volatile boolean debugOn = false;

    private static final AtomicLong ids = new AtomicLong();
    static final Map<Long, LD_OBJ> open = new ConcurrentHashMap<>();

    public static void doDEBUG(boolean on) {
        debugOn = on;
        if (!on) {
            open.clear();
        }
    }

    public static LD_OBJ addSynFunc(String thread, String where, LD_STATUS status) {
        LD_OBJ ld = new LD_OBJ(ids.incrementAndGet(), thread, where, status);
        if (debugOn) {
            long now = System.currentTimeMillis();
            for (LD_OBJ other : open.values()) {
                if (now - other.started > STUCK_MS) {
                    CDEBUG.printf2(CDEBUG.RED, "(LOCKING_DEBUG) still inside after " + (now - other.started) + " ms:", CDEBUG.YELLOW,
                            other.thread + " @ " + other.where);
                }
            }
            open.put(ld.id, ld);
            CDEBUG.printf2(CDEBUG.CYAN, "(LOCKING_DEBUG) " + status + " " + where, CDEBUG.WHITE, thread);
        }
        return ld;
    }

    static void done(LD_OBJ ld) {
        if (open.remove(ld.id) != null) {
            CDEBUG.printf2(CDEBUG.CYAN, "(LOCKING_DEBUG) " + LD_STATUS.DONE + " " + ld.where, CDEBUG.WHITE,
                    ld.thread + " after " + (System.currentTimeMillis() - ld.started) + " ms");
        }
    }
}
