package com.daldetec.loan.model.db;

/** A school of the School table with its area. */
public class SchoolName {

    /**
     * Both fields are fixed at construction. SchoolRollAuthActivity shows only name and lists
     * schools by area.
     */
    private final String province;
    private final String name;

    public SchoolName(String province, String name) {
        this.province = province;
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public String getName() {
        return name;
    }
}
