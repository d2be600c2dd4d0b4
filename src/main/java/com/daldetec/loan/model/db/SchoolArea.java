package com.daldetec.loan.model.db;

/** An area (province or municipality) that has schools in the School table. */
public class SchoolArea {

    /**
     * This is set once at construction; the class has no setter.
     */
    private final String area;

    public SchoolArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }
}
