package anne.neurons.loaders;

import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.Neuron;
import anne.neurons.NeuronDate;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.NeuronHelper;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNeuronLoad {
	private static final Logger logger = LoggerFactory.getLogger(DefaultNeuronLoad.class);

	public static Long loadDefaultMemeImgAndRelon(DSLContext context, final Long MIMETYPE, final byte type, final Long from, final Long reln, String url,
			String name) {

		long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(context, name, from, (byte) 1);
		Long nid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + url + "meme");
		NeuronHelper.insertNewNeuron_INCEPTION(context, nid_emulated, anbl_id, Consts.NID_IMG, Consts.NID_ANNE, null, (byte) 6, (byte) 1, (byte) 1,
				(byte) 0, 0l, null, 0l, 0);
		Account account = Account.getOrAddAccount(nid_emulated);
		account.apply(new byte[32], 0);
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		DBHelper.insertManualStandardRelon(context, txid_emulated, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_IMG, null);
		Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
		DBHelper.insertManualStandardRelon(context, txid_emulated2, nid_emulated, (byte) 3, Consts.NID_DATA_URL, (byte) 3, null, url);
		Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
		DBHelper.insertManualStandardRelon(context, txid_emulated3, from, (byte) 3, reln, (byte) 1, nid_emulated, null);
		Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
		DBHelper.insertManualStandardRelon(context, txid_emulated4, nid_emulated, (byte) 3, Consts.NID_MIMETYPE, (byte) 1, MIMETYPE, null);
		return (nid_emulated);
	}

	public static Long loadDefaultFileAndRelon(final Long class_nid, final Long MIMETYPE, final byte type, final Long from, final Long reln, String url,
			String name) {
		return Db.useDSLContext(ctx -> {
			long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, name, from, (byte) 1);
			Long nid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + url + "file");
			NeuronHelper.insertNewNeuron_INCEPTION(ctx, nid_emulated, anbl_id, class_nid, Consts.NID_ANNE, null, (byte) 6, (byte) 1, (byte) 1, (byte) 0,
					0l, null, 0l, 0);
			Account account = Account.getOrAddAccount(nid_emulated);
			account.apply(new byte[32], 0);
			Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_IMG, null);
			Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated2, nid_emulated, (byte) 3, Consts.NID_DATA_URL, (byte) 3, null, url);
			Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated3, from, (byte) 3, reln, (byte) 1, nid_emulated, null);
			Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated4, nid_emulated, (byte) 3, Consts.NID_MIMETYPE, (byte) 1, MIMETYPE, null);
			return (nid_emulated);
		});
	}

	public static Long makeFounder(DSLContext ctx, final Long corp, final String name, final String name_long, final String bday, final String dday) {
    
    Long person = preloadPerson(ctx, name_long, name, Consts.NID_PERSON, "");
		loadDefaultRelon(ctx, (byte) 3, corp, Consts.NID_FOUNDER, person);
		loadDefaultRelon(ctx, (byte) 1, person, Consts.NID_FOUNDER_OF, corp);

		if (bday != null && bday.length() > 0)
			loadDefaultRelonToBirthDay(ctx, person, bday);

		if (dday != null && dday.length() > 0)
			loadDefaultRelonToDate(ctx, (byte) 1, person, Consts.NID_DEATHDAY, dday);

		return person;
	}

	public static Long makePosition(DSLContext ctx, final String positionName, final Long position, final EarlyConcepts ECS) {
		Long new_pos_nid = preloadKeylessNeuron(ctx, positionName, Consts.NID_CLASS, (long) ECS.ec_nonliving, Consts.NID_ANNE);
		loadDefaultRelon(ctx, (byte) 1, new_pos_nid, (long) ECS.ec_is, position);
		return (new_pos_nid);
	}

	public static void setFounderDual(DSLContext ctx, final Long the_person_founder_nid, final Long company_nid) {
		loadDefaultRelon(ctx, (byte) 3, company_nid, Consts.NID_FOUNDER, the_person_founder_nid);
		loadDefaultRelon(ctx, (byte) 1, the_person_founder_nid, Consts.NID_FOUNDER_OF, company_nid);
	}

	public static void addFoundedByOn(DSLContext ctx, final Long corp, final Long person, final String foundedOnDate) {

		setFounderDual(ctx, person, corp);

		loadDefaultRelonToDate(ctx, (byte) 1, person, Consts.NID_FOUNDED_ON, foundedOnDate);

	}

	public static Long loadDefaultRelonToBirthDay(DSLContext ctx, final Long from, final String datestring) {
		return loadDefaultRelonToDate(ctx, (byte) 1, from, Consts.NID_BIRTHDAY, datestring);
	}

	public static Long loadDefaultRelonToDate(DSLContext ctx, final byte type, final Long from, final Long reln, final String datestring) {
		/* during inception, reuse a date neuron already registered for this string */
		if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
			Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(datestring, Consts.NID_DATE_GREGORIAN);
			if (nid != null) {

				Long txid_emulated2 = Conversions.getSeededLongFromString(from.toString() + nid.toString() + "blowout");

				DBHelper.insertManualStandardRelon(ctx, txid_emulated2, from, type, reln, (byte) 1, nid, null);

				return nid;
			}
		}

		Long txid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + datestring + "date");
		NeuronDate date = new NeuronDate(datestring, from, datestring, (byte) 7, txid_emulated);
		date.setSponsoredBy(null);
		Long nid_date_emulated = null;
		Long date_nid = date.lookupDate();
		if (date_nid == null) {
			try {
				Neuron.NEWNEURONSTATUS nns = date.validateTxStage(null, Consts.NID_ANNE);
				if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW)
					return (null);
				nid_date_emulated = date.getNidEmulated();
			} catch (LegacyException e) {
				e.printStackTrace();
				return (null);
			}
			Account account = Account.getOrAddAccount(nid_date_emulated);
			account.apply(new byte[32], 0);

			String datestr = date.getName();
			date.parseDateString(datestr);
			date.setSponsoredBy(null);
			date.checkAndReserve_apply();
		} else {
			nid_date_emulated = date_nid;
		}
		Long txid_emulated2 = Conversions.getSeededLongFromString(from.toString() + nid_date_emulated.toString() + "blowout");

		DBHelper.insertManualStandardRelon(ctx, txid_emulated2, from, type, reln, (byte) 1, nid_date_emulated, null);

		if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
			NetworkParametersAnneBase.getInstance().inceptionHelper.add(datestring, Consts.NID_DATE_GREGORIAN, nid_date_emulated);
		}

		return nid_date_emulated;
	}

	public static void loadDefaultRelonToString(DSLContext ctx, final byte type, final Long from, final Long reln, final String to_s, Long parent) {

		String txid = to_s + reln.toString() + from.toString() + type;
		StringBuilder sb = new StringBuilder(txid);
		sb.reverse();
		txid = txid + sb.toString();

		Long txid_emulated = Conversions.getSeededLongFromString(txid);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 7, null, to_s);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);

	}

	public static Long loadDefaultRelonWithToTypeTXID(DSLContext ctx, final byte type, final Long from, final Long reln, final Long to_a) {
		String txidemu = to_a.toString() + reln.toString() + from.toString() + type + "txid";
		Long txid_emulated = Conversions.getSeededLongFromString(txidemu);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 2, to_a, "");

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);
		return txid_emulated;
	}

	public static void loadDefaultRelonToBlob(DSLContext ctx, final byte type, final Long from, final Long reln, final String blob) {
		String txidemu = blob + reln.toString() + from.toString() + type + "blob";
		Long txid_emulated = Conversions.getSeededLongFromString(txidemu);
		String blobmax = blob.substring(0, Math.min(255, blob.length()));

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 8, null, blobmax);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);

	}

	public static Long makePastTense(DSLContext ctx, final EarlyConcepts ECS, final Long presentTenseNid, final String past_tense_str) {
		if (presentTenseNid == null) {
			return (null);
		}
		Long pastNid = EarlyConcepts.pkn(ctx, past_tense_str, Consts.NID_CLASS, presentTenseNid, Consts.NID_ANNE);
		English.ldr(ctx, (byte) 1, pastNid, ECS.GL.vb_form, ECS.GL.ENG.eng_vb_v2);
		return (pastNid);
	}

	public static Long makeTense(DSLContext ctx, final EarlyConcepts ECS, final Long baseTenseNid, final String str, final Long tense) {
		if (baseTenseNid == null) {
			return (null);
		}
		Long newNid = EarlyConcepts.pkn(ctx, str, Consts.NID_CLASS, baseTenseNid, Consts.NID_ANNE);
		English.ldr(ctx, (byte) 1, newNid, ECS.GL.vb_form, tense);
		return (newNid);
	}

	public static Long makeKeylessEngClass(DSLContext ctx, final EarlyConcepts ECS, final String name, final Long parent_nid, final Long alt_be, final Long alt_be_reln) {
		Long newNid = EarlyConcepts.pkn(ctx, name, Consts.NID_CLASS, parent_nid, Consts.NID_ANNE);
		loadDefaultRelon(ctx, (byte) 1, newNid, (long) ECS.ec_language, Consts.NID_LANG_ENGLISH);
		if (alt_be != null && alt_be_reln != null) {
			English.ldr(ctx, (byte) 1, newNid, alt_be_reln, alt_be);
		}
		return newNid;
	}

	public static Long makeKeylessClass(DSLContext ctx, final Long parent_nid, final String name, final Long alt_be, final Long alt_be_reln) {
		Long newNid = EarlyConcepts.pkn(ctx, name, Consts.NID_CLASS, parent_nid, Consts.NID_ANNE);
		if (alt_be != null && alt_be_reln != null) {
			English.ldr(ctx, (byte) 1, newNid, alt_be_reln, alt_be);
		}
		return newNid;
	}

	public static Long makeKeylessInst(DSLContext ctx, final Long parent_nid, final String name, final Long alt_be, final Long alt_be_reln) {
		Long newNid = EarlyConcepts.pkn(ctx, name, Consts.NID_INST, parent_nid, Consts.NID_ANNE);
		if (alt_be != null && alt_be_reln != null) {
			English.ldr(ctx, (byte) 1, newNid, alt_be_reln, alt_be);
		}
		return newNid;
	}

	public static void loadDefaultRelonToBoolean(DSLContext ctx, final byte type, final Long from, final Long reln, final String booleanstring) {
		// TODO check if valid boolean
		String txid = booleanstring + reln.toString() + from.toString() + type;
		StringBuilder sb = new StringBuilder(txid);
		sb.reverse();
		txid = txid + sb.toString();

		Long txid_emulated = Conversions.getSeededLongFromString(txid);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 10, null, booleanstring);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);

	}

	public static Long makeNewGeoSite(DSLContext ctx, final String name, final Long contituentOf) {
		Long new_site = preloadKeylessNeuron(ctx, name, Consts.NID_INST, Consts.NID_LOCATION, Consts.NID_ANNE);
		loadDefaultRelon(ctx, (byte) 1, new_site, Consts.NID_CONSTITUENT_OF, contituentOf);
		loadDefaultRelon(ctx, (byte) 1, new_site, Consts.NID_IS, Consts.NID_GEO_SITE);
		loadDefaultRelon(ctx, (byte) 3, contituentOf, Consts.NID_GEO_SITE, new_site);
		return (new_site);
	}

	public static void loadGeoCoords(DSLContext ctx, Long nid, String lattitude, String longitude) {
		loadDefaultRelonToNumber(ctx, (byte) 3, nid, Consts.NID_LAT, lattitude);
		loadDefaultRelonToNumber(ctx, (byte) 3, nid, Consts.NID_LONG, longitude);
	}

	public static Long preloadCompanyWithType(DSLContext ctx, final String fullName, final Long companyType, final Long registrationPolity, final Long headquarters) {
		if (fullName.length() == 0)
			return null;
		if (companyType == null)
			return null;
		Long newCorp = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, Consts.NID_COMPANY, Consts.NID_ANNE);

		NetworkParametersAnneBase.getInstance().inceptionHelper.add(fullName, Consts.NID_COMPANY, newCorp);
		loadDefaultRelon(ctx, (byte) 1, newCorp, Consts.NID_COMPANY_TYPE, companyType);
		loadDefaultRelonToString(ctx, (byte) 1, newCorp, Consts.NID_NAME, fullName);
		if (registrationPolity != null)
			loadDefaultRelon(ctx, (byte) 3, newCorp, Consts.NID_CORP_REGISTRATION_POLITY, registrationPolity);
		if (headquarters != null)
			loadDefaultRelon(ctx, (byte) 3, newCorp, Consts.NID_HEADQUARTERS, headquarters);

		return newCorp;
	}

	public static void setImgFingerTypeSize(Long imgnid, String finger, String filesize) {
		Long txid_emulated_finger = Conversions.getSeededLongFromString(imgnid.toString() + "finger");
		DBHelper.insertManualStandardRelon(txid_emulated_finger, imgnid, (byte) 3, Consts.NID_FILE_FINGERPRINT, (byte) 11, null, finger);

		Long txid_emulated_sz = Conversions.getSeededLongFromString(txid_emulated_finger.toString() + "size");
		DBHelper.insertManualStandardRelon(txid_emulated_sz, imgnid, (byte) 3, Consts.NID_FILE_SIZE, (byte) 4, null, filesize);
	}

	public static void setImgFingerTypeSize(DSLContext ctx, Long imgnid, String finger, String filesize) {
		Long txid_emulated_finger = Conversions.getSeededLongFromString(imgnid.toString() + "finger");
		DBHelper.insertManualStandardRelon(ctx, txid_emulated_finger, imgnid, (byte) 3, Consts.NID_FILE_FINGERPRINT, (byte) 11, null, finger);

		Long txid_emulated_sz = Conversions.getSeededLongFromString(txid_emulated_finger.toString() + "size");
		DBHelper.insertManualStandardRelon(ctx, txid_emulated_sz, imgnid, (byte) 3, Consts.NID_FILE_SIZE, (byte) 4, null, filesize);
	}

	public static void loadDefaultRelonWithToTypeUrl(DSLContext ctx, final byte type, final Long from, final Long reln, final String to_s) {

		String txid = to_s + reln.toString() + from.toString() + type;
		StringBuilder sb = new StringBuilder(txid);
		sb.reverse();
		txid = txid + sb.toString();

		Long txid_emulated = Conversions.getSeededLongFromString(txid);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 3, null, to_s);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);
	}

	public static Long preloadEduWithType(DSLContext ctx, final String fullName, final Long companyType, final Long Location, final String EstablishedYear) {
		if (fullName.length() == 0)
			return null;
		if (companyType == null)

			return null;
		Long newEdu = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, Consts.NID_COMPANY, Consts.NID_ANNE);
		loadDefaultRelonToString(ctx, (byte) 1, newEdu, Consts.NID_NAME, fullName);
		loadDefaultRelon(ctx, (byte) 1, newEdu, Consts.NID_COMPANY_TYPE, companyType);
		if (Location != null)
			loadDefaultRelon(ctx, (byte) 3, newEdu, Consts.NID_LOCATION, Location);
		if (EstablishedYear != null)
			loadDefaultRelonToDate(ctx, (byte) 1, newEdu, Consts.NID_ESTABLISHED, EstablishedYear);
		return newEdu;
	}
}
