/*
 * Drives the clock activity under Robolectric and checks its views against the SharedPreferences
 * file it reads and writes. launch builds it from the launcher intent and keeps the controller for
 * destroy. tick lets real time pass so the activity's timer can post, and idle runs posted work on
 * the paused main looper. assertAhead and assertNow allow for the clock moving on during a test.
 * The tests cover the saved settings shown at start, the minutes spinner, the per-slot title
 * dialog, the date and time pickers, the status bar notification and the help dialog.
 */
package jp.co.pelrivio.userclockminuteago.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import jp.co.pelrivio.userclockminuteago.R;

@RunWith(RobolectricTestRunner.class)
public class ClockMinuteAgoActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests seed this file before a launch and read it after an action, so the keys here must
     * match the ones the activity uses.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("CLOCK_MINUTE_AGO_PARAMETER", Context.MODE_PRIVATE);
    /**
     * Replaced by each launch, so destroy acts on the most recently launched activity.
     */
    private ActivityController<ClockMinuteAgoActivity> controller;
    private ClockMinuteAgoActivity activity;

    /** Starts the activity from the manifest's launcher intent, as the launcher does. */
    private ClockMinuteAgoActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher is some other activity, since the tests would
        // then drive the wrong screen.
        assertEquals(ClockMinuteAgoActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ClockMinuteAgoActivity.class, intent).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted runnables, including clock updates and
        // dialog callbacks, run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the clock's timer, which runs on real time, to post a tick, and runs it. */
    private static void tick() throws InterruptedException {
        // The sleep is real, so a timer thread can post during it; the idle then runs what was
        // posted.
        Thread.sleep(1100);
        idle();
    }

    /** The ahead clock shows now plus the given minutes, give or take two seconds. */
    private void assertAhead(int minutes) {
        // The view is expected to hold bare time text such as "14:05:09", or LocalTime.parse
        // throws.
        LocalTime shown = LocalTime.parse(text(R.id.textViewDispAgoTime));
        long seconds = Math.abs(Duration.between(LocalTime.now().plusMinutes(minutes), shown).getSeconds());
        // Both distances are taken so that midnight does not fail the check: expected 23:59:59 and
        // shown 00:00:01 give 86398 seconds, and 86400 - 86398 = 2 passes.
        assertTrue(shown.toString(), Math.min(seconds, 86400 - seconds) <= 2);
    }

    /** The view shows the time in the pattern as it was at before or as it is now. */
    private void assertNow(String pattern, Date before, int id) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Accepting the value from before launch as well as now covers a minute or day that rolls
        // over in between, such as 23:59 before and 00:00 now.
        assertTrue(text(id), Arrays.asList(format.format(before), format.format(new Date())).contains(text(id)));
    }

    @Test
    public void startShowsClockTodayAndTheSavedSettings() throws Exception {
        // Taken before launch so that assertNow can match what the activity computed while
        // starting.
        Date before = new Date();
        activity = launch();
        tick();
        // The clock shows the label followed by HH:mm:ss.
        assertTrue(text(R.id.textViewDispTime), text(R.id.textViewDispTime).matches("正しい時間:\\d\\d:\\d\\d:\\d\\d"));
        // With no saved choice, the ahead clock equals the current time.
        assertAhead(0);
        for (int id : new int[] {R.id.textViewCountdownDate0, R.id.textViewCountdownDate1}) {
            assertNow("yyyy/MM/dd", before, id);
        }
        for (int id : new int[] {R.id.textViewCountdownTime0, R.id.textViewCountdownTime1}) {
            assertNow("HH:mm", before, id);
        }

        // commit writes synchronously, so the next launch reads these values; the spinner position
        // is stored as a string.
        prefs.edit().putString("SELECTED_TIME_ID", "13")
                .putString("COUNTDOWN_TITLE_0", "会議まで").putString("COUNTDOWN_TITLE_1", "出発まで")
                .putString("COUNTDOWN_DATE_0", "2030/01/02").putString("COUNTDOWN_DATE_1", "2031/03/04")
                .putString("COUNTDOWN_TIME_0", "05:06").putString("COUNTDOWN_TIME_1", "07:08").commit();
        activity = launch();
        tick();
        assertEquals(13, ((Spinner) activity.findViewById(R.id.spinnerAgoTime)).getSelectedItemPosition());
        // Position 13 puts the clock 90 minutes ahead.
        assertAhead(90);
        assertEquals("会議まで", text(R.id.textViewCountdownMemo0));
        assertEquals("出発まで", text(R.id.textViewCountdownMemo1));
        assertEquals("2030/01/02", text(R.id.textViewCountdownDate0));
        assertEquals("2031/03/04", text(R.id.textViewCountdownDate1));
        assertEquals("05:06", text(R.id.textViewCountdownTime0));
        assertEquals("07:08", text(R.id.textViewCountdownTime1));

        // After destroy the timer must stop: the clock's text is cleared and, if a tick rewrote
        // it, the assertion would fail.
        controller.destroy();
        idle();
        TextView clock = (TextView) activity.findViewById(R.id.textViewDispTime);
        clock.setText("");
        tick();
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void choosingMinutesMovesTheClockAheadAndIsSaved() throws Exception {
        activity = launch();
        ((Spinner) activity.findViewById(R.id.spinnerAgoTime)).setSelection(13);
        tick();
        assertAhead(90);
        assertEquals("13", prefs.getString("SELECTED_TIME_ID", null));
    }

    private void enterTitle(int id, String title) {
        activity.findViewById(id).performClick();
        // The latest alert dialog is the one the label click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("カウントダウンタイトル", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void titleIsSetPerSlotAndAnEmptyOneIsRefused() {
        activity = launch();
        enterTitle(R.id.textViewCountdownMemo0, "会議まで");
        enterTitle(R.id.textViewCountdownMemo1, "出発まで");
        assertEquals("会議まで", text(R.id.textViewCountdownMemo0));
        assertEquals("出発まで", text(R.id.textViewCountdownMemo1));
        assertEquals("会議まで", prefs.getString("COUNTDOWN_TITLE_0", null));
        assertEquals("出発まで", prefs.getString("COUNTDOWN_TITLE_1", null));

        // An empty title is refused with a toast, and both the label and the saved value keep the
        // earlier title.
        enterTitle(R.id.textViewCountdownMemo0, "");
        assertEquals("カウントダウンタイトルを入力してください。", ShadowToast.getTextOfLatestToast());
        assertEquals("会議まで", text(R.id.textViewCountdownMemo0));
        assertEquals("会議まで", prefs.getString("COUNTDOWN_TITLE_0", null));
    }

    /** Picks the target's date and time in the slot's two pickers, which open on what the slot shows. */
    private void pick(int dateId, int timeId, Calendar target) {
        activity.findViewById(dateId).performClick();
        // Clicking the date label opens a DatePickerDialog preset to the date the slot shows,
        // which the next assertion checks.
        DatePickerDialog datePickerDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // DatePicker months count from zero, hence + 1; for example month 0 becomes "01", matching
        // the yyyy/MM/dd label.
        assertEquals(text(dateId), String.format("%d/%02d/%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
        // Calendar.MONTH is also zero-based, so it is passed through unchanged.
        datePickerDialog.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH),
                target.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.findViewById(timeId).performClick();
        TimePickerDialog timePickerDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePickerDialog.updateTime(target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE));
        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pickedDateAndTimeAreShownSavedAndCountedDownPerSlot() {
        activity = launch();
        Calendar target0 = Calendar.getInstance();
        // 125 and 190 minutes ahead give countdowns of 02:05 and 03:10, and adding to a Calendar
        // carries any day rollover into the date.
        target0.add(Calendar.MINUTE, 125);
        Calendar target1 = Calendar.getInstance();
        target1.add(Calendar.MINUTE, 190);
        pick(R.id.textViewCountdownDate0, R.id.textViewCountdownTime0, target0);
        pick(R.id.textViewCountdownDate1, R.id.textViewCountdownTime1, target1);

        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        assertEquals(date.format(target0.getTime()), text(R.id.textViewCountdownDate0));
        assertEquals(time.format(target0.getTime()), text(R.id.textViewCountdownTime0));
        assertEquals(date.format(target1.getTime()), text(R.id.textViewCountdownDate1));
        assertEquals(time.format(target1.getTime()), text(R.id.textViewCountdownTime1));
        assertEquals(date.format(target0.getTime()), prefs.getString("COUNTDOWN_DATE_0", null));
        assertEquals(time.format(target0.getTime()), prefs.getString("COUNTDOWN_TIME_0", null));
        assertEquals(date.format(target1.getTime()), prefs.getString("COUNTDOWN_DATE_1", null));
        assertEquals(time.format(target1.getTime()), prefs.getString("COUNTDOWN_TIME_1", null));
        // The time picker drops seconds: with now at 10:00:30 the target 12:05:30 becomes 12:05,
        // leaving 2:04:30, so 02:04 is accepted too.
        assertTrue(text(R.id.textViewCountdown0), Arrays.asList("02:05", "02:04").contains(text(R.id.textViewCountdown0)));
        assertTrue(text(R.id.textViewCountdown1), Arrays.asList("03:10", "03:09").contains(text(R.id.textViewCountdown1)));
    }

    private void menu(int index, String title) {
        // The menu was built during setup; the index and title together check the item's position.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(title, menu.getItem(index).getTitle());
        // Triggers the item's handler as a tap would, and idle runs any work it posts.
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        idle();
    }

    @Test
    public void statusBarItemPostsThenCancelsTheNotification() {
        activity = launch();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        menu(0, "ステータスバーに表示/解除");
        // The notification's id is the int value of the app_name resource.
        Notification notification = shadowOf(manager).getNotification(R.string.app_name);
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ここから起動することができます。", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ClockMinuteAgoActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        menu(0, "ステータスバーに表示/解除");
        // A second tap on the same item cancels it, leaving the manager empty.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void helpItemShowsHowToUse() {
        activity = launch();
        menu(1, "使い方");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("使い方", shadowOf(dialog).getTitle());
        // Only a section heading within the message is checked, not the whole text.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("[x分前時計機能]"));
    }
}
