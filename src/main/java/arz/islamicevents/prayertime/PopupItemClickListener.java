/*
 * Forwards a tap on a popup list row to the owning settings screen, passing the row position along
 * with the id of the menu that opened the popup.
 */
package arz.islamicevents.prayertime;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final PopupSetup popupSetup;

    PopupItemClickListener(PopupSetup popupSetup) {
        this.popupSetup = popupSetup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the row index in the adapter PopupSetup filled, so its meaning depends
        // on menuId, for example a method index or an offset row.
        popupSetup.owner.updateSetting(position, popupSetup.menuId);
    }
}
