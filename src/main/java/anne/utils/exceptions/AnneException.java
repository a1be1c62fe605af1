/*
 * The annode's own rule errors: unchecked, so they pass through the transaction and validation code
 * up to the API handler that answers with the message and the AE_HTTP error code they carry.
 */
package anne.utils.exceptions;

public class AnneException extends RuntimeException {

    /** AE_HTTP error code sent back to the API caller. */
    public String errorCode;

    public AnneException(String message) {
        this(message, AE_HTTP.GENERAL_ERROR);
    }

    protected AnneException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public static class AmountProblem extends AnneException {
        public AmountProblem(String message) {
            super(message, AE_HTTP.INCORRECT_PAYMENT);
        }
    }

    public static class ANNODE_MODE extends AnneException {
        public ANNODE_MODE(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class BRICKED extends AnneException {
        public BRICKED(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class CollabError extends AnneException {
        public CollabError(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class CustodialError extends AnneException {
        public CustodialError(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class DUPE_PREVENTION extends AnneException {
        public DUPE_PREVENTION(String message) {
            super(message, AE_HTTP.DUPE_RELON_ERROR);
        }
    }

    public static class DupeNeuronInANNEWV extends AnneException {
        public DupeNeuronInANNEWV(String message) {
            super(message, AE_HTTP.ALREADY_TAKEN);
        }
    }

    public static class GenProtocolRuleBreak extends AnneException {
        public GenProtocolRuleBreak(String message) {
            super(message, AE_HTTP.INVALID);
        }
    }

    public static class HanaiError extends AnneException {
        public HanaiError(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class ILLEGAL_ATTEMPT extends AnneException {
        public ILLEGAL_ATTEMPT(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class InvalidChildReln extends AnneException {
        public InvalidChildReln(String message) {
            super(message, AE_HTTP.INVALID_RELN);
        }
    }

    public static class MalformedRelon extends AnneException {
        public MalformedRelon(String message) {
            super(message, AE_HTTP.MALFORMED);
        }
    }

    public static class MalformedSpecial extends AnneException {
        public MalformedSpecial(String message) {
            super(message, AE_HTTP.MALFORMED);
        }
    }

    public static class MAXKEYITERATIONS extends AnneException {
        public MAXKEYITERATIONS(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class MUST_REGEN_NEURON extends AnneException {
        public MUST_REGEN_NEURON(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class MustBeANNEOwned extends AnneException {
        public MustBeANNEOwned(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class MustBeKeyless extends AnneException {
        public MustBeKeyless(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class MustBeOwner extends AnneException {
        public MustBeOwner(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class NeuronIsFroze extends AnneException {
        public NeuronIsFroze(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class NotTheSponsor extends AnneException {
        public NotTheSponsor(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class PendingANNEX extends AnneException {
        public PendingANNEX(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class RaceConditionAvoidance extends AnneException {
        public RaceConditionAvoidance(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class REDLIST extends AnneException {
        public REDLIST(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class RESERVED_RELN extends AnneException {
        public RESERVED_RELN(String message) {
            super(message, AE_HTTP.INVALID_RELN);
        }
    }

    public static class THEMOTHER extends AnneException {
        public THEMOTHER(String message) {
            super(message, AE_HTTP.GENERAL_ERROR);
        }
    }

    public static class TXTYPE_NOT_ACTIVE extends AnneException {
        public TXTYPE_NOT_ACTIVE(String message) {
            super(message, AE_HTTP.TXTYPE_NOT_ACTIVE);
        }
    }

    public static class UnknownNeuron extends AnneException {
        public UnknownNeuron(String message) {
            super(message, AE_HTTP.MISSING_RELON_ERROR);
        }
    }

    public static class WrongNeuronFeeRecipient extends AnneException {
        public WrongNeuronFeeRecipient(String message) {
            super(message, AE_HTTP.INCORRECT_RECIPIENT);
        }
    }

    public static class WrongRelonDimension extends AnneException {
        public WrongRelonDimension(String message) {
            super(message, AE_HTTP.WRONG_DIMENSION);
        }
    }

    public static class WrongTXSigner extends AnneException {
        public WrongTXSigner(String message) {
            super(message, AE_HTTP.ILLEGAL_ATTEMPT);
        }
    }

    public static class WrongTXType extends AnneException {
        public WrongTXType(String message) {
            super(message, AE_HTTP.INVALID);
        }
    }
}
