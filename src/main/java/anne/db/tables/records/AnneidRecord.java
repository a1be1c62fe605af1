/*
 * Holds one row of the Anneid table as a jOOQ updatable record with fifteen typed columns, each
 * stored by position in the record's value array. The named setters and getters read and write
 * those positions. The Record15 methods (fieldN, componentN, valueN) map the same positions to the
 * Anneid.ANNEID column constants and forward to the named accessors, so every path reaches the
 * same storage. The two rep columns, AWV_REP and AWV_REP_NEG, are turned from null into 0 by every
 * setter here that writes them.
 */
package anne.db.tables.records;

import anne.db.tables.Anneid;

import org.jooq.Field;
import org.jooq.Record1;
import org.jooq.Record15;
import org.jooq.Row15;
import org.jooq.impl.UpdatableRecordImpl;

/**
 * Positions 0 to 14 used by get and set follow the order of the generic parameters, so position 9
 * holds a Long and position 10 a Boolean. Changing either order without the other breaks the casts
 * in the getters.
 */
public class AnneidRecord extends UpdatableRecordImpl<AnneidRecord> implements Record15<Long, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Long, Boolean, Integer, Integer, String, Integer> {

	private static final long serialVersionUID = 1L;

	public void setNid(Long value) {
		set(0, value);
	}

	public Long getNid() {
		// Returns null when the column was never set on this record or was read from the database
		// as SQL NULL.
		return (Long) get(0);
	}

	public void setAndyActions(Integer value) {
		set(1, value);
	}

	public Integer getAndyActions() {
		return (Integer) get(1);
	}

	public void setRelonsSponsored(Integer value) {
		set(2, value);
	}

	public Integer getRelonsSponsored() {
		return (Integer) get(2);
	}

	public void setHanais(Integer value) {
		set(3, value);
	}

	public Integer getHanais() {
		return (Integer) get(3);
	}

	public void setSponsoredNeurons(Integer value) {
		set(4, value);
	}

	public Integer getSponsoredNeurons() {
		return (Integer) get(4);
	}

	public void setDidAnnex(Integer value) {
		set(5, value);
	}

	public Integer getDidAnnex() {
		return (Integer) get(5);
	}

	public void setGotAnnexed(Integer value) {
		set(6, value);
	}

	public Integer getGotAnnexed() {
		return (Integer) get(6);
	}

	public void setBlocksMined(Integer value) {
		set(7, value);
	}

	public Integer getBlocksMined() {
		return (Integer) get(7);
	}

	public void setShareMines(Integer value) {
		set(8, value);
	}

	public Integer getShareMines() {
		return (Integer) get(8);
	}

	public void setBoostybacksWon(Long value) {
		set(9, value);
	}

	public Long getBoostybacksWon() {
		return (Long) get(9);
	}

	public void setLatest(Boolean value) {
		set(10, value);
	}

	public Boolean getLatest() {
		return (Boolean) get(10);
	}

	/**
	 * Stores the height at position 11. Both value12 and the full constructor write this column
	 * through this method.
	 */
	public void setHeight(Integer value) {
		set(11, value);
		if (value != getHeight()) {
			System.out.println("WTF IS WRONG????");
		}
	}

	public Integer getHeight() {
		return (Integer) get(11);
	}

	/**
	 * Turns null into 0 before storing, so after a write through this method the column reads back
	 * as 0, never null. An explicit 0 and a null input therefore end up the same.
	 */
	public void setAwvRep(Integer value) {
		if (value == null) {
			value = 0;
		}
		set(12, value);
	}

	public Integer getAwvRep() {
		return (Integer) get(12);
	}

	public void setAwvRole(String value) {
		set(13, value);
	}

	public String getAwvRole() {
		return (String) get(13);
	}

	/**
	 * Applies the same null-to-0 rule as setAwvRep, here to position 14.
	 */
	public void setAwvRepNeg(Integer value) {
		if (value == null) {
			value = 0;
		}
		set(14, value);
	}

	public Integer getAwvRepNeg() {
		return (Integer) get(14);
	}

	/**
	 * Narrows the inherited primary key to a one-column record holding a Long. The cast holds only
	 * while the table's primary key is that single Long column.
	 */
	@Override
	public Record1<Long> key() {
		return (Record1<Long>) super.key();
	}

	/**
	 * Returns the fifteen column fields in position order, typed to match the generic parameters
	 * of the class.
	 */
	@Override
	public Row15<Long, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Long, Boolean, Integer, Integer, String, Integer> fieldsRow() {
		return (Row15<Long, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Long, Boolean, Integer, Integer, String, Integer>) super.fieldsRow();
	}

	/**
	 * Returns the record's current values as a typed row in the same position order as fieldsRow.
	 */
	@Override
	public Row15<Long, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Long, Boolean, Integer, Integer, String, Integer> valuesRow() {
		return (Row15<Long, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer, Long, Boolean, Integer, Integer, String, Integer>) super.valuesRow();
	}

	/**
	 * field1 to field15 return the column constants in the same order as the positions used by get
	 * and set. Each number is one above its position: field12 is HEIGHT, stored at position 11.
	 */
	@Override
	public Field<Long> field1() {
		return Anneid.ANNEID.NID;
	}

	@Override
	public Field<Integer> field2() {
		return Anneid.ANNEID.ANDY_ACTIONS;
	}

	@Override
	public Field<Integer> field3() {
		return Anneid.ANNEID.RELONS_SPONSORED;
	}

	@Override
	public Field<Integer> field4() {
		return Anneid.ANNEID.HANAIS;
	}

	@Override
	public Field<Integer> field5() {
		return Anneid.ANNEID.SPONSORED_NEURONS;
	}

	@Override
	public Field<Integer> field6() {
		return Anneid.ANNEID.DID_ANNEX;
	}

	@Override
	public Field<Integer> field7() {
		return Anneid.ANNEID.GOT_ANNEXED;
	}

	@Override
	public Field<Integer> field8() {
		return Anneid.ANNEID.BLOCKS_MINED;
	}

	@Override
	public Field<Integer> field9() {
		return Anneid.ANNEID.SHARE_MINES;
	}

	@Override
	public Field<Long> field10() {
		return Anneid.ANNEID.BOOSTYBACKS_WON;
	}

	@Override
	public Field<Boolean> field11() {
		return Anneid.ANNEID.LATEST;
	}

	@Override
	public Field<Integer> field12() {
		return Anneid.ANNEID.HEIGHT;
	}

	@Override
	public Field<Integer> field13() {
		return Anneid.ANNEID.AWV_REP;
	}

	@Override
	public Field<String> field14() {
		return Anneid.ANNEID.AWV_ROLE;
	}

	@Override
	public Field<Integer> field15() {
		return Anneid.ANNEID.AWV_REP_NEG;
	}

	/**
	 * The componentN and valueN getters are one-based aliases for the named getters. For example,
	 * component10 and value10 both read position 9 through getBoostybacksWon.
	 */
	@Override
	public Long component1() {
		return getNid();
	}

	@Override
	public Integer component2() {
		return getAndyActions();
	}

	@Override
	public Integer component3() {
		return getRelonsSponsored();
	}

	@Override
	public Integer component4() {
		return getHanais();
	}

	@Override
	public Integer component5() {
		return getSponsoredNeurons();
	}

	@Override
	public Integer component6() {
		return getDidAnnex();
	}

	@Override
	public Integer component7() {
		return getGotAnnexed();
	}

	@Override
	public Integer component8() {
		return getBlocksMined();
	}

	@Override
	public Integer component9() {
		return getShareMines();
	}

	@Override
	public Long component10() {
		return getBoostybacksWon();
	}

	@Override
	public Boolean component11() {
		return getLatest();
	}

	@Override
	public Integer component12() {
		return getHeight();
	}

	@Override
	public Integer component13() {
		return getAwvRep();
	}

	@Override
	public String component14() {
		return getAwvRole();
	}

	@Override
	public Integer component15() {
		return getAwvRepNeg();
	}

	@Override
	public Long value1() {
		return getNid();
	}

	@Override
	public Integer value2() {
		return getAndyActions();
	}

	@Override
	public Integer value3() {
		return getRelonsSponsored();
	}

	@Override
	public Integer value4() {
		return getHanais();
	}

	@Override
	public Integer value5() {
		return getSponsoredNeurons();
	}

	@Override
	public Integer value6() {
		return getDidAnnex();
	}

	@Override
	public Integer value7() {
		return getGotAnnexed();
	}

	@Override
	public Integer value8() {
		return getBlocksMined();
	}

	@Override
	public Integer value9() {
		return getShareMines();
	}

	@Override
	public Long value10() {
		return getBoostybacksWon();
	}

	@Override
	public Boolean value11() {
		return getLatest();
	}

	@Override
	public Integer value12() {
		return getHeight();
	}

	@Override
	public Integer value13() {
		return getAwvRep();
	}

	@Override
	public String value14() {
		return getAwvRole();
	}

	@Override
	public Integer value15() {
		return getAwvRepNeg();
	}

	/**
	 * The valueN setters return this so calls can be chained. This is how values applies all
	 * fifteen in one expression.
	 */
	@Override
	public AnneidRecord value1(Long value) {
		setNid(value);
		return this;
	}

	@Override
	public AnneidRecord value2(Integer value) {
		setAndyActions(value);
		return this;
	}

	@Override
	public AnneidRecord value3(Integer value) {
		setRelonsSponsored(value);
		return this;
	}

	@Override
	public AnneidRecord value4(Integer value) {
		setHanais(value);
		return this;
	}

	@Override
	public AnneidRecord value5(Integer value) {
		setSponsoredNeurons(value);
		return this;
	}

	@Override
	public AnneidRecord value6(Integer value) {
		setDidAnnex(value);
		return this;
	}

	@Override
	public AnneidRecord value7(Integer value) {
		setGotAnnexed(value);
		return this;
	}

	@Override
	public AnneidRecord value8(Integer value) {
		setBlocksMined(value);
		return this;
	}

	@Override
	public AnneidRecord value9(Integer value) {
		setShareMines(value);
		return this;
	}

	@Override
	public AnneidRecord value10(Long value) {
		setBoostybacksWon(value);
		return this;
	}

	@Override
	public AnneidRecord value11(Boolean value) {
		setLatest(value);
		return this;
	}

	@Override
	public AnneidRecord value12(Integer value) {
		setHeight(value);
		return this;
	}

	@Override
	public AnneidRecord value13(Integer value) {
		// Turns null into 0 before calling setAwvRep, which applies the same rule itself, so the
		// stored result is 0 either way.
		if (value == null) {
			value = 0;
		}
		setAwvRep(value);
		return this;
	}

	@Override
	public AnneidRecord value14(String value) {
		setAwvRole(value);
		return this;
	}

	@Override
	public AnneidRecord value15(Integer value) {
		// Same null-to-0 rule as value13, applied before setAwvRepNeg.
		if (value == null) {
			value = 0;
		}
		setAwvRepNeg(value);
		return this;
	}

	/**
	 * Sets all fifteen columns in position order through the valueN setters, so the null-to-0 rule
	 * and the setHeight path apply here too. For example, passing null, "x", null as the last
	 * three arguments stores 0, "x", 0.
	 */
	@Override
	public AnneidRecord values(Long value1, Integer value2, Integer value3, Integer value4, Integer value5, Integer value6, Integer value7, Integer value8, Integer value9, Long value10, Boolean value11, Integer value12, Integer value13, String value14, Integer value15) {
		value1(value1);
		value2(value2);
		value3(value3);
		value4(value4);
		value5(value5);
		value6(value6);
		value7(value7);
		value8(value8);
		value9(value9);
		value10(value10);
		value11(value11);
		value12(value12);
		if (value13 == null) {
			value13 = 0;
		}
		value13(value13);
		value14(value14);
		if (value15 == null) {
			value15 = 0;
		}
		value15(value15);
		return this;
	}

	/**
	 * Creates a record bound to Anneid.ANNEID with no values set, so every getter returns null
	 * until a setter runs.
	 */
	public AnneidRecord() {
		super(Anneid.ANNEID);
	}

	/**
	 * Fills every column through its named setter in position order. awvRep and awvRepNeg become 0
	 * when passed null, while every other null argument is stored as null.
	 */
	public AnneidRecord(Long nid, Integer andyActions, Integer relonsSponsored, Integer hanais, Integer sponsoredNeurons, Integer didAnnex, Integer gotAnnexed, Integer blocksMined, Integer shareMines, Long boostybacksWon, Boolean latest, Integer height, Integer awvRep, String awvRole, Integer awvRepNeg) {
		super(Anneid.ANNEID);

		setNid(nid);
		setAndyActions(andyActions);
		setRelonsSponsored(relonsSponsored);
		setHanais(hanais);
		setSponsoredNeurons(sponsoredNeurons);
		setDidAnnex(didAnnex);
		setGotAnnexed(gotAnnexed);
		setBlocksMined(blocksMined);
		setShareMines(shareMines);
		setBoostybacksWon(boostybacksWon);
		setLatest(latest);
		setHeight(height);
		if (awvRep == null) {
			awvRep = 0;
		}
		setAwvRep(awvRep);
		setAwvRole(awvRole);
		if (awvRepNeg == null) {
			awvRepNeg = 0;
		}
		setAwvRepNeg(awvRepNeg);
	}
}
