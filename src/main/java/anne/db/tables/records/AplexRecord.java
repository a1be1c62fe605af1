/*
 * Holds one row of the Aplex table as a jOOQ updatable record with eight typed columns stored by
 * position 0 to 7. The named setters and getters read and write those positions. The Record8
 * methods map the same positions to the Aplex.APLEX column constants and forward to the named
 * accessors. No setter here changes its input, so nulls are stored as given.
 */
package anne.db.tables.records;

import anne.db.tables.Aplex;

import org.jooq.Field;
import org.jooq.Record2;
import org.jooq.Record8;
import org.jooq.Row8;
import org.jooq.impl.UpdatableRecordImpl;

/**
 * The generic parameters fix the type at each position: 0 to 2 are Long, 3 to 6 Integer and 7
 * Byte. The getter casts rely on exactly this layout.
 */
public class AplexRecord extends UpdatableRecordImpl<AplexRecord> implements Record8<Long, Long, Long, Integer, Integer, Integer, Integer, Byte> {

	private static final long serialVersionUID = 1L;

	public void setId(Long value) {
		set(0, value);
	}

	public Long getId() {
		return (Long) get(0);
	}

	public void setAnniesIn(Long value) {
		set(1, value);
	}

	public Long getAnniesIn() {
		return (Long) get(1);
	}

	public void setFire(Long value) {
		set(2, value);
	}

	public Long getFire() {
		return (Long) get(2);
	}

	public void setPos(Integer value) {
		set(3, value);
	}

	public Integer getPos() {
		return (Integer) get(3);
	}

	public void setNeg(Integer value) {
		set(4, value);
	}

	public Integer getNeg() {
		return (Integer) get(4);
	}

	public void setNeu(Integer value) {
		set(5, value);
	}

	public Integer getNeu() {
		return (Integer) get(5);
	}

	public void setLastUpdateH(Integer value) {
		set(6, value);
	}

	public Integer getLastUpdateH() {
		return (Integer) get(6);
	}

	public void setIdType(Byte value) {
		set(7, value);
	}

	public Byte getIdType() {
		// Position 7 is the only Byte column in this record.
		return (Byte) get(7);
	}

	/**
	 * Narrows the inherited primary key to a two-value record of a Long and a Byte. jOOQ's update
	 * and delete find the row by both key values together.
	 */
	@Override
	public Record2<Long, Byte> key() {
		return (Record2<Long, Byte>) super.key();
	}

	/**
	 * Returns the eight column fields in position order, typed to match the generic parameters of
	 * the class.
	 */
	@Override
	public Row8<Long, Long, Long, Integer, Integer, Integer, Integer, Byte> fieldsRow() {
		return (Row8<Long, Long, Long, Integer, Integer, Integer, Integer, Byte>) super.fieldsRow();
	}

	@Override
	public Row8<Long, Long, Long, Integer, Integer, Integer, Integer, Byte> valuesRow() {
		return (Row8<Long, Long, Long, Integer, Integer, Integer, Integer, Byte>) super.valuesRow();
	}

	/**
	 * field1 to field8 follow the storage positions offset by one. For example, field7 returns
	 * LAST_UPDATE_H, which getLastUpdateH reads from position 6.
	 */
	@Override
	public Field<Long> field1() {
		return Aplex.APLEX.ID;
	}

	@Override
	public Field<Long> field2() {
		return Aplex.APLEX.ANNIES_IN;
	}

	@Override
	public Field<Long> field3() {
		return Aplex.APLEX.FIRE;
	}

	@Override
	public Field<Integer> field4() {
		return Aplex.APLEX.POS;
	}

	@Override
	public Field<Integer> field5() {
		return Aplex.APLEX.NEG;
	}

	@Override
	public Field<Integer> field6() {
		return Aplex.APLEX.NEU;
	}

	@Override
	public Field<Integer> field7() {
		return Aplex.APLEX.LAST_UPDATE_H;
	}

	@Override
	public Field<Byte> field8() {
		return Aplex.APLEX.ID_TYPE;
	}

	/**
	 * The componentN and valueN getters are one-based aliases for the named getters. For example,
	 * component8 and value8 both read position 7 through getIdType.
	 */
	@Override
	public Long component1() {
		return getId();
	}

	@Override
	public Long component2() {
		return getAnniesIn();
	}

	@Override
	public Long component3() {
		return getFire();
	}

	@Override
	public Integer component4() {
		return getPos();
	}

	@Override
	public Integer component5() {
		return getNeg();
	}

	@Override
	public Integer component6() {
		return getNeu();
	}

	@Override
	public Integer component7() {
		return getLastUpdateH();
	}

	@Override
	public Byte component8() {
		return getIdType();
	}

	@Override
	public Long value1() {
		return getId();
	}

	@Override
	public Long value2() {
		return getAnniesIn();
	}

	@Override
	public Long value3() {
		return getFire();
	}

	@Override
	public Integer value4() {
		return getPos();
	}

	@Override
	public Integer value5() {
		return getNeg();
	}

	@Override
	public Integer value6() {
		return getNeu();
	}

	@Override
	public Integer value7() {
		return getLastUpdateH();
	}

	@Override
	public Byte value8() {
		return getIdType();
	}

	/**
	 * Each valueN setter forwards to its named setter and returns this, so calls can be chained.
	 */
	@Override
	public AplexRecord value1(Long value) {
		setId(value);
		return this;
	}

	@Override
	public AplexRecord value2(Long value) {
		setAnniesIn(value);
		return this;
	}

	@Override
	public AplexRecord value3(Long value) {
		setFire(value);
		return this;
	}

	@Override
	public AplexRecord value4(Integer value) {
		setPos(value);
		return this;
	}

	@Override
	public AplexRecord value5(Integer value) {
		setNeg(value);
		return this;
	}

	@Override
	public AplexRecord value6(Integer value) {
		setNeu(value);
		return this;
	}

	@Override
	public AplexRecord value7(Integer value) {
		setLastUpdateH(value);
		return this;
	}

	@Override
	public AplexRecord value8(Byte value) {
		setIdType(value);
		return this;
	}

	/**
	 * Applies the eight arguments in position order through the chained valueN setters and returns
	 * this record.
	 */
	@Override
	public AplexRecord values(Long value1, Long value2, Long value3, Integer value4, Integer value5, Integer value6, Integer value7, Byte value8) {
		value1(value1);
		value2(value2);
		value3(value3);
		value4(value4);
		value5(value5);
		value6(value6);
		value7(value7);
		value8(value8);
		return this;
	}

	/**
	 * Creates a record bound to Aplex.APLEX with no values set, so every getter returns null until
	 * a setter runs.
	 */
	public AplexRecord() {
		super(Aplex.APLEX);
	}

	/**
	 * Fills all eight columns through their named setters in position order, storing each argument
	 * unchanged, including nulls.
	 */
	public AplexRecord(Long id, Long anniesIn, Long fire, Integer pos, Integer neg, Integer neu, Integer lastUpdateH, Byte idType) {
		super(Aplex.APLEX);

		setId(id);
		setAnniesIn(anniesIn);
		setFire(fire);
		setPos(pos);
		setNeg(neg);
		setNeu(neu);
		setLastUpdateH(lastUpdateH);
		setIdType(idType);
	}
}
