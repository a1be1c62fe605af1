/*
 * Creates a person neuron while a transaction is validated, through two parallel paths.
 * validateTxStage runs at the live chain height, while validateTxStage_ACCT_BIPASS takes its
 * height from an FC_REVALIDATE and writes links only when that object asks for the neuron to be
 * redone. Both paths follow the same order. From the newcollab fix height on, ownership moves to
 * ANNE with the sender as sponsor. Then the neuron record is created, and only on NEW_OK are an
 * INST link to the person type and a name link written. The static NIDs and suffix helpers map
 * suffix text to fixed node ids.
 */
package anne.neurons;

import anne.ANNE;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;
import anne.utils.THEFIXER;

import brs.LegacyException;
import brs.db.sql.Db;

public class NeuronPerson extends Neuron {

  /**
   * Fixed NIDs, each built once at class load from its decimal string by
   * Conversions.getSignedLong.
   */
  static public Long NID_TMDB_PID = Conversions.getSignedLong("777811874948779992");
  static public Long NID_BIRTHDAY = Conversions.getSignedLong("7774793041983944904");
  static public Long NID_BIRTHPLACE = Conversions.getSignedLong("7777813598381855599");
  static public Long NID_DEATHDAY = Conversions.getSignedLong("7775451663389638990");
  static public Long NID_DEATHPLACE = Conversions.getSignedLong("7776799915004256366");
  static public Long NID_GENDER = Conversions.getSignedLong("7776266836705549230");
  static public Long NID_MALE = Conversions.getSignedLong("7774389889917145269");
  static public Long NID_FEMALE = Conversions.getSignedLong("7775312609915005294");

  static public Long  NID_LASTNAME = Conversions.getSignedLong("7770897545226351159");
  static public Long  NID_FIRSTNAME = Conversions.getSignedLong("7773598701821046892");
  static public Long NID_MIDDLENAME = Conversions.getSignedLong("7770526629291509703");
  static public Long NID_ROMAN_NUMERAL = Conversions.getSignedLong("7779077452430256380");
  static public Long NID_SUFFIX = Conversions.getSignedLong("7771563283447029053");
  static public Long NID_SUFFIX_JR =Conversions.getSignedLong("7772262004700492593");
  static public Long NID_SUFFIX_SR = Conversions.getSignedLong("777131740777768622");
  static public Long NID_SUFFIX_I = Conversions.getSignedLong("7770148061498939198");
  static public Long NID_SUFFIX_II= Conversions.getSignedLong("7779344271596978602");
  static public Long NID_SUFFIX_III= Conversions.getSignedLong("7770077715531811285");
  static public Long NID_SUFFIX_IV= Conversions.getSignedLong("7777003280833447047");
  static public Long NID_SUFFIX_V= Conversions.getSignedLong("7771925870263217581");
  static public Long NID_SUFFIX_VI= Conversions.getSignedLong("7773414118016735338");
  static public Long NID_SUFFIX_VII= Conversions.getSignedLong("7771280015817265349");
  static public Long NID_SUFFIX_VIII= Conversions.getSignedLong("7776969621668251579");

  /**
   * The long argument is compared with each boxed constant after unboxing, so this is a numeric
   * match against the ten suffix NIDs. Any other value gives false.
   */
  static public  Boolean validSuffix(long nid)
  {
    if (nid ==NID_SUFFIX_JR) return true;
    if (nid ==NID_SUFFIX_SR) return true;
    if (nid ==NID_SUFFIX_I) return true;
    if (nid ==NID_SUFFIX_II) return true;
    if (nid ==NID_SUFFIX_III) return true;
    if (nid ==NID_SUFFIX_IV) return true;
    if (nid ==NID_SUFFIX_V) return true;
    if (nid ==NID_SUFFIX_VI) return true;
    if (nid ==NID_SUFFIX_VII) return true;
    if (nid ==NID_SUFFIX_VIII) return true;

    return false;
  }

  /**
   * Matching ignores case after lowering the text. Only jr and sr also accept a trailing dot, so
   * "Jr." maps to NID_SUFFIX_JR but "III." gives null. A null suffix throws a NullPointerException
   * at toLowerCase.
   */
  static public  Long validSuffixText(String suffix)
  {
    String s = suffix.toLowerCase();
    if (s.equals("jr") || s.equals("jr.")) return NID_SUFFIX_JR;
    if (s.equals("sr") || s.equals("sr.")) return NID_SUFFIX_SR;
    if (s.equals("i")) return NID_SUFFIX_I;
    if (s.equals("ii")) return NID_SUFFIX_II;
    if (s.equals("iii")) return NID_SUFFIX_III;
    if (s.equals("iv")) return NID_SUFFIX_IV;
    if (s.equals("v")) return NID_SUFFIX_V;
    if (s.equals("vi")) return NID_SUFFIX_VI;
    if (s.equals("vii")) return NID_SUFFIX_VII;
    if (s.equals("viii")) return NID_SUFFIX_VIII;

    return null;
  }

  public NeuronPerson(String name, Long owned_by, String eval, Byte value_type, Long initating_txid) {
    super(name, owned_by, Consts.NID_PERSON, null, eval, value_type, initating_txid);
  }

  public void getPerson(String name,
                        Long reln_nid,
                        Long reln_value
  )
  {

  }

  /**
   * Live-validation path. It creates the neuron record and then, in one DSL context, writes the
   * type link and the name link, so the links exist only for a neuron that was newly created.
   */
  @Override
  public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid)
      throws LegacyException.NotValidException {
    NEWNEURONSTATUS nns = null;
    Long nid_emulated = this.getNidEmulated();
    int h = ANNE.getHeight();
    // Ownership is rewritten before the record is created, so the record itself carries ANNE as
    // owner and the sender as sponsor from this height on.
    if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
      this.setOwnedBy(Consts.NID_ANNE);
      this.setSponsoredBy(sender_nid);
    }

    // The emulated NID seeds every derived txid below, so validation cannot go on without it.
    if (nid_emulated == null) {

      System.out.println("THIS IS CATASTRPHIC");
      throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");

    }

    // A NotCurrentlyValidException from record creation is turned into a NotValidException, so the
    // caller sees a permanent rejection.
    try {
      nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(
          nid_emulated,
          this.getName(),
          Consts.NID_PERSON,
          this.getOwnedBy(),
          this.getSponsoredBy(),
          (byte) 6, // this is the state
          (byte) 1,  // READONLY
          txid,
          (byte) 0
      );
    } catch (LegacyException.NotCurrentlyValidException ecv) {
      throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
    }

    // Any status other than NEW_OK, for example a record that already exists, returns at once and
    // writes no links.
    if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
      return nns;
    }

    Db.useDSLContext(ctx -> {
      // The link txid is seeded from the NID, so each node that validates the same neuron derives
      // the same value. It is also stored on this object.
      Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
      this.setTxidEmulated(txid_emulated);
      DBHelperInternal.insertNodeRelon(ctx,
          txid,
          txid_emulated,
          nid_emulated,
          (byte) 1,
          Consts.NID_INST,
          (byte) 1,
          Consts.NID_PERSON,
          null,
          "neuronPersonBe"
      );

      // add begin name

      if (THEFIXER.isFix(h, THEFIXER.newcollab) && (!Consts.isANNE(sender_nid))) {
        // The seed is the transaction id with "per" appended, so txid 42 seeds from "42per". This
        // branch is taken only past the fix height and only when the sender is not ANNE.
        Long txid_emulated2 = Conversions.getSeededLongFromString(txid + "per");
        System.out.println("person txid_emulated2:" + txid_emulated2);

        Collab3Helper.insertNewCollab3(ctx,
            txid_emulated2,
            nid_emulated, // n1_nid
            (byte) 1, // n1_type
            Consts.NID_NAME, // link

            (byte) 7, // n2_type
            null, // n2_nid
            this.getName(), // n2_text,
            sender_nid,// sender nid
            Consts.NID_ANNE, // owned by
            Consts.NID_PERSON, // be
            "p",

            (byte) 5, // vt
            null);
      } else {
        // Before the fix height, or when ANNE sends, the name is stored as a plain text link. Its
        // txid is chained from the type link's txid, which keeps the two links apart.
        Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
        DBHelperInternal.insertNodeRelon(ctx,
            txid,
            txid_emulated2,
            nid_emulated,
            (byte) 1,
            Consts.NID_NAME,
            (byte) 7,
            null,
            this.getName(),
            "neuronPersonBeName"
        );
      }
    });


    // Outputs are generated only after both links are written, and only when the inherited chase
    // flag is set.
    if (bDOINGCHASE) {
      genOuts(nid_emulated);
    }

    return nns;
  }

  /**
   * Revalidation path. It mirrors validateTxStage but uses the fixer variant of record creation
   * and the height carried by fcr.
   */
  public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, Long txid, Long sender_nid)
      throws LegacyException.NotValidException {
    NEWNEURONSTATUS nns = null;
    Long nid_emulated = this.getNidEmulated();


    // Taking the height from fcr lets a replay apply the newcollab rule as of the block being
    // revalidated, not the current tip.
    int h  = fcr.getHeight();
    if (THEFIXER.isFix(h,THEFIXER.newcollab))
    {
      this.setOwnedBy(Consts.NID_ANNE);
      this.setSponsoredBy(sender_nid);
    }

    if (nid_emulated == null) {

      System.out.println("THIS IS CATASTRPHIC");
      throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");

    }

    try {
      // The fixer variant takes txid and fcr first and has no trailing byte argument.
      nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(
          txid,
          fcr,
          nid_emulated,
          this.getName(),
          Consts.NID_PERSON,
          this.getOwnedBy(),
          this.getSponsoredBy(),
          (byte) 6, // this is the state
          (byte) 1  // READONLY
          );
    } catch (LegacyException.NotCurrentlyValidException ecv) {
      throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
    }

    if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
      return nns;
    }

    // When the flag is false, NEW_OK is still returned, but neither the type link nor the name
    // link is written.
    if (fcr.bREDONEURON) {
      Db.useDSLContext(ctx -> {

        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);

        this.setTxidEmulated(txid_emulated);
        DBHelperInternal.insertNodeRelon(ctx,txid,
            txid_emulated,
            nid_emulated,
            (byte) 1,
            Consts.NID_INST,
            (byte) 1,
            Consts.NID_PERSON,
            null,
            "neuronPersonBe"
        );

        // add begin name
        if (THEFIXER.isFix(h, THEFIXER.newcollab) && (!Consts.isANNE(sender_nid)) ) {
          // The same "per" seed as the live path, so a redo produces the same name-link txid.
          Long txid_emulated2 = Conversions.getSeededLongFromString(txid + "per");
          System.out.println("person txid_emulated2:" + txid_emulated2);

          Collab3Helper.insertNewCollab3(ctx,
              txid_emulated2,
              nid_emulated, // n1_nid
              (byte) 1, // n1_type
              Consts.NID_NAME, // link

              (byte) 7, // n2_type
              null, // n2_nid
              this.getName(), // n2_text,
              sender_nid,// sender nid
              Consts.NID_ANNE, // owned by
              Consts.NID_PERSON, // be
              "p",

              (byte) 5, // vt
              null);
        } else {
          Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
          DBHelperInternal.insertNodeRelon(ctx,txid,
              txid_emulated2,
              nid_emulated,
              (byte) 1,
              Consts.NID_NAME,
              (byte) 7,
              null,
              this.getName(),
              "neuronPersonBeName"
          );
        }

      });
    }

    return nns;

  }
}
