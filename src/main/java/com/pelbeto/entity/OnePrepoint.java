package com.pelbeto.entity;

/**
 * One preset point of a device: its index (0 to 4), the file of its picture and its name.
 */
public class OnePrepoint {
    /**
     * Index 0 to 4, matching Prepoint's COUNT of five.
     */
    public int prepoint;
    public String imagePath;
    public String name;
}
