/*
 * Holds one announcement message with its height and short title, and can turn it into a new-node
 * notice that offers to fetch annode zip files through ANTOR. msgNewNode stores the two zip nids
 * and names, sets bNEWNODE and appends a prompt to msg. The two invoke methods each start a
 * background thread that passes the stored nid and name to invokeAntor, so msgNewNode must run
 * first for them to have a file to fetch.
 */
package anne.utils;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNE;
import anne.ANNEGUI;
import anne.gui.JAVAGUIUTILS;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.props.Props;

import java.util.function.Consumer;

public class Announcement {

	public String msg;
	public int h;
	public int getH()
	{
		return h;
	}

	public String shortTitle;

	public Boolean bNEWNODE = false;
	public Long annodezip_nid;
	public Long annode64zip_nid;
	public String annodezip_name;
	public String annode64zip_name;
	public String v = null;

	public Announcement(String msg, int height, String shortTitle) {
		this.annodezip_nid = null;
		this.annode64zip_nid = null;
		this.bNEWNODE = false;
		this.msg = msg;
		this.h = height;
		this.shortTitle = shortTitle;
	}

	public void invokeAntorForNewANNODE_zip() {		
		new Thread(()->{			
			invokeAntor(this.annodezip_nid, this.annodezip_name);            
		}).start();
	}

	public void invokeAntorForNewANNODE_64zip() {		
		new Thread(()->{			
			invokeAntor(this.annode64zip_nid, this.annode64zip_name);            
		}).start();
		
	}


	/**
	 * Asks a2aFileHelper.upgradeNodeZip for the file and reports the outcome in dialogs: the
	 * returned code gives the immediate status, while the callback later reports the local path or
	 * a failure. A null result, or any code other than 400, 202, 287, 297 and 200, shows nothing.
	 */
	public void invokeAntor(Long filenid, String filename) {
		String filenidlongstr = Conversions.getUnsignedString(filenid);
		// The download link is the node's NODE_URI property followed by fileserve/nid/ and the
		// unsigned nid, so NODE_URI must end with a slash.
		String fserveuri = ANNE.getPropertyService().getString(Props.NODE_URI)
				+ "fileserve/nid/" + filenidlongstr;

		Consumer<String> callback = (rez) -> {
			if (rez != null) {
				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":)",
						 "<html>File is ready now unzip!<br><br>New annode zip: " + filenidlongstr
						+ "<br>Local path: " + rez
						+ "<br><br>Get zip in ur browser DL folder: <a href='" + fserveuri + "'>" + fserveuri + "</a><br><br>"
						 + "</html>" 
								,null,0,0,800,400);
			} else {
				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":(", "there was a problem");
			}
		};

		Integer result = a2aFileHelper.upgradeNodeZip(filenid, filename, callback);
		if (result != null) {
			if (result== 400) {
				// Bad Request
				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":(", "This file does not exist on ANNE.");
			} else if (result== 202) {
				// initiated
				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":)", "ANTOR initiated.  Will notify when file is acquired.");
			} else if (result== 287) {
				// no peers
				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":)", "No ANTOR peers found.  Get more frens!");
			} else if (result== 297) {
				// config not allow
				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":)",
						"Your annode has explicitly turned off ANTOR in its config.  No dice.");
			} else if (result== 200) {
				// already have.
				AnneFileNDE afile = AnneFiles.getInstance().getFileRecord(filenid, true,
						RelonDataEntry.DATA_SPACE.ANNE);
				// Code 200 means the file is already held, so its path is read from the local file
				// record instead of waiting for the callback.
				String pathstring =	afile.getPath();								

				JAVAGUIUTILS.info(ANNEGUI.getInstance(), ":)",
						"<html>File is ready now to unzip!<br><br>New annode zip: " + filenidlongstr
						+ "<br>Local path: " + pathstring
						+ "<br><br>Get zip in ur browser DL folder: <a href='" + fserveuri + "'>" + fserveuri + "</a><br><br>"
						 + "</html>"							
								,null,0,0,800,400);
			}
		}
	}
	
	public void msgNewNode(Long az, Long a64z, String az_name , String a64z_name) {
		this.annodezip_nid = az;
		this.annode64zip_nid =a64z;
		this.annodezip_name=az_name;
		this.annode64zip_name = a64z_name;
		this.bNEWNODE = true;
		// msg grows with each call, so calling this twice appends the prompt twice.
		this.msg = this.msg + "\n\n To use Antor to get the latest annode click Yes!";
		
	}
	

}
