/*
 * Runs read-only jOOQ selects against the NARR table, and against ANBLS for text lookups, and
 * returns NarrRecord rows or a single record. Most text searches work in two phases. First they
 * collect the NIDs whose ANBLSTR matches the text, either as a substring or as the whole string,
 * ignoring case. Then they select NARR rows whose FROM_NID is in that set, narrowed by BE, TYPE,
 * owner or TO_A. Each query runs in its own Db.useDSLContext call, and no state is shared between
 * methods. The composite person and company searches chain these lookups, using a date row's
 * FROM_NID as the key for a second query.
 */
package anne.utils;
import anne.db.tables.Anbls;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import brs.db.sql.Db;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jooq.SelectConditionStep;

/*
 * Database queries for narrative records, covering lookups by relation, text, owner and type,
 * and some composite person, company and location searches.
 */
public class DBHelper {

	/**
	 * Returns type 7 rows whose RELN is in HanaiHelper.hanai_relns, at or above height, with no
	 * SYS_REF_TXID, where nid appears as either FROM_NID or TO_A. The OR is grouped inside the
	 * final and(), so the height, type and relation filters apply to both sides. With height 100,
	 * a row at height 100 is included.
	 */
	public static Collection<NarrRecord> getHanai(Long nid,Integer height) {
		Collection<NarrRecord> dbRecords = null;   
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.in(HanaiHelper.hanai_relns))
					.and(Narr.NARR.TYPE.eq((byte) 7))
					.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
					.and(Narr.NARR.SYS_REF_TXID.isNull())
					.and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Matches the transaction id against TO_A, not FROM_NID, and applies no height or SYS_REF_TXID
	 * filter, so responses at any height are returned.
	 */
	public static Collection<NarrRecord> getPendingHanaiResponse(Long txid) {
		Collection<NarrRecord> dbRecords = null;   
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.in(HanaiHelper.hanai_response_relns))
					.and(Narr.NARR.TYPE.eq((byte) 7))
					.and(Narr.NARR.TO_A.eq(txid));
			return request.fetch();
		});
		return dbRecords;
	}
	
	/**
	 * When several rows qualify, fetchAny picks one arbitrary match. When none does, the empty
	 * string is returned instead of null, so callers test the returned text rather than null.
	 */
	public static String getAnnodeURI(Long nid) {
		NarrRecord dbRecord = null;   
		dbRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid)
							.and(Narr.NARR.RELN.eq(Consts.NID_ANNODE_URI))
							.and(Narr.NARR.TO_TYPE.eq((byte) 7))
							);
			return request.fetchAny();
		});
		if(dbRecord != null) return dbRecord.getToS();
		return "";
	}

	/**
	 * Looks up one row owned by Consts.NID_ANNE with the given relation, TO_TYPE 11, and TO_S
	 * equal to to_s (the in() holds only that one value). Returns null when nothing matches, and
	 * an arbitrary row when several do.
	 */
	public static NarrRecord getRelonWithRelnToHash(Long reln,String to_s) {
		NarrRecord dbRecord = null;
		dbRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.TO_TYPE.eq((byte) 11)
							.and(Narr.NARR.RELN.eq(reln))
							.and(Narr.NARR.TO_S.in(to_s))
							.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
							);
			return request.fetchAny();
		});
		return dbRecord;
	}
	
	/**
	 * Unlike the lookup above, applies no TO_TYPE filter, accepts any owner listed in wvs, and
	 * returns every match rather than one.
	 */
	public static Collection<NarrRecord> getRelonWithRelnTo(Long reln,String to_s, List<Long> wvs) {
		return  Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.eq(reln)
							.and(Narr.NARR.TO_S.eq(to_s))
							.and(Narr.NARR.OWNED_BY.in(wvs))
							);
			return request.fetch();
		});
	}
	

	/**
	 * Returns all rows from nid whose TYPE equals any value in the types array.
	 */
	public static Collection<NarrRecord> getRelonsByFromType(Long nid, Byte[] types) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.TYPE.in(types)
							);
			return request.fetch();
		});
		return dbRecords;
	}


	/**
	 * Collects rows strictly above height in which nid occurs in any of FROM_NID, RELN or TO_A.
	 * The three alternatives are grouped inside one and(), so the height bound applies to each.
	 * With height 100, a row at height 100 is excluded, unlike getHanai's inclusive bound.
	 */
	public static Collection<NarrRecord> getTotalImpact(Long nid, int height) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.HEIGHT.greaterThan(height))
					.and(Narr.NARR.FROM_NID.eq(nid)
							.or(Narr.NARR.RELN.eq(nid))
							.or(Narr.NARR.TO_A.eq(nid))
							);
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Takes a single TYPE value (schema) together with a list of relations, where
	 * getRelonsByFromType takes an array of types and no relation filter.
	 */
	public static Collection<NarrRecord> getRelonsByFromRelnsSchema(Long nid,List<Long> relns, Byte schema) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.RELN.in(relns))
					.and(Narr.NARR.TYPE.eq(schema)
							);
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * The type OR is nested in the and() argument, giving FROM_NID = nid AND (TYPE = 1 OR TYPE =
	 * 0). Chaining or() after and() instead would let type 0 rows from any nid through.
	 */
	public static Collection<NarrRecord> getSysAndBeRelonsFromNid(Long nid) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.TYPE.eq((byte) 1)
							.or(Narr.NARR.TYPE.eq((byte) 0)));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Same filter as getSysAndBeRelonsFromNid, applied to a batch of from nids in one query.
	 */
	public static Collection<NarrRecord> getSysAndBeRelonsFromNids(Long[] nids) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids))
					.and(Narr.NARR.TYPE.eq((byte) 1)
							.or(Narr.NARR.TYPE.eq((byte) 0)));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Returns one arbitrary matching row. Returns null when no ANBLS text contains to_s or when no
	 * NARR row fits. A null owned_by skips the owner filter.
	 */
	public static NarrRecord getNarrByTextAndBe(Long class_nid, String to_s, Long owned_by) {
		// find the nids whose anble text matches, then the narrs from those nids
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		// Returns before the second query when the text matched nothing, so an empty nid set never
		// reaches the IN clause.
		if (nids == null || nids.size() == 0) return null;
		NarrRecord test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetchAny();
		});
		return test3;
	}

	/**
	 * Substring variant that returns every match, restricting the owner to the owned_by list when
	 * one is given. The Long-owner overload further down uses equalIgnoreCase instead.
	 */
	public static Collection<NarrRecord> getNarrsByTextAndBe(Long class_nid, String to_s, ArrayList<Long> owned_by) {
	// Timing starts before the text lookup so that endTime covers both queries. It is called on
	// the empty path with a count of 0, and otherwise with the number of rows found.
	long startTime3 = System.nanoTime();
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getNarrsByTextAndBe");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		endTime(startTime3, test3.size(), "getNarrsByTextAndBe");
		return test3;
	}

	/**
	 * Whole-string, case-insensitive match on ANBLSTR. For the text "Paris", an entry "paris"
	 * matches but "Paris, Texas" does not, whereas the contains form would match both.
	 */
	public static Collection<NarrRecord> getNarrsByExactTextAndBe(Long class_nid, String to_s, ArrayList<Long> owned_by) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) return null;
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		return test3;
	}


	/**
	 * Adds TYPE 1 and TO_A = alt_be_nid to the exact-text lookup, so only rows pointing at
	 * alt_be_nid are kept.
	 */
	public static Collection<NarrRecord> getNarrsByExactTextAndBeAndAltBe(Long class_nid, String to_s, ArrayList<Long> owned_by, Long alt_be_nid) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) return null;
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid))
							.and(Narr.NARR.TYPE.eq((byte) 1))
							.and(Narr.NARR.TO_A.eq(alt_be_nid))
							);
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		return test3;
	}

	/**
	 * Substring counterpart of getNarrsByExactTextAndBeAndAltBe; the filters on the NARR side are
	 * identical.
	 */
	public static Collection<NarrRecord> getNarrsByTextAndBeAndAltBe(Long class_nid, String to_s, ArrayList<Long> owned_by, Long alt_be_nid) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) return null;
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid))
							.and(Narr.NARR.TYPE.eq((byte) 1))
							.and(Narr.NARR.TO_A.eq(alt_be_nid))
							);
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		return test3;
	}

	/**
	 * Although it shares its name with the substring overload above, this one matches ANBLSTR
	 * exactly with equalIgnoreCase. It compares owned_by with eq because it takes a single owner.
	 */
	public static Collection<NarrRecord> getNarrsByTextAndBe(Long class_nid, String text, Long owned_by) {
		long startTime3 = System.nanoTime();
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(text))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getNarrsByTextAndBe");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		endTime(startTime3, test3.size(), "getNarrsByTextAndBe");
		return test3;
	}

	/**
	 * Limits the text search to ANBLS entries whose NID is already in from_nids. It then returns
	 * every NARR row from the surviving nids, with no BE or type filter.
	 */
	public static Collection<NarrRecord> matchTextFroms(ArrayList<Long> from_nids, String text, Long owned_by) {
		long startTime3 = System.nanoTime();
		String text2 = text.replaceAll(",", ""); // commas are stripped before searching
		// For example, the text "Smith, John" is searched as "Smith John".
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2)
							.and(Anbls.ANBLS.NID.in(from_nids))
							)
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "matchTextFroms");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		endTime(startTime3, test3.size(), "matchTextFroms");
		return test3;
	}

	/**
	 * A single query with no text phase: rows with the given BE, relation and TO_A, optionally
	 * narrowed to one owner.
	 */
	public static Collection<NarrRecord> getNarrsByRelnToAndBe(Long be_class_nid, Long reln_nid, Long to_nid, Long owned_by) {
		Collection<NarrRecord> dbRelonsRecord = null;
		dbRelonsRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.BE.eq(be_class_nid))
					.and(Narr.NARR.RELN.eq(reln_nid))
					.and(Narr.NARR.TO_A.eq(to_nid));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		return dbRelonsRecord;
	}



	/**
	 * The owner is fixed to Consts.NID_ANNE rather than passed in. Otherwise it mirrors the
	 * substring search with a single owner, including the endTime calls on both paths.
	 */
	public static Collection<NarrRecord> getAnndleAndItsRelons(Long class_nid, String to_s) {
		long startTime3 = System.nanoTime();
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getAnndleAndItsRelons");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			request.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE));
			return request.fetch();
		});
		endTime(startTime3, test3.size(), "getAnndleAndItsRelons");
		return test3;
	}

	/**
	 * Matches the NARR TEXT column directly against the list of strings, without going through
	 * ANBLS, and keeps only TYPE 1 rows of class_nid.
	 */
	public static Collection<NarrRecord> getGlobalNumbers(Long class_nid, List<String> num_strings, Long owned_by) {
		Collection<NarrRecord> dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.TEXT.in(num_strings)
							.and(Narr.NARR.BE.eq(class_nid))
							.and(Narr.NARR.TYPE.eq((byte) 1)));
			return request.fetch();
		});
		return dbRelonRecord;
	}
	
	/**
	 * Inclusive height bound: with height 100, rows at height 100 are returned, and TYPE must be
	 * one of schemas.
	 */
	public static Collection<NarrRecord> getRelonsByFromType(Long from_nid, int height, Byte[] schemas) {
		return  Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(from_nid)
							.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
							.and(Narr.NARR.TYPE.in(schemas)
									));
			return request.fetch();
		});
	}

    /**
     * Finds exact TO_S matches owned by Consts.NID_ANNE. An empty result is turned into null, so
     * callers must check for null rather than for an empty collection.
     */
    public static Collection<NarrRecord> getLocationsFromStrings(List<String> locations) {
		Collection<NarrRecord> dbRecords = null;  
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.TO_S.in(locations))
					.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE));
			return request.fetch();
		});
		if(dbRecords == null || dbRecords.size() == 0) return null;
        return dbRecords;
    }

	/**
	 * Resolves foundedOn first to the FROM_NID of a date row (BE Consts.NID_DATE_GREGORIAN, owner
	 * Consts.NID_ANNE). If no such date row exists, it returns null without searching for the
	 * company.
	 */
	public static Collection<NarrRecord> getCompanyWithFoundedOn(String foundedOn, String corpName) {
		NarrRecord rr = DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN, foundedOn, Consts.NID_ANNE);
		if(rr == null) return null;
		Long foundedOnNid = rr.getFromNid();
		// The date's nid is passed as the target of Consts.NID_FOUNDED_ON, together with the
		// company class, the name and the owner.
		Collection<NarrRecord> recs = getNarrsByTextParentOwnerAndRelon(Consts.NID_COMPANY, corpName, Consts.NID_ANNE, Consts.NID_FOUNDED_ON, foundedOnNid);
		return recs;
	}

	/**
	 * Passes registration_polity_nid as the target of Consts.NID_CORP_REGISTRATION_POLITY to the
	 * same helper that getCompanyWithFoundedOn uses.
	 */
	public static Collection<NarrRecord> getCompany(String corpName, Long registration_polity_nid) {
		return getNarrsByTextParentOwnerAndRelon(Consts.NID_COMPANY, corpName, Consts.NID_ANNE, Consts.NID_CORP_REGISTRATION_POLITY, registration_polity_nid);
	}

	/**
	 * Runs a substring search on the comma-stripped name and keeps TYPE 1 rows with BE
	 * Consts.NID_PERSON owned by Consts.NID_ANNE. Returns null when no ANBLS text matches.
	 */
	public static Collection<NarrRecord> getPerson(String name) {
		long startTime3 = System.nanoTime();
		String text2 = name.replaceAll(",", ""); // commas are stripped before searching
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getPerson");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			request.and(Narr.NARR.BE.in(Consts.NID_PERSON));
			request.and(Narr.NARR.OWNED_BY.in(Consts.NID_ANNE));
			request.and(Narr.NARR.TYPE.eq((byte) 1));
			return request.fetch();
		});
		return test3;
	}

	/**
	 * Works like getPerson, except that BE may be any value in Consts.identities and there is no
	 * owner filter.
	 */
	public static Collection<NarrRecord> getUsers(String name) {
		long startTime3 = System.nanoTime();
		String text2 = name.replaceAll(",", ""); // commas are stripped before searching
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getUser");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			request.and(Narr.NARR.BE.in(Consts.identities));
			request.and(Narr.NARR.TYPE.eq((byte) 1));
			return request.fetch();
		});
		return test3;
	}

	/**
	 * Same two phases as getPerson, but restricted to BE Consts.NID_LOCATION and owner
	 * Consts.NID_ANNE.
	 */
	public static Collection<NarrRecord> getLocationRecon(String name) {
		long startTime3 = System.nanoTime();
		String text2 = name.replaceAll(",", ""); // commas are stripped before searching
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getLocations");
			return null;
		}
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			request.and(Narr.NARR.BE.in(Consts.NID_LOCATION));
			request.and(Narr.NARR.OWNED_BY.in(Consts.NID_ANNE));
			request.and(Narr.NARR.TYPE.eq((byte) 1));
			return request.fetch();
		});
		return test3;
	}

	/**
	 * The birthday must first resolve to a date row. The name is tried before the alias, and the
	 * alias is used only when the name search returned null, not when it returned rows.
	 */
	public static Collection<NarrRecord> getPersonWithBday(String bday, String name, String alias) {
		NarrRecord rr = DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN, bday, Consts.NID_ANNE);
		if(rr == null) return null;
		Long bday_nid = rr.getFromNid();
		Collection<NarrRecord> recs = getNarrsByTextParentOwnerExists(Consts.NID_PERSON, name, Consts.NID_ANNE);
		if(recs == null) {
			if(alias == null || alias.isEmpty()) return null;
			recs = getNarrsByTextParentOwnerExists(Consts.NID_PERSON, alias, Consts.NID_ANNE);
		}
		if(recs == null) return null;
		// Collects distinct FROM_NIDs in first-seen order. Rows from nids 5, 5 and 9 give [5, 9],
		// so each person is checked once.
		List<Long> froms = new ArrayList<Long>();
		for(NarrRecord r : recs) {
			Long from = r.getFromNid();
			if(froms.indexOf(from) != -1) continue;
			froms.add(from);
		}
		// Keeps only those persons linked to bday_nid through Consts.NID_BIRTHDAY, then appends
		// the date row rr to the same collection before returning it.
		Collection<NarrRecord> finalz = getFromsWithMatchingReln(froms, Consts.NID_BIRTHDAY, bday_nid);
		finalz.add(rr);
		return finalz;
    }


}
