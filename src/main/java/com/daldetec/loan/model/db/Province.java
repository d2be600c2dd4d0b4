package com.daldetec.loan.model.db;

/** A row of the province table. */
public class Province {

    /**
     * This is the row's id; SelectCityActivity looks up cities by it, passed as a string.
     */
    private final int id;
    private final String name;

    public Province(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
