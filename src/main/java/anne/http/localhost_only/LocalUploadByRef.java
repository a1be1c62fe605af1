/*
 * Accepts a multipart file upload from a loopback caller and stores it in the local-only area.
 * processRequest parses the form into a file stream and optional metadata, picks a default name,
 * and hands off to processFileUpload. That method copies the stream into a temporary file, passes
 * it to a2aFileChooser.uploadFileToLocalOnly, loads the resulting record by its nid, and returns
 * that record's JSON with "path" added. The temporary file is deleted whether or not the upload
 * succeeds. Failures come back as JSON objects rather than exceptions.
 */
package anne.http.localhost_only;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.gui.a2aFileChooser;
import anne.gui.longbool;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public final class LocalUploadByRef extends APIServlet.JsonRequestHandler {


    /**
     * These parameter names are registered with the handler in the constructor. The multipart
     * switch below matches literal strings, so renaming a constant does not change what is parsed.
     */
    public static String FILE_PARAMETER = "file";
    public static String FILE_NAME_PARAMETER = "fileName";
    public static String FILE_TYPE_PARAMETER = "fileType";
    public static String SOURCE_PARAMETER = "source";
    public static String ORIGINAL_REFERENCE_PARAMETER = "originalReference";



    public LocalUploadByRef() {
        super(new APITag[] {APITag.HYPERGRAPH, APITag.A2A, APITag.FILES, APITag.LOCALHOST_ONLY},
                FILE_PARAMETER, FILE_NAME_PARAMETER, FILE_TYPE_PARAMETER, SOURCE_PARAMETER, ORIGINAL_REFERENCE_PARAMETER);

    }


    @SuppressWarnings("Duplicates")
    @Override
    protected JsonElement processRequest(HttpServletRequest req)
            throws ParameterException {
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(UploadNewFileByPath) called locally");

            try {
                // Check if request is multipart
                if (!ServletFileUpload.isMultipartContent(req)) {
                    return JsonHelper.makeFailResponse("Request must be multipart/form-data");
                }

                // Configure upload factory
                DiskFileItemFactory factory = new DiskFileItemFactory();
                // Parts above the factory's in-memory threshold are spooled to the JVM temp
                // directory instead of being held in memory.
                factory.setRepository(new File(System.getProperty("java.io.tmpdir")));

                ServletFileUpload upload = new ServletFileUpload(factory);

                // Parse request
                List<FileItem> items = upload.parseRequest(req);

                // Initialize parameters
                String fileName = null;
                String fileType = null;
                String source = null;
                String originalReference = null;
                InputStream fileContent = null;
                long fileSize = 0;

                // Process form fields and file
                for (FileItem item : items) {
                    // Form fields and the file part may arrive in any order, and an explicit
                    // fileName or fileType field always wins. If the field comes first, the null
                    // checks skip the file part's own values; if it comes later, it overwrites
                    // them. For example, a part named "scan.png" followed by fileName=notes.png
                    // ends up as notes.png.
                    if (item.isFormField()) {
                        String fieldName = item.getFieldName();
                        String fieldValue = item.getString("UTF-8");

                        switch (fieldName) {
                            case "fileName":
                                fileName = fieldValue;
                                break;
                            case "fileType":
                                fileType = fieldValue;
                                break;
                            case "source":
                                source = fieldValue;
                                break;
                            case "originalReference":
                            // originalPath is accepted as another spelling of originalReference,
                            // and whichever arrives last is kept.
                            case "originalPath":
                                originalReference = fieldValue;
                                break;
                        }
                    } else {
                        // This is the file field
                        if (fileName == null) {
                            fileName = item.getName();
                        }
                        if (fileType == null) {
                            fileType = item.getContentType();
                        }
                        // When there are several file parts, only the last one's stream and size
                        // survive the loop.
                        fileContent = item.getInputStream();
                        fileSize = item.getSize();
                    }
                }

                // Validate required parameters
                if (fileContent == null) {
                    return JsonHelper.makeFailResponse("No file provided");
                }

                // Set defaults
                if (fileName == null || fileName.trim().isEmpty()) {
                    // A missing or blank name becomes "uploaded_file_" followed by the current
                    // epoch milliseconds.
                    fileName = "uploaded_file_" + System.currentTimeMillis();
                }


                // Process the upload
                JsonElement result = processFileUpload(
                        fileContent,
                        fileName,
                        fileType,
                        source,
                        originalReference,
                        fileSize
                );

                return result;

            } catch (FileUploadException e) {
                // FileUploadException is caught first so its message gets the upload-specific
                // prefix. Any other failure, such as a charset or stream error while reading
                // items, becomes a "Processing error" response.
                return JsonHelper.makeFailResponse("File upload error: " + e.getMessage());
            } catch (Exception e) {
                return JsonHelper.makeFailResponse("Processing error: " + e.getMessage());
            }

        } else {
            JsonObject jo = new JsonObject();
            jo.addProperty("admin_error", "illegal attempt from non-localhost source");
            return jo;
        }
    }


    private JsonElement processFileUpload(
            InputStream fileContent,
            String fileName,
            String fileType,
            String source,
            String originalReference,
            long fileSize) {

        File tempFile = null;
        try {
            // Create temporary file
            String tempDir = System.getProperty("java.io.tmpdir");
            // new File(fileName).getName() drops any directory part of the client's name, so
            // "docs/report.pdf" becomes annode_upload_<millis>_report.pdf inside the temp
            // directory.
            String tempFileName = "annode_upload_" + System.currentTimeMillis() + "_" + new File(fileName).getName();
            tempFile = new File(tempDir, tempFileName);

            // Copy stream to temp file
            try (InputStream in = fileContent; FileOutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fileContent.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }

            // Use existing uploadFileToLocalOnly method
            longbool lb = a2aFileChooser.uploadFileToLocalOnly(tempFile, fileName);

            // Get AnneFileNDE from the nid
            AnneFileNDE afr = NetworkParametersAnneBase.getInstance().getAF().loadOneLocal(lb.nid);

            JsonObject neuronData = afr.getJO();
            String path = afr.getPath();

            // Add path to the neuron data
            neuronData.addProperty("path", path);

            return neuronData;

        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("message", "Failed to process file: " + e.getMessage());
            return error;
        } finally {
            // This runs after both the success and error paths, so the temp copy does not outlive
            // this call. The result of delete is ignored.
            if (tempFile != null) tempFile.delete();
        }
    }
}
