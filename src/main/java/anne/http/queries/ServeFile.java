/*
 * Streams a stored file as an image. The nid is looked up with AnneFiles.getANNEFILE in the ANNE
 * data space, and the file's mimetype becomes the content type. a2aFileHelper.getBufferedImage
 * supplies the image, which ImageIO encodes using the file's extension as the format name.
 */
package anne.http.queries;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.http.APIServlet;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServeFile extends APIServlet.HttpRequestHandler {

public ServeFile() {
	super(new APITag[] {APITag.FILES}, "nid");
}

@Override
public void processRequest(HttpServletRequest req, HttpServletResponse resp) {
	try{
		Long filenid = Conversions.getSignedLong(req.getParameter("nid"));
		// A missing nid, an unknown file, or an absent mimetype or extension ends the request
		// without writing any body.
		if(filenid == null){
			return;
		}
		AnneFileNDE afr = AnneFiles.getANNEFILE(filenid, RelonDataEntry.DATA_SPACE.ANNE);

		if(afr == null){
			return;
		}

		if(afr.getMimetypeString() == null){
			return;
		}

		if(afr.getExt() == null){
			return;
		}

		resp.setContentType(afr.getMimetypeString());
		BufferedImage qrImage = a2aFileHelper.getBufferedImage(filenid, afr.getExt());					

		ImageIO.write(qrImage, afr.getExt(), resp.getOutputStream());
		resp.getOutputStream().close();
	}
	catch(IllegalArgumentException | IOException e){
		e.printStackTrace();
		// Resetting and setting status 500 are only possible while nothing has been sent; once
		// image bytes have been flushed the response is committed and is left as it is.
		if(!resp.isCommitted()){
			resp.reset();
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
  

}
}
