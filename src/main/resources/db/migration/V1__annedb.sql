-- annedb schema (MariaDB >= 10.5: INSERT ... RETURNING). Lower-case names: jOOQ quotes identifiers.
-- Applied by brs.db.sql.Db.init through Flyway into the database named in the DB URL.
-- BOOLEAN = TINYINT(1); the jOOQ classes map the latest columns to Boolean.


-- ---------------------------------------------------------------- hypergraph
CREATE TABLE relons (
  transaction_id     BIGINT       NOT NULL,
  from_nid           BIGINT       NOT NULL,
  type               TINYINT      NOT NULL,
  reln               BIGINT       NULL,
  to_type            TINYINT      NULL,
  to_a               BIGINT       NULL,
  to_s               VARCHAR(768) NULL,
  height             INT          NOT NULL DEFAULT -1,
  firstseen_tis      DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  rorigin            TINYINT      NOT NULL DEFAULT 0,
  annies             BIGINT       NULL,
  relon_sponsor      BIGINT       NULL,
  sys_ref_txid       BIGINT       NULL,
  flathexint         INT          NULL,
  hg_dependency_txid BIGINT       NULL,
  PRIMARY KEY (transaction_id),
  KEY relfromx (from_nid),                 -- not in boot DDL, but the most used filter
  KEY rel_sponsored_byx (relon_sponsor),
  KEY tosx2 (to_s),
  KEY hgdepx (hg_dependency_txid),
  KEY sysreftxidx (sys_ref_txid),
  KEY relnx (reln),
  KEY to_ax (to_a),
  KEY rhex (height),
  KEY fsx (firstseen_tis)
) ENGINE=InnoDB;

CREATE TABLE relons_payment (
  transaction_id     BIGINT       NOT NULL,
  from_nid           BIGINT       NOT NULL,
  type               TINYINT      NOT NULL,
  reln               BIGINT       NULL,
  to_type            TINYINT      NULL,
  to_a               BIGINT       NULL,
  to_s               VARCHAR(768) NULL,
  height             INT          NOT NULL DEFAULT -1,
  firstseen_tis      DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  rorigin            TINYINT      NOT NULL DEFAULT 0,
  annies             BIGINT       NULL,
  relon_sponsor      BIGINT       NULL,
  sys_ref_txid       BIGINT       NULL,
  hg_dependency_txid BIGINT       NULL,
  PRIMARY KEY (transaction_id),
  KEY idx_payfrom (from_nid),
  KEY hgdepx17 (hg_dependency_txid),
  KEY sysreftxidx17 (sys_ref_txid),
  KEY relnx17 (reln),
  KEY to_ax17 (to_a),
  KEY rhex17 (height),
  KEY fsx17 (firstseen_tis)
) ENGINE=InnoDB;

CREATE TABLE relons_awareness (
  transaction_id BIGINT       NOT NULL,
  from_nid       BIGINT       NOT NULL,
  reln           BIGINT       NULL,
  to_type        TINYINT      NULL,
  to_a           BIGINT       NULL,
  to_s           VARCHAR(768) NULL,
  height         INT          NOT NULL DEFAULT -1,
  firstseen_tis  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (transaction_id),
  KEY idx_fromawarez (from_nid),
  KEY idx_relnawarez (reln),
  KEY idx_aw_height (height)
) ENGINE=InnoDB;

CREATE TABLE relons_this_annode_only (
  transaction_id BIGINT       NOT NULL,
  from_nid       BIGINT       NOT NULL,
  type           TINYINT      NULL,
  reln           BIGINT       NULL,
  to_type        TINYINT      NULL,
  to_a           BIGINT       NULL,
  to_s           VARCHAR(768) NULL,
  height         INT          NOT NULL DEFAULT -1,
  firstseen_tis  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  sys_ref_txid   BIGINT       NULL,
  be             BIGINT       NULL,
  ntype          TINYINT      NULL,
  PRIMARY KEY (transaction_id),
  KEY rtao_from (from_nid),
  KEY rtao_reln (reln),
  KEY rtao_be (be)
) ENGINE=InnoDB;

-- placeholder: relons_a2a has no use in this code (only listed in DefaultSchema)
CREATE TABLE relons_a2a LIKE relons;

CREATE TABLE neurons (                      -- versioned: one latest=1 row per nid
  nid              BIGINT        NOT NULL,
  height           INT           NOT NULL DEFAULT -1,
  anbl_id          BIGINT        NULL,
  be               BIGINT        NULL,
  owned_by         BIGINT        NULL,
  sponsored_by     BIGINT        NULL,
  origin           TINYINT       NULL,
  ntype            TINYINT       NULL,
  latest           BOOLEAN       NOT NULL DEFAULT TRUE,
  is_active        TINYINT       NULL,
  freeze           TINYINT       NULL,
  prev_annex_price BIGINT        NULL,
  prev_annex_hash  VARBINARY(64) NULL,
  boosties         BIGINT        NULL,
  price_lvl        INT           NULL,
  spawner_txid     BIGINT        NULL,
  confirmed        TINYINT       NOT NULL DEFAULT 0,
  PRIMARY KEY (nid, height, latest),
  KEY neu_latest (nid, latest),
  KEY sponsored_byx (sponsored_by),
  KEY owned_byx (owned_by),
  KEY bex (be),
  KEY hex (height),
  KEY sptxidx (spawner_txid),
  KEY neu_anbl (anbl_id)
) ENGINE=InnoDB;

CREATE TABLE anbl (
  anbl_id BIGINT      NOT NULL AUTO_INCREMENT,
  anblstr VARCHAR(64) NOT NULL,
  annum   INT         NULL,
  PRIMARY KEY (anbl_id),
  KEY anblstrx (anblstr),
  FULLTEXT KEY anblstrx2 (anblstr)
) ENGINE=InnoDB;

CREATE TABLE anblelons (
  anblelons_id BIGINT NOT NULL,
  anbl_id      BIGINT NOT NULL,
  nid          BIGINT NOT NULL,
  PRIMARY KEY (anblelons_id),
  KEY anblelons_anbl (anbl_id),
  KEY anblelons_nid (nid)
) ENGINE=InnoDB;

CREATE TABLE bes (
  nid BIGINT NOT NULL,
  be BIGINT NULL,
  bem1 BIGINT NULL, bem2 BIGINT NULL, bem3 BIGINT NULL, bem4 BIGINT NULL,
  bem5 BIGINT NULL, bem6 BIGINT NULL, bem7 BIGINT NULL, bem8 BIGINT NULL,
  bem9 BIGINT NULL, bem10 BIGINT NULL, bem11 BIGINT NULL, bem12 BIGINT NULL,
  PRIMARY KEY (nid),
  KEY bemx (be), KEY bem1x (bem1), KEY bem2x (bem2), KEY bem3x (bem3), KEY bem4x (bem4),
  KEY bem5x (bem5), KEY bem6x (bem6), KEY bem7x (bem7), KEY bem8x (bem8), KEY bem9x (bem9),
  KEY bem10x (bem10), KEY bem11x (bem11), KEY bem12x (bem12)
) ENGINE=InnoDB;

CREATE TABLE aplex (                         -- column order = AplexRecord
  id            BIGINT  NOT NULL,
  annies_in     BIGINT  NULL,
  fire          BIGINT  NULL,
  pos           INT     NOT NULL DEFAULT 0,
  neg           INT     NOT NULL DEFAULT 0,
  neu           INT     NOT NULL DEFAULT 0,
  last_update_h INT     NULL,
  id_type       TINYINT NOT NULL,
  PRIMARY KEY (id, id_type)
) ENGINE=InnoDB;

CREATE TABLE anneid (                        -- column order = AnneidRecord; versioned
  nid               BIGINT      NOT NULL,
  andy_actions      INT         NOT NULL DEFAULT 0,
  relons_sponsored  INT         NOT NULL DEFAULT 0,
  hanais            INT         NOT NULL DEFAULT 0,
  sponsored_neurons INT         NOT NULL DEFAULT 0,
  did_annex         INT         NOT NULL DEFAULT 0,
  got_annexed       INT         NOT NULL DEFAULT 0,
  blocks_mined      INT         NOT NULL DEFAULT 0,
  share_mines       INT         NOT NULL DEFAULT 0,
  boostybacks_won   BIGINT      NOT NULL DEFAULT 0,
  latest            BOOLEAN     NOT NULL DEFAULT TRUE,
  height            INT         NOT NULL DEFAULT -1,
  awv_rep           INT         NOT NULL DEFAULT 0,
  awv_role          VARCHAR(16) NULL DEFAULT 'p',
  awv_rep_neg       INT         NOT NULL DEFAULT 0,
  PRIMARY KEY (nid, height, latest),        -- existing AnneidRecord.key() says (nid): see section 6
  KEY anneid_latest (nid, latest),
  KEY anneid_height (height)
) ENGINE=InnoDB;

CREATE TABLE collab3 (                       -- column order = Collab3Record; versioned
  transaction_id BIGINT       NOT NULL,
  height         INT          NOT NULL DEFAULT -1,
  latest         BOOLEAN      NOT NULL DEFAULT TRUE,
  from_nid       BIGINT       NULL,
  type           TINYINT      NULL,
  reln           BIGINT       NULL,
  to_type        TINYINT      NULL,
  to_a           BIGINT       NULL,
  to_s           VARCHAR(768) NULL,
  collaborator   BIGINT       NULL,
  status_text    VARCHAR(255) NULL,
  be             BIGINT       NULL,
  flathexint     INT          NULL,
  collab_type    TINYINT      NULL,
  awvcpts        INT          NOT NULL DEFAULT 0,   -- constant AWVCPTS, accessor getAwvCPts
  awvjpts        INT          NOT NULL DEFAULT 0,
  awvppts        INT          NOT NULL DEFAULT 0,
  awvcdupepts    INT          NOT NULL DEFAULT 0,
  awvjdupepts    INT          NOT NULL DEFAULT 0,
  awvpdupepts    INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (transaction_id, height, latest),    -- Collab3Record.key() says (transaction_id,height): see section 6
  KEY c3_from (from_nid),
  KEY c3_to_a (to_a),
  KEY c3_collaborator (collaborator)
) ENGINE=InnoDB;

CREATE TABLE collab2 (                       -- legacy; read-only in current code
  transaction_id BIGINT       NOT NULL,
  height         INT          NOT NULL DEFAULT -1,
  latest         BOOLEAN      NOT NULL DEFAULT TRUE,
  from_nid       BIGINT       NULL,
  type           TINYINT      NULL,
  reln           BIGINT       NULL,
  to_type        TINYINT      NULL,
  to_a           BIGINT       NULL,
  to_s           VARCHAR(768) NULL,
  collaborator   BIGINT       NULL,
  status_text    VARCHAR(255) NULL,
  status_txid    BIGINT       NULL,
  be             BIGINT       NULL,
  flathexint     INT          NULL,
  collab_type    TINYINT      NULL,
  timeinsecs     INT          NULL,          -- type unknown
  nid_owner      BIGINT       NULL,
  PRIMARY KEY (transaction_id, height, latest)
) ENGINE=InnoDB;

CREATE TABLE lnots (                         -- column order = LnotsRecord
  txid         BIGINT        NOT NULL,
  asset_nid    BIGINT        NOT NULL,
  area_nid     BIGINT        NOT NULL,
  who_nid      BIGINT        NOT NULL,
  from_who_nid BIGINT        NULL,
  msg          VARCHAR(1000) NULL,
  height       INT           NOT NULL DEFAULT -1,
  active       TINYINT       NOT NULL DEFAULT 1,
  PRIMARY KEY (txid, asset_nid, area_nid, who_nid),
  KEY lnots_who (who_nid, active),
  KEY lnots_height (height)
) ENGINE=InnoDB;

CREATE TABLE localannode_custodial (         -- column order = LocalannodeCustodialRecord
  custodial_nid BIGINT       NOT NULL,
  class_nid     BIGINT       NULL,
  owner_nid     BIGINT       NULL,
  seed          VARCHAR(255) NULL,
  height        INT          NULL,
  active        TINYINT      NOT NULL DEFAULT 1,   -- never written by code; default is a guess
  PRIMARY KEY (custodial_nid)
) ENGINE=InnoDB;

CREATE TABLE anne_auth (
  aid                       BIGINT       NOT NULL,
  master_recovery_hash      VARCHAR(255) NULL,
  master_recovery_salted_pw VARCHAR(255) NULL,
  encrypted_sk              TEXT         NULL,
  sk                        TEXT         NULL,
  nonce                     VARCHAR(255) NULL,
  logins                    INT          NOT NULL DEFAULT 0,
  creation_time             DATETIME     NULL,
  last_time                 DATETIME     NULL,
  next_proof_id             INT          NULL,
  PRIMARY KEY (aid),
  KEY anne_auth_last (last_time)
) ENGINE=InnoDB;

CREATE TABLE blobs (
  blob_id   INT  NOT NULL AUTO_INCREMENT,
  blob_data TEXT NULL,
  PRIMARY KEY (blob_id)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------- anne chat (matches existing classes)
CREATE TABLE achat_session (
  sesh_id        BIGINT       NOT NULL AUTO_INCREMENT,
  sesh_name      VARCHAR(128) DEFAULT NULL,
  sesh_topic_nid BIGINT       DEFAULT NULL,
  chat_permit    TINYINT      DEFAULT 1,
  author_nid     BIGINT       NOT NULL,
  txid_ref       BIGINT       DEFAULT NULL,
  block_start    INT          NOT NULL,
  PRIMARY KEY (sesh_id),
  KEY achat_sesh_topic (sesh_topic_nid, author_nid)
) ENGINE=InnoDB;

CREATE TABLE achat_participants (
  sesh_id             BIGINT NOT NULL,
  sesh_participant_id BIGINT NOT NULL,
  PRIMARY KEY (sesh_id, sesh_participant_id)
) ENGINE=InnoDB;

CREATE TABLE achat_msg (
  msg_id    BIGINT       NOT NULL AUTO_INCREMENT,
  sesh_id   BIGINT       NOT NULL,
  from_nid  BIGINT       NOT NULL,
  to_nid    BIGINT       NOT NULL,
  direction TINYINT      DEFAULT 1,
  msg       VARCHAR(256) DEFAULT NULL,
  height    INT          DEFAULT 0,
  PRIMARY KEY (msg_id),
  KEY achat_msg_sesh (sesh_id)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------- chain tables (brs layer)
CREATE TABLE `transaction` (
  db_id                           BIGINT        NOT NULL AUTO_INCREMENT,
  id                              BIGINT        NOT NULL,
  deadline                        SMALLINT      NOT NULL,
  sender_public_key               VARBINARY(32) NULL,
  recipient_id                    BIGINT        NULL,
  amount                          BIGINT        NOT NULL,
  fee                             BIGINT        NOT NULL,
  referenced_transaction_fullhash VARBINARY(32) NULL,
  height                          INT           NOT NULL,
  block_id                        BIGINT        NULL,
  signature                       VARBINARY(64) NULL,
  timestamp                       INT           NOT NULL,
  type                            TINYINT       NOT NULL,
  subtype                         TINYINT       NOT NULL,
  sender_id                       BIGINT        NOT NULL,
  block_timestamp                 INT           NULL,
  full_hash                       VARBINARY(32) NULL,
  version                         TINYINT       NOT NULL DEFAULT 1,
  ec_block_height                 INT           NULL,
  ec_block_id                     BIGINT        NULL,
  has_message                     BOOLEAN       NOT NULL DEFAULT FALSE,
  has_encrypted_message           BOOLEAN       NOT NULL DEFAULT FALSE,
  has_public_key_announcement     BOOLEAN       NOT NULL DEFAULT FALSE,
  has_encrypttoself_message       BOOLEAN       NOT NULL DEFAULT FALSE,
  attachment_bytes                BLOB          NULL,
  PRIMARY KEY (db_id),
  UNIQUE KEY tx_id (id),
  KEY tx_height (height),
  KEY tx_block (block_id),
  KEY tx_full_hash (full_hash),
  KEY tx_sender (sender_id),
  KEY tx_recipient (recipient_id)
) ENGINE=InnoDB;

CREATE TABLE unconfirmed_transaction (
  db_id              BIGINT     NOT NULL AUTO_INCREMENT,
  id                 BIGINT     NOT NULL,
  expiration         INT        NOT NULL,
  transaction_height INT        NOT NULL,
  fee_per_byte       BIGINT     NOT NULL,
  timestamp          INT        NOT NULL,
  transaction_bytes  BLOB       NOT NULL,
  height             INT        NOT NULL,
  PRIMARY KEY (db_id),
  UNIQUE KEY utx_id (id)
) ENGINE=InnoDB;

CREATE TABLE account (                       -- versioned: one latest=1 row per id
  db_id           BIGINT        NOT NULL AUTO_INCREMENT,
  id              BIGINT        NOT NULL,
  creation_height INT           NOT NULL,
  public_key      VARBINARY(32) NULL,
  key_height      INT           NULL,
  name            VARCHAR(100)  NULL,
  description     TEXT          NULL,
  height          INT           NOT NULL,
  latest          BOOLEAN       NOT NULL DEFAULT TRUE,
  PRIMARY KEY (db_id),
  UNIQUE KEY account_id_height (id, height),
  KEY account_latest (id, latest)
) ENGINE=InnoDB;

CREATE TABLE account_balance (               -- versioned: one latest=1 row per id, at MAX(height)
  id                  BIGINT  NOT NULL,
  balance             BIGINT  NOT NULL,
  unconfirmed_balance BIGINT  NOT NULL DEFAULT 0,
  forged_balance      BIGINT  NOT NULL DEFAULT 0,
  height              INT     NOT NULL,
  latest              BOOLEAN NOT NULL DEFAULT TRUE,
  PRIMARY KEY (id, height),
  KEY idx_latest (latest)
) ENGINE=InnoDB;

CREATE TABLE block (
  db_id                 BIGINT         NOT NULL AUTO_INCREMENT,
  id                    BIGINT         NOT NULL,
  version               INT            NOT NULL,
  timestamp             INT            NOT NULL,
  previous_block_id     BIGINT         NULL,
  total_amount          BIGINT         NOT NULL,
  total_fee             BIGINT         NOT NULL,
  payload_length        INT            NOT NULL,
  generator_public_key  VARBINARY(32)  NOT NULL,
  previous_block_hash   VARBINARY(32)  NULL,
  cumulative_difficulty VARBINARY(64)  NOT NULL,
  base_target           BIGINT         NOT NULL,
  next_block_id         BIGINT         NULL,
  height                INT            NOT NULL,
  generation_signature  VARBINARY(64)  NOT NULL,
  block_signature       VARBINARY(64)  NOT NULL,
  payload_hash          VARBINARY(32)  NOT NULL,
  generator_id          BIGINT         NOT NULL,
  nonce                 BIGINT         NOT NULL,
  block_bytes           BLOB           NULL,
  post_trigger_ran      TINYINT        NOT NULL DEFAULT 0,
  sm1 BIGINT NULL, sm2 BIGINT NULL, sm3 BIGINT NULL, sm4 BIGINT NULL,
  sm5 BIGINT NULL, sm6 BIGINT NULL, sm7 BIGINT NULL,
  PRIMARY KEY (db_id),
  UNIQUE KEY block_id (id),
  UNIQUE KEY block_height (height),
  KEY block_generator (generator_id),
  KEY block_timestamp (timestamp)
) ENGINE=InnoDB;

CREATE TABLE peer (
  address VARCHAR(100) NOT NULL,
  PRIMARY KEY (address)
) ENGINE=InnoDB;

-- flyway_schema_history: created by Flyway itself.

-- ---------------------------------------------------------------- views (inferred, see section 6.5)
CREATE OR REPLACE VIEW narr AS
SELECT n.nid, n.anbl_id, n.be, n.owned_by, n.sponsored_by, n.origin, n.ntype, n.freeze,
       r.transaction_id, r.from_nid, r.type, r.reln, r.to_type, r.to_a, r.to_s, r.height,
       r.firstseen_tis, r.rorigin, r.annies, r.relon_sponsor, r.sys_ref_txid, r.flathexint,
       a.anblstr AS text
FROM relons r
LEFT JOIN neurons n ON n.nid = r.from_nid AND n.latest = 1
LEFT JOIN anbl a    ON a.anbl_id = n.anbl_id;

CREATE OR REPLACE VIEW naplex AS
SELECT n.nid, n.height, n.be, n.owned_by, n.sponsored_by, n.origin, n.ntype, n.freeze,
       n.prev_annex_price, n.prev_annex_hash, n.boosties, n.price_lvl,
       a.anblstr, x.annies_in, x.fire, x.pos, x.neg, x.neu, x.last_update_h
FROM neurons n
LEFT JOIN anbl a  ON a.anbl_id = n.anbl_id
LEFT JOIN aplex x ON x.id = n.nid AND x.id_type = 0
WHERE n.latest = 1;

CREATE OR REPLACE VIEW beline AS
SELECT b.nid, b.be, b.bem1, b.bem2, b.bem3, b.bem4, b.bem5, b.bem6, b.bem7, b.bem8,
       b.bem9, b.bem10, b.bem11, b.bem12, n.owned_by, n.sponsored_by, n.ntype, a.anblstr AS text
FROM bes b
LEFT JOIN neurons n ON n.nid = b.nid AND n.latest = 1
LEFT JOIN anbl a    ON a.anbl_id = n.anbl_id;

CREATE OR REPLACE VIEW anbls AS
SELECT a.anbl_id, a.anblstr, a.annum, e.nid
FROM anbl a JOIN anblelons e ON e.anbl_id = a.anbl_id;

CREATE OR REPLACE VIEW nihg AS                -- transactions whose spawned neuron is not in the hypergraph
SELECT t.id, t.height, t.type, t.subtype
FROM `transaction` t
WHERE NOT EXISTS (SELECT 1 FROM neurons n WHERE n.spawner_txid = t.id);

CREATE OR REPLACE VIEW achat_overview AS      -- text from AchatOverview.java
SELECT s.sesh_id, s.sesh_name, s.sesh_topic_nid, s.chat_permit, s.author_nid, s.txid_ref,
       s.block_start, p.sesh_participant_id
FROM achat_session s JOIN achat_participants p ON s.sesh_id = p.sesh_id;
