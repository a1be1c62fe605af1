package brs.services;

import anne.db.tables.records.NarrRecord;
import anne.peer.Peer;
import anne.utils.Fromception;
import anne.utils.exceptions.AnneException;

import brs.LegacyException;
import brs.Transaction;
import brs.db.store.Stores;

import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Transaction checks and balance bookkeeping; implemented by anne.TransactionServiceImpl.
 */
public interface TransactionService {

    boolean verifyPublicKey(Transaction transaction);

    void validate(Transaction transaction) throws LegacyException.ValidationException;

    Collection<NarrRecord> validateWithChase(Transaction transaction) throws LegacyException.ValidationException;

    JsonObject ValidateWithExtras(Transaction transaction) throws LegacyException.ValidationException;

    Long validateWithFromCeption(Fromception fc, Transaction transaction, int height, String helperMsg, Peer peerWhoGaveUsThis)
            throws LegacyException.ValidationException, AnneException;

    Long validateWithFromCeptionFORGE(Fromception fc, Transaction transaction, int height, String helperMsg)
            throws LegacyException.ValidationException, AnneException;

    Boolean validateMakeRelonOnly(Fromception fc, Transaction transaction) throws LegacyException.ValidationException;

    Boolean validateFixMakeNeuronOnly(Fromception fc, Transaction transaction) throws LegacyException.ValidationException;

    Boolean validateNonMaker_atBlockProcessing(Stores stores, Fromception fc, Transaction transaction, Long blockId)
            throws LegacyException.ValidationException;

    boolean applyUnconfirmedBalanceChanges(Transaction transaction);

    void undoUnconfirmed(Transaction transaction);

    void apply(Transaction transaction, int height);
}
