package com.zenroro.club.sv.room.state;

import android.content.Context;

import com.zenroro.club.sv.message.AppContext;

import java.io.File;

/**
 * 座驾: a ride gift plays as a flash animation named "ride_<giftId>" from the app's flashAnims
 * directory. getRidePath gives that name when the ride's animation has been downloaded there,
 * and "" otherwise, so rides without an animation are skipped.
 */
public class RideGiftHelper {

    public static final String FLASH_DIR = "flashAnims";

    public static String getRidePath(int giftId) {
        if (giftId <= 0) {
            return "";
        }
        String name = "ride_" + giftId;
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        File dir = new File(context.getFilesDir(), FLASH_DIR);
        if (new File(dir, name).exists() || new File(dir, name + ".flajson").exists()) {
            return name;
        }
        return "";
    }

    /**
     * Where a downloaded ride animation of this gift is stored.
     */
    public static File getRideFile(Context context, int giftId) {
        return new File(new File(context.getFilesDir(), FLASH_DIR), "ride_" + giftId + ".flajson");
    }
}
