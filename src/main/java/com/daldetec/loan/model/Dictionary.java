package com.daldetec.loan.model;

/**
 * One entry of a server dictionary (education, marriage, ...): the value sent to the server and the
 * text shown. The value -1 marks the "please choose" entry.
 */
public class Dictionary {

    private final int value;
    private final String name;

    public Dictionary(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * This returns the shown text, so adapters and dialogs that call toString display the name and
     * never the value.
     */
    @Override
    public String toString() {
        return name;
    }
}
