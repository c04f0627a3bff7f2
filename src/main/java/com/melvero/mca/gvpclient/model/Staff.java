package com.melvero.mca.gvpclient.model;

/**
 * A person who takes part in a content, with the role (a RoleType value) they have in it.
 */
public class Staff {

    public String role;

    public Person person;

    /**
     * The person, by the title they are shown with.
     */
    public static class Person {

        public String pid;

        public String title;

        @Override
        public String toString() {
            return "Person{pid=" + pid + ", title=" + title + '}';
        }
    }

    @Override
    public String toString() {
        return "Staff{role=" + role + ", person=" + person + '}';
    }
}
