/*
 * Holds one row of the LOCALANNODE_CUSTODIAL table as a jOOQ updatable record of six values at
 * positions 0 to 5. Named setters and getters address those positions. The Record6 methods route
 * through them, and fieldN returns the matching column constant of the LOCALANNODE_CUSTODIAL table
 * object. The primary key is a single Long value, per key().
 */
package anne.db.tables.records;

/**
 * Suppresses the unchecked and rawtypes warnings raised by the raw casts in key(), fieldsRow() and
 * valuesRow().
 */
@java.lang.SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class LocalannodeCustodialRecord extends org.jooq.impl.UpdatableRecordImpl<anne.db.tables.records.LocalannodeCustodialRecord> implements org.jooq.Record6<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.String, java.lang.Integer, java.lang.Byte> {

    private static final long serialVersionUID = 1L;

    /**
     * Setter for <code>LOCALANNODE_CUSTODIAL.CUSTODIAL_NID</code>.
     */
    public void setCustodialNid(java.lang.Long value) {
        set(0, value);
    }

    /**
     * Getter for <code>LOCALANNODE_CUSTODIAL.CUSTODIAL_NID</code>.
     */
    public java.lang.Long getCustodialNid() {
        // Position 0. CUSTODIAL_NID, CLASS_NID and OWNER_NID at positions 0 to 2 are all Long, so
        // the compiler cannot tell them apart if a caller picks the wrong setter.
        return (java.lang.Long) get(0);
    }

    /**
     * Setter for <code>LOCALANNODE_CUSTODIAL.CLASS_NID</code>.
     */
    public void setClassNid(java.lang.Long value) {
        set(1, value);
    }

    /**
     * Getter for <code>LOCALANNODE_CUSTODIAL.CLASS_NID</code>.
     */
    public java.lang.Long getClassNid() {
        return (java.lang.Long) get(1);
    }

    /**
     * Setter for <code>LOCALANNODE_CUSTODIAL.OWNER_NID</code>.
     */
    public void setOwnerNid(java.lang.Long value) {
        set(2, value);
    }

    /**
     * Getter for <code>LOCALANNODE_CUSTODIAL.OWNER_NID</code>.
     */
    public java.lang.Long getOwnerNid() {
        return (java.lang.Long) get(2);
    }

    /**
     * Setter for <code>LOCALANNODE_CUSTODIAL.SEED</code>.
     */
    public void setSeed(java.lang.String value) {
        set(3, value);
    }

    /**
     * Getter for <code>LOCALANNODE_CUSTODIAL.SEED</code>.
     */
    public java.lang.String getSeed() {
        // SEED is an ordinary String value of the record and comes back as null when unset; like
        // every column, it appears in the record's toString() output.
        return (java.lang.String) get(3);
    }

    /**
     * Setter for <code>LOCALANNODE_CUSTODIAL.HEIGHT</code>.
     */
    public void setHeight(java.lang.Integer value) {
        set(4, value);
    }

    /**
     * Getter for <code>LOCALANNODE_CUSTODIAL.HEIGHT</code>.
     */
    public java.lang.Integer getHeight() {
        // HEIGHT returns a boxed Integer, so unboxing an unset value into an int throws
        // NullPointerException.
        return (java.lang.Integer) get(4);
    }

    /**
     * Setter for <code>LOCALANNODE_CUSTODIAL.ACTIVE</code>.
     */
    public void setActive(java.lang.Byte value) {
        set(5, value);
    }

    /**
     * Getter for <code>LOCALANNODE_CUSTODIAL.ACTIVE</code>.
     */
    public java.lang.Byte getActive() {
        // ACTIVE is a Byte, not a Boolean, so it is compared numerically and must be null-checked
        // before unboxing.
        return (java.lang.Byte) get(5);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Record1<java.lang.Long> key() {
        // Narrows the base key to one Long; which column forms it is set by the table's primary
        // key definition. In jOOQ, changing that value and calling store() inserts a new row by
        // default instead of updating the existing one.
        return (org.jooq.Record1) super.key();
    }

    // -------------------------------------------------------------------------
    // Record6 type implementation
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Row6<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.String, java.lang.Integer, java.lang.Byte> fieldsRow() {
        return (org.jooq.Row6) super.fieldsRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Row6<java.lang.Long, java.lang.Long, java.lang.Long, java.lang.String, java.lang.Integer, java.lang.Byte> valuesRow() {
        return (org.jooq.Row6) super.valuesRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field1() {
        // Returns the static column constant of the shared table object; fieldN pairs with
        // position N minus one.
        return anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL.CUSTODIAL_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field2() {
        return anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL.CLASS_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field3() {
        return anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL.OWNER_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.String> field4() {
        return anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL.SEED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field5() {
        return anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL.HEIGHT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Byte> field6() {
        // field6 ends the mapping at ACTIVE, position 5, typed Byte to match the last type
        // parameter.
        return anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL.ACTIVE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component1() {
        // componentN and valueN delegate to the same named getters, so both forms always agree.
        return getCustodialNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component2() {
        return getClassNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component3() {
        return getOwnerNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String component4() {
        return getSeed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component5() {
        return getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte component6() {
        return getActive();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value1() {
        return getCustodialNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value2() {
        return getClassNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value3() {
        return getOwnerNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String value4() {
        return getSeed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value5() {
        return getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte value6() {
        return getActive();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord value1(java.lang.Long value) {
        // Writes through setCustodialNid and returns this for chaining; for example,
        // r.value1(7L).value5(3) sets positions 0 and 4 and leaves the rest unchanged.
        setCustodialNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord value2(java.lang.Long value) {
        setClassNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord value3(java.lang.Long value) {
        setOwnerNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord value4(java.lang.String value) {
        setSeed(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord value5(java.lang.Integer value) {
        setHeight(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord value6(java.lang.Byte value) {
        setActive(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocalannodeCustodialRecord values(java.lang.Long value1, java.lang.Long value2, java.lang.Long value3, java.lang.String value4, java.lang.Integer value5, java.lang.Byte value6) {
        // Sets all six positions in order, storing nulls as given, then returns this same
        // instance.
        value1(value1);
        value2(value2);
        value3(value3);
        value4(value4);
        value5(value5);
        value6(value6);
        return this;
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached LocalannodeCustodialRecord
     */
    public LocalannodeCustodialRecord() {
        // Binds the record to the table metadata only; in jOOQ, a detached record must be attached
        // before store(), update() or delete() can run.
        super(anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL);
    }

    /**
     * Create a detached, initialised LocalannodeCustodialRecord
     */
    public LocalannodeCustodialRecord(java.lang.Long custodialNid, java.lang.Long classNid, java.lang.Long ownerNid, java.lang.String seed, java.lang.Integer height, java.lang.Byte active) {
        super(anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL);

        // Arguments are applied in column order. The three leading Longs can be swapped without a
        // compile error, so call sites must follow the parameter order.
        setCustodialNid(custodialNid);
        setClassNid(classNid);
        setOwnerNid(ownerNid);
        setSeed(seed);
        setHeight(height);
        setActive(active);
    }
}
