package com.brisara.comar;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;


import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void storedAgentIsReadBack() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();
        Map<String, String> agent = new HashMap<>();
        String[] keys = {"code", "name", "username", "email", "pwd_change", "banned", "deposito",
                "daily_order", "clifor", "coddest", "max_num_comar", "max_num_rent", "max_num_d2d", "targa"};
        for (String key : keys) {
            agent.put(key, "0");
        }
        agent.put("code", "A01");
        agent.put("targa", "AB123CD");
        assertEquals(true, db.insertAgent(agent));

        Cursor count = db.agentCount();
        assertEquals(1, count.getCount());
        count.close();
        Cursor stored = db.showAgent();
        stored.moveToFirst();
        assertEquals("A01", stored.getString(stored.getColumnIndex("code")));
        assertEquals("AB123CD", stored.getString(stored.getColumnIndex("targa")));
        stored.close();
        db.closeDB();
    }
}
