package com.velvitor.pinpointm.sqlite.model;

/**
 * One option of the map's navigation drawer: its fixed id, its label, a counter (the map passes 0)
 * and the action code the drawer's click handler switches on.
 */
public class DrawerOption {
    private int id;
    private String label;
    private int counter;
    private int code;

    /**
     * id becomes the drawer adapter's item id. code is what the click handler switches on.
     */
    public DrawerOption(int id, String label, int counter, int code) {
        this.id = id;
        this.label = label;
        this.counter = counter;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
