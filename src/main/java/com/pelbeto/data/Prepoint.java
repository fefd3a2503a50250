package com.pelbeto.data;

/**
 * The names of a device's five preset points, index 0 to 4.
 */
public class Prepoint {
    public static final int COUNT = 5;
    public String deviceId;
    private String[] names = new String[COUNT];

    public Prepoint(String deviceId, String[] names) {
        this.deviceId = deviceId;
        for (int i = 0; i < COUNT && i < names.length; i++) {
            this.names[i] = names[i];
        }
    }

    public String getName(int point) {
        return names[point];
    }

    public String[] getNames() {
        return names;
    }
}
