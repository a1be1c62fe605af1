/*
 * Holds one row of the COLLAB3 table as a jOOQ updatable record whose twenty values live in the
 * base class at positions 0 to 19. Each named setter and getter reads or writes one position. The
 * Record20 methods (valueN, componentN and values) route back through those named accessors. The
 * fieldN methods map each position to the matching column constant of the COLLAB3 table object. A
 * record starts detached, bound only to the table metadata passed to the superclass, and key()
 * narrows the primary key to a two-value record.
 */
package anne.db.tables.records;

/**
 * The raw casts in key(), fieldsRow() and valuesRow() raise unchecked and rawtypes warnings at
 * compile time; this annotation silences them for the whole class, so warnings from any code added
 * here are hidden too.
 */
@java.lang.SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class Collab3Record extends org.jooq.impl.UpdatableRecordImpl<anne.db.tables.records.Collab3Record> implements org.jooq.Record20<java.lang.Long, java.lang.Integer, java.lang.Boolean, java.lang.Long, java.lang.Byte, java.lang.Long, java.lang.Byte, java.lang.Long, java.lang.String, java.lang.Long, java.lang.String, java.lang.Long, java.lang.Integer, java.lang.Byte, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer> {

    // jOOQ records are Serializable; keeping this constant fixed lets a serialized record be read
    // back, and changing it makes previously written streams fail to deserialize with
    // InvalidClassException.
    private static final long serialVersionUID = 1L;

    /**
     * Setter for <code>COLLAB3.TRANSACTION_ID</code>.
     */
    public void setTransactionId(java.lang.Long value) {
        set(0, value);
    }

    /**
     * Getter for <code>COLLAB3.TRANSACTION_ID</code>.
     */
    public java.lang.Long getTransactionId() {
        // Reads position 0 from the values held by the base record and casts it. The index must
        // stay equal to the one used by setTransactionId, to the order of the COLLAB3 table's
        // fields and to field1(), or values would land under the wrong column. A value never set
        // comes back as null.
        return (java.lang.Long) get(0);
    }

    /**
     * Setter for <code>COLLAB3.HEIGHT</code>.
     */
    public void setHeight(java.lang.Integer value) {
        set(1, value);
    }

    /**
     * Getter for <code>COLLAB3.HEIGHT</code>.
     */
    public java.lang.Integer getHeight() {
        // Returns a boxed Integer, so unboxing a never-set HEIGHT into an int throws
        // NullPointerException; for example, int h = new Collab3Record().getHeight() fails.
        return (java.lang.Integer) get(1);
    }

    /**
     * Setter for <code>COLLAB3.LATEST</code>.
     */
    public void setLatest(java.lang.Boolean value) {
        set(2, value);
    }

    /**
     * Getter for <code>COLLAB3.LATEST</code>.
     */
    public java.lang.Boolean getLatest() {
        // LATEST has three states: TRUE, FALSE or null when unset. A check such as if
        // (r.getLatest()) throws NullPointerException on a fresh record, while
        // Boolean.TRUE.equals(r.getLatest()) treats null as false.
        return (java.lang.Boolean) get(2);
    }

    /**
     * Setter for <code>COLLAB3.FROM_NID</code>.
     */
    public void setFromNid(java.lang.Long value) {
        set(3, value);
    }

    /**
     * Getter for <code>COLLAB3.FROM_NID</code>.
     */
    public java.lang.Long getFromNid() {
        return (java.lang.Long) get(3);
    }

    /**
     * Setter for <code>COLLAB3.TYPE</code>.
     */
    public void setType(java.lang.Byte value) {
        set(4, value);
    }

    /**
     * Getter for <code>COLLAB3.TYPE</code>.
     */
    public java.lang.Byte getType() {
        // TYPE is read as a java.lang.Byte, which spans only -128 to 127. Comparing it with an int
        // widens it after unboxing, so a stored (byte) 3 equals 3, and a null value must be
        // checked first.
        return (java.lang.Byte) get(4);
    }

    /**
     * Setter for <code>COLLAB3.RELN</code>.
     */
    public void setReln(java.lang.Long value) {
        set(5, value);
    }

    /**
     * Getter for <code>COLLAB3.RELN</code>.
     */
    public java.lang.Long getReln() {
        return (java.lang.Long) get(5);
    }

    /**
     * Setter for <code>COLLAB3.TO_TYPE</code>.
     */
    public void setToType(java.lang.Byte value) {
        set(6, value);
    }

    /**
     * Getter for <code>COLLAB3.TO_TYPE</code>.
     */
    public java.lang.Byte getToType() {
        return (java.lang.Byte) get(6);
    }

    /**
     * Setter for <code>COLLAB3.TO_A</code>.
     */
    public void setToA(java.lang.Long value) {
        set(7, value);
    }

    /**
     * Getter for <code>COLLAB3.TO_A</code>.
     */
    public java.lang.Long getToA() {
        return (java.lang.Long) get(7);
    }

    /**
     * Setter for <code>COLLAB3.TO_S</code>.
     */
    public void setToS(java.lang.String value) {
        set(8, value);
    }

    /**
     * Getter for <code>COLLAB3.TO_S</code>.
     */
    public java.lang.String getToS() {
        // TO_S and STATUS_TEXT are the only String positions among the twenty. The cast succeeds
        // on null, so an unset value comes back as null rather than an empty string.
        return (java.lang.String) get(8);
    }

    /**
     * Setter for <code>COLLAB3.COLLABORATOR</code>.
     */
    public void setCollaborator(java.lang.Long value) {
        set(9, value);
    }

    /**
     * Getter for <code>COLLAB3.COLLABORATOR</code>.
     */
    public java.lang.Long getCollaborator() {
        return (java.lang.Long) get(9);
    }

    /**
     * Setter for <code>COLLAB3.STATUS_TEXT</code>.
     */
    public void setStatusText(java.lang.String value) {
        set(10, value);
    }

    /**
     * Getter for <code>COLLAB3.STATUS_TEXT</code>.
     */
    public java.lang.String getStatusText() {
        return (java.lang.String) get(10);
    }

    /**
     * Setter for <code>COLLAB3.BE</code>.
     */
    public void setBe(java.lang.Long value) {
        set(11, value);
    }

    /**
     * Getter for <code>COLLAB3.BE</code>.
     */
    public java.lang.Long getBe() {
        return (java.lang.Long) get(11);
    }

    /**
     * Setter for <code>COLLAB3.FLATHEXINT</code>.
     */
    public void setFlathexint(java.lang.Integer value) {
        set(12, value);
    }

    /**
     * Getter for <code>COLLAB3.FLATHEXINT</code>.
     */
    public java.lang.Integer getFlathexint() {
        // Position 12 is an Integer, while COLLAB_TYPE at 13 is a Byte. When reordering columns,
        // the generic parameter list of the Record20 declaration, the setter index, this cast and
        // the fieldN/valueN numbering (position plus one) must all move together.
        return (java.lang.Integer) get(12);
    }

    /**
     * Setter for <code>COLLAB3.COLLAB_TYPE</code>.
     */
    public void setCollabType(java.lang.Byte value) {
        set(13, value);
    }

    /**
     * Getter for <code>COLLAB3.COLLAB_TYPE</code>.
     */
    public java.lang.Byte getCollabType() {
        return (java.lang.Byte) get(13);
    }

    /**
     * Setter for <code>COLLAB3.AWVCPTS</code>.
     */
    public void setAwvCPts(java.lang.Integer value) {
        set(14, value);
    }

    /**
     * Getter for <code>COLLAB3.AWVCPTS</code>.
     */
    public java.lang.Integer getAwvCPts() {
        // Positions 14 to 19 are six Integer values read the same way. As an example of the
        // numbering rule, AWVCPTS sits at index 14 and is exposed as field15(), component15() and
        // value15().
        return (java.lang.Integer) get(14);
    }

    /**
     * Setter for <code>COLLAB3.AWVJPTS</code>.
     */
    public void setAwvJPts(java.lang.Integer value) {
        set(15, value);
    }

    /**
     * Getter for <code>COLLAB3.AWVJPTS</code>.
     */
    public java.lang.Integer getAwvJPts() {
        return (java.lang.Integer) get(15);
    }

    /**
     * Setter for <code>COLLAB3.AWVPPTS</code>.
     */
    public void setAwvPPts(java.lang.Integer value) {
        set(16, value);
    }

    /**
     * Getter for <code>COLLAB3.AWVPPTS</code>.
     */
    public java.lang.Integer getAwvPPts() {
        return (java.lang.Integer) get(16);
    }

    /**
     * Setter for <code>COLLAB3.AWVCDUPEPTS</code>.
     */
    public void setAwvCDupePts(java.lang.Integer value) {
        set(17, value);
    }

    /**
     * Getter for <code>COLLAB3.AWVCDUPEPTS</code>.
     */
    public java.lang.Integer getAwvCDupePts() {
        return (java.lang.Integer) get(17);
    }

    /**
     * Setter for <code>COLLAB3.AWVJDUPEPTS</code>.
     */
    public void setAwvJDupePts(java.lang.Integer value) {
        set(18, value);
    }

    /**
     * Getter for <code>COLLAB3.AWVJDUPEPTS</code>.
     */
    public java.lang.Integer getAwvJDupePts() {
        return (java.lang.Integer) get(18);
    }

    /**
     * Setter for <code>COLLAB3.AWVPDUPEPTS</code>.
     */
    public void setAwvPDupePts(java.lang.Integer value) {
        set(19, value);
    }

    /**
     * Getter for <code>COLLAB3.AWVPDUPEPTS</code>.
     */
    public java.lang.Integer getAwvPDupePts() {
        // Index 19 is the last of the twenty positions; an index of 20 or more would fall outside
        // the row and fail with an exception at run time.
        return (java.lang.Integer) get(19);
    }

    // -------------------------------------------------------------------------
    // Primary key information
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Record2<java.lang.Long, java.lang.Integer> key() {
        // The base class builds the key from the table's primary key definition; this cast only
        // narrows the raw result to a Long-then-Integer record. Because generic casts are
        // unchecked, a mismatch with that definition would compile and surface only when the typed
        // values are read.
        return (org.jooq.Record2) super.key();
    }

    // -------------------------------------------------------------------------
    // Record20 type implementation
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Row20<java.lang.Long, java.lang.Integer, java.lang.Boolean, java.lang.Long, java.lang.Byte, java.lang.Long, java.lang.Byte, java.lang.Long, java.lang.String, java.lang.Long, java.lang.String, java.lang.Long, java.lang.Integer, java.lang.Byte, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer> fieldsRow() {
        // fieldsRow() gives the column descriptors in position order, not values; the base class
        // supplies them from the table, and this override adds only the twenty type parameters.
        return (org.jooq.Row20) super.fieldsRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Row20<java.lang.Long, java.lang.Integer, java.lang.Boolean, java.lang.Long, java.lang.Byte, java.lang.Long, java.lang.Byte, java.lang.Long, java.lang.String, java.lang.Long, java.lang.String, java.lang.Long, java.lang.Integer, java.lang.Byte, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer> valuesRow() {
        // valuesRow() holds the record's current values in the same order, so reading it straight
        // after values(...) reflects the arguments just passed.
        return (org.jooq.Row20) super.valuesRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field1() {
        // Returns the static column constant of the shared COLLAB3 table object, so each call
        // yields the same Field instance; fieldN always pairs with index N minus one.
        return anne.db.tables.Collab3.COLLAB3.TRANSACTION_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field2() {
        return anne.db.tables.Collab3.COLLAB3.HEIGHT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Boolean> field3() {
        return anne.db.tables.Collab3.COLLAB3.LATEST;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field4() {
        return anne.db.tables.Collab3.COLLAB3.FROM_NID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Byte> field5() {
        return anne.db.tables.Collab3.COLLAB3.TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field6() {
        return anne.db.tables.Collab3.COLLAB3.RELN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Byte> field7() {
        return anne.db.tables.Collab3.COLLAB3.TO_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field8() {
        return anne.db.tables.Collab3.COLLAB3.TO_A;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.String> field9() {
        return anne.db.tables.Collab3.COLLAB3.TO_S;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field10() {
        return anne.db.tables.Collab3.COLLAB3.COLLABORATOR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.String> field11() {
        return anne.db.tables.Collab3.COLLAB3.STATUS_TEXT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Long> field12() {
        return anne.db.tables.Collab3.COLLAB3.BE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field13() {
        return anne.db.tables.Collab3.COLLAB3.FLATHEXINT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Byte> field14() {
        return anne.db.tables.Collab3.COLLAB3.COLLAB_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field15() {
        return anne.db.tables.Collab3.COLLAB3.AWVCPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field16() {
        return anne.db.tables.Collab3.COLLAB3.AWVJPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field17() {
        return anne.db.tables.Collab3.COLLAB3.AWVPPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field18() {
        return anne.db.tables.Collab3.COLLAB3.AWVCDUPEPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field19() {
        return anne.db.tables.Collab3.COLLAB3.AWVJDUPEPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.jooq.Field<java.lang.Integer> field20() {
        // field20() closes the mapping at position 19, AWVPDUPEPTS, typed Integer to match the
        // twentieth type parameter.
        return anne.db.tables.Collab3.COLLAB3.AWVPDUPEPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component1() {
        // componentN() serves destructuring through the Record20 interface; each one delegates to
        // the named getter, so overriding a getter would also change what destructuring returns.
        return getTransactionId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component2() {
        return getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Boolean component3() {
        return getLatest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component4() {
        return getFromNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte component5() {
        return getType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component6() {
        return getReln();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte component7() {
        return getToType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component8() {
        return getToA();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String component9() {
        return getToS();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component10() {
        return getCollaborator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String component11() {
        return getStatusText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long component12() {
        return getBe();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component13() {
        return getFlathexint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte component14() {
        return getCollabType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component15() {
        return getAwvCPts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component16() {
        return getAwvJPts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component17() {
        return getAwvPPts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component18() {
        return getAwvCDupePts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component19() {
        return getAwvJDupePts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer component20() {
        return getAwvPDupePts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value1() {
        // valueN() reads the same position through the same getter as componentN(), so value1()
        // and component1() always return the same object.
        return getTransactionId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value2() {
        return getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Boolean value3() {
        return getLatest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value4() {
        return getFromNid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte value5() {
        return getType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value6() {
        return getReln();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte value7() {
        return getToType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value8() {
        return getToA();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String value9() {
        return getToS();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value10() {
        return getCollaborator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.String value11() {
        return getStatusText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Long value12() {
        return getBe();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value13() {
        return getFlathexint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Byte value14() {
        return getCollabType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value15() {
        return getAwvCPts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value16() {
        return getAwvJPts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value17() {
        return getAwvPPts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value18() {
        return getAwvCDupePts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value19() {
        return getAwvJDupePts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.lang.Integer value20() {
        return getAwvPDupePts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value1(java.lang.Long value) {
        // The fluent valueN(value) form writes through the named setter and returns this, so calls
        // can be chained; for example, r.value1(5L).value2(10) sets positions 0 and 1 and leaves
        // the other eighteen unchanged.
        setTransactionId(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value2(java.lang.Integer value) {
        setHeight(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value3(java.lang.Boolean value) {
        setLatest(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value4(java.lang.Long value) {
        setFromNid(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value5(java.lang.Byte value) {
        setType(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value6(java.lang.Long value) {
        setReln(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value7(java.lang.Byte value) {
        setToType(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value8(java.lang.Long value) {
        setToA(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value9(java.lang.String value) {
        setToS(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value10(java.lang.Long value) {
        setCollaborator(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value11(java.lang.String value) {
        setStatusText(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value12(java.lang.Long value) {
        setBe(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value13(java.lang.Integer value) {
        setFlathexint(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value14(java.lang.Byte value) {
        setCollabType(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value15(java.lang.Integer value) {
        setAwvCPts(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value16(java.lang.Integer value) {
        setAwvJPts(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value17(java.lang.Integer value) {
        setAwvPPts(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value18(java.lang.Integer value) {
        setAwvCDupePts(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value19(java.lang.Integer value) {
        setAwvJDupePts(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record value20(java.lang.Integer value) {
        // Last fluent setter, writing position 19; values(...) calls it last.
        setAwvPDupePts(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collab3Record values(java.lang.Long value1, java.lang.Integer value2, java.lang.Boolean value3, java.lang.Long value4, java.lang.Byte value5, java.lang.Long value6, java.lang.Byte value7, java.lang.Long value8, java.lang.String value9, java.lang.Long value10, java.lang.String value11, java.lang.Long value12, java.lang.Integer value13, java.lang.Byte value14, java.lang.Integer value15, java.lang.Integer value16, java.lang.Integer value17, java.lang.Integer value18, java.lang.Integer value19, java.lang.Integer value20) {
        // Assigns all twenty values in position order by chaining value1 to value20. Null
        // arguments are stored as null rather than skipped, so this overwrites every column of the
        // record.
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
        value13(value13);
        value14(value14);
        value15(value15);
        value16(value16);
        value17(value17);
        value18(value18);
        value19(value19);
        value20(value20);
        // Returns the same instance, not a copy, so the caller's existing reference sees the new
        // values.
        return this;
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Create a detached Collab3Record
     */
    public Collab3Record() {
        // Binds the record to the COLLAB3 table metadata without any database configuration. In
        // jOOQ, such a detached record must be attached, or handed to a DSLContext, before
        // store(), update() or delete() can run.
        super(anne.db.tables.Collab3.COLLAB3);
    }

    /**
     * Create a detached, initialised Collab3Record
     */
    public Collab3Record(java.lang.Long transactionId, java.lang.Integer height, java.lang.Boolean latest, java.lang.Long fromNid, java.lang.Byte type, java.lang.Long reln, java.lang.Byte toType, java.lang.Long toA, java.lang.String toS, java.lang.Long collaborator, java.lang.String statusText, java.lang.Long be, java.lang.Integer flathexint, java.lang.Byte collabType, java.lang.Integer awvcpts, java.lang.Integer awvjpts, java.lang.Integer awvppts, java.lang.Integer awvcdupepts, java.lang.Integer awvjdupepts, java.lang.Integer awvpdupepts) {
        // The all-values constructor binds the same table first, since the setters below address
        // positions of the field list the superclass takes from it.
        super(anne.db.tables.Collab3.COLLAB3);

        // Each argument goes through its named setter in column order. A null argument leaves that
        // position null, and the record stays detached until attached.
        setTransactionId(transactionId);
        setHeight(height);
        setLatest(latest);
        setFromNid(fromNid);
        setType(type);
        setReln(reln);
        setToType(toType);
        setToA(toA);
        setToS(toS);
        setCollaborator(collaborator);
        setStatusText(statusText);
        setBe(be);
        setFlathexint(flathexint);
        setCollabType(collabType);
        setAwvCPts(awvcpts);
        setAwvJPts(awvjpts);
        setAwvPPts(awvppts);
        setAwvCDupePts(awvcdupepts);
        setAwvJDupePts(awvjdupepts);
        // The twentieth argument, awvpdupepts, ends up at position 19. Call sites must follow the
        // parameter order, because arguments of the same type, such as the six trailing Integers,
        // still compile when swapped.
        setAwvPDupePts(awvpdupepts);
    }
}
