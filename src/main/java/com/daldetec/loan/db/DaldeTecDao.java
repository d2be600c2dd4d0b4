/*
 * Static, read-only queries over the province, City and School tables of a database the caller has
 * already opened. Each query maps every cursor row into a model object and returns a list, which
 * is empty when no rows match. The nested interfaces hold the table and column names. Cursors are
 * closed here, but opening and closing the database stays with the caller.
 */
package com.daldetec.loan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;
import com.daldetec.loan.model.db.SchoolArea;
import com.daldetec.loan.model.db.SchoolName;

import java.util.ArrayList;
import java.util.List;

public class DaldeTecDao {

    /**
     * Fields declared in an interface are implicitly public static final, so these act as plain
     * name constants.
     */
    interface TheProvince {
        String TABLE_NAME = "province";
        String COLUMN_ID = "provinceId";
        String COLUMN_NAME = "provinceName";
    }

    interface TheCity {
        String TABLE_NAME = "City";
        String COLUMN_CITY_ID = "CityID";
        String COLUMN_PROV_ID = "ProvinceID";
        String COLUMN_CITY_NAME = "CityName";

    }

    interface TheSchool {
        public String TABLE_NAME = "School";
        public String COLUMN_NAME = "Name";
        public String COLUMN_AREA = "Province";
    }

    /**
     * This is a distinct query grouped by school name, so a name listed several times for the
     * province yields one entry. The column order (area, name) matches the getString(0) and
     * getString(1) constructor arguments.
     */
    public static List<SchoolName> getSchoolNameListByProvinceName(SQLiteDatabase db, String provinceName) {
        Cursor cursor = db.query(true, TheSchool.TABLE_NAME, new String[]{TheSchool.COLUMN_AREA, TheSchool.COLUMN_NAME}, TheSchool.COLUMN_AREA + "=?", new String[]{provinceName},
                TheSchool.COLUMN_NAME, null, null, null);
        List<SchoolName> schoolNames = new ArrayList<>(0);
        while (cursor.moveToNext()) {
            schoolNames.add(new SchoolName(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return schoolNames;
    }

    public static List<SchoolArea> getSchoolAreaList(SQLiteDatabase db) {
        // One SchoolArea is produced per distinct Province value; for example, rows A, A, B give
        // two entries.
        Cursor cursor = db.query(true, TheSchool.TABLE_NAME, new String[]{TheSchool.COLUMN_AREA}, null, null,
                TheSchool.COLUMN_AREA, null, null, null);
        List<SchoolArea> areaList = new ArrayList<>(0);
        while (cursor.moveToNext()) {
            areaList.add(new SchoolArea(cursor.getString(0)));
        }
        cursor.close();
        return areaList;
    }

    public static List<City> getCityListByProvinceId(SQLiteDatabase db, String provinceId) {
        // provinceId is bound as a string parameter rather than concatenated into the selection.
        Cursor cursor = db.query(TheCity.TABLE_NAME,
                new String[]{TheCity.COLUMN_CITY_ID, TheCity.COLUMN_PROV_ID, TheCity.COLUMN_CITY_NAME},
                TheCity.COLUMN_PROV_ID + "=?", new String[]{provinceId}, null, null, null, null);

        List<City> cityList = new ArrayList<>(0);
        while (cursor.moveToNext()) {
            // Values are read by position in the selected column order: city id, province id, then
            // name.
            cityList.add(new City(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
        }
        cursor.close();
        return cityList;
    }

    public static List<Province> getProvinceList(SQLiteDatabase db) {
        // With no selection and no ordering, rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query(TheProvince.TABLE_NAME,
                new String[]{TheProvince.COLUMN_ID, TheProvince.COLUMN_NAME},
                null, null, null, null, null, null);

        List<Province> provinceList = new ArrayList<>(0);
        while (cursor.moveToNext()) {
            provinceList.add(new Province(cursor.getInt(0), cursor.getString(1)));
        }
        // The cursor is closed before returning; the list holds only copied values.
        cursor.close();
        return provinceList;
    }

}
