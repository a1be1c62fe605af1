/*
 * Describes the two-column achat_participants table for jOOQ, which pairs a session id with a
 * participant id and is joined on sesh_id by the achat_overview view. The static
 * ACHAT_PARTICIPANTS instance is the unaliased table in DefaultSchema. Calls to as() alias it, and
 * rename() builds a separate table under a new name. The primary key comes from Keys, and no
 * identity column is declared.
 */
package anne.db.tables;

import anne.db.DefaultSchema;
import anne.db.Keys;
import anne.db.tables.records.AchatParticipantsRecord;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Name;
import org.jooq.Record;
import org.jooq.Row2;
import org.jooq.Schema;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

public class AchatParticipants extends TableImpl<AchatParticipantsRecord> {
   private static final long serialVersionUID = 1L;
   public static final AchatParticipants ACHAT_PARTICIPANTS = new AchatParticipants();

   public Class<AchatParticipantsRecord> getRecordType() {
      return AchatParticipantsRecord.class;
   }

   /**
    * Neither column has a default or allows NULL, so every insert must supply both.
    */
   public final TableField<AchatParticipantsRecord, Long> SESH_ID = this.createField(DSL.name("sesh_id"), SQLDataType.BIGINT.nullable(false), this, "");
   public final TableField<AchatParticipantsRecord, Long> SESH_PARTICIPANT_ID = this.createField(DSL.name("sesh_participant_id"), SQLDataType.BIGINT.nullable(false), this, "");

   private AchatParticipants(Name alias, Table<AchatParticipantsRecord> aliased) {
      this(alias, aliased, (Field<?>[])null);
   }

   private AchatParticipants(Name alias, Table<AchatParticipantsRecord> aliased, Field<?>[] parameters) {
      // TableOptions.table() with an empty comment marks this as a base table, unlike the view
      // class.
      super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
   }

   public AchatParticipants(String alias) {
      this(DSL.name(alias), ACHAT_PARTICIPANTS);
   }

   public AchatParticipants(Name alias) {
      this(alias, ACHAT_PARTICIPANTS);
   }

   public AchatParticipants() {
      this(DSL.name("achat_participants"), null);
   }

   /**
    * Builds the table as the target of a path from a child table over the given foreign key.
    */
   public <O extends Record> AchatParticipants(Table<O> child, ForeignKey<O, AchatParticipantsRecord> key) {
      super(child, key, ACHAT_PARTICIPANTS);
   }

   public Schema getSchema() {
      return this.aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
   }

   @Override
   public UniqueKey<AchatParticipantsRecord> getPrimaryKey() {
      // The key definition lives in Keys, so any key change must be made there.
      return Keys.KEY_ACHAT_PARTICIPANTS_PRIMARY;
   }

   public AchatParticipants as(String alias) {
      return new AchatParticipants(DSL.name(alias), this);
   }

   public AchatParticipants as(Name alias) {
      return new AchatParticipants(alias, this);
   }

   public AchatParticipants rename(String name) {
      // A null aliased table makes the result independent of ACHAT_PARTICIPANTS.
      return new AchatParticipants(DSL.name(name), null);
   }

   public AchatParticipants rename(Name name) {
      return new AchatParticipants(name, null);
   }

   /**
    * Both types are Long, in declaration order: sesh_id and then sesh_participant_id.
    */
   public Row2<Long, Long> fieldsRow() {
      return (Row2<Long, Long>)super.fieldsRow();
   }
}
