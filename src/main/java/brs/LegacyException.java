package brs;

/**
 * Base of the project's checked exceptions. Validation failures split into those that may pass
 * later (NotCurrentlyValidException, NotYetEnabledException) and those that never will
 * (NotValidException); callers catch them in that order.
 */
public abstract class LegacyException extends Exception {

    protected LegacyException(String message) {
        super(message);
    }

    protected LegacyException(String message, Throwable cause) {
        super(message, cause);
    }

    public abstract static class ValidationException extends LegacyException {

        protected ValidationException(String message) {
            super(message);
        }

        protected ValidationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class NotCurrentlyValidException extends ValidationException {

        public NotCurrentlyValidException(String message) {
            super(message);
        }

        public NotCurrentlyValidException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class NotYetEnabledException extends NotCurrentlyValidException {

        public NotYetEnabledException(String message) {
            super(message);
        }
    }

    public static class NotValidException extends ValidationException {

        public NotValidException(String message) {
            super(message);
        }

        public NotValidException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
