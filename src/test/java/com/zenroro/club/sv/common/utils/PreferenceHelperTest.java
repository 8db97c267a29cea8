/*
 * Checks PreferenceHelper on a plain Application: boolean, int and float values put through one
 * instance read back through a second instance of the same name, while another name sees none of
 * them. remove drops one key and clear empties the whole name.
 */
package com.zenroro.club.sv.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceHelperTest {

    @Test
    public void storesEachTypeInItsOwnFileAndRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper user = PreferenceHelper.getInstance(context, "user_xy");
        user.put("user_privacy", true);
        user.put("uid", 42);
        user.put("price", 1.5f);

        PreferenceHelper again = PreferenceHelper.getInstance(context, "user_xy");
        assertEquals(true, again.get("user_privacy", false));
        assertEquals(42, again.get("uid", 0));
        assertEquals(1.5f, again.get("price", 0f));
        // A different name ("user" rather than "user_xy") holds nothing, so its read returns the
        // default false.
        assertEquals(false, PreferenceHelper.getInstance(context, "user").get("user_privacy", false));
        // The default's type picks how the value is read: an Object default returns null even
        // though "uid" holds 42.
        assertNull(again.get("uid", new Object()));

        again.remove("uid");
        assertEquals(0, user.get("uid", 0));
        user.clear();
        // The clear made through the first instance shows up through the second one as an empty
        // map.
        assertEquals(0, again.getAll2().size());
    }
}
