package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.view.View;

import com.braralor.meshlamp.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void freshInstallListsTheMeshLamps() throws Exception {
        Activity main = AppTestSupport.startApp();
        assertTrue(main instanceof MainActivity);
        View root = main.getWindow().getDecorView();
        assertNotNull(AppTestSupport.findText(root, "Pendant light-1"));
        assertNotNull(AppTestSupport.findText(root, "Track light-6"));
    }
}
