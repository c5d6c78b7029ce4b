package net.seldador.commons.assignables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks types to be handled by the annotation processor.
 *
 * @see Assignables
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@interface TypesToProcess {
}
