/*
 * Holds a distributor's name, which Gson maps from the "name" key.
 */
package co.normelia.android.models;

public class Distributor {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
