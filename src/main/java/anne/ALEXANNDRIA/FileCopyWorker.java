/*
 * Uploads a list of files to local-only storage on a background thread. It hands each upload
 * result to the ALEXANNDRIA_OBJ as it finishes, then closes the progress dialog.
 */
package anne.ALEXANNDRIA;

import anne.gui.a2aFileChooser;
import anne.gui.longbool;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

public class FileCopyWorker extends SwingWorker<Void, Void> {

    private final JDialog dialog;
    private final ALEXANNDRIA_OBJ AFL; // Reference to ALEXANNDRIA_OBJ
	private final List<File> files;

    public FileCopyWorker( ALEXANNDRIA_OBJ AFL, final JDialog dialog, final List<File> files ) {
        this.AFL = AFL;
        this.dialog = dialog;
    	this.files = files;

    }

    @Override
    protected Void doInBackground() throws Exception {
		// Files are uploaded one at a time in list order, and the GUI callback runs on this worker
		// thread.
		for (File  f: files) {
			longbool lb=  a2aFileChooser.uploadFileToLocalOnly(f,null);
			AFL.addOneFileToGUI_uploadJob(lb); 	
		}
		return null;
    }

    @Override
    protected void done() {
        // Runs on the event thread after the background loop ends, even if it threw, so the dialog
        // always closes.
        dialog.dispose();
    }
}
