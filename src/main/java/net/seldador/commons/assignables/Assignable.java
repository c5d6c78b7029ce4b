/*
 * Pairs an item with a deferred action that stores it into a parent, and nothing is stored until
 * assignTo is called. That action is a no-op, a call to a setter, a reflective field write, or an
 * add to a collection field. The item factory starts with an Object parent and a no-op action.
 * Each retyping method then returns a new Assignable holding the same item with a new action, so
 * the caller chooses the parent type at that point. By contrast, withFields applies its nested
 * assignables to the item at once.
 */
package net.seldador.commons.assignables;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * An item of type T and how it is assigned to a parent of type P.
 */
public final class Assignable<P, T> {

    private final T item;
    /**
     * Run by assignTo with the parent; each lambda captures the item and, where used, the field
     * name and accessors.
     */
    private final Consumer<P> assignment;

    private Assignable(T item, Consumer<P> assignment) {

        this.item = item;
        this.assignment = assignment;
    }

    /**
     * The Object parent type and no-op action make this a starting value, meant to be retyped
     * through one of the methods below.
     */
    public static <T> Assignable<Object, T> item(T item) {

        return new Assignable<>(item, parent -> { });
    }

    public <Q> Assignable<Q, T> unassignable() {

        return new Assignable<>(item, parent -> { });
    }

    /**
     * The field is looked up on the parent's runtime class each time assignTo runs, and lookup or
     * write failures surface as IllegalStateException.
     */
    public <Q> Assignable<Q, T> reflectivelyAssignableToField(String fieldName) {

        return new Assignable<>(item, parent -> setField(parent, fieldName, item));
    }

    public <Q> Assignable<Q, T> assignableToField(String fieldName,
                                                  Function<Q, T> getter,
                                                  BiConsumer<Q, T> setter) {

        // With no setter the write falls back to reflection on the named field; the getter is not
        // used on either path.
        if (setter == null) {
            return reflectivelyAssignableToField(fieldName);
        }

        return new Assignable<>(item, parent -> setter.accept(parent, item));
    }

    @SuppressWarnings("unchecked")
    public <Q, C extends Collection<T>> Assignable<Q, T> assignableToCollection(
            String fieldName,
            Function<Q, C> getter,
            BiConsumer<Q, C> setter,
            Supplier<C> newCollection) {

        return new Assignable<>(item, parent -> {
            C collection;
            try {
                // Without a getter the field is read reflectively and cast unchecked to C.
                collection = getter == null
                        ? (C) field(parent, fieldName).get(parent)
                        : getter.apply(parent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }

            // A null collection is made and set first.
            if (collection == null) {
                collection = newCollection.get();
                if (setter == null) {
                    setField(parent, fieldName, collection);
                } else {
                    setter.accept(parent, collection);
                }
            }

            // Example: with tags null, assigning "a" makes a new collection, stores it in the
            // parent and adds "a"; assigning "b" then finds that collection and only adds "b".
            collection.add(item);
        });
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <Q> Assignable<Q, T> withFields(Assignable<T, ?>... fields) {

        // Each nested assignable writes into this item right away, so the item is already changed
        // when the method returns.
        for (Assignable<T, ?> field : fields) {
            field.assignTo(item);
        }

        // Only the parent type changes, and no field holds it.
        return (Assignable<Q, T>) this;
    }

    public void assignTo(P parent) {

        assignment.accept(parent);
    }

    public T get() {

        return item;
    }

    private static void setField(Object parent, String fieldName, Object value) {

        try {
            field(parent, fieldName).set(parent, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * raises NoSuchFieldException.
     */
    private static Field field(Object parent, String fieldName) throws NoSuchFieldException {

        // Private fields too.
        Field field = parent.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}
