/*
 * Annotated test type that Person holds as a nested field.
 */
package net.seldador.commons.assignables.annotations;

@Assignables
class Address {

    String street;
}
