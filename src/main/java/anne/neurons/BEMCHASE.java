/*
 * Builds and reads ancestor lines for neurons: a nid's chain of be parents, up to 13 steps, read
 * from a stored bes record or, when none is found, walked one neuron record at a time. The
 * getOrMakeBEM variants return one such line, and isChildOfClass tests whether a class nid appears
 * in it. chaseBranch and chaseMulti merge the lines of many nids into one duplicate-free list of
 * parent nids, then fetch NarrRecords for that list and a set of type bytes through
 * DBHelper.getRelonsByFromsSchemas. Most routines come in two forms: one takes a DSLContext and
 * one calls DBHelper without one. The generating path also passes the walked line to
 * DBHelper.insertBem or insertBem_SOLO as a side effect.
 */
package anne.neurons;

import anne.db.tables.records.BesRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.nhg.qNeuron;
import anne.utils.DBHelper;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static methods; the logger is the only shared state.
 */
public class BEMCHASE {
  
  /**
   * Used only for trace output: list sizes and each nid added from a generated line.
   */
  private static final Logger logger = LoggerFactory.getLogger(BEMCHASE.class);
  
  
  /**
   * Appends nid to L1 only when neither L1 nor L2 holds it, returning -1 on append and 0
   * otherwise; L2 is read but never changed. Both checks are linear indexOf scans using equals, so
   * boxed Longs compare by value. Example: with L1=[5] and L2=[7], nid 7 returns 0, while nid 9
   * makes L1=[5,9] and returns -1.
   */
  public static int addIfUnique (Long nid, List<Long> L1, List<Long> L2) {
    if (
            L1.indexOf(nid) == -1 && 
            L2.indexOf(nid) == -1 ) {
      
      L1.add(nid);
      return -1; //added to L1
    }
    else {
      return 0; //already present in L1 or L2
    }
      
      
  }
  
  
  /**
   * Merges the ancestor lines of every nid in be_nids into parent_lines, leaving out any nid
   * already in existing_nids, then fetches the NarrRecords for that list and the given types.
   * Lines come from stored bes records where found and from genBEMRecord otherwise. The result is
   * whatever getRelonsByFromsSchemas returns; the log guard below allows for it being null.
   */
  public static Collection<NarrRecord> chaseBranch (List<Long> be_nids, Byte[] types, int height, List<Long> existing_nids 
          
  ) {
    Collection<BesRecord> beRecords = DBHelper.getBesRecords(be_nids);
    List<Long> parent_lines = new ArrayList<>();
    // cl starts with every requested nid; each nid with a stored record is marked below, and the
    // rest come back as unchecked and get a line generated.
    CheckList cl = CheckList.fromLongList( be_nids );
    for (BesRecord b : beRecords) {
      Long this_nid = b.getNid();
      cl.markNid(this_nid);
      // The nid itself goes first, so each record contributes self, be and bem1..bem12 in that
      // order.
      addIfUnique(this_nid, parent_lines, existing_nids);
      Long be_nid = b.getBe();
      // continue skips the rest of this record at the first null slot, so any slot after a null is
      // ignored.
      if (be_nid == null) { continue; }
      addIfUnique(be_nid, parent_lines, existing_nids);
      
      Long bem1 = b.getBem1();
      if (bem1 == null) { continue; }
      addIfUnique(bem1, parent_lines, existing_nids);
      
      Long bem2 = b.getBem2();
      if (bem2 == null) { continue; }
      addIfUnique(bem2, parent_lines, existing_nids);
      
      Long bem3 = b.getBem3();
      if (bem3 == null) { continue; }
      addIfUnique(bem3, parent_lines, existing_nids);
      
      Long bem4 = b.getBem4();
      if (bem4 == null) { continue; }
      addIfUnique(bem4, parent_lines, existing_nids);
      
      Long bem5 = b.getBem5();
      if (bem5 == null) { continue; }
      addIfUnique(bem5, parent_lines, existing_nids);
      
      Long bem6 = b.getBem6();
      if (bem6 == null) { continue; }
      addIfUnique(bem6, parent_lines, existing_nids);
      
      Long bem7 = b.getBem7();
      if (bem7 == null) { continue; }
      addIfUnique(bem7, parent_lines, existing_nids);
      
      Long bem8 = b.getBem8();
      if (bem8 == null) { continue; }
      addIfUnique(bem8, parent_lines, existing_nids);
      
      Long bem9 = b.getBem9();
      if (bem9 == null) { continue; }
      addIfUnique(bem9, parent_lines, existing_nids);
      
      Long bem10 = b.getBem10();
      if (bem10 == null) { continue; }
      addIfUnique(bem10, parent_lines, existing_nids);
      
      Long bem11 = b.getBem11();
      if (bem11 == null) { continue; }
      addIfUnique(bem11, parent_lines, existing_nids);
      
      Long bem12 = b.getBem12();
      if (bem12 == null) { continue; }
      // bem12 is the last slot, so one record contributes at most 14 nids: self, be and twelve bem
      // values.
      addIfUnique(bem12, parent_lines, existing_nids);
      
    }
    
    //nids without a stored bem line get one generated individually
    List<Long> need_to_gen = cl.getAllUnchecked();
    if ( need_to_gen.size() > 0 ) {
        
      for (int ng = 0; ng < need_to_gen.size(); ng++) {
        // With TRUE the generated line starts with the nid itself; this overload reads through
        // DBHelper without a context and may store a bes row.
        List<Long> bemnids = BEMCHASE.genBEMRecord( need_to_gen.get(ng),  Boolean.TRUE );
        for (int bn = 0; bn < bemnids.size(); bn++) {
          Long bemnid = bemnids.get(bn);
          // Adding stops at the first nid already in parent_lines or existing_nids, so the rest of
          // that line is dropped even if some later nids are new. Example: for line [8,4,2] with 4
          // already present, 8 is added and the loop stops, so 2 gets in only if another line
          // brought it.
          if (addIfUnique(bemnid, parent_lines, existing_nids) != -1) { break; }
          logger.trace("adding unique bemnid " + bemnid + " to parent lines list");
        }
      }
    } 
    
    logger.trace("bemchase " + parent_lines.size() + " parent lines");
    
    // parent_lines is in first-seen order: stored records in the order they came back, then
    // generated lines.
    Collection<NarrRecord> dbRecords = DBHelper.getRelonsByFromsSchemas(parent_lines, types);
    
    if (dbRecords != null)  logger.trace("<<<<<< relons***** " + dbRecords.size());
    return dbRecords;
  }
  
  
  /**
   * Does the same merge as chaseBranch over one DSLContext, but checks only parent_lines for
   * duplicates. It also passes each nid's own complete line, with nObjs, to qNeuron.setBemLine.
   */
  public static Collection<NarrRecord> chaseMulti (
      DSLContext ctx, 
      List<qNeuron> nObjs,
      List<Long> nids, Byte[] types 
  ) {
    //collect each nid's bem line without duplicate parents
    
    Collection<BesRecord> beRecords = DBHelper.getBesRecords(ctx, nids);
    List<Long> parent_lines = new ArrayList<>();
    CheckList cl = CheckList.fromLongList( nids );
    for (BesRecord b : beRecords) {
      Long this_nid = b.getNid();
      cl.markNid(this_nid);
      // thisbemline is built per record and kept whole even when parent_lines already holds its
      // nids; only parent_lines is deduplicated.
      List<Long> thisbemline = new ArrayList<>();
      thisbemline.add(this_nid);
      if (parent_lines.indexOf(this_nid) == -1) { parent_lines.add(this_nid); }
      Long be_nid = b.getBe();
      // Each early exit must call setBemLine before continue; otherwise a nid whose line ends
      // early would never have its line set. The call after bem12 covers a record with every slot
      // filled.
      if (be_nid == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(be_nid);
      if (parent_lines.indexOf(be_nid) == -1) { parent_lines.add(be_nid); }
      Long bem1 = b.getBem1();
      if (bem1 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem1);
      if (parent_lines.indexOf(bem1) == -1) { parent_lines.add(bem1); }
      Long bem2 = b.getBem2();
      if (bem2 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem2);
      if (parent_lines.indexOf(bem2) == -1) { parent_lines.add(bem2); }
      Long bem3 = b.getBem3();
      if (bem3 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem3);
      if (parent_lines.indexOf(bem3) == -1) { parent_lines.add(bem3); }
      Long bem4 = b.getBem4();
      if (bem4 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem4);
      if (parent_lines.indexOf(bem4) == -1) { parent_lines.add(bem4); }
      Long bem5 = b.getBem5();
      if (bem5 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem5);
      if (parent_lines.indexOf(bem5) == -1) { parent_lines.add(bem5); }
      Long bem6 = b.getBem6();
      if (bem6 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem6);
      if (parent_lines.indexOf(bem6) == -1) { parent_lines.add(bem6); }
      Long bem7 = b.getBem7();
      if (bem7 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem7);
      if (parent_lines.indexOf(bem7) == -1) { parent_lines.add(bem7); }
      Long bem8 = b.getBem8();
      if (bem8 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem8);
      if (parent_lines.indexOf(bem8) == -1) { parent_lines.add(bem8); }
      Long bem9 = b.getBem9();
      if (bem9 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem9);
      if (parent_lines.indexOf(bem9) == -1) { parent_lines.add(bem9); }
      Long bem10 = b.getBem10();
      if (bem10 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem10);
      if (parent_lines.indexOf(bem10) == -1) { parent_lines.add(bem10); }
      Long bem11 = b.getBem11();
      if (bem11 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem11);
      if (parent_lines.indexOf(bem11) == -1) { parent_lines.add(bem11); }
      Long bem12 = b.getBem12();
      if (bem12 == null) { qNeuron.setBemLine(nObjs, this_nid, thisbemline); continue; }
      thisbemline.add(bem12);
      if (parent_lines.indexOf(bem12) == -1) { parent_lines.add(bem12); }
      qNeuron.setBemLine(nObjs, this_nid, thisbemline);
    }
    
    //nids without a stored bem line get one generated individually
    List<Long> need_to_gen = cl.getAllUnchecked();
    if ( need_to_gen.size() > 0 ) {
      logger.trace("need to generate " + need_to_gen.size() + " bem lines");
      for (int ng = 0; ng < need_to_gen.size(); ng++) {
        List<Long> bemnids = BEMCHASE.genBEMRecord(ctx, need_to_gen.get(ng),  Boolean.TRUE );
        // The generated line is set in full before the loop below trims what goes into
        // parent_lines.
        qNeuron.setBemLine(nObjs, need_to_gen.get(ng), bemnids);
        logger.trace("processing " + bemnids.size() + " bem nids");
        for (int bn = 0; bn < bemnids.size(); bn++) {
          Long bemnid = bemnids.get(bn);
          // As in chaseBranch, the first nid already present ends this line's additions. The line
          // starts with the nid itself, so a nid that is already listed adds nothing.
          if (parent_lines.indexOf(bemnid) != -1) { break; }
          logger.trace("adding unique bemnid " + bemnid + " to parent lines list");
          parent_lines.add(bemnid);
        }
      }
    } 
    
    logger.trace("bemchase " + parent_lines.size() + " parent lines");
    
    Collection<NarrRecord> dbRecords = DBHelper.getRelonsByFromsSchemas(ctx, parent_lines, types);
    
    if (dbRecords != null)  logger.trace("<<<<<< relons***** " + dbRecords.size());
    return dbRecords;
  }
  
  
  /**
   * Fetches NarrRecords for target_nid's own line, self included. Because it goes through
   * getOrMakeBEM, a nid with no stored record has a line generated first.
   */
  public static Collection<NarrRecord> getBEMRelons (
      DSLContext ctx,
      Long target_nid,  Byte[] types, int height
  ) {
    List<Long> froms = BEMCHASE.getOrMakeBEM(ctx, target_nid, Boolean.TRUE);
    return DBHelper.getRelonsByFromsSchemas(ctx, froms, types);
  }
  
  
  /**
   * Returns nid's stored ancestor line without a DSLContext, putting the record's nid first when
   * include_self is true, and falls back to genBEMRecord when no bes record is found. The line
   * stops before the first null slot. With be null the result is empty, or only the nid with
   * include_self, and nothing is generated.
   */
  public static List<Long> getOrMakeBEM_SOLO (Long nid, Boolean include_self) {
    BesRecord b = DBHelper.getBesRecord(nid);
    if (b != null) {
      List<Long> thisbemline = new ArrayList<>();
      Long this_nid = b.getNid();
      // include_self is unboxed here, so a null argument throws NullPointerException.
      if (include_self) { thisbemline.add(this_nid); }
      
      Long be_nid = b.getBe();
      if (be_nid == null) { return thisbemline; }
      thisbemline.add(be_nid);
      Long bem1 = b.getBem1();
      if (bem1 == null) { return thisbemline; }
      thisbemline.add(bem1);
      Long bem2 = b.getBem2();
      if (bem2 == null) { return thisbemline; }
      thisbemline.add(bem2);
      Long bem3 = b.getBem3();
      if (bem3 == null) { return thisbemline; }
      thisbemline.add(bem3);
      Long bem4 = b.getBem4();
      if (bem4 == null) { return thisbemline; }
      thisbemline.add(bem4);
      Long bem5 = b.getBem5();
      if (bem5 == null) { return thisbemline; }
      thisbemline.add(bem5);
      Long bem6 = b.getBem6();
      if (bem6 == null) { return thisbemline; }
      thisbemline.add(bem6);
      Long bem7 = b.getBem7();
      if (bem7 == null) { return thisbemline; }
      thisbemline.add(bem7);
      Long bem8 = b.getBem8();
      if (bem8 == null) { return thisbemline; }
      thisbemline.add(bem8);
      Long bem9 = b.getBem9();
      if (bem9 == null) { return thisbemline; }
      thisbemline.add(bem9);
      Long bem10 = b.getBem10();
      if (bem10 == null) { return thisbemline; }
      thisbemline.add(bem10);
      Long bem11 = b.getBem11();
      if (bem11 == null) { return thisbemline; }
      thisbemline.add(bem11);
      Long bem12 = b.getBem12();
      if (bem12 == null) { return thisbemline; }
      thisbemline.add(bem12);
      
      
      if (thisbemline.size() == 1) {
        return genBEMRecord(nid, include_self );
      } else { 
        return thisbemline;
      }
    } else {
      return genBEMRecord(nid, include_self );
    }
  }
  
  /**
   * Same as the overload above, but it reads the record and generates through the given ctx.
   */
  public static List<Long> getOrMakeBEM_SOLO (DSLContext ctx, Long nid, Boolean include_self) {
    BesRecord b = DBHelper.getBesRecord(ctx, nid);
    if (b != null) {
      List<Long> thisbemline = new ArrayList<>();
      Long this_nid = b.getNid();
      if (include_self) { thisbemline.add(this_nid); }
      
      Long be_nid = b.getBe();
      if (be_nid == null) { return thisbemline; }
      thisbemline.add(be_nid);
      Long bem1 = b.getBem1();
      if (bem1 == null) { return thisbemline; }
      thisbemline.add(bem1);
      Long bem2 = b.getBem2();
      if (bem2 == null) { return thisbemline; }
      thisbemline.add(bem2);
      Long bem3 = b.getBem3();
      if (bem3 == null) { return thisbemline; }
      thisbemline.add(bem3);
      Long bem4 = b.getBem4();
      if (bem4 == null) { return thisbemline; }
      thisbemline.add(bem4);
      Long bem5 = b.getBem5();
      if (bem5 == null) { return thisbemline; }
      thisbemline.add(bem5);
      Long bem6 = b.getBem6();
      if (bem6 == null) { return thisbemline; }
      thisbemline.add(bem6);
      Long bem7 = b.getBem7();
      if (bem7 == null) { return thisbemline; }
      thisbemline.add(bem7);
      Long bem8 = b.getBem8();
      if (bem8 == null) { return thisbemline; }
      thisbemline.add(bem8);
      Long bem9 = b.getBem9();
      if (bem9 == null) { return thisbemline; }
      thisbemline.add(bem9);
      Long bem10 = b.getBem10();
      if (bem10 == null) { return thisbemline; }
      thisbemline.add(bem10);
      Long bem11 = b.getBem11();
      if (bem11 == null) { return thisbemline; }
      thisbemline.add(bem11);
      Long bem12 = b.getBem12();
      if (bem12 == null) { return thisbemline; }
      thisbemline.add(bem12);
      
      
      if (thisbemline.size() == 1) {
        return genBEMRecord(ctx, nid, include_self );
      } else { 
        return thisbemline;
      }
    } else {
      return genBEMRecord(ctx, nid, include_self );
    }
  }
  
  
  /**
   * Follows the same steps as getOrMakeBEM_SOLO with a ctx. Example: a stored record with nid 50,
   * be 40, bem1 30 and bem2 null gives [40,30] with include_self false, or [50,40,30] with it
   * true.
   */
  public static List<Long> getOrMakeBEM (DSLContext ctx, Long nid, Boolean include_self) {
    //if be is NULL, returns [] (or [nid] with include_self)
    //with no stored bem record -> generate the bem line for that nid
    BesRecord b = DBHelper.getBesRecord(ctx, nid);
    if (b != null) {
      List<Long> thisbemline = new ArrayList<>();
      Long this_nid = b.getNid();
      if (include_self) { thisbemline.add(this_nid); }
      
      Long be_nid = b.getBe();
      if (be_nid == null) { return thisbemline; }
      thisbemline.add(be_nid);
      Long bem1 = b.getBem1();
      if (bem1 == null) { return thisbemline; }
      thisbemline.add(bem1);
      Long bem2 = b.getBem2();
      if (bem2 == null) { return thisbemline; }
      thisbemline.add(bem2);
      Long bem3 = b.getBem3();
      if (bem3 == null) { return thisbemline; }
      thisbemline.add(bem3);
      Long bem4 = b.getBem4();
      if (bem4 == null) { return thisbemline; }
      thisbemline.add(bem4);
      Long bem5 = b.getBem5();
      if (bem5 == null) { return thisbemline; }
      thisbemline.add(bem5);
      Long bem6 = b.getBem6();
      if (bem6 == null) { return thisbemline; }
      thisbemline.add(bem6);
      Long bem7 = b.getBem7();
      if (bem7 == null) { return thisbemline; }
      thisbemline.add(bem7);
      Long bem8 = b.getBem8();
      if (bem8 == null) { return thisbemline; }
      thisbemline.add(bem8);
      Long bem9 = b.getBem9();
      if (bem9 == null) { return thisbemline; }
      thisbemline.add(bem9);
      Long bem10 = b.getBem10();
      if (bem10 == null) { return thisbemline; }
      thisbemline.add(bem10);
      Long bem11 = b.getBem11();
      if (bem11 == null) { return thisbemline; }
      thisbemline.add(bem11);
      Long bem12 = b.getBem12();
      if (bem12 == null) { return thisbemline; }
      thisbemline.add(bem12);
      
      
      if (thisbemline.size() == 1) {
        return genBEMRecord(ctx, nid, include_self );
      } else { 
        return thisbemline;
      }
    } else {
      return genBEMRecord(ctx, nid, include_self );
    }
  }
  
  /**
   * Context-free twin of the method above; when no record is found it uses the genBEMRecord
   * overload that calls DBHelper without a ctx.
   */
  public static List<Long> getOrMakeBEM (Long nid, Boolean include_self) {
    //if be is NULL, returns [] (or [nid] with include_self)
    //with no stored bem record -> generate the bem line for that nid
    BesRecord b = DBHelper.getBesRecord(nid);
    if (b != null) {
      List<Long> thisbemline = new ArrayList<>();
      Long this_nid = b.getNid();
      if (include_self) { thisbemline.add(this_nid); }
      
      Long be_nid = b.getBe();
      if (be_nid == null) { return thisbemline; }
      thisbemline.add(be_nid);
      Long bem1 = b.getBem1();
      if (bem1 == null) { return thisbemline; }
      thisbemline.add(bem1);
      Long bem2 = b.getBem2();
      if (bem2 == null) { return thisbemline; }
      thisbemline.add(bem2);
      Long bem3 = b.getBem3();
      if (bem3 == null) { return thisbemline; }
      thisbemline.add(bem3);
      Long bem4 = b.getBem4();
      if (bem4 == null) { return thisbemline; }
      thisbemline.add(bem4);
      Long bem5 = b.getBem5();
      if (bem5 == null) { return thisbemline; }
      thisbemline.add(bem5);
      Long bem6 = b.getBem6();
      if (bem6 == null) { return thisbemline; }
      thisbemline.add(bem6);
      Long bem7 = b.getBem7();
      if (bem7 == null) { return thisbemline; }
      thisbemline.add(bem7);
      Long bem8 = b.getBem8();
      if (bem8 == null) { return thisbemline; }
      thisbemline.add(bem8);
      Long bem9 = b.getBem9();
      if (bem9 == null) { return thisbemline; }
      thisbemline.add(bem9);
      Long bem10 = b.getBem10();
      if (bem10 == null) { return thisbemline; }
      thisbemline.add(bem10);
      Long bem11 = b.getBem11();
      if (bem11 == null) { return thisbemline; }
      thisbemline.add(bem11);
      Long bem12 = b.getBem12();
      if (bem12 == null) { return thisbemline; }
      thisbemline.add(bem12);
      
      
      if (thisbemline.size() == 1) {
        return genBEMRecord(nid, include_self );
      } else { 
        return thisbemline;
      }
    } else {
      return genBEMRecord(nid, include_self );
    }
  }
            
              
  /**
   * True when class_nid appears anywhere in test_nid's line with self left out. So test_nid equal
   * to class_nid is true only if that nid also appears among its ancestors, and ancestors past the
   * 13 stored steps are not seen. The lookup may generate a line for test_nid.
   */
  public static Boolean isChildOfClass (DSLContext ctx, Long test_nid, Long class_nid) {
    List<Long> lineage_nids = BEMCHASE.getOrMakeBEM(ctx, test_nid, Boolean.FALSE);
    if (lineage_nids.contains(class_nid)) {
      return true;
    } else {
      return false;
    }
  }
  
  
  public static Boolean isChildOfClass (Long test_nid, Long class_nid) {
    // Opens a context through Db.useDSLContext just for the lookup and takes the lambda's list as
    // the result.
    List<Long> lineage_nids = Db.useDSLContext(ctx -> {
      return BEMCHASE.getOrMakeBEM(ctx, test_nid, Boolean.FALSE);
    });
    
    if (lineage_nids.contains(class_nid)) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Adds a second test to isChildOfClass: test_nid must also pass DBHelper.isClass. That call is
   * made only when the lineage test succeeds, and it goes through DBHelper without the ctx.
   */
  public static Boolean isChildClassOfClass (DSLContext ctx, Long test_nid, Long class_nid) {
    List<Long> lineage_nids = BEMCHASE.getOrMakeBEM(ctx, test_nid, Boolean.FALSE);
    if (lineage_nids.contains(class_nid)) {
      if (DBHelper.isClass(test_nid)) {
        return true;
      } else {
        return false;
      }
      
    } else {
      return false;
    }
  }
  
  
  //walks the be chain upwards from nid and stores the first 13 steps as a bem record
  static List<Long> genBEMRecord(DSLContext ctx, Long nid, Boolean include_self) {
    // beline_nids is what callers get back. The bem_* locals mirror it slot by slot for the
    // insert, and self is kept only in the list.
    List<Long> beline_nids = new ArrayList<>();
    if (include_self) { beline_nids.add(nid); }
    
    // 13 matches the record's slots, be plus bem1..bem12. It also bounds the walk if the be links
    // loop, since each pass reads the neuron just reached.
    int genmaxsafety = 13;
    // bem_nid keeps the starting nid because the loop overwrites nid with each step's be, and the
    // stored row is keyed by the start.
    Long bem_nid = nid;
    Long bem_be = null;
    Long bem1 = null;
    Long bem2 = null;
    Long bem3 = null;
    Long bem4 = null;
    Long bem5 = null;
    Long bem6 = null;
    Long bem7 = null;
    Long bem8 = null;
    Long bem9 = null;
    Long bem10 = null;
    Long bem11 = null;
    Long bem12 = null;
    // Each pass loads the neuron for the current nid, records its be and moves to it. Example: for
    // 50→40→30→0 with include_self true, pass 0 sets bem_be=40, pass 1 sets bem1=30 and pass 2
    // sees 0 and stops. The insert gets (50,40,30,null,…) and the result is [50,40,30].
    for (int g = 0; g < genmaxsafety; g++) {
      NeuronsRecord nObj = DBHelper.getNeuron(ctx, nid);
      
      // A missing neuron ends the walk; on the first pass this leaves bem_be null, so nothing is
      // stored.
      if (nObj == null) { break; }
      
      Long be = nObj.getBe();
      // A null be on the starting neuron returns at once with no insert. Later, a null or 0 only
      // ends the walk and keeps what was gathered.
      if (g == 0 && be == null) { return beline_nids; }
      if (be == null || be.longValue() == 0L) { break; }
      
      // Pass g fills slot g, starting with be; slots the walk never reaches stay null.
      if (g == 0) { bem_be = be; }
      else if (g == 1) { bem1 = be; }
      else if (g == 2) { bem2 = be; }
      else if (g == 3) { bem3 = be; }
      else if (g == 4) { bem4 = be; }
      else if (g == 5) { bem5 = be; }
      else if (g == 6) { bem6 = be; }
      else if (g == 7) { bem7 = be; }
      else if (g == 8) { bem8 = be; }
      else if (g == 9) { bem9 = be; } 
      else if (g == 10) { bem10 = be; }
      else if (g == 11) { bem11 = be; }
      else if (g == 12) { bem12 = be; }
      
      beline_nids.add(be);
      nid = be;
    }
    //a be of 0 marks the end of the chain
    if (bem_be != null && bem_be.longValue() != 0L) { 
      // Only a walk that found at least one nonzero be is written; the returned list is the same
      // either way.
      DBHelper.insertBem(ctx, bem_nid, bem_be, bem1, bem2, bem3, bem4, bem5, bem6,
            bem7, bem8, bem9, bem10, bem11, bem12); 
      return beline_nids;
    }
    return beline_nids;
  }
  
  
  /**
   * Performs the same walk without a ctx, reading through DBHelper.getNeuron(nid) and writing
   * through insertBem_SOLO; the ctx overload above follows the same steps.
   */
  static List<Long> genBEMRecord(Long nid, Boolean include_self) {
    List<Long> beline_nids = new ArrayList<>();
    if (include_self) { beline_nids.add(nid); }
    
    int genmaxsafety = 13;
    Long bem_nid = nid;
    Long bem_be = null;
    Long bem1 = null;
    Long bem2 = null;
    Long bem3 = null;
    Long bem4 = null;
    Long bem5 = null;
    Long bem6 = null;
    Long bem7 = null;
    Long bem8 = null;
    Long bem9 = null;
    Long bem10 = null;
    Long bem11 = null;
    Long bem12 = null;
    for (int g = 0; g < genmaxsafety; g++) {
      NeuronsRecord nObj = DBHelper.getNeuron(nid);
      
      if (nObj == null) { break; }
      
      Long be = nObj.getBe();
      // Here too a null first be returns before any insert, and a neuron missing at the start
      // gives an empty or self-only list.
      if (g == 0 && be == null) { return beline_nids; }
      if (be == null || be.longValue() == 0L) { break; }
      
      if (g == 0) { bem_be = be; }
      else if (g == 1) { bem1 = be; }
      else if (g == 2) { bem2 = be; }
      else if (g == 3) { bem3 = be; }
      else if (g == 4) { bem4 = be; }
      else if (g == 5) { bem5 = be; }
      else if (g == 6) { bem6 = be; }
      else if (g == 7) { bem7 = be; }
      else if (g == 8) { bem8 = be; }
      else if (g == 9) { bem9 = be; } 
      else if (g == 10) { bem10 = be; }
      else if (g == 11) { bem11 = be; }
      else if (g == 12) { bem12 = be; }
      
      beline_nids.add(be);
      nid = be;
    }
    //a be of 0 marks the end of the chain
    if (bem_be != null && bem_be.longValue() != 0L) { 
      // The row is keyed by bem_nid, the starting nid, because the loop has moved nid up the
      // chain.
      DBHelper.insertBem_SOLO(bem_nid, bem_be, bem1, bem2, bem3, bem4, bem5, bem6,
            bem7, bem8, bem9, bem10, bem11, bem12); 
      return beline_nids;
    }
    return beline_nids;
  }
}
