/*
 * Drives the companion classes generated for the test types Person and Address, one test per
 * storing path: setter, reflection, collection, nested item and whole object.
 */
package net.seldador.commons.assignables.annotations;

import static net.seldador.commons.assignables.annotations.AddressAssignables.street;
import static net.seldador.commons.assignables.annotations.PersonAssignables.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AssignablesProcessorTest {

    private final Person person = new Person();

    @Test
    public void setsFieldThroughItsSetter() {

        // The setter trims its argument, so the trimmed result shows the setter was used rather
        // than a reflective write.
        name(" Ann ").assignTo(person);

        assertEquals("Ann", person.name);
    }

    @Test
    public void setsPrivateFieldWithoutAccessorsByReflection() {

        // Person declares age() but neither getAge nor setAge, so this value is written by
        // reflection into the private field.
        age(30).assignTo(person);

        assertEquals(30, person.age());
    }

    @Test
    public void makesNullCollectionThenAddsToIt() {

        tags("a").assignTo(person);
        tags("b").assignTo(person);

        // tags is declared as a List, so ArrayList is the collection type the generator picks.
        assertEquals(ArrayList.class, person.tags.getClass());
        assertEquals(List.of("a", "b"), person.tags);
    }

    @Test
    public void setsNestedAnnotatedFieldFromItsOwnFields() {

        address(street("Main")).assignTo(person);

        assertEquals("Main", person.address.street);
    }

    @Test
    public void makesWholeObjectFromItsFields() {

        // The whole-object method makes a new Person, applies each field to it at once, and get
        // returns that Person.
        Person made = person(name("Ann"), age(30)).get();

        assertEquals("Ann", made.name);
        assertEquals(30, made.age());
    }
}
