/*
 * Plain city record holding its id, owning province id, name and a few numeric attributes, with
 * getters, setters and a toString that returns only the name.
 */
package com.daldetec.loan.model.db;

public class City {

    private int CityID;
    private int ProvinceID;
    private String CityName;
    private int Remark;
    private int CityGrade;
    private int AreaCode;

    /**
     * No-argument constructor leaves every number at 0 and the name null, to be filled through the
     * setters.
     */
    public City() {
    }

    /**
     * Leaves Remark, CityGrade and AreaCode at their default of 0.
     */
    public City(int cityID, int provinceID, String cityName) {
        CityID = cityID;
        ProvinceID = provinceID;
        CityName = cityName;
    }

    public City(int cityID, int provinceID, String cityName, int remark, int cityGrade, int areaCode) {
        CityID = cityID;
        ProvinceID = provinceID;
        CityName = cityName;
        Remark = remark;
        CityGrade = cityGrade;
        AreaCode = areaCode;
    }

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public int getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(int provinceID) {
        ProvinceID = provinceID;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public int getRemark() {
        return Remark;
    }

    public void setRemark(int remark) {
        Remark = remark;
    }

    public int getCityGrade() {
        return CityGrade;
    }

    public void setCityGrade(int cityGrade) {
        CityGrade = cityGrade;
    }

    public int getAreaCode() {
        return AreaCode;
    }

    public void setAreaCode(int areaCode) {
        AreaCode = areaCode;
    }

    /**
     * Returns just the name, so views or adapters that call toString show the city name; it is
     * null when no name was set.
     */
    @Override
    public String toString() {
        return CityName;
    }
}
