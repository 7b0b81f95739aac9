/*
 * Fills and shows the owner's shared popup list for whichever settings control opened it. run()
 * binds the popup's ListView to a PopupItemClickListener that carries this object's menuId back to
 * owner.updateSetting. It then sizes the title from the screen width, empties the owner's shared
 * adapter and refills it with rows chosen by menuId, such as calculation methods, minute offsets,
 * sound names, days, years or months. The per-language text comes from PrayerConstants arrays laid
 * out as consecutive blocks indexed by PrayerTimeSetting.languageIndex. The popup is then shown
 * over the owner's main view, and a NullPointerException raised along the way is logged to
 * Crashlytics and clears owner.popup instead.
 */
package arz.islamicevents.prayertime;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class PopupSetup implements Runnable {
    /**
     * Id of the control that opened the popup; it picks the switch case below and is sent back,
     * unchanged, with every tapped row.
     */
    final int menuId;
    final PrayerTimeSetting owner;

    PopupSetup(PrayerTimeSetting owner, int menuId) {
        this.owner = owner;
        this.menuId = menuId;
    }

    @Override
    public void run() {
        int n;
        try {
            // Assumes owner.popup already has a content view holding the list, title and popdate
            // views; a missing popup or view surfaces as a NullPointerException caught below.
            owner.listView = (ListView) owner.popup.getContentView().findViewById(R.id.listitem);
            // A fresh listener bound to this object on each run, so taps report the menuId of the
            // popup being shown now rather than an earlier one.
            owner.listView.setOnItemClickListener(new PopupItemClickListener(this));
            ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setTextSize(owner.displayMetrics.widthPixels / 15 / owner.displayMetrics.scaledDensity);
            // The backdrop follows the stored "backgr" preference, default 0; a stored index
            // outside backgrounds throws ArrayIndexOutOfBoundsException, which the catch below
            // does not handle.
            owner.popup.getContentView().findViewById(R.id.popdate).setBackgroundResource(PrayerConstants.backgrounds[owner.prefs.getInt("backgr", 0)]);
            owner.listView.setBackgroundResource(R.drawable.clasi14);
            // The adapter belongs to the owner and is reused by every popup, so it is emptied
            // first; without this, rows from the previous menu would remain above the new ones.
            owner.adapter.clear();
            owner.listView.setAdapter(owner.adapter);
            // Per-language tables are flat arrays with one block per language, so entry k for
            // language L sits at L times the block size plus k; the block size is 16 for methods,
            // 6 for prayers and 12 for months.
            switch (menuId) {
                case R.id.method:
                case R.id.method1:
                case R.id.methdrop:
                case R.id.methdrop1:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.methodTitles[PrayerTimeSetting.languageIndex]);
                    // Sixteen method names per language; for example, languageIndex 1 reads
                    // methodNames[16] through methodNames[31].
                    n = 0;
                    while (n < 16) {
                        owner.adapter.add(PrayerConstants.methodNames[PrayerTimeSetting.languageIndex * 16 + n]);
                        ++n;
                    }
                    // Scrolls to the second row.
                    owner.listView.setSelection(1);
                    break;
                case R.id.place:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.placeTitles[PrayerTimeSetting.languageIndex]);
                    // Nothing is added here after the clear above, so this popup shows only its
                    // title over an empty list.
                    owner.listView.setSelection(0);
                    break;
                case R.id.faj2:
                case R.id.faj2p:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 0] + " - " + PrayerConstants.languageSuffixes[PrayerTimeSetting.languageIndex]);
                    // Rows are minute offsets from -120 up to refreshCode minus one, so row i
                    // shows i - 120; with a refreshCode of 10 that is 130 rows, from -120 to 9.
                    n = -120;
                    while (n < owner.refreshCode) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    // Index refreshCode - 5 holds the value refreshCode - 125; with a refreshCode
                    // of 10 it is index 5, showing -115.
                    owner.listView.setSelection(owner.refreshCode - 5);
                    break;
                // Same offset list, titled with the prayer at block offset 1; the later cases up
                // to ish2p differ only in this offset (2, 3, 4).
                case R.id.duh2:
                case R.id.duh2p:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 1] + " - " + PrayerConstants.languageSuffixes[PrayerTimeSetting.languageIndex]);
                    n = -120;
                    while (n < owner.refreshCode) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    owner.listView.setSelection(owner.refreshCode - 5);
                    break;
                case R.id.asr2:
                case R.id.asr2p:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 2] + " - " + PrayerConstants.languageSuffixes[PrayerTimeSetting.languageIndex]);
                    n = -120;
                    while (n < owner.refreshCode) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    owner.listView.setSelection(owner.refreshCode - 5);
                    break;
                case R.id.mag2:
                case R.id.mag2p:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 3] + " - " + PrayerConstants.languageSuffixes[PrayerTimeSetting.languageIndex]);
                    n = -120;
                    while (n < owner.refreshCode) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    owner.listView.setSelection(owner.refreshCode - 5);
                    break;
                case R.id.ish2:
                case R.id.ish2p:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 4] + " - " + PrayerConstants.languageSuffixes[PrayerTimeSetting.languageIndex]);
                    n = -120;
                    while (n < owner.refreshCode) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    owner.listView.setSelection(owner.refreshCode - 5);
                    break;
                // This case has no second id, unlike the five before it.
                case R.id.tah2:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 5] + " - " + PrayerConstants.languageSuffixes[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < 10) {
                        // Ten rows, each the language's prayer name at block offset 0 joined with
                        // adjustmentMinutes[n], so adjustmentMinutes needs at least ten entries.
                        owner.adapter.add(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6] + owner.adjustmentMinutes[n]);
                        ++n;
                    }
                    // Scrolls to the sixth of the ten rows.
                    owner.listView.setSelection(5);
                    break;
                // The rows list sound names, and the title uses suffixesSecond in place of
                // languageSuffixes.
                case R.id.faj3:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 0] + " - " + PrayerConstants.suffixesSecond[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < owner.azanSounds.length) {
                        // azanNameList holds azanSounds.length names per language, so the two
                        // arrays must stay the same length per block; with 5 sounds, language 2
                        // reads entries 10 to 14.
                        owner.adapter.add("" + PrayerConstants.azanNameList[PrayerTimeSetting.languageIndex * owner.azanSounds.length + n]);
                        ++n;
                    }
                    owner.listView.setSelection(1);
                    break;
                case R.id.duh3:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 1] + " - " + PrayerConstants.suffixesSecond[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < owner.azanSounds.length) {
                        owner.adapter.add("" + PrayerConstants.azanNameList[PrayerTimeSetting.languageIndex * owner.azanSounds.length + n]);
                        ++n;
                    }
                    owner.listView.setSelection(1);
                    break;
                case R.id.asr3:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 2] + " - " + PrayerConstants.suffixesSecond[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < owner.azanSounds.length) {
                        owner.adapter.add("" + PrayerConstants.azanNameList[PrayerTimeSetting.languageIndex * owner.azanSounds.length + n]);
                        ++n;
                    }
                    owner.listView.setSelection(1);
                    break;
                case R.id.mag3:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 3] + " - " + PrayerConstants.suffixesSecond[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < owner.azanSounds.length) {
                        owner.adapter.add("" + PrayerConstants.azanNameList[PrayerTimeSetting.languageIndex * owner.azanSounds.length + n]);
                        ++n;
                    }
                    owner.listView.setSelection(1);
                    break;
                case R.id.ish3:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 4] + " - " + PrayerConstants.suffixesSecond[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < owner.azanSounds.length) {
                        owner.adapter.add("" + PrayerConstants.azanNameList[PrayerTimeSetting.languageIndex * owner.azanSounds.length + n]);
                        ++n;
                    }
                    owner.listView.setSelection(1);
                    break;
                case R.id.tah3:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.prayerNames[PrayerTimeSetting.languageIndex * 6 + 5] + " - " + PrayerConstants.suffixesSecond[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    while (n < owner.azanSounds.length) {
                        owner.adapter.add("" + PrayerConstants.azanNameList[PrayerTimeSetting.languageIndex * owner.azanSounds.length + n]);
                        ++n;
                    }
                    owner.listView.setSelection(1);
                    break;
                case R.id.day: {
                    // Month and year are read from the on-screen fields and must parse as
                    // integers; Integer.valueOf throws NumberFormatException on anything else,
                    // which the catch below does not handle.
                    int month = Integer.valueOf(((TextView) owner.findViewById(R.id.month)).getText().toString());
                    int year = Integer.valueOf(((TextView) owner.findViewById(R.id.year)).getText().toString());
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.dayTitles[PrayerTimeSetting.languageIndex]);
                    // days in the selected month; February has 29 in years divisible by 4
                    int dayCount = month != 1 ? (month != 2 ? (month == 3 || month == 5 || month == 10 || month == 12 || month == 7 || month == 8 ? 31 : 30) : (year % 4 == 0 ? 29 : 28)) : 31;
                    // Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, month 2 gets 28 or 29, and all
                    // others get 30; for example, month 2 of year 12 gives 29 rows, 1 to 29, since
                    // 12 % 4 == 0.
                    n = 1;
                    while (n <= dayCount) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    // No selection is set for days, so the list opens at its top, day 1.
                    break;
                }
                case R.id.year:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.yearTitles[PrayerTimeSetting.languageIndex]);
                    // Rows are years 1 to 4999, so row i shows year i + 1.
                    n = 1;
                    while (n < 5000) {
                        owner.adapter.add("" + n);
                        ++n;
                    }
                    // Index 2015 is the row for year 2016, by the i + 1 rule above.
                    owner.listView.setSelection(2015);
                    break;
                case R.id.monthtext:
                    ((TextView) owner.popup.getContentView().findViewById(R.id.title)).setText(PrayerConstants.monthTitles[PrayerTimeSetting.languageIndex]);
                    n = 0;
                    // Twelve month names per language block, starting at languageIndex * 12.
                    while (n < 12) {
                        owner.adapter.add(PrayerConstants.monthNames[PrayerTimeSetting.languageIndex * 12 + n]);
                        ++n;
                    }
                    // No selection is set, so the list opens at the first month.
                    break;
                default:
                    break;
            }
            // Reached only when every step above finished; the main view supplies the window, and
            // the popup is centered horizontally with no offset.
            owner.popup.showAtLocation((View) owner.findViewById(R.id.main), Gravity.CENTER_HORIZONTAL, 0, 0);
            return;
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().log("addtpop crashed");
            FirebaseCrashlytics.getInstance().recordException(e);
            owner.popup = null;
        }
    }
}
