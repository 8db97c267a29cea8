package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.settings.activity.MyTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import server.AppServer;
import server.Store;

/**
 * Each row of the edit screen opens its editor, and what the editor saves shows on the
 * edit screen (intro, industry, a tag group, question and answer, and the voice introduction,
 * which plays and pauses there). A long press deletes an answer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditSubEditorsTest {
    private HomeActivity home;
    private EditUserAlbumActivity edit;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** A girl's saved session (the app keeps her sex in the cached user's versionCode), then 我的 and its edit button. */
    private Store.User openEditScreen(String phone) throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.newUser(phone);
        user.sex = 2;
        AppHarness.saveSession(user);
        AppHarness.writePreferences("file_settings", Collections.singletonMap("gril_optimization", true));
        home = MyTab.open();
        edit = EditUserAlbumTest.openEdit(home, user);
        return user;
    }

    /** Taps a row of the edit screen and opens the editor it starts for a result. */
    private <T extends Activity> T open(int row, Class<T> type) {
        edit.findViewById(row).performClick();
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppHarness.launch(type, intent);
    }

    /** Waits until the editor finishes and hands its result to the screen that started it. */
    private static void returnResult(Activity caller, Activity editor) {
        assertTrue(AppHarness.waitFor(editor::isFinishing, 5000));
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static ListView loadedList(Activity screen) {
        ListView list = screen.findViewById(R.id.motion_list);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        return list;
    }

    private static void tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int chips(Activity screen, int flow) {
        return ((ViewGroup) screen.findViewById(flow)).getChildCount();
    }

    @Test
    public void eachRowEditsItsPartOfTheProfileAndTheVoicePlays() throws Exception {
        Store.User user = openEditScreen("13800001711");

        IntroduceOneselfActivity intro = open(R.id.activity_userinfo_edit_info_btn, IntroduceOneselfActivity.class);
        ((EditText) intro.findViewById(R.id.introduce_edit)).setText("喜欢猫，也喜欢晒太阳");
        intro.findViewById(R.id.top_right_text).performClick();
        returnResult(edit, intro);
        assertEquals("喜欢猫，也喜欢晒太阳", ((TextView) edit.findViewById(R.id.activity_userinfo_edit_info_content)).getText().toString());

        IndustryChoiceActivity trade = open(R.id.activity_userinfo_edit_trade_btn, IndustryChoiceActivity.class);
        tapItem(loadedList(trade), 2);
        returnResult(edit, trade);
        assertEquals("教育", ((TextView) edit.findViewById(R.id.activity_userinfo_edit_trade_content)).getText().toString());

        // A tag group: two tags ticked and saved show as two chips once the profile is read again.
        assertTrue(AppHarness.waitFor(() -> edit.findViewById(R.id.activity_userinfo_edit_tag_music_layout).hasOnClickListeners(), 5000));
        MotionActivity music = open(R.id.activity_userinfo_edit_tag_music_layout, MotionActivity.class);
        assertEquals("音乐", ((TextView) music.findViewById(R.id.top_title)).getText().toString());
        ListView tags = loadedList(music);
        tapItem(tags, 0);
        tapItem(tags, 3);
        music.findViewById(R.id.top_right_text).performClick();
        returnResult(edit, music);
        assertTrue(AppHarness.waitFor(() -> chips(edit, R.id.activity_userinfo_edit_tag_music) == 2, 5000));
        assertEquals(View.GONE, edit.findViewById(R.id.activity_userinfo_edit_tag_music_hint).getVisibility());

        // A question picked and answered shows in the answer list; a long press deletes it.
        AddProblemAcitivty problems = open(R.id.activity_userinfo_edit_add_answer_btn, AddProblemAcitivty.class);
        tapItem(loadedList(problems), 1);
        Intent answerIntent = shadowOf(problems).peekNextStartedActivityForResult().intent;
        MyAnswerActivity answer = AppHarness.launch(MyAnswerActivity.class, answerIntent);
        assertEquals("最想去的地方是哪里？", ((TextView) answer.findViewById(R.id.introduce_question)).getText().toString());
        ((EditText) answer.findViewById(R.id.introduce_edit)).setText("冰岛");
        answer.findViewById(R.id.top_right_text).performClick();
        returnResult(problems, answer);
        returnResult(edit, problems);
        ListView answers = edit.findViewById(R.id.activity_userinfo_edit_answer_list);
        assertTrue(AppHarness.waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1, 5000));
        assertEquals("冰岛", user.answers.get(2));
        answers.getOnItemLongClickListener().onItemLongClick(answers, answers.getAdapter().getView(0, null, answers), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.waitFor(() -> answers.getAdapter().getCount() == 0, 5000));
        assertTrue(user.answers.isEmpty());

        // Everything is kept: the intro, industry and tags come back when the screen opens again.
        EditUserAlbumActivity again = EditUserAlbumTest.tapEdit(home);
        assertTrue(AppHarness.waitFor(() -> chips(again, R.id.activity_userinfo_edit_tag_music) == 2, 5000));
        assertEquals("喜欢猫，也喜欢晒太阳", ((TextView) again.findViewById(R.id.activity_userinfo_edit_info_content)).getText().toString());
        assertEquals("教育", ((TextView) again.findViewById(R.id.activity_userinfo_edit_trade_content)).getText().toString());

        // The voice introduction: recorded on its screen, then it plays and pauses on the edit screen.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        edit.findViewById(R.id.activity_userinfo_edit_voice_show_btn).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        VoiceShowActivity voice = AppHarness.launch(VoiceShowActivity.class, started);
        TextView record = voice.findViewById(R.id.voice_record);
        record.performClick();
        assertEquals("停止并上传", record.getText().toString());
        AppHarness.run(1500);
        // No microphone here: the clip file stands for what it recorded.
        Files.write(new File(voice.getCacheDir(), "voice_intro.m4a").toPath(), new byte[2048]);
        record.performClick();
        assertTrue(AppHarness.waitFor(voice::isFinishing, 5000));
        assertTrue(user.voiceDuration >= 1000);

        String url = AppServer.baseUrl() + user.voiceUrl;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(user.voiceDuration, 0));
        EditUserAlbumActivity third = EditUserAlbumTest.tapEdit(home);
        View player = third.findViewById(R.id.activity_userinfo_edit_voice_show_layout);
        assertTrue(AppHarness.waitFor(() -> player.getVisibility() == View.VISIBLE, 5000));
        ImageView play = third.findViewById(R.id.activity_userinfo_edit_voice_show_play);
        player.performClick();
        assertTrue(AppHarness.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.userinfo_voice_show_stop, 2000));
        player.performClick();
        assertEquals(R.drawable.userinfo_voice_show_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
