package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.exceptions.AE_HTTP;

import brs.db.sql.Db;
import brs.http.API;
import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public final class getAllMyStuff_DL extends APIServlet.JsonRequestHandler {

  // Map to store export job status with filename as key
  private static final Map<String, String> exportJobs = new ConcurrentHashMap<>();

  public getAllMyStuff_DL() {
    super(new APITag[] { APITag.HYPERGRAPH }, "nid");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    Long identity_nid;
    try {
      identity_nid = Conversions.getNid(req, "nid", true);
    } catch (ParameterException e){
      return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
    }

    // Generate a unique filename
    String filename = "export_" + identity_nid + "_" + System.currentTimeMillis() + ".json";
    String fileUrl = "/files/" + filename;
    
    // Add job to tracking map
    exportJobs.put(filename, "PENDING");

    // Start the export process in a separate thread
    CompletableFuture.runAsync(() -> processExportJob(filename, identity_nid));

    // Return immediate response with file location
    JsonObject response = new JsonObject();
    response.addProperty("status", "building");
    response.addProperty("message", "Export file is being built and will be available at the URL below when complete.");
    response.addProperty("fileUrl", fileUrl);
    response.addProperty("filename", filename);
    response.addProperty("checkStatusUrl", "/anne?requestType=exportStatus&filename=" + filename); // To check build status
    
    return response;
  }
  
  private void processExportJob(String filename, long identity_nid) {
    int totalRecords = 0;
    try {
      exportJobs.put(filename, "PROCESSING");
      
      // Save the export in the web folder's files/, which the node serves as /files/<name>
      File folder = new File(API.webFolder(), "files");
      folder.mkdirs();
      File filePath = new File(folder, filename);
      
      // Start building the JSON response
      try (FileWriter writer = new FileWriter(filePath)) {
        // Create a Gson instance for JSON formatting
        Gson gson = new Gson();
        writer.write("{\"records\":[");
        
        // Get the ALL result set
        Collection<NarrRecord> allRecords = getAllMyStuff_lite(identity_nid, -1, true, Integer.MAX_VALUE, 0);
        
        boolean firstRecord = true;
        
        for (NarrRecord record : allRecords) {
          if (!firstRecord) {
            writer.write(",");
          }
          
          // Convert the database record to JSON
          JsonObject jsonRecord = new JsonObject();
          jsonRecord.addProperty("nid", record.getNid());
          jsonRecord.addProperty("from_nid", record.getFromNid());
          jsonRecord.addProperty("to_a", record.getToA());
          jsonRecord.addProperty("height", record.getHeight());
          jsonRecord.addProperty("type", record.getType());
          jsonRecord.addProperty("reln", record.getReln());
          jsonRecord.addProperty("text", record.getText());
          jsonRecord.addProperty("owned_by", record.getOwnedBy());
          jsonRecord.addProperty("sponsored_by", record.getSponsoredBy());
          jsonRecord.addProperty("annies", record.getAnnies());
          
          // Write the JSON record to the file
          writer.write(gson.toJson(jsonRecord));
          
          firstRecord = false;
          totalRecords++;
          
          // Flush and report progress every 10,000 records
          if (totalRecords % 10000 == 0) {
            writer.flush();
            exportJobs.put(filename, "PROCESSING: " + totalRecords + " records");
          }
        }
        
        // Close the JSON array and object
        writer.write("]}");
      }
      
      exportJobs.put(filename, "COMPLETED: " + totalRecords + " records");
    } catch (Exception e) {
      exportJobs.put(filename, "FAILED: " + e.getMessage());
      e.printStackTrace();
    }
  }

  public static Collection<NarrRecord> getAllMyStuff_lite(long identity_nid, int height, boolean bSPONSORED, int limit, int offset)
  {
    if(height == 0) {
      height = -1;
    }
    final int h = height;
    return Db.useConnection(conn -> {
      Collection<NarrRecord> dbRecordsA = new ArrayList<>();
      
      // Choose the appropriate query based on whether we need sponsored and owned by nids
      String sql;
      if (bSPONSORED) {
        sql = "SELECT * FROM narr " +
              "WHERE height > ? " + 
              "AND (from_nid = ? OR to_a = ? OR sponsored_by = ? OR owned_by = ?)";
      } else {
        sql = "SELECT * FROM narr " +
              "WHERE height > ? " + 
              "AND (from_nid = ? OR to_a = ? OR owned_by = ?)";
      }

      // Prepare and execute the query
      try (PreparedStatement stmt = conn.prepareStatement(sql)) {
        stmt.setInt(1, h);
        stmt.setLong(2, identity_nid);
        stmt.setLong(3, identity_nid);
        
        // Set remaining parameters based on query type
        if (bSPONSORED) {
          stmt.setLong(4, identity_nid);  // sponsored_by = ?
          stmt.setLong(5, identity_nid);  // owned_by = ?
        } else {
          stmt.setLong(4, identity_nid);  // owned_by = ?
        }
        
        // Set timeout to 2 minutes (120 seconds)
        stmt.setQueryTimeout(120);
        
        // Execute query and process results
        try (ResultSet rs = stmt.executeQuery()) {
          while (rs.next()) {
            // Create NarrRecord directly from ResultSet
            NarrRecord record = new NarrRecord();
            
            // Set all fields from the result set
            record.setNid(rs.getLong("nid"));
            record.setAnblId(rs.getLong("anbl_id"));
            record.setBe(rs.getLong("be"));
            record.setOwnedBy(rs.getLong("owned_by"));
            record.setSponsoredBy(rs.getLong("sponsored_by"));
            record.setOrigin(rs.getByte("origin"));
            record.setNtype(rs.getByte("ntype"));
            record.setFreeze(rs.getByte("freeze"));
            record.setTransactionId(rs.getLong("transaction_id"));
            record.setFromNid(rs.getLong("from_nid"));
            record.setType(rs.getByte("type"));
            record.setReln(rs.getLong("reln"));
            record.setToType(rs.getByte("to_type"));
            record.setToA(rs.getLong("to_a"));
            record.setToS(rs.getString("to_s"));
            record.setHeight(rs.getInt("height"));
            
            // Convert SQL timestamp to LocalDateTime for firstseen_tis
            Timestamp timestamp = rs.getTimestamp("firstseen_tis");
            LocalDateTime dateTime = timestamp != null ? timestamp.toLocalDateTime() : null;
            record.setFirstseenTis(dateTime);
            
            record.setRorigin(rs.getByte("rorigin"));
            record.setAnnies(rs.getLong("annies"));
            record.setRelonSponsor(rs.getLong("relon_sponsor"));
            record.setSysRefTxid(rs.getLong("sys_ref_txid"));
            record.setFlathexint(rs.getInt("flathexint"));
            record.setText(rs.getString("text"));
            
            dbRecordsA.add(record);
          }
        }
      } catch (SQLException e) {
        throw new RuntimeException("Database error in getAllMyStuff_lite for identity_nid: " + identity_nid, e);
      }
      return dbRecordsA;
    });
  }
  
  // Method to check the status of an export job
  public static JsonElement getExportStatus(String filename) {
    JsonObject response = new JsonObject();
    String status = exportJobs.getOrDefault(filename, "NOT_FOUND");
    
    response.addProperty("filename", filename);
    response.addProperty("status", status);
    response.addProperty("fileUrl", "/files/" + filename); // URL to access the file
    
    return response;
  }

  /** exportStatus: the state of an export job, named by the checkStatusUrl getAllMyStuff_DL answers. */
  public static final class ExportStatus extends APIServlet.JsonRequestHandler {

    public ExportStatus() {
      super(new APITag[] { APITag.HYPERGRAPH }, "filename");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
      String filename = req.getParameter("filename");
      return filename == null ? JSONResponses.missing("filename") : getExportStatus(filename);
    }
  }
}
