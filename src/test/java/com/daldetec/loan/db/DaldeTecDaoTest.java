package com.daldetec.loan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.SchoolArea;
import com.daldetec.loan.model.db.SchoolName;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled ppd_city database, copied from res/raw, answers the DAO's queries. */
@RunWith(RobolectricTestRunner.class)
public class DaldeTecDaoTest {

    @Test
    public void bundledDatabaseAnswersTheQueries() throws Exception {
        LoanTestSupport.start();
        SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();

        List<String> areas = new ArrayList<>();
        for (SchoolArea area : DaldeTecDao.getSchoolAreaList(db)) {
            areas.add(area.getArea());
        }
        assertEquals(areas.size(), new java.util.HashSet<>(areas).size());
        assertTrue(areas.contains("重庆市"));
        for (SchoolName school : DaldeTecDao.getSchoolNameListByProvinceName(db, "北京市")) {
            assertEquals("北京市", school.getProvince());
        }
        assertEquals(3, DaldeTecDao.getSchoolNameListByProvinceName(db, "北京市").size());
        int guangdong = DaldeTecDao.getProvinceList(db).get(3).getId();
        for (City city : DaldeTecDao.getCityListByProvinceId(db, String.valueOf(guangdong))) {
            assertEquals(guangdong, city.getProvinceID());
        }
        assertEquals(3, DaldeTecDao.getCityListByProvinceId(db, String.valueOf(guangdong)).size());
        DaldeTecDBHelper.closeDatabase(db);
    }
}
