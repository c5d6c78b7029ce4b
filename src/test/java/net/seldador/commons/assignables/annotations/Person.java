package net.seldador.commons.assignables.annotations;

import java.util.List;

@Assignables
class Person {

    String name;
    private int age;
    List<String> tags;
    Address address;

    void setName(String name) {

        // Trimmed, so a test can tell the setter was called.
        this.name = name.trim();
    }

    int age() {

        return age;
    }
}
