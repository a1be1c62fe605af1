/*
 * Describes the read-only view achat_overview for jOOQ, which inner-joins achat_session with
 * achat_participants on sesh_id. It yields one row for each participant of each session, so a
 * session with three participants appears three times and a session with none does not appear. The
 * eight fields follow the select list of the view text in the same order. No primary key is
 * declared, because the view has none. The static ACHAT_OVERVIEW instance is the unaliased view,
 * and as() and rename() build aliased or renamed copies the same way the table classes do.
 */
package anne.db.tables;

import anne.db.DefaultSchema;
import anne.db.tables.records.AchatOverviewRecord;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Name;
import org.jooq.Record;
import org.jooq.Row8;
import org.jooq.Schema;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

public class AchatOverview extends TableImpl<AchatOverviewRecord> {
   private static final long serialVersionUID = 1L;
   public static final AchatOverview ACHAT_OVERVIEW = new AchatOverview();

   public Class<AchatOverviewRecord> getRecordType() {
      return AchatOverviewRecord.class;
   }

   /**
    * The declared default of 0 is kept from the view column metadata; every row comes from the
    * join, which matches on achat_session's sesh_id.
    */
   public final TableField<AchatOverviewRecord, Long> SESH_ID = this.createField(DSL.name("sesh_id"), SQLDataType.BIGINT.nullable(false).defaultValue(DSL.field("0", SQLDataType.BIGINT)), this, "");
   /**
    * Together with the topic id, txid_ref and chat_permit, this column may be NULL, while
    * author_nid, block_start and sesh_participant_id may not.
    */
   public final TableField<AchatOverviewRecord, String> SESH_NAME = this.createField(
      DSL.name("sesh_name"), SQLDataType.VARCHAR(128).defaultValue(DSL.field("NULL", SQLDataType.VARCHAR)), this, ""
   );
   public final TableField<AchatOverviewRecord, Long> SESH_TOPIC_NID = this.createField(
      DSL.name("sesh_topic_nid"), SQLDataType.BIGINT.defaultValue(DSL.field("NULL", SQLDataType.BIGINT)), this, ""
   );
   /**
    * chat_permit defaults to 1 in the declared metadata.
    */
   public final TableField<AchatOverviewRecord, Byte> CHAT_PERMIT = this.createField(DSL.name("chat_permit"), SQLDataType.TINYINT.defaultValue(DSL.field("1", SQLDataType.TINYINT)), this, "");
   public final TableField<AchatOverviewRecord, Long> AUTHOR_NID = this.createField(DSL.name("author_nid"), SQLDataType.BIGINT.nullable(false), this, "");
   public final TableField<AchatOverviewRecord, Long> TXID_REF = this.createField(DSL.name("txid_ref"), SQLDataType.BIGINT.defaultValue(DSL.field("NULL", SQLDataType.BIGINT)), this, "");
   /**
    * block_start has no default and may not be NULL.
    */
   public final TableField<AchatOverviewRecord, Integer> BLOCK_START = this.createField(DSL.name("block_start"), SQLDataType.INTEGER.nullable(false), this, "");
   /**
    * Comes from achat_participants, so it is the only column that differs between the joined rows
    * of one session.
    */
   public final TableField<AchatOverviewRecord, Long> SESH_PARTICIPANT_ID = this.createField(DSL.name("sesh_participant_id"), SQLDataType.BIGINT.nullable(false), this, "");

   private AchatOverview(Name alias, Table<AchatOverviewRecord> aliased) {
      this(alias, aliased, (Field<?>[])null);
   }

   private AchatOverview(Name alias, Table<AchatOverviewRecord> aliased, Field<?>[] parameters) {
      // The comment "VIEW" and TableOptions.view carrying the CREATE VIEW text mark this object as
      // a view, not a base table. The text names its source tables with the annedb schema.
      super(
         alias,
         null,
         aliased,
         parameters,
         DSL.comment("VIEW"),
         TableOptions.view(
            "create view `achat_overview` as select `annedb`.`achat_session`.`sesh_id` AS `sesh_id`,`annedb`.`achat_session`.`sesh_name` AS `sesh_name`,`annedb`.`achat_session`.`sesh_topic_nid` AS `sesh_topic_nid`,`annedb`.`achat_session`.`chat_permit` AS `chat_permit`,`annedb`.`achat_session`.`author_nid` AS `author_nid`,`annedb`.`achat_session`.`txid_ref` AS `txid_ref`,`annedb`.`achat_session`.`block_start` AS `block_start`,`annedb`.`achat_participants`.`sesh_participant_id` AS `sesh_participant_id` from (`annedb`.`achat_session` join `annedb`.`achat_participants` on(`annedb`.`achat_session`.`sesh_id` = `annedb`.`achat_participants`.`sesh_id`))"
         )
      );
   }

   public AchatOverview(String alias) {
      this(DSL.name(alias), ACHAT_OVERVIEW);
   }

   public AchatOverview(Name alias) {
      this(alias, ACHAT_OVERVIEW);
   }

   public AchatOverview() {
      this(DSL.name("achat_overview"), null);
   }

   /**
    * Builds the view as the target of a path from a child table over the given foreign key.
    */
   public <O extends Record> AchatOverview(Table<O> child, ForeignKey<O, AchatOverviewRecord> key) {
      super(child, key, ACHAT_OVERVIEW);
   }

   /**
    * As with the tables, only the unaliased view reports DefaultSchema.
    */
   public Schema getSchema() {
      return this.aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
   }

   public AchatOverview as(String alias) {
      return new AchatOverview(DSL.name(alias), this);
   }

   public AchatOverview as(Name alias) {
      return new AchatOverview(alias, this);
   }

   /**
    * Passing null as the aliased object gives an independent view object under the new name that
    * carries the same view options.
    */
   public AchatOverview rename(String name) {
      return new AchatOverview(DSL.name(name), null);
   }

   public AchatOverview rename(Name name) {
      return new AchatOverview(name, null);
   }

   /**
    * The types follow the eight select columns: sesh_id, sesh_name, topic id, chat_permit,
    * author_nid, txid_ref, block_start and participant id.
    */
   public Row8<Long, String, Long, Byte, Long, Long, Integer, Long> fieldsRow() {
      return (Row8<Long, String, Long, Byte, Long, Long, Integer, Long>)super.fieldsRow();
   }
}
