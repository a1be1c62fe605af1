/*
 * One traced entry into a synchronized section (see LOCKING_DEBUG); done() marks its exit.
 */
package anne.debug;

public class LD_OBJ {

    final long id;
    final String thread;
    final String where;
    final LOCKING_DEBUG.LD_STATUS status;
    final long started = System.currentTimeMillis();

    LD_OBJ(long id, String thread, String where, LOCKING_DEBUG.LD_STATUS status) {
        this.id = id;
        this.thread = thread;
        this.where = where;
        this.status = status;
    }

    public void done() {
        LOCKING_DEBUG.done(this);
    }
}
