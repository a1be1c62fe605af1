/*
 * Runs database lookups as static helpers, each opening its own context through Db.useDSLContext
 * unless the caller passes a DSLContext to reuse. The text searches work in two stages: they first
 * collect NIDs from ANBLS rows whose ANBLSTR matches the comma-stripped text, then select NARR
 * rows whose FROM_NID is among those NIDs, narrowed by optional height, BE, TYPE and OWNED_BY
 * filters. Other helpers fetch NEURONS, BES, ANBL, ANNEID, custodial and vote rows by key. No
 * state is shared between calls, and the timed searches print elapsed milliseconds and row counts
 * through endTime.
 */
package anne.utils;
import anne.db.tables.Anbl;
import anne.db.tables.Anbls;
import anne.db.tables.Anneid;
import anne.db.tables.Beline;
import anne.db.tables.Bes;
import anne.db.tables.LocalannodeCustodial;
import anne.db.tables.Narr;
import anne.db.tables.records.AnblRecord;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.AplexRecord;
import anne.db.tables.records.BelineRecord;
import anne.db.tables.records.BesRecord;
import anne.db.tables.records.LocalannodeCustodialRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import brs.db.sql.Db;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

/**
 * Database query helpers for text matching, neuron and narrative lookups, custodial and vote records,
 * and timing output.
 */
public class DBHelper {
	/**
	 * Returns null when no ANBLS string contains the text, but returns an empty collection when
	 * NIDs are found and no NARR row passes the filters, so callers must handle both results. A
	 * null be skips the BE filter, and a null or empty wvs skips the owner filter.
	 */
	public static Collection<NarrRecord> getTextMatch(String text, List<Long> wvs, Long be, Integer height){

			long startTime3 = System.nanoTime();
			// Commas are removed before matching, so "1,000" searches for "1000"; text must not be
			// null or replaceAll throws a NullPointerException.
			String text2 = text.replaceAll(",", "");
			Collection<Long> nids = Db.useDSLContext(ctx -> {
				// Matches a substring ignoring case, so one search term can collect many NIDs, all
				// of which feed the IN condition below.
				return ctx.select(Anbls.ANBLS.NID)
				                .from(Anbls.ANBLS)
				                .where(Anbls.ANBLS.ANBLSTR
				                		.containsIgnoreCase(text2))
				                .fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
			if(nids == null || nids.size() == 0) {
				endTime(startTime3, 0, "getTextMatch");
				return null;
			}
			Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
				// HEIGHT uses greaterOrEqual, so passing height 10 keeps rows at height 10 and
				// above.
				SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
						.where(Narr.NARR.FROM_NID.in(nids)
                       .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
						);
				// The step returned by and() is not kept; the condition is added to the same
				// request that fetch runs below.
				if(be != null)
                request.and(Narr.NARR.BE.eq(be));
				if(wvs != null && wvs.size() > 0)
				request.and(Narr.NARR.OWNED_BY.in(wvs));
				return request.fetch();
			});
			endTime(startTime3, test3.size(), "getTextMatch");
			return test3;
		
	}
	/**
	 * Returns BELINE rows owned by one of wvs whose BE or any of BEM1 to BEM12 equals be and whose
	 * TEXT contains text ignoring case. The BE and BEM alternatives are chained inside one and()
	 * argument, so they form a single grouped OR, and the ownership and text conditions apply to
	 * every alternative. Unlike getTextMatch, commas are kept, there is no ANBLS stage and no
	 * timing output.
	 */
	public static Collection<BelineRecord> getTextMatch_BEM(String text, List<Long> wvs, Long be){
        return Db.useDSLContext(ctx -> {
          return ctx.selectFrom(Beline.BELINE)
          .where(Beline.BELINE.OWNED_BY.in( wvs).and(
        		  Beline.BELINE.BE.eq(be)
        		  .or(Beline.BELINE.BEM1.eq(be))
        		  .or(Beline.BELINE.BEM2.eq(be))
        		  .or(Beline.BELINE.BEM3.eq(be))
        		  .or(Beline.BELINE.BEM4.eq(be))
        		  .or(Beline.BELINE.BEM5.eq(be))
        		  .or(Beline.BELINE.BEM6.eq(be))
        		  .or(Beline.BELINE.BEM7.eq(be))
        		  .or(Beline.BELINE.BEM8.eq(be))
        		  .or(Beline.BELINE.BEM9.eq(be))
        		  .or(Beline.BELINE.BEM10.eq(be))
        		  .or(Beline.BELINE.BEM11.eq(be))
        		  .or(Beline.BELINE.BEM12.eq(be))
        				  )
        		  .and(Beline.BELINE.TEXT.containsIgnoreCase(text))
          		).fetch();
        });
	}
	
	/**
	 * Uses the same two stages as getTextMatch, but ANBLSTR must equal the comma-stripped text
	 * rather than contain it, and BE is filtered by a list. A null or empty wvs or bes disables
	 * that filter instead of matching nothing. As in getTextMatch, the method returns null when no
	 * ANBLS row matches.
	 */
	public static Collection<NarrRecord> getExactTextMatch(String text, List<Long> wvs, List<Long> bes, Integer height){
        long startTime3 = System.nanoTime();
        String text2 = text.replaceAll(",", "");
        Collection<Long> nids = Db.useDSLContext(ctx -> {
          return ctx.select(Anbls.ANBLS.NID)
                          .from(Anbls.ANBLS)
                          .where(Anbls.ANBLS.ANBLSTR
                        		  .eq(text2))
                          .fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
        });
        if(nids == null || nids.size() == 0) {
        	endTime(startTime3, 0, "getExactTextMatch");
        	return null;
        }
        Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(Narr.NARR.FROM_NID.in(nids)
                   .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
          );
          
          if(wvs != null && wvs.size() > 0)
        	  request.and(Narr.NARR.OWNED_BY.in(wvs));
          if(bes != null && bes.size() > 0)
        	  request.and(Narr.NARR.BE.in(bes));
          
          return request.fetch();
        });
        endTime(startTime3, test3.size(), "getExactTextMatch");
        return test3;
	}
	
	
	
	/**
	 * Picks a query by the length of the original text. For more than two characters it runs the
	 * ANBLS substring search and then selects NARR rows from those NIDs under be. Otherwise it
	 * selects NARR rows under be directly, with an exact TEXT match for short text and no text
	 * filter when text is null. The length is checked before commas are stripped, so "a,b" takes
	 * the substring path and searches for "ab", while "ab" takes the exact path.
	 */
	public static Collection<NarrRecord> getNarrsForPoolMatch(Long be, String text, Long wv){
        long startTime3 = System.nanoTime();
        String text2 = text == null ? null : text.replaceAll(",", "");
        if(text != null && text.length() > 2) {
        	Collection<Long> nids = Db.useDSLContext(ctx -> {
        		return ctx.select(Anbls.ANBLS.NID)
        				.from(Anbls.ANBLS)
        				.where(Anbls.ANBLS.ANBLSTR
        						.containsIgnoreCase(text2))
        						.fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
        	});
        	if(nids == null || nids.size() == 0) {
                endTime(startTime3, 0, "getNarrsForPoolMatch");
        		return null;
        	}
        	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
        		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
        				.where(Narr.NARR.FROM_NID.in(nids)
        						.and(Narr.NARR.BE.eq(be) )
        						);
        		
        		// A null wv leaves the rows unfiltered by owner; otherwise a single owner is
        		// required.
        		if(wv != null)
        			request.and(Narr.NARR.OWNED_BY.eq(wv));
        		return request.fetch();
        	});
            endTime(startTime3, test3.size(), "getNarrsForPoolMatch");
        	return test3;
        }
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
        		  Narr.NARR.BE.eq(be)
          );
          if(wv != null)
        	  request.and(Narr.NARR.OWNED_BY.eq(wv));
          
          // Reached only when text is null or at most two characters long, so this filter applies
          // only to the short-text case.
          if(text != null && text.length()<=2)
        	  request.and( Narr.NARR.TEXT.eq(text)
          		);
  		return request.fetch();
        });
        endTime(startTime3, dbRecords.size(), "getNarrsForPoolMatch");
        return dbRecords;
	}
	
	
	/**
	 * Returns every NARR row with this NID and TYPE 9, or an empty collection when there is none.
	 */
	public static Collection<NarrRecord> getClump(Long nid){
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
        		  Narr.NARR.NID.eq(nid).and(Narr.NARR.TYPE.eq((byte) 9))
          );
          return request.fetch();
        });
        return dbRecords;
	}
	
	/**
	 * Works like getTextMatch but requires TYPE to be one of return_types and applies no height
	 * bound. Only a null wvs skips the owner filter; an empty list is still passed to the IN
	 * condition.
	 */
	public static Collection<NarrRecord> getTextMatchBasic2(String text, List<Long> wvs, Byte[] return_types){
        long startTime3 = System.nanoTime();
        String text2 = text.replaceAll(",", "");
        Collection<Long> nids = Db.useDSLContext(ctx -> {
          return ctx.select(Anbls.ANBLS.NID)
                          .from(Anbls.ANBLS)
                          .where(Anbls.ANBLS.ANBLSTR
                        		  .containsIgnoreCase(text2))
                          .fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
        });
        if(nids == null || nids.size() == 0) {
        	endTime(startTime3, 0, "getTextMatchBasic2");
        	return null;
        }
        Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
        		  Narr.NARR.FROM_NID.in(nids)
                  .and(Narr.NARR.TYPE.in(return_types))
          );
          if(wvs != null)
  		  request.and(Narr.NARR.OWNED_BY.in(wvs));
          return request.fetch();
        });
        endTime(startTime3, test3.size(), "getTextMatchBasic2");
        return test3;
	}
	
	/**
	 * Returns true when any latest NEURONS row with this NID has NTYPE 0, and false otherwise; it
	 * never returns null.
	 */
	public static Boolean isClass(Long nid) {
		NeuronsRecord n = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(
							anne.db.tables.Neurons.NEURONS.NTYPE.eq((byte)0)
							.and(anne.db.tables.Neurons.NEURONS.NID.eq(nid))
					.and( anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
					)
					;
			return (NeuronsRecord) request.fetchAny();
		});
		if(n != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Keeps only the latest NEURONS rows for the given NIDs whose owner is in wvs; both lists are
	 * applied as IN conditions.
	 */
	public static Collection<NeuronsRecord> ownedByFilter(
    		List<Long> nids, List<Long> wvs){
        Collection<NeuronsRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
          .where(
        		  anne.db.tables.Neurons.NEURONS.NID.in(nids)
        		  .and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
                  .and(anne.db.tables.Neurons.NEURONS.OWNED_BY.in(wvs))
          );
          return request.fetch();
        });
        return dbRecords;
	}
	
	
	/**
	 * Runs on the caller's context instead of opening one, so it can be used inside another
	 * useDSLContext lambda.
	 */
	public static Collection<BesRecord> getBesRecords(DSLContext ctx, List<Long> nids){
        SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
               .where(Bes.BES.NID.in(nids));
        return request.fetch();
	}
	/**
	 * fetchOne returns null when no BES row has the NID and throws when more than one row does.
	 */
	public static BesRecord getBesRecord(DSLContext ctx, Long nid){
        SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
               .where(Bes.BES.NID.eq(nid));
        return request.fetchOne();
	}
	
    /**
     * Opens its own context; otherwise it is the same as the DSLContext overload.
     */
    public static Collection<BesRecord> getBesRecords(List<Long> nids){
      Collection<BesRecord> dbRecords = null;
      dbRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
               .where(Bes.BES.NID.in(nids));
        return request.fetch();
      });
      return dbRecords;
    }
    /**
     * Opens its own context; the same null and too-many-rows behaviour of fetchOne applies.
     */
    public static BesRecord getBesRecord(Long nid){
          BesRecord dbRecord = null;
          dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
                   .where(Bes.BES.NID.eq(nid));
            return request.fetchOne();
          });
          return dbRecord;
    }
    
    
    //no view
	public static Long getNeuronByTextParentOwner_NOVIEW(DSLContext ctx, String text, Long parent_nid, Long owner_nid){
		//step 1 get the anbl
		 SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
	                .where(Anbl.ANBL.ANBLSTR.equalIgnoreCase(text));
	          // Only the first ANBL row whose string equals text ignoring case is used; if several
	          // rows match, the database decides which one is returned, and the others are never
	          // tried.
	          AnblRecord anblRec = request.fetchAny();
	          if(anblRec == null)
	        	  return null;
	          Long anbl_id = anblRec.getAnblId();
	          
	     //step 2 get the neuron id
	          SelectConditionStep<NeuronsRecord> request2 = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
  	                .where(anne.db.tables.Neurons.NEURONS.ANBL_ID.eq(anbl_id)
  	                		.and(anne.db.tables.Neurons.NEURONS.BE.eq(parent_nid))
  	                		.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(owner_nid)));
	          // The neuron must carry that ANBL_ID, have BE equal to parent_nid and be owned by
	          // owner_nid; LATEST is not checked here, unlike in isClass and ownedByFilter.
	          NeuronsRecord neur = request2.fetchAny();
	          if(neur == null)
	        	  return null;
	          // A miss at either step returns null, so a null result does not say which lookup
	          // failed.
	          return neur.getNid();
	}
	
	
	/**
	 * Single-query counterpart that reads NARR.TEXT directly instead of going through ANBL and
	 * NEURONS; it returns any one match or null.
	 */
	public static NarrRecord getNeuronByTextParentOwner(DSLContext ctx, String text, Long parent_nid, Long owner_nid) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.TEXT.equalIgnoreCase(text)
                		.and(Narr.NARR.BE.eq(parent_nid))
                		.and(Narr.NARR.OWNED_BY.eq(owner_nid))
                		);
        return request.fetchAny();
	}
			
			
			
  //no view, case-sensitive text match
  public static Long getNeuronByTextParentOwnerCASE_NOVIEW(DSLContext ctx, String text, Long parent_nid, Long owner_nid){
	//step 1 get the anbl
	 SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
              .where(Anbl.ANBL.ANBLSTR.eq(text));
        // A miss here returns null without falling back to a case-insensitive match.
        AnblRecord anblRec = request.fetchAny();
        if(anblRec == null)
      	  return null;
        Long anbl_id = anblRec.getAnblId();
        
   //step 2 get the neuron id
        SelectConditionStep<NeuronsRecord> request2 = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
	                .where(anne.db.tables.Neurons.NEURONS.ANBL_ID.eq(anbl_id)
	                		.and(anne.db.tables.Neurons.NEURONS.BE.eq(parent_nid))
	                		.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(owner_nid)));
        NeuronsRecord neur = request2.fetchAny();
        if(neur == null)
      	  return null;
        return neur.getNid();
}

    
    /**
     * Opens its own context and compares NARR.TEXT with eq rather than equalIgnoreCase; it returns
     * any one match or null.
     */
    public static NarrRecord getNeuronByTextParentOwnerCASE(String text, Long parent_nid, Long owner_nid){
        NarrRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                 .where(Narr.NARR.TEXT.eq(text)
                		 .and(Narr.NARR.BE.eq(parent_nid))
                		 .and(Narr.NARR.OWNED_BY.eq(owner_nid))
                		 );
          return request.fetchAny();
        });
        return dbRecord;
  }
  
  /**
   * Returns TO_S from any NARR row with this FROM_NID, RELN and TO_TYPE, and an empty string
   * instead of null when no row matches.
   */
  public static String getToS(Long from_nid, Long reln_nid, Byte to_type){
      NarrRecord dbRecord = null;
      dbRecord = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
            .where(Narr.NARR.FROM_NID.eq(from_nid)
            		.and(Narr.NARR.RELN.eq(reln_nid))
            		.and(Narr.NARR.TO_TYPE.eq(to_type))
            		);
        return request.fetchAny();
      });
      if(dbRecord != null)
      	return dbRecord.getToS();
      else
      	return "";
	
  }
	
            /**
             * Requires all six conditions together: text ignoring case, TYPE 1, RELN
             * Consts.NID_IS, TO_A alt_be, BE parent_nid and owner owner_nid. It returns the first
             * match or null.
             */
            public static NarrRecord getNeuronByTextAltBeAndBe(String text, Long alt_be, Long parent_nid, Long owner_nid){
              NarrRecord dbRecord = null;
              dbRecord = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                       .where(Narr.NARR.TEXT.equalIgnoreCase(text)
                      		.and(Narr.NARR.TYPE.eq((byte) 1)) ///do we need it a relon?
                      		.and(Narr.NARR.RELN.eq(Consts.NID_IS)) ///do we need it a relon?
                      		 .and(Narr.NARR.TO_A.eq(alt_be))
                      		 .and(Narr.NARR.BE.eq(parent_nid))
                      		 .and(Narr.NARR.OWNED_BY.eq(owner_nid))
                      		 );
                return request.fetchAny();
              });
              return dbRecord;
    }
  
  /**
   * Returns every TYPE 1 row matching text ignoring case under parent_nid for this owner, rather
   * than a single row.
   */
  public static Collection<NarrRecord> getRelonsByTextParentOwner(String text, Long parent_nid, Long owner_nid){
	        Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
	          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	                 .where(Narr.NARR.TEXT.equalIgnoreCase(text)
	                		 .and(Narr.NARR.BE.eq(parent_nid))
	                		 .and(Narr.NARR.TYPE.eq((byte) 1))
	                		 .and(Narr.NARR.OWNED_BY.eq(owner_nid))
	                		 );
	          return request.fetch();
	        });
  	    return dbRecords;
  }
  
  
  /**
   * Pages through height-0 NARR rows owned by Consts.NID_ANNE whose BE is not one of the excluded
   * constants. Only on the first page, when offset is 0, it also appends rows whose NID lies in a
   * fixed inclusive range, limited separately by the same limit. A call with limit 50 and offset 0
   * can therefore return up to 100 rows, while later pages return at most 50.
   */
  public static Collection<NarrRecord> getAllPreloaded(int limit, int offset){
	  List<Long> not_be = List.of(
			  Consts.NID_SERVICE_TERM, Consts.NID_COMPANY, Consts.NID_PERSON, Consts.NID_INTEGER, Consts.NID_DATE_GREGORIAN, Consts.NID_ASSASSINATE, Consts.NID_MARRY, Consts.NID_NAME);
	  Collection<NarrRecord> step1 = Db.useDSLContext(ctx -> {
	        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
		              .where(Narr.NARR.HEIGHT.eq(0).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)).and(Narr.NARR.BE.notIn(not_be)));
	        return request.limit(limit).offset(offset).fetch();
	  });
	  Collection<NarrRecord> step2;
	  if(offset == 0) {
		   step2 = Db.useDSLContext(ctx -> {
		        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
			              .where(
			            		  Narr.NARR.NID.greaterOrEqual(7777777777000000000L)
			            		  .and(Narr.NARR.NID.lessOrEqual(7777777777800001000L)));
		        // Offset is always 0 on this path, so only the first limit rows of the range are
		        // ever returned.
		        return request.limit(limit).offset(offset).fetch();
		  });
		  // The fetched result is a list, so the range rows are appended after the paged rows.
		  step1.addAll(step2);
	  }
	  return step1;
  }
  
  
  
    /**
     * fetchOne returns null when no row has this custodial and class pair, and throws when more
     * than one does.
     */
    public static LocalannodeCustodialRecord getCustodial(Long custodial_nid, Long class_nid){
            LocalannodeCustodialRecord dbRecord = null;
            dbRecord = Db.useDSLContext(ctx -> {
              SelectConditionStep<LocalannodeCustodialRecord> request = ctx.selectFrom(LocalannodeCustodial.LOCALANNODE_CUSTODIAL)
                     .where(LocalannodeCustodial.LOCALANNODE_CUSTODIAL.CUSTODIAL_NID.eq(custodial_nid)
                    		 .and(LocalannodeCustodial.LOCALANNODE_CUSTODIAL.CLASS_NID.eq(class_nid)));
              return request.fetchOne();
            });
            return dbRecord;
	}
    
    public static AplexRecord getAPLEX_relon(Long txid){
        AplexRecord dbRecord = null;
        return dbRecord;
	}
  
    /**
     * Only the row flagged LATEST is read; fetchOne throws if more than one latest row shares the
     * NID.
     */
    public static AnneidRecord getANNEID(Long nid){
        AnneidRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
          SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
                 .where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.LATEST.eq(true)));
          return request.fetchOne();
        });
        return dbRecord;
  }
	
	
	
	
	
    /**
     * Returns rows at or above height that the identity owns or sent through FROM_NID; when
     * Sponsored is true, rows it sponsors are also included. There is no paging, so every matching
     * row is loaded.
     */
    public static Collection<NarrRecord> getAllMyNeurons(long identity_nid, int height, boolean Sponsored){
    	 return Db.useDSLContext(ctx -> {
	        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	               .where(Narr.NARR.HEIGHT.greaterOrEqual(height));
	        
	        if(Sponsored == false) {
	            // The OR chain sits inside one and() argument, so the height bound applies to
	            // every alternative.
	            request.and(Narr.NARR.OWNED_BY.eq(identity_nid) 
	            		.or(Narr.NARR.FROM_NID.eq(identity_nid)));
	        		
	        }else {
	        	request.and(Narr.NARR.OWNED_BY.eq(identity_nid)
	        	.or(Narr.NARR.SPONSORED_BY.eq(identity_nid))
	        	.or(Narr.NARR.FROM_NID.eq(identity_nid))
	        	); 
	        }
	        return request.fetch();
	    });
    }
    
    /**
     * Pages through rows where the identity is FROM_NID or TO_A. The height bound is strict here,
     * unlike in getAllMyNeurons: height 5 returns rows from 6 upward, while height 0 is remapped
     * so that rows at 0 are included.
     */
    public static Collection<NarrRecord> getAllMyStuff(long identity_nid, int height, int limit, int offset, Boolean bDOREMEMBERZ){
            
    	    if(height == 0)
    	    	height = -1; //a strict greater-than on -1 also catches height 0
    	    
    	    // The lambda can only capture an effectively final variable, and height is reassigned
    	    // above, so this copy is required.
    	    final int h = height;
        	    return Db.useDSLContext(ctx -> {
        	    	Collection<NarrRecord> dbRecordsA = null;
	        	    dbRecordsA = ctx.selectFrom(Narr.NARR)
	                     .where(
	                    		 Narr.NARR.HEIGHT.greaterThan(h) 
	                    		 .and(Narr.NARR.FROM_NID.eq(identity_nid).or(Narr.NARR.TO_A.eq(identity_nid)))
	                    		 
	                    		 )
	                    		 .limit(limit)
	                    		 .offset(offset)
	                     .fetch();
	              return dbRecordsA;
              });
      }
    
  /**
   * Pages through rows above height that the identity owns, or that it owns or sponsors when
   * bSPONSORED is true; height 0 is remapped the same way as in getAllMyStuff.
   */
  public static Collection<NarrRecord> getAllMyStuff_SPandOB(long identity_nid, int height, boolean bSPONSORED, int limit, int offset){
          
  	    if(height == 0)
  	    	height = -1; //a strict greater-than on -1 also catches height 0
  	    
  	    // The lambda can only capture an effectively final variable, and height is reassigned
  	    // above, so this copy is required.
  	    final int h = height;
      	    return Db.useDSLContext(ctx -> {
      	    	Collection<NarrRecord> dbRecordsA = null;
      	    	if(bSPONSORED) {
	              dbRecordsA = ctx.selectFrom(Narr.NARR)
	                   .where(
	                		   Narr.NARR.HEIGHT.greaterThan(h) 
	                  		 .and(Narr.NARR.SPONSORED_BY.eq(identity_nid).or(Narr.NARR.OWNED_BY.eq(identity_nid))))
	                  		 .limit(limit)
	                  		 .offset(offset)
	                   .fetch();
      	    	}else {
  	              dbRecordsA = ctx.selectFrom(Narr.NARR)
	                    .where(
	                   		 Narr.NARR.HEIGHT.greaterThan(h) 
	                  		 .and(Narr.NARR.OWNED_BY.eq(identity_nid)))
	                  		 .limit(limit)
	                  		 .offset(offset)
	              .fetch();
      	    	}
	              return dbRecordsA;
            });
    }
  
  /**
   * Integer division truncates, so 2,999,999 ns prints as 2 ms; the output goes to standard
   * output.
   */
  public static void endTime(long startTime, int results) {
		long endTime2 = System.nanoTime();
		long duration2 = (endTime2 - startTime)/1000000;
		System.out.println("time: " +  duration2 + "ms results: " + results);
  }
  
  /**
   * Prefixes the line with the label; the text searches pass their own method name, and a zero
   * count marks an early null return.
   */
  public static void endTime(long startTime, int results, String debuglbl) {
		long endTime2 = System.nanoTime();
		long duration2 = (endTime2 - startTime)/1000000;
		System.out.println(debuglbl+" time: " +  duration2 + "ms results: " + results);
  }
  
  /**
   * Selects TYPE 3 rows whose RELN holds the identity NID, with BE Consts.NID_ANORG_DVOTE, owner
   * Consts.NID_ANNE and height at or above the given value.
   */
  public static Collection<NarrRecord> getVoteDataForUser(long identity_nid, int height){
  Collection<NarrRecord> dbRecords = null;
  dbRecords = Db.useDSLContext(ctx -> {
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
    .where(Narr.NARR.RELN.eq(identity_nid)
    		.and(Narr.NARR.TYPE.eq((byte) 3))
    		.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
    		.and(Narr.NARR.BE.eq(Consts.NID_ANORG_DVOTE))
    		.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
    );
        return request.fetch();
  });
  return dbRecords;
}
  
  /**
   * Delegates to AUTHCACHE and runs no database query of its own.
   */
  public static AnneAuthRecord getAAuthUser(Long user_aid) {
	  return AUTHCACHE.getUser(user_aid);
  }
  
  
  

}
