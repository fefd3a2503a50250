package com.pelbeto.data;

/**
 * The names of a device's five preset points, index 0 to 4.
 */
public class Prepoint {
    public static final int COUNT = 5;
    private String[] names = new String[COUNT];

    public Prepoint(String[] names) {
        // Copies at most COUNT names; a shorter array leaves the remaining names null.
        for (int i = 0; i < COUNT && i < names.length; i++) {
            this.names[i] = names[i];
        }
    }

    public String getName(int point) {
        return names[point];
    }

    public String[] getNames() {
        // Returns the array itself, not a copy.
        return names;
    }
}
