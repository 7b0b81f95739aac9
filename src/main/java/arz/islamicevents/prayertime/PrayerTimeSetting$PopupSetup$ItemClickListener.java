package arz.islamicevents.prayertime;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a tap in the popup list to the owning screen, tagged with the menu id that opened the
 * popup.
 */
class PrayerTimeSetting$PopupSetup$ItemClickListener implements AdapterView.OnItemClickListener {

    final PrayerTimeSetting$PopupSetup popupSetup;

    PrayerTimeSetting$PopupSetup$ItemClickListener(PrayerTimeSetting$PopupSetup popupSetup) {
        this.popupSetup = popupSetup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrayerTimeSetting$PopupSetup popupSetup1 = popupSetup;
        // The list position is passed unchanged, so its meaning depends on how the matching case
        // in the setup filled the adapter.
        popupSetup1.owner.updateSetting(position, popupSetup1.menuId);
    }
}
