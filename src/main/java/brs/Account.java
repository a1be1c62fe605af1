package brs;

import static anne.db.tables.Account.ACCOUNT;
import static anne.db.tables.AccountBalance.ACCOUNT_BALANCE;

import anne.ANNE;
import anne.crypto.EncryptedData;
import anne.db.tables.records.AccountBalanceRecord;
import anne.db.tables.records.AccountRecord;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.db.sql.Db;
import brs.db.store.Stores;
import brs.unconfirmedtransactions.UnconfirmedTransactionStore;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.Convert;

import java.math.BigDecimal;
import java.util.Arrays;

import org.jooq.DSLContext;

/**
 * An account of the chain, kept in the versioned tables account (key data) and account_balance
 * (balances): each change writes the row of the current height and clears latest on older rows.
 * Key-less ("emulated") accounts carry an all-zero public key.
 */
public class Account {

  public final long id;
  private final int creationHeight;
  private byte[] publicKey;
  private int keyHeight;
  private long balanceNQT;
  private long unconfirmedBalanceNQT;
  private long forgedBalanceNQT;

  private Account(AccountRecord account, AccountBalanceRecord balance) {
    this.id = account.getId();
    this.creationHeight = account.getCreationHeight();
    this.publicKey = account.getPublicKey();
    this.keyHeight = account.getKeyHeight() == null ? 0 : account.getKeyHeight();
    if (balance != null) {
      this.balanceNQT = balance.getBalance();
      this.unconfirmedBalanceNQT = balance.getUnconfirmedBalance();
      this.forgedBalanceNQT = balance.getForgedBalance();
    }
  }

  /** The account id that a public key stands for (the id of its address). */
  public static long getId(byte[] publicKey) {
    return AnneCrypto.getInstance().getAddressFromPublic(publicKey).getSignedLongId();
  }

  /** The stored account, or null when there is none. */
  public static Account getAccount(long id) {
    return Db.useDSLContext(ctx -> {
      return load(ctx, id);
    });
  }

  private static Account load(DSLContext ctx, long id) {
    AccountRecord account = ctx.selectFrom(ACCOUNT)
        .where(ACCOUNT.ID.eq(id)).and(ACCOUNT.LATEST.isTrue())
        .orderBy(ACCOUNT.HEIGHT.desc()).limit(1).fetchOne();
    if (account == null) {
      return null;
    }
    AccountBalanceRecord balance = ctx.selectFrom(ACCOUNT_BALANCE)
        .where(ACCOUNT_BALANCE.ID.eq(id)).and(ACCOUNT_BALANCE.LATEST.isTrue())
        .orderBy(ACCOUNT_BALANCE.HEIGHT.desc()).limit(1).fetchOne();
    return new Account(account, balance);
  }

  /** The stored account; a new empty one (no key, zero balances) is created when there is none. */
  public static Account getOrAddAccount(long id) {
    return Db.useDSLContext(ctx -> {
      Account account = load(ctx, id);
      if (account != null) {
        return account;
      }
      int height = currentHeight();
      ctx.insertInto(ACCOUNT, ACCOUNT.ID, ACCOUNT.CREATION_HEIGHT, ACCOUNT.HEIGHT, ACCOUNT.LATEST)
          .values(id, height, height, true)
          .onDuplicateKeyIgnore().execute();
      ctx.insertInto(ACCOUNT_BALANCE, ACCOUNT_BALANCE.ID, ACCOUNT_BALANCE.BALANCE, ACCOUNT_BALANCE.UNCONFIRMED_BALANCE,
              ACCOUNT_BALANCE.FORGED_BALANCE, ACCOUNT_BALANCE.HEIGHT, ACCOUNT_BALANCE.LATEST)
          .values(id, 0L, 0L, 0L, height, true)
          .onDuplicateKeyIgnore().execute();
      return load(ctx, id);
    });
  }

  /** Sum of the latest balances of all accounts. */
  public static long getAllAccountsBalance() {
    BigDecimal sum = Db.useDSLContext(ctx -> {
      return ctx.select(org.jooq.impl.DSL.sum(ACCOUNT_BALANCE.BALANCE)).from(ACCOUNT_BALANCE)
          .where(ACCOUNT_BALANCE.LATEST.isTrue()).fetchOne(0, BigDecimal.class);
    });
    return sum == null ? 0L : sum.longValue();
  }

  private static int currentHeight() {
    return ANNE.getHeight();
  }

  public long getId() {
    return id;
  }

  public int getCreationHeight() {
    return creationHeight;
  }

  public byte[] getPublicKey() {
    return publicKey;
  }

  public int getKeyHeight() {
    return keyHeight;
  }

  public long getBalanceNQT() {
    return balanceNQT;
  }

  public long getUnconfirmedBalanceNQT() {
    return unconfirmedBalanceNQT;
  }

  public long getForgedBalanceNQT() {
    return forgedBalanceNQT;
  }

  /** Net change the mempool's transactions will bring to this account (0 when none). */
  public Long getScatDeltaAnnies() {
    Stores stores = ANNE.getStores();
    UnconfirmedTransactionStore store = stores == null ? null : stores.getUnconfirmedTransactionStore();
    if (!(store instanceof UnconfirmedTransactionStoreImpl)) {
      return 0L;
    }
    Long delta = ((UnconfirmedTransactionStoreImpl) store).getUnconfScatDelta(id);
    return delta == null ? 0L : delta;
  }

  /** The balance once the mempool's transactions are confirmed. */
  public Long getScatBalanceAnnies() {
    return balanceNQT + getScatDeltaAnnies();
  }

  /** What can be spent now: the balance less what pending transactions already reserve. */
  public Long getSpendableBalaneAnnies() {
    return unconfirmedBalanceNQT;
  }

  public boolean hasNullPubKey() {
    return publicKey == null;
  }

  public boolean hasNonZeroPubKeyBytes() {
    return publicKey != null && !Convert.checkAllZero(publicKey);
  }

  public boolean pubKeysMatch(byte[] key) {
    return publicKey != null && Arrays.equals(publicKey, key);
  }

  public boolean pubKeysMatch(String keyHex) {
    return keyHex != null && pubKeysMatch(Convert.parseHexString(keyHex));
  }

  /**
   * Sets the key when none is known yet (without storing it), else tells whether the given key is
   * the known one.
   */
  public boolean setOrVerify(byte[] key, int height) {
    if (this.publicKey == null) {
      this.publicKey = key;
      this.keyHeight = -1;
      return true;
    }
    return Arrays.equals(this.publicKey, key);
  }

  /** Stores the account's public key, first seen at the given height. */
  public void apply(byte[] key, int height) {
    if (this.publicKey != null && this.keyHeight != -1 && !Arrays.equals(this.publicKey, key)) {
      throw new IllegalStateException("Public key mismatch for account " + Convert.toUnsignedLong(id));
    }
    if (this.publicKey == null || this.keyHeight == -1 || this.keyHeight > height || !Arrays.equals(this.publicKey, key)) {
      this.publicKey = key;
      this.keyHeight = height;
      saveAccount();
    }
  }

  /** Decrypts what this account encrypted for the reader whose secret phrase is given. */
  public byte[] decryptFrom(EncryptedData encryptedData, String recipientSecretPhrase) {
    if (publicKey == null) {
      throw new IllegalArgumentException("Sender account has no public key");
    }
    return AnneCrypto.getInstance().decryptMessage(new EncryptedMessage(encryptedData.getData(), encryptedData.getNonce(), true),
        recipientSecretPhrase, publicKey);
  }

  public void addToBalanceNQT(long amountNQT) {
    changeBalances(amountNQT, 0, 0);
  }

  public void addToUnconfirmedBalanceNQT(long amountNQT) {
    changeBalances(0, amountNQT, 0);
  }

  public void addToBalanceAndUnconfirmedBalanceNQT(long amountNQT) {
    changeBalances(amountNQT, amountNQT, 0);
  }

  public void addToForgedBalanceNQT(long amountNQT) {
    changeBalances(0, 0, amountNQT);
  }

  private void saveAccount() {
    int height = currentHeight();
    Db.useDSLContext(ctx -> {
      ctx.update(ACCOUNT).set(ACCOUNT.LATEST, false)
          .where(ACCOUNT.ID.eq(id)).and(ACCOUNT.LATEST.isTrue()).and(ACCOUNT.HEIGHT.ne(height)).execute();
      ctx.insertInto(ACCOUNT, ACCOUNT.ID, ACCOUNT.CREATION_HEIGHT, ACCOUNT.PUBLIC_KEY, ACCOUNT.KEY_HEIGHT, ACCOUNT.HEIGHT, ACCOUNT.LATEST)
          .values(id, creationHeight, publicKey, keyHeight, height, true)
          .onDuplicateKeyUpdate()
          .set(ACCOUNT.PUBLIC_KEY, publicKey)
          .set(ACCOUNT.KEY_HEIGHT, keyHeight)
          .set(ACCOUNT.LATEST, true)
          .execute();
    });
  }

  /**
   * Adds the changes to the latest stored balances (not to this object's copy, which another
   * Account object of the same id may have outdated) and writes them at the current height.
   */
  private void changeBalances(long balanceChange, long unconfirmedChange, long forgedChange) {
    if (balanceChange == 0 && unconfirmedChange == 0 && forgedChange == 0) {
      return;
    }
    int height = currentHeight();
    Db.useDSLContext(ctx -> {
      AccountBalanceRecord stored = ctx.selectFrom(ACCOUNT_BALANCE)
          .where(ACCOUNT_BALANCE.ID.eq(id)).and(ACCOUNT_BALANCE.LATEST.isTrue())
          .orderBy(ACCOUNT_BALANCE.HEIGHT.desc()).limit(1).fetchOne();
      if (stored != null) {
        balanceNQT = stored.getBalance();
        unconfirmedBalanceNQT = stored.getUnconfirmedBalance();
        forgedBalanceNQT = stored.getForgedBalance();
      }
      balanceNQT = Convert.safeAdd(balanceNQT, balanceChange);
      unconfirmedBalanceNQT = Convert.safeAdd(unconfirmedBalanceNQT, unconfirmedChange);
      forgedBalanceNQT = Convert.safeAdd(forgedBalanceNQT, forgedChange);
      ctx.update(ACCOUNT_BALANCE).set(ACCOUNT_BALANCE.LATEST, false)
          .where(ACCOUNT_BALANCE.ID.eq(id)).and(ACCOUNT_BALANCE.LATEST.isTrue()).and(ACCOUNT_BALANCE.HEIGHT.ne(height)).execute();
      ctx.insertInto(ACCOUNT_BALANCE, ACCOUNT_BALANCE.ID, ACCOUNT_BALANCE.BALANCE, ACCOUNT_BALANCE.UNCONFIRMED_BALANCE,
              ACCOUNT_BALANCE.FORGED_BALANCE, ACCOUNT_BALANCE.HEIGHT, ACCOUNT_BALANCE.LATEST)
          .values(id, balanceNQT, unconfirmedBalanceNQT, forgedBalanceNQT, height, true)
          .onDuplicateKeyUpdate()
          .set(ACCOUNT_BALANCE.BALANCE, balanceNQT)
          .set(ACCOUNT_BALANCE.UNCONFIRMED_BALANCE, unconfirmedBalanceNQT)
          .set(ACCOUNT_BALANCE.FORGED_BALANCE, forgedBalanceNQT)
          .set(ACCOUNT_BALANCE.LATEST, true)
          .execute();
    });
  }
}
