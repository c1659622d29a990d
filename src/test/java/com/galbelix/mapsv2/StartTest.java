/*
 * Checks that the launcher activity named in the manifest, started through Launch.startLauncher,
 * is the login screen, recognised by the hints on its two text fields and the label on its button.
 */
package com.galbelix.mapsv2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFromManifestOpensLoginScreen() throws Exception {
        Activity activity = Launch.startLauncher();

        assertEquals("User Name", ((EditText) activity.findViewById(R.id.editText1)).getHint().toString());
        assertEquals("Password", ((EditText) activity.findViewById(R.id.editText2)).getHint().toString());
        assertEquals("Login", ((Button) activity.findViewById(R.id.button1)).getText().toString());
    }
}
