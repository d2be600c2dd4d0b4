package com.daldetec.loan.model;

import java.io.Serializable;

/**
 * A phone-book contact as ContactPickerActivity reads it: a name and up to three numbers, e-mail
 * addresses and postal addresses.
 */
public class Contact implements Serializable {

    /**
     * This is fixed so that the serialized form stays readable while the fields keep their names
     * and types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each numbered field holds the second or third entry of its kind, and any field may stay null
     * when the contact has fewer entries.
     */
    private String Name, Number, Number2, Number3, Email, Email2, Email3, Address, Address2, Address3;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getNumber2() {
        return Number2;
    }

    public void setNumber2(String number2) {
        Number2 = number2;
    }

    public void setNumber3(String number3) {
        Number3 = number3;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getEmail2() {
        return Email2;
    }

    public void setEmail2(String email2) {
        Email2 = email2;
    }

    public void setEmail3(String email3) {
        Email3 = email3;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public void setAddress3(String address3) {
        Address3 = address3;
    }
}
