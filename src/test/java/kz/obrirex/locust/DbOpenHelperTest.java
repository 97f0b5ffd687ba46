package kz.obrirex.locust;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbOpenHelperTest {
    @Test
    public void createsTheFormTables() {
        SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in ('frmlocust','frmlocustdel','frmlocusthealth')", null);
        assertTrue(c.getCount() == 3);
        c.close();
        db.close();
    }
}
