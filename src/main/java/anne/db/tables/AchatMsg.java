/*
 * Describes the seven-column achat_msg table for jOOQ queries. The static ACHAT_MSG instance is
 * the unaliased table that belongs to DefaultSchema. Calls to as() wrap a given table under an
 * alias, while rename() builds a new unaliased table with the same columns under a different name.
 * The primary key comes from Keys, and msg_id is the identity column.
 */
package anne.db.tables;

import anne.db.DefaultSchema;
import anne.db.Keys;
import anne.db.tables.records.AchatMsgRecord;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Identity;
import org.jooq.Name;
import org.jooq.Record;
import org.jooq.Row7;
import org.jooq.Schema;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

public class AchatMsg extends TableImpl<AchatMsgRecord> {
   private static final long serialVersionUID = 1L;
   public static final AchatMsg ACHAT_MSG = new AchatMsg();

   public Class<AchatMsgRecord> getRecordType() {
      return AchatMsgRecord.class;
   }

   /**
    * identity(true) marks msg_id as generated by the database, so inserts may leave it out and
    * getIdentity reports this column.
    */
   public final TableField<AchatMsgRecord, Long> MSG_ID = this.createField(DSL.name("msg_id"), SQLDataType.BIGINT.nullable(false).identity(true), this, "");
   public final TableField<AchatMsgRecord, Long> SESH_ID = this.createField(DSL.name("sesh_id"), SQLDataType.BIGINT.nullable(false), this, "");
   public final TableField<AchatMsgRecord, Long> FROM_NID = this.createField(DSL.name("from_nid"), SQLDataType.BIGINT.nullable(false), this, "");
   public final TableField<AchatMsgRecord, Long> TO_NID = this.createField(DSL.name("to_nid"), SQLDataType.BIGINT.nullable(false), this, "");
   /**
    * Defaults are given as SQL text: direction 1, msg NULL and height 0. These three columns are
    * the only ones that may be NULL.
    */
   public final TableField<AchatMsgRecord, Byte> DIRECTION = this.createField(DSL.name("direction"), SQLDataType.TINYINT.defaultValue(DSL.field("1", SQLDataType.TINYINT)), this, "");
   public final TableField<AchatMsgRecord, String> MSG = this.createField(DSL.name("msg"), SQLDataType.VARCHAR(256).defaultValue(DSL.field("NULL", SQLDataType.VARCHAR)), this, "");
   public final TableField<AchatMsgRecord, Integer> HEIGHT = this.createField(DSL.name("height"), SQLDataType.INTEGER.defaultValue(DSL.field("0", SQLDataType.INTEGER)), this, "");

   private AchatMsg(Name alias, Table<AchatMsgRecord> aliased) {
      // The cast on null picks the three-argument constructor, and null means the table takes no
      // parameters.
      this(alias, aliased, (Field<?>[])null);
   }

   private AchatMsg(Name alias, Table<AchatMsgRecord> aliased, Field<?>[] parameters) {
      super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
   }

   public AchatMsg(String alias) {
      this(DSL.name(alias), ACHAT_MSG);
   }

   public AchatMsg(Name alias) {
      this(alias, ACHAT_MSG);
   }

   public AchatMsg() {
      this(DSL.name("achat_msg"), null);
   }

   public <O extends Record> AchatMsg(Table<O> child, ForeignKey<O, AchatMsgRecord> key) {
      super(child, key, ACHAT_MSG);
   }

   public Schema getSchema() {
      // An aliased copy reports no schema; only an unaliased table belongs to DefaultSchema.
      return this.aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
   }

   public Identity<AchatMsgRecord, Long> getIdentity() {
      // Narrows the wildcard identity type from the superclass to the Long type of msg_id.
      return (Identity<AchatMsgRecord, Long>)super.getIdentity();
   }

   @Override
   public UniqueKey<AchatMsgRecord> getPrimaryKey() {
      return Keys.KEY_ACHAT_MSG_PRIMARY;
   }

   public AchatMsg as(String alias) {
      return new AchatMsg(DSL.name(alias), this);
   }

   public AchatMsg as(Name alias) {
      return new AchatMsg(alias, this);
   }

   /**
    * Passing null as the aliased table yields a separate table under the new name, not an alias of
    * this one.
    */
   public AchatMsg rename(String name) {
      return new AchatMsg(DSL.name(name), null);
   }

   public AchatMsg rename(Name name) {
      return new AchatMsg(name, null);
   }

   /**
    * The type order follows the field declarations: four BIGINT columns, then TINYINT, VARCHAR and
    * INTEGER.
    */
   public Row7<Long, Long, Long, Long, Byte, String, Integer> fieldsRow() {
      return (Row7<Long, Long, Long, Long, Byte, String, Integer>)super.fieldsRow();
   }
}
