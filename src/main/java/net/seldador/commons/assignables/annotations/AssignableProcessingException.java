/*
 * Unchecked exception, package-private, that carries a message and an underlying cause.
 */
package net.seldador.commons.assignables.annotations;

class AssignableProcessingException extends RuntimeException {

    AssignableProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
