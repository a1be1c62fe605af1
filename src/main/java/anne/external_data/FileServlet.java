/*
 * Answers HTTP GET requests for stored files, choosing the file from the path info: /nid/<nid>,
 * /gnid/<nid>/<peer nid>/<ext:size:finger>, /a2a_neurons/<a>/<b>/<name> or /a2a_cache/<name>. Each
 * branch resolves a File and sets flags that steer what happens next. If a nid or gnid file is
 * missing locally, the servlet does not return 404. Instead it starts or checks a transfer from
 * peers through ANTORUS and replies with one of its own status codes and a plain-text body, or
 * reports that the feature is off. A file that exists is streamed with content type, length,
 * cache, CORS and, for nid-based requests, download-name headers.
 */
package anne.external_data;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNE;
import anne.ANTOR.ANTORUS;
import anne.ANTOR.Antor;
import anne.gui.RelonDataEntry;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends HttpServlet {
	
	/**
	 * These numbers are sent as HTTP status codes; 287, 297 and 444 fall outside the standard set,
	 * so clients must recognize them by their value.
	 */
	public static final int ANTOR_INITIATED = 202;
    public static final int ANTOR_CANNOT_INIT = 287;
    public static final int ANTOR_OFF = 297;
    public static final int ANTOR_FILEREADY = 200;
    public static final int ANTOR_NID_DOES_NOT_EXIST = 400;
    public static final int ANTOR_INVALID_PATH_FORMAT = 444;  
    public static final int ANTOR_SERVLET_ERROR = 500;
    
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Path info is the part after the servlet mapping; without it there is nothing to resolve.
    	if (request == null || request.getPathInfo() == null) {
    		response.sendError(ANTOR_SERVLET_ERROR, "problem with the request"); 
    		return;
    	}

        // The leading slash yields an empty first element, so "/nid/123" splits into ["", "nid",
        // "123"] (length 3) and index 1 holds the folder; trailing empty strings are dropped by
        // split.
        String[] pathParts = request.getPathInfo().split("/");

        // Only a coarse bound: nid needs exactly 3 parts, gnid and a2a_neurons need 5, and
        // a2a_cache reads only index 2, so it accepts 3 to 5 parts and ignores any extras.
        if (pathParts.length != 5 && pathParts.length != 4 && pathParts.length != 3) {
        	response.sendError(ANTOR_INVALID_PATH_FORMAT, "invalid path parts length.");
            return;
        }

        String a2a_folder = pathParts[1];
        String path = "";
        
        String num1 = "";
        String num2 = "";
        String imageName = "";

        File theFile = null;


        // bDOINGNEURON allows the leading-slash retry for a missing file; bDOING_NID starts a peer
        // transfer when the file is missing and adds the Content-Disposition header; bDOINGGHOST
        // sends the transfer to one named peer.
        Boolean bDOINGNEURON = false;
        Boolean bDOINGGHOST = false;
        Boolean bDOING_NID = false;
        
        AnneFileNDE afile = null;
        Long nid = null;
        Long gnid = null;
        Long gpeer_nid = null;
        String ext = null;
        Long expected_filesize = 0L;
        String finger = null;

        // A record in the ANNE data space with a zero super-relon count is rejected the same way
        // as a missing record.
        if (a2a_folder.equals("nid") && pathParts.length == 3) {
        	String nidlongstr = pathParts[2];
        	nid = Conversions.getSignedLong(nidlongstr);
        	
        	afile = AnneFiles.getInstance().getFileRecord(nid, true, RelonDataEntry.DATA_SPACE.ANNE); 
    		
        	if ((afile == null) || (afile.getSuperRelonCnt() == 0)) {
        		response.sendError(ANTOR_NID_DOES_NOT_EXIST, "Invalid file nid");
        		return;
        	}
        	
        	String pathstring = afile.getPath();
        	
        	System.out.println(pathstring);
        	
        	theFile = new File(pathstring);
        	bDOINGNEURON = true;
        	bDOING_NID = true;

        } else if (a2a_folder.equals("gnid") && pathParts.length == 5) {
        	String nidlongstr = pathParts[2];
        	String peernidlongstr = pathParts[3];
        	// split never yields null, but "/gnid/5//png:10:f" gives an empty segment here.
        	if ((peernidlongstr == null || peernidlongstr.length() == 0)) {
        		NetworkParametersAnneBase.getInstance().antorLog("must have peernidlongstr antor ghost/local request"); 
        		response.sendError(ANTOR_INVALID_PATH_FORMAT, "must have peer nid");
        		return;
        	}
        	
        	// last part is ext:size:finger
        	String extsizefinger = pathParts[4];
        	// "png:2048:abc" gives ext "png", size 2048 and finger "abc"; fewer than three parts,
        	// or a non-numeric size, throws an exception that leaves doGet.
        	String[] extsizefingerparts = extsizefinger.split(":");
        	ext = extsizefingerparts[0];
        	expected_filesize = Long.parseLong(extsizefingerparts[1]);
        	finger = extsizefinger = extsizefingerparts[2];
        	
        	gnid = Conversions.getSignedLong(nidlongstr);
        	gpeer_nid = Conversions.getSignedLong(peernidlongstr);
        	
        	
        	// A peer nid that converts to null or 0 is rejected before any record lookup.
        	if (gpeer_nid == null || gpeer_nid == 0) {
        		NetworkParametersAnneBase.getInstance().antorLog("must have gnid on antor ghost/local request"); 
        		response.sendError(ANTOR_INVALID_PATH_FORMAT, "must have peer nid");
        		return;
        	}
        	
        	bDOINGGHOST = true;
        	
        	// The record comes from the LOCAL_ONLY space; the size and finger from the URL are
        	// written onto it before its path is built with the requested extension.
        	afile = AnneFiles.getInstance().getFileRecord(gnid, true, RelonDataEntry.DATA_SPACE.LOCAL_ONLY); 
    		
    		String pathstring = "";
    		
    		if (afile != null) {
    			afile.setSize(expected_filesize);
           		pathstring = afile.getPath(ext);
           		afile.setFinger(finger);
        		System.out.println(pathstring);
        		theFile = new File(pathstring);
        	} else {
        		response.sendError(ANTOR_NID_DOES_NOT_EXIST, "Invalid file nid");
        		return;
        	}
        	bDOINGNEURON = true;
        	bDOING_NID = true;

        	
        } else if (a2a_folder.equals("a2a_neurons")) {
        	
        	
            if (pathParts.length != 5) {
            	response.sendError(ANTOR_INVALID_PATH_FORMAT, "invalid path parts length.");
            	return;
            }
            // A canonical-path check follows, so "/a2a_neurons/../../x" resolves outside the
            // working directory and gets 400.
            path = ANTORUS.getA2ANeuronWorkingDir();
            num1 = pathParts[2];
            num2 = pathParts[3];
            imageName = pathParts[4];
            theFile = new File(path, num1 + "/" + num2 + "/" + imageName);
            if (!isInsideDir(path, theFile)) {
            	response.sendError(400, "invalid path");
            	return;
            }
            bDOINGNEURON = true;
            
        } else if (a2a_folder.equals("a2a_cache")) {
        	
            path = ANTORUS.getA2ACacheWorkingDir();
            imageName = pathParts[2];
            theFile = new File(path, imageName);
            if (!isInsideDir(path, theFile)) {
            	response.sendError(400, "invalid path");
            	return;
            }
            // Cache files are not neurons, so a missing one goes straight to the 404 check below.
            bDOINGNEURON = false;
            
        } else {
        	response.sendError(400, "must be a2a_neurons or a2a_cache here"); 
    		return;
        }

        
        // Only the a2a_neurons branch sets path, num1, num2 and imageName, so the retry without
        // the leading slash of path applies to that branch alone.
        if (!theFile.exists()) {
        	//if the neuron doesn't exist set this ant-or in motion
        	
        	if (bDOINGNEURON && (path.startsWith("/")) && (num1.length() > 0) && (num2.length() > 0) && (imageName.length() > 0 )) {
        		//E:\\ has at least one leading slash
        		theFile = new File(path.substring(1), num1 + "/" + num2 + "/" + imageName);
        	} 
            // Every branch inside returns, so a missing nid or gnid file never reaches the 404
            // below.
            if (bDOING_NID) {
            	
            	// With the A2A_ANTOR_PROVIDER property off, the client receives 297 and the text
            	// "antor is off".
            	if (ANNE.getPropertyService().getBoolean(Props.A2A_ANTOR_PROVIDER)) {
      
            		// Looked up for every nid request but read only on the non-ghost path below.
            		Antor antortest = ANTORUS.getInstance().getInMemAntorByNid(afile.getNid());

            		if (bDOINGGHOST) {
            			// A ghost request goes only to the peer named in the URL; if that peer is
            			// unknown, the reply is 287.
            			Peer ghostOwnerPeer = Peers.getPeerByNid(gpeer_nid); 
            			if (ghostOwnerPeer == null) {
            				response.setStatus(ANTOR_CANNOT_INIT);
            				response.setContentType("text/plain");
            				PrintWriter writer = response.getWriter();
            				writer.write("Could not find ghost owner peer " + gpeer_nid + ", code:" + ANTOR_CANNOT_INIT);
            				writer.flush();
                        	writer.close(); 
            				return;
            			}
            			
            			Antor antor = ANTORUS.getInstance().requestFileFromPeer(afile, ghostOwnerPeer, 512);
            			if (antor != null) {
            				   				
            				// Echoes the finger taken from the URL, which was also stored on the
            				// record above.
            				response.setHeader("stored_finger", finger);
                            response.setStatus(ANTOR_INITIATED);
                            response.setContentType("text/plain");
                            PrintWriter writer = response.getWriter();
                            String responseBody = "antor initiated for nid "+ gnid + " code:" + ANTOR_INITIATED;
                            writer.write(responseBody);
                            writer.flush();
                        	writer.close(); 
                            return;
            			}
		                
            			response.setStatus(ANTOR_CANNOT_INIT);
		                response.setContentType("text/plain");
		                PrintWriter writer = response.getWriter();
		                writer.write("ghost antor peer error, code:" + ANTOR_CANNOT_INIT);
		                writer.flush();
	                	writer.close();
		                return;
		                	
            		}
            		
            		
            		// An in-memory transfer that already has ants is advanced with
            		// getNextAntFromAnyone and reported as 202 "already in progress", and no new
            		// request is made.
            		if (antortest != null && antortest.ants.size() > 0) {
            			
            			antortest.getNextAntFromAnyone();
            			
            			response.setHeader("stored_finger", afile.getFinger());
        				
            			
            			response.setStatus(ANTOR_INITIATED);
	                    response.setContentType("text/plain");
	                    PrintWriter writer = response.getWriter();
	                    String responseBody = "antor already in progress for nid "+ afile.getNidLongstr() + " code:" + ANTOR_INITIATED;
	                    writer.write(responseBody);
	                    writer.flush();
	                    writer.close(); 
            			return;
            		} else {
            			// A null return means the request to peers started and gives 202; any
            			// other string is sent back as the body with 287.
            			String msg = ANTORUS.getInstance().requestFileFromPeers(afile, 512);
    	    			if (msg == null) {
                            
    	    				response.setHeader("stored_finger", afile.getFinger());
                            response.setStatus(ANTOR_INITIATED);
                            response.setContentType("text/plain");
                            
                            PrintWriter writer = response.getWriter();            		                
                            String responseBody = "antor initiated for nid "+ afile.getNidLongstr() + " code:" + ANTOR_INITIATED;
                            writer.write(responseBody);
                            writer.flush();
                            writer.close();
                            return;
                        }
                        response.setStatus(ANTOR_CANNOT_INIT);
                        response.setContentType("text/plain");
                        
                        PrintWriter writer = response.getWriter();
                        writer.write( msg + " code:" + ANTOR_CANNOT_INIT);
                        writer.flush();
                    	writer.close(); 
                    	return;
            		}
            		
                
                } else {
                	response.setStatus(ANTOR_OFF);
                    response.setContentType("text/plain");
                    
                    PrintWriter writer = response.getWriter();
                    writer.write("antor is off");
                    writer.flush();
                	writer.close(); 
                    return;
                }
            }
            // Reached by a2a_neurons and a2a_cache requests, after the a2a_neurons path may have
            // been rebuilt without its leading slash.
            if (!theFile.exists()) {
            	response.sendError(404, "file not found");
            	return;
            }
        }

        // Get content type
        response.setContentType(getServletContext().getMimeType(theFile.getName()));

        // Set content length
        response.setHeader("Content-Length", String.valueOf(theFile.length()));

        // Set cache headers
        response.setHeader("Cache-Control", "public, max-age=3600");
        // 3600000 ms is one hour, matching max-age=3600 seconds above.
        response.setDateHeader("Expires", System.currentTimeMillis() + 3600000);
        
        
        // Set the Content-Disposition for a neuron to trigger the browser's download prompt with the neuron text name

        if (bDOING_NID) {
        	
        	// nid is set only by the nid branch, so gnid requests take the name from gnid; the
        	// name is placed inside the quotes as returned.
        	String neuroname = DBHelper.getTextFromNid(nid != null ? nid : gnid);
        	response.setHeader("Content-Disposition", "attachment; filename=\"" + neuroname + "\"");

        }
        
        
        // Set ETag, Last-Modified and CORS headers
        response.setHeader("ETag", imageName);
        response.setDateHeader("Last-Modified", theFile.lastModified());
        response.setHeader("Access-Control-Allow-Methods", "GET, OPTIONS");
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, Authorization");

        // Copy file content to output stream
        try (FileInputStream inStream = new FileInputStream(theFile);
             OutputStream outStream = response.getOutputStream()) {
            // try-with-resources closes both streams even when a read or write fails partway; the
            // copy uses a 1 KB buffer.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        }
    }
    
    // Checks that the resolved file stays inside the given base directory
    private static boolean isInsideDir(String dir, File file) throws IOException {
    	// Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole name
    	// elements, so ".../cache2/a" is not inside ".../cache"; canonicalization failures throw
    	// IOException to the caller.
    	return file.getCanonicalFile().toPath().startsWith(new File(dir).getCanonicalFile().toPath());
    }
    
}
