/*
 * Multipart upload endpoint at /upload that stores a posted file in the local-only file space and
 * can upgrade it to a real record straight away. The part named file is copied into a temp file,
 * then handed with an optional name, ghost owner and approved-for nid to
 * a2aFileChooser.uploadFileToLocalOnly, and the resulting record is reloaded to build the JSON
 * reply. Every outcome is written as one JSON object to the response writer, and once the temp
 * file exists it is deleted on each exit path, including the catch block.
 */
package anne.http.localhost_only;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.gui.a2aFileChooser;
import anne.gui.a2aFileHelper;
import anne.gui.longbool;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The container keeps parts up to 10 MB in memory and spools larger ones to disk; a part over 1 GB
 * or a request over 2 GB makes getPart throw, which lands in the catch block as status bad.
 */
@WebServlet("/upload")
@MultipartConfig(maxFileSize = 1024 * 1024 * 1024L,        // 1 GB max file size
maxRequestSize = 2L * 1024 * 1024 * 1024, // 2 GB max request size
fileSizeThreshold = 1024 * 1024 * 10)      // 10MB threshold 
public class UploadFormDataServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		JsonObject returnJO = new JsonObject();
		PrintWriter out = resp.getWriter();
		File tempFile = null;
		try {
			if (LOCALHOSTONLY.isLocalRequest(req)){
				CDEBUG.printf(CDEBUG.GREEN, "(UploadNewFileFromFormData) called locally");



				// parseBoolean gives false for a missing value or for anything other than true in
				// any letter case, so upgrading is opt-in.
				Boolean upgrade = Boolean.parseBoolean(req.getParameter("upgrade_to_real"));

				String override_name = req.getParameter("override_name");
				if (override_name != null) System.out.println("override_name:" + override_name);

				String ghost_owner = req.getParameter("ghost_owner");
				String approved_for = req.getParameter("approved_for_nid");

				// Get the uploaded file part
				Part filePart = req.getPart("file");

				// Check if a file was uploaded
				if (filePart == null || filePart.getSize() == 0) {
					returnJO.addProperty("file_uploaded", "false");
					returnJO.addProperty("status", "bad");
					returnJO.addProperty("reason", "No file uploaded");
					out.print(returnJO.toString());
					return;
				}

				// Create a temporary file to store the uploaded content
				tempFile = File.createTempFile("anne_upload_", ".tmp");
				// Backstop for exits that skip the explicit delete calls; the file is then removed
				// when the JVM ends.
				tempFile.deleteOnExit();

				// Copy the uploaded file content to the temporary file
				try (InputStream input = filePart.getInputStream();
						OutputStream output = new FileOutputStream(tempFile)) {
					// Streams in 8 KB chunks so the whole upload is never held in memory;
					// totalBytes is only used for the log line.
					byte[] buffer = new byte[8192]; // 8KB buffer
					long totalBytes = 0;
					int bytesRead;
					while ((bytesRead = input.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
						totalBytes += bytesRead;
					}
					CDEBUG.print3Color(CDEBUG.GREEN, "Uploaded %d bytes to temp file: %s", CDEBUG.BLUE, totalBytes+"", CDEBUG.YELLOW, tempFile.getAbsolutePath());
				}

				returnJO.addProperty("file_exists", "true");
				longbool lb = null;
				Long ghost_owner_nid = null;
				if (ghost_owner != null){
					ghost_owner_nid = Conversions.getSignedLong(ghost_owner);
				}
				Long approved_for_nid = null;
				if (approved_for != null){
					approved_for_nid = Conversions.getSignedLong(approved_for);
				}

				// An override_name takes precedence over the file name the client sent in the part
				// header.
				lb = a2aFileChooser.uploadFileToLocalOnly(tempFile,override_name != null ? override_name : filePart.getSubmittedFileName(),ghost_owner_nid,approved_for_nid);
				if (upgrade) {
					AnneFileNDE afr = NetworkParametersAnneBase.getInstance().getAF().loadOneLocal(lb.nid);
					// The record's type is set from the string INST before it is upgraded.
					afr.setNTypeFromStr("INST");
					Long new_nid = AnneFiles.upgradeFile(afr);
					// A null nid from upgradeFile is the failure signal; this path writes its own
					// reply and returns early.
					if (new_nid==null){
						returnJO.addProperty("status", "bad");
						returnJO.addProperty("reason","upgrade failed");
						tempFile.delete();
						out.print(returnJO.toString());
						return;
					}
					AnneFileNDE afr2 = NetworkParametersAnneBase.getInstance().getAF().loadOneReal(new_nid);

					JsonObject filejo = afr2.getJO();
					returnJO.add("filejo", filejo);
					returnJO.addProperty("nid", new_nid.toString());
					returnJO.addProperty("finger",afr2.getFinger());

				}
				else {
					AnneFileNDE afr = NetworkParametersAnneBase.getInstance().getAF().loadOneLocal(lb.nid);
					JsonObject filejo = afr.getJO(); 
					returnJO.addProperty("already_had_this_finger",lb.existing);
					returnJO.add("filejo", filejo);
					returnJO.addProperty("nid", lb.nid.toString());
					returnJO.addProperty("finger",afr.getFinger());
					// redoAntor is called only when an approved_for_nid was given, and only on the
					// non-upgrade path.
					if (approved_for_nid!=null){
						a2aFileHelper.redoAntor(lb.nid,afr.getExt());
					}
				}
				returnJO.addProperty("status", "good");

				// Clean up the temporary file
				tempFile.delete();
			}
			else {
				returnJO.addProperty("admin_error", "illegal attempt from non-localhost source");
				out.print(returnJO.toString());
				return;
			}
		} catch (Exception e) {
			// Any failure, including a bad ghost_owner or approved_for_nid value, is reported with
			// the exception message under error.
			e.printStackTrace();
			if (tempFile != null) tempFile.delete();
			returnJO.addProperty("status", "bad");
			returnJO.addProperty("error", e.getMessage());
		}

		// Shared write point for the success and exception paths; the early-return paths print
		// their own reply.
		out.print(returnJO.toString());
	}

	/**
	 * A GET only gets a JSON error body; the status code is left at its default.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// This servlet should only handle POST requests
		resp.setContentType("application/json");
		JsonObject error = new JsonObject();
		error.addProperty("error", "Use POST method for file uploads");
		resp.getWriter().print(error.toString());
	}
}
