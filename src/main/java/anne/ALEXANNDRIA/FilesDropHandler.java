package anne.ALEXANNDRIA;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;

/** Files dropped on the ALEXANNDRIA window are uploaded to local-only storage (ALEXANNDRIA_OBJ.handleMultiUpload). */
public class FilesDropHandler extends TransferHandler {

	private final ALEXANNDRIA_OBJ alex;

	public FilesDropHandler(ALEXANNDRIA_OBJ alex) {
		this.alex = alex;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			alex.handleMultiUpload(files);
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
	}
}
