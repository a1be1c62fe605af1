/*
 * Holds one row of the LNOTS table as a jOOQ updatable record of eight values at positions 0 to 7.
 * Named setters and getters address those positions directly. The Record8 methods (fieldN,
 * componentN, valueN and values) route through them, and fieldN returns the matching column
 * constant of the LNOTS table object. The primary key spans four Long values, per the key()
 * override.
 */
package anne.db.tables.records;

/**
 * Suppresses the unchecked and rawtypes warnings raised by the raw casts in key(), fieldsRow() and
 * valuesRow(), and with them any such warnings from code added to this class.
 */
@java.lang.SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class LnotsRecord extends org.jooq.impl.UpdatableRecordImpl<anne.db.tables.records.LnotsRecord> implements org.jooq.Record8<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.String, java.lang.Integer, java.lang.Byte> {

    private static final long serialVersionUID = 1L;

    /**
     * Setter for <code>LNOTS.TXID</code>.
     */
    public void setTxid(java.lang.Long value) {
        set(0, value);
    }

    /**
     * Getter for <code>LNOTS.TXID</code>.
     */
    public java.lang.Long getTxid() {
        // Position 0. Positions 0 to 4 are all Long, so the compiler cannot catch a value passed
        // to the wrong one of setTxid, setAssetNid, setAreaNid, setWhoNid or setFromWhoNid.
        return (java.lang.Long) get(0);
    }

    /**
     * Setter for <code>LNOTS.ASSET_NID</code>.
     */
    public void setAssetNid(java.lang.Long value) {
        set(1, value);
    }

    /**
     * Getter for <code>LNOTS.ASSET_NID</code>.
     */
    public java.lang.Long getAssetNid() {
        return (java.lang.Long) get(1);
    }

    /**
     * Setter for <code>LNOTS.AREA_NID</code>.
     */
    public void setAreaNid(java.lang.Long value) {
        set(2, value);
    }

    /**
     * Getter for <code>LNOTS.AREA_NID</code>.
     */
    public java.lang.Long getAreaNid() {
        return (java.lang.Long) get(2);
    }

    /**
     * Setter for <code>LNOTS.WHO_NID</code>.
     */
    public void setWhoNid(java.lang.Long value) {
        set(3, value);
    }

    /**
     * Getter for <code>LNOTS.WHO_NID</code>.
     */
    public java.lang.Long getWhoNid() {
        return (java.lang.Long) get(3);
    }

    /**
     * Setter for <code>LNOTS.FROM_WHO_NID</code>.
     */
    public void setFromWhoNid(java.lang.Long value) {
        set(4, value);
    }

    /**
     * Getter for <code>LNOTS.FROM_WHO_NID</code>.
     */
    public java.lang.Long getFromWhoNid() {
        return (java.lang.Long) get(4);
    }

    /**
     * Setter for <code>LNOTS.MSG</code>.
     */
    public void setMsg(java.lang.String value) {
        set(5, value);
    }

    /**
     * Getter for <code>LNOTS.MSG</code>.
     */
    public java.lang.String getMsg() {
        // MSG at position 5 is the only String; an unset value comes back as null, not an empty
        // string.
        return (java.lang.String) get(5);
    }

    /**
     * Setter for <code>LNOTS.HEIGHT</code>.
     */
    public void setHeight(java.lang.Integer value) {
        set(6, value);
    }

    /**
     * Getter for <code>LNOTS.HEIGHT</code>.
     */
    public java.lang.Integer getHeight() {
        // Returns a boxed Integer, so unboxing a never-set HEIGHT into an int throws
        // NullPointerException.
        return (java.lang.Integer) get(6);
    }

    /**
     * Setter for <code>LNOTS.ACTIVE</code>.
     */
    public void setActive(java.lang.Byte value) {
        set(7, value);
    }

    /**
     * Getter for <code>LNOTS.ACTIVE</code>.
     */
    public java.lang.Byte getActive() {
        // ACTIVE is stored as a Byte, not a Boolean, so callers compare it numerically within -128
        // to 127 and must handle null before unboxing.
        return (java.lang.Byte) get(7);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Record4<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long> key() {
        // Narrows the base class's key to four Long values; which of the eight columns form it is
        // set by the table's primary key definition, not here. In jOOQ, changing key values and
        // then calling store() inserts a new row by default rather than updating the old one.
        return (org.jooq.Record4) super.key();
    }

    // -------------------------------------------------------------------------
    // Record8 type implementation
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Row8<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.String, java.lang.Integer, java.lang.Byte> fieldsRow() {
        return (org.jooq.Row8) super.fieldsRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Row8<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.String, java.lang.Integer, java.lang.Byte> valuesRow() {
        return (org.jooq.Row8) super.valuesRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field1() {
        // Each fieldN returns the static column constant of the shared LNOTS table object; field1
        // pairs with position 0, so the numbering is always the setter index plus one.
        return anne.db.tables.Lnots.LNOTS.TXID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field2() {
        return anne.db.tables.Lnots.LNOTS.ASSET_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field3() {
        return anne.db.tables.Lnots.LNOTS.AREA_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field4() {
        return anne.db.tables.Lnots.LNOTS.WHO_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field5() {
        return anne.db.tables.Lnots.LNOTS.FROM_WHO_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.String> field6() {
        return anne.db.tables.Lnots.LNOTS.MSG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field7() {
        return anne.db.tables.Lnots.LNOTS.HEIGHT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Byte> field8() {
        // field8 closes the mapping at ACTIVE, position 7, typed Byte to match the last type
        // parameter.
        return anne.db.tables.Lnots.LNOTS.ACTIVE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component1() {
        // componentN and valueN both delegate to the named getters, so for each N they return the
        // same value.
        return getTxid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component2() {
        return getAssetNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component3() {
        return getAreaNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component4() {
        return getWhoNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component5() {
        return getFromWhoNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String component6() {
        return getMsg();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component7() {
        return getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte component8() {
        return getActive();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value1() {
        return getTxid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value2() {
        return getAssetNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value3() {
        return getAreaNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value4() {
        return getWhoNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value5() {
        return getFromWhoNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String value6() {
        return getMsg();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value7() {
        return getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte value8() {
        return getActive();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value1(java.lang.Long value) {
        // Writes through setTxid and returns this, allowing chains such as
        // r.value1(1L).value6("x"), which sets positions 0 and 5 and leaves the other six as they
        // were.
        setTxid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value2(java.lang.Long value) {
        setAssetNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value3(java.lang.Long value) {
        setAreaNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value4(java.lang.Long value) {
        setWhoNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value5(java.lang.Long value) {
        setFromWhoNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value6(java.lang.String value) {
        setMsg(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value7(java.lang.Integer value) {
        setHeight(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord value8(java.lang.Byte value) {
        setActive(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LnotsRecord values(java.lang.Long value1, java.lang.Long value2, java.lang.Long value3, java.lang.Long value4, java.lang.Long value5, java.lang.String value6, java.lang.Integer value7, java.lang.Byte value8) {
        // Assigns all eight positions in order. Nulls are stored, not skipped, so every column of
        // the record is overwritten.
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

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached LnotsRecord
     */
    public LnotsRecord() {
        // Binds the record to the LNOTS table metadata with no database configuration; in jOOQ, a
        // detached record must be attached before store(), update() or delete() can run.
        super(anne.db.tables.Lnots.LNOTS);
    }

    /**
     * Create a detached, initialised LnotsRecord
     */
    public LnotsRecord(java.lang.Long txid, java.lang.Long assetNid, java.lang.Long areaNid, java.lang.Long whoNid, java.lang.Long fromWhoNid, java.lang.String msg, java.lang.Integer height, java.lang.Byte active) {
        super(anne.db.tables.Lnots.LNOTS);

        // Arguments are applied in column order through the named setters. Because the first five
        // are all Long, swapping two of them compiles and stores values under the wrong columns.
        setTxid(txid);
        setAssetNid(assetNid);
        setAreaNid(areaNid);
        setWhoNid(whoNid);
        setFromWhoNid(fromWhoNid);
        setMsg(msg);
        setHeight(height);
        setActive(active);
    }
}
