package anne.neurons;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;
import anne.utils.THEFIXER;

import brs.LegacyException;
import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.SelectConditionStep;

/*
 An is located in B
 */

public class NeuronLocation extends Neuron {

  public Long constituent_of_nid;
  public ArrayList<Long> constituent_lineage;
  public Long constituent_backlink_reln = Consts.NID_CONSTITUENT;
  public Long constituent_of_reln = Consts.NID_CONSTITUENT_OF;

  public NeuronLocation(String name, Long owned_by, String eval, Byte value_type, Long initating_txid) {
    super(name, owned_by, Consts.NID_LOCATION, null, eval, value_type, initating_txid);
  }

  public void setConstituentOfNID(Long constituent_of_nid) {
    this.constituent_of_nid = constituent_of_nid;
  }

  public void setBacklinkReln(Long backlink) {
    constituent_backlink_reln = backlink;
  }

  public void setOfReln(Long of_reln) {
    constituent_of_reln = of_reln;
  }

  public static NarrRecord getLocation(String text, Long cof, ArrayList<Long> owned_by_nids, ArrayList<Long> of_reln_nids) {
    NarrRecord dbRecord = Db.useDSLContext(ctx -> {

      SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(Narr.NARR.TO_A.eq(cof))
          .and(Narr.NARR.RELN.in(of_reln_nids))
          .and(Narr.NARR.TYPE.eq((byte) 1))
          .and(Narr.NARR.BE.eq(Consts.NID_LOCATION))
          .and(Narr.NARR.TEXT.equalIgnoreCase(text)) // TEXT column is used as NAME when TYPE is 1
          .and(Narr.NARR.OWNED_BY.in(owned_by_nids));

      return request.fetchAny();
    });
    return dbRecord;
  }


  public static Collection<NarrRecord> getNamedLocation(String text) {
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

      SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(Narr.NARR.TYPE.eq((byte) 1))
          .and(Narr.NARR.BE.eq(Consts.NID_LOCATION))
          .and(Narr.NARR.TEXT.equalIgnoreCase(text)) // TEXT column is used as NAME when TYPE is 1
          .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE));

      return request.fetch();
    });
    return dbRecords;
  }

  /*
    get something by name text based on a constituent being the parent of that other thing.
   */


  public static Collection<NarrRecord> getLocationViaConstituentAltBe(String text, Long cof,
                                                                       Long alt_be_nid,
                                                                       ArrayList<Long> owned_by_nids,
                                                                       ArrayList<Long> of_reln_nids
  ) {
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

      SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
              Narr.NARR.TO_A.eq(cof)
          // the constituent NID is the TO_A
              .and(Narr.NARR.RELN.in(of_reln_nids))
              .and(Narr.NARR.TYPE.eq((byte) 1))
              .and(Narr.NARR.BE.eq(Consts.NID_LOCATION))
              .and(Narr.NARR.OWNED_BY.in(owned_by_nids))
              .and(Narr.NARR.TEXT.equalIgnoreCase(text)) // TEXT column is used as NAME when TYPE is 1
              .or(
              Narr.NARR.TO_A.eq(alt_be_nid)) // or the TO_A is the alt be
                  .and(Narr.NARR.TYPE.eq((byte) 1))
                  .and(Narr.NARR.BE.eq(Consts.NID_LOCATION))
                  .and(Narr.NARR.OWNED_BY.in(owned_by_nids))
                  .and(Narr.NARR.TEXT.equalIgnoreCase(text)) // TEXT column is used as NAME when TYPE is 1

          );

      return request.fetch();
    });
    return dbRecords;
  }


  public static NarrRecord getLocationByNameAndConstituent(String name,
                                                           Long parent_location,
                                                           Long alt_be_nid,
                                                           Long sender_nid,
                                                           ArrayList<Long> of_reln_nids
  ) {
    ArrayList<Long> owned_by_nids = new ArrayList<Long>();
    owned_by_nids.add(Consts.NID_ANNE);
    owned_by_nids.add(sender_nid);

    if (alt_be_nid == null) {
      return getLocation(name, parent_location, owned_by_nids, of_reln_nids);
    }

    Collection<NarrRecord> dbRecords = getLocationViaConstituentAltBe(
        name,
        parent_location,
        alt_be_nid,
        owned_by_nids,
        of_reln_nids
    );
    // ok, this is a little bit of a mess. I'm going to have to return a
    // L2 of all records that have this kind of of reln AND that are of alt_be,
    // or a L2 of all records that have this kind of of reln AND HAVE THE constituent (l1)

    ArrayList<Long> cof = new ArrayList<>();
    ArrayList<Long> altb = new ArrayList<>();
    // ok, fuck it, just iterator with exceptional conditions
    for (NarrRecord r : dbRecords) {
      long reln = r.getReln();
      long to_a = r.getToA();
      long from_nid = r.getFromNid();

      if (of_reln_nids.indexOf(reln) != -1) {
        // this is a cof reln
        // if this id is not in the cofs we have so far
        if (cof.indexOf(from_nid) == -1) {
          // then if its in the vad. if it is then game on
          if (altb.indexOf(from_nid) != -1) {
            return r;
          } else {
            cof.add(from_nid);
          }
        }
      } else {
        // no its an alt be
        if (to_a == alt_be_nid) {
          if (altb.indexOf(from_nid) == -1) {
            // then if its in the vad. if it is then game on
            if (cof.indexOf(from_nid) != -1) {
              return r;
            } else {
              altb.add(from_nid);
            }
          }
        }
      }
    }
    return null;
  }


  public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, Long txid, Long sender_nid)
      throws LegacyException.NotValidException {

    NEWNEURONSTATUS nns = null;
    Long nid_emulated = this.getNidEmulated();
    int h = fcr.getHeight();
    if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
      this.setOwnedBy(Consts.NID_ANNE);
      this.setSponsoredBy(sender_nid);
    }


    if (constituent_of_nid == null) {
      throw new LegacyException.NotValidException("We MUST have a constituent of to make a location.");
    }

    try {
      nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(txid,
          fcr,
          nid_emulated,
          this.getName(),
          Consts.NID_LOCATION,
          this.getOwnedBy(),
          null,
          (byte) 6, // this is the state
          (byte) 1  // READONLY
      );
    } catch (LegacyException.NotCurrentlyValidException ecv) {
      throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
    }

    if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
      return nns;
    }

    if ((fcr.bREDONEURON)) {
      Db.useDSLContext(ctx ->
      {

        Long txid_emulated_parent = Conversions.getSeededLongFromString(nid_emulated.toString() + "beparent");
        // the beparent even is already emulated (from the initiating)

        DBHelperInternal.insertNodeRelon_fixer(ctx,
            txid,
            txid_emulated_parent,
            nid_emulated,
            (byte) 1,
            Consts.NID_INST,
            (byte) 1,
            Consts.NID_LOCATION,
            null,fcr.getHeight()

        );

        if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
          Long txid_emulated_bename = Conversions.getSeededLongFromString(nid_emulated.toString() + "bename");
          System.out.println("location txid_emulated_bename:" + txid_emulated_bename);

          Collab3Helper.insertNewCollab3(ctx,
              txid_emulated_bename,
              nid_emulated, // n1_nid
              (byte) 1, // n1_type
              Consts.NID_NAME, // link

              (byte) 1, // n2_type
              null, // n2_nid
              this.getName(), // n2_text,
              sender_nid,// sender nid
              Consts.NID_ANNE, // owned by
              Consts.NID_IMG, // be
              "p",

              (byte) 5, // vt
              null);
        }
        ///----- END NEW COLLAB HUTZPAH



        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        this.setTxidEmulated(txid_emulated);
        DBHelperInternal.insertNodeRelon_fixer(ctx,
            txid,
            txid_emulated,
            nid_emulated, // add the constituent
            (byte) 1,
            constituent_of_reln,
            (byte) 1,
            constituent_of_nid, // link to the l2 thats the parent
            null,fcr.getHeight()
        );

        // mandatory...
        String safeSeed = txid_emulated.toString() + this.getName() + "eval";
        long txid_emulated2 = Conversions.getSeededLongFromString(safeSeed);
        DBHelperInternal.insertNodeRelon(ctx,
            txid,
            txid_emulated2,
            constituent_of_nid,
            (byte) 3,
            constituent_backlink_reln,
            (byte) 1,
            nid_emulated, // link the other way
            null,
            "neuronLocation const"
        );
      });
    }
    return nns;

  }

  @Override
  public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid)
      throws LegacyException.NotValidException {

    NEWNEURONSTATUS nns = null;
    Long nid_emulated = this.getNidEmulated();

    if (constituent_of_nid == null) {
      throw new LegacyException.NotValidException("We MUST have a constituent of to make a location.");
    }

    try {
      int h = ANNE.getHeight();
      if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
        this.setOwnedBy(Consts.NID_ANNE);
        this.setSponsoredBy(sender_nid);
      }


      nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated,
          this.getName(),
          Consts.NID_LOCATION,
          this.getOwnedBy(),
          null,
          (byte) 6, // this is the state
          (byte) 1,  // READONLY
          txid,
          (byte) 0
      );
    } catch (LegacyException.NotCurrentlyValidException ecv) {
      throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
    }

    if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
      return nns;
    }

    Db.useDSLContext(ctx ->
    {


      Long txid_emulated_parent = Conversions.getSeededLongFromString(nid_emulated.toString() + "beparent");
      // the beparent even is already emulated (from the initiating)

      DBHelperInternal.insertNodeRelon(ctx,
          txid,
          txid_emulated_parent,
          nid_emulated,
          (byte) 1,
          Consts.NID_INST,
          (byte) 1,
          Consts.NID_LOCATION,
          null,
          "neuronLocationBe"

      );

      Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
      this.setTxidEmulated(txid_emulated);

      DBHelperInternal.insertNodeRelon(ctx,
          txid,
          txid_emulated,
          nid_emulated, // add the constituent
          (byte) 1,
          constituent_of_reln,
          (byte) 1,
          constituent_of_nid, // link to the l2 thats the parent
          null,
          "neuronLocationBE_CO"
      );

      // mandatory...
      String safeSeed = txid_emulated.toString() + this.getName() + "eval";
      long txid_emulated2 = Conversions.getSeededLongFromString(safeSeed);
      DBHelperInternal.insertNodeRelon(ctx,
          txid,
          txid_emulated2,
          constituent_of_nid,
          (byte) 3,
          constituent_backlink_reln,
          (byte) 1,
          nid_emulated, // link the other way
          null,
          "neuronLocationHAS_CO"
      );
    });

    if (bDOINGCHASE) {
      genOuts(nid_emulated);
    }
    return nns;
  }

  public static Boolean locationExists(Long location_nid) {
    NeuronsRecord NREC = DBHelper.getAnneNeuronWithBe(location_nid, Consts.NID_LOCATION);
    if (NREC != null) {
      return true;
    }
    return false;
  }

  public static Boolean locationExistsAnneOrUser(Long location_nid, Long user_nid) {
    List<Long> owned_by = new ArrayList<>();
    owned_by.add(user_nid);
    owned_by.add(Consts.NID_ANNE);
    NeuronsRecord NREC = DBHelper.getNeuronWithBe(location_nid, Consts.NID_LOCATION, owned_by);
    if (NREC != null) {
      return true;
    }
    return false;
  }

  public static NeuronLocation parseLocationString(String location) {
    String[] arrOfStr = location.split(",", 6);
    String[] arrOfStr2 = location.split("-", 6);

    // use whichever separator splits the string into more parts
    if (arrOfStr.length > arrOfStr2.length) {
      return parse(arrOfStr, location);
    } else {
      return parse(arrOfStr2, location);
    }
  }

  public static NeuronLocation parse(String[] arrOfStr, String location) {
    String newStrArr[] = new String[arrOfStr.length];

    for (int i = arrOfStr.length - 1; i >= 0; i--) {
      newStrArr[arrOfStr.length - (i + 1)] = arrOfStr[i];
    }
    System.out.println(newStrArr);

    for (String element : newStrArr) {
      element = element.trim();
      element = element.replaceAll("\\[|\\]|\\(|\\)+", "");
      System.out.println(element);
    }

    return null;
  }
}
