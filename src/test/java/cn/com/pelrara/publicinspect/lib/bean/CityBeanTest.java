/*
 * Parses CityBean from JSON with Gson to fix its short wire keys (cn, cc, cs, av) and how its
 * boolean fields take numbers, strings and null. A JSON object where a boolean is expected must
 * make parsing throw JsonParseException.
 */
package cn.com.pelrara.publicinspect.lib.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityBeanTest {
    private final Gson gson = new Gson();

    @Test
    public void readsShortKeysAndLenientBooleans() {
        // The mixed value types are deliberate: a number, a quoted number, a quoted word, a larger
        // number and null all sit in boolean slots.
        CityBean city = gson.fromJson("{\"cn\":\"海东\",\"cc\":630200,\"cs\":\"http://127.0.0.1/\",\"izy\":0,"
                + "\"iv\":\"false\",\"it\":\"0\",\"isf\":2,\"dotest\":null,\"av\":\"1.0.2\",\"firstLetter\":\"H\"}", CityBean.class);
        assertEquals("海东", city.getCityName());
        assertEquals(630200, city.getCityCode());
        assertEquals("http://127.0.0.1/", city.getServerUrl());
        assertEquals("1.0.2", city.getApkVersion());
        assertEquals("H", city.getFirstLetter());
        // Number 0 and string "0" read as false, number 2 as true, and a null dotest as false.
        assertFalse(city.isZY());
        assertTrue(city.isVue());
        assertFalse(city.isDebug());
        assertTrue(city.isForce());
        assertFalse(city.getDoTest());
    }

    @Test(expected = JsonParseException.class)
    public void rejectsObjectForBoolean() {
        gson.fromJson("{\"izy\":{}}", CityBean.class);
    }
}
