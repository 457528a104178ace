/*
 * Puts a fully filled CityBean through AppSysConfig.instance.setCurrentCity and reads it back:
 * name, code, server URL, senior code, both flags, locate package, doTest and result tip return as
 * set, while APK version and path, debug, level and enter times come back null, false or 0. It
 * also expects the city's server URL to become RetrofitUrlManager's global domain.
 */
package cn.com.pelrara.publicinspect.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.publicinspect.lib.bean.CityBean;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSysConfigTest {

    @Test
    public void setCityKeepsItsNineFieldsAndDropsTheRest() {
        // Every field gets a non-default value, so a dropped field shows up as null, false or 0
        // after the round trip.
        CityBean city = new CityBean();
        city.setCityName("海东");
        city.setCityCode(630200);
        city.setServerUrl("http://127.0.0.1:18080/haidong");
        city.setSeniorCode(630000);
        city.setZY(false);
        city.setVue(true);
        city.setVirtualLocatePkg("com.example.fakegps");
        city.setDoTest(true);
        city.setResultTip("连接异常");
        city.setApkVersion("2.0.3");
        city.setApkPath("apk/haidong.zip");
        city.setDebug(true);
        city.setLevel(3);
        city.setEnterTimes(5);

        AppSysConfig.instance.setCurrentCity(city);
        CityBean back = AppSysConfig.instance.getCurrentCity();

        assertEquals("海东", back.getCityName());
        assertEquals(630200, back.getCityCode());
        assertEquals("http://127.0.0.1:18080/haidong", back.getServerUrl());
        assertEquals(630000, back.getSeniorCode());
        assertFalse(back.isZY());
        assertTrue(back.isVue());
        assertEquals("com.example.fakegps", back.getVirtualLocatePkg());
        assertTrue(back.getDoTest());
        assertEquals("连接异常", back.getResultTip());
        // These five fields are expected to be cleared, whatever the bean held.
        assertNull(back.getApkVersion());
        assertNull(back.getApkPath());
        assertFalse(back.isDebug());
        assertEquals(0, back.getLevel());
        assertEquals(0, back.getEnterTimes());
        // Requests go to the new city's server.
        assertEquals("http://127.0.0.1:18080/haidong", RetrofitUrlManager.getInstance().getGlobalDomain().toString());
    }
}
