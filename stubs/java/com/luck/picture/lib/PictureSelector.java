/*
 * Stand-in for the PictureSelector fork (com.luck.picture.lib, not served in the API the code
 * calls). The real library shows its own gallery; there is none here. Picking asks the system for
 * a picker with the same request code and starts nothing when no gallery app is installed, so
 * nothing comes back; previews hand the file to a viewer app when one exists. obtainMultipleResult
 * reads what a result Intent carries.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Extra under which a picker screen hands back the chosen media (an ArrayList of LocalMedia). */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Starts a selection of the given kind (PictureMimeType.ofAll() ...). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** Starts an external preview with the given theme. */
    public PictureSelectionModel themeStyle(int themeStyleId) {
        return new PictureSelectionModel(activity, PictureMimeType.ofAll()).theme(themeStyleId);
    }

    /** Plays an audio file in a player app, when there is one. */
    public void externalPictureAudio(String path) {
        view(activity, path, "audio/*");
    }

    /** The media a result Intent carries: its media extra, else its clip data and data Uri. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        Serializable extra = data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        if (extra instanceof List) {
            for (Object item : (List<Object>) extra) {
                if (item instanceof LocalMedia) {
                    result.add((LocalMedia) item);
                }
            }
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (data.getData() != null && !uris.contains(data.getData())) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            LocalMedia media = new LocalMedia();
            media.setPath(ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString());
            media.setPictureType(data.getType() != null ? data.getType() : "image/jpeg");
            result.add(media);
        }
        return result;
    }

    static void view(Activity activity, String path, String mimeType) {
        if (path == null) {
            return;
        }
        Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.w("PictureSelector", "no app to show " + path);
            return;
        }
        activity.startActivity(intent);
    }
}
