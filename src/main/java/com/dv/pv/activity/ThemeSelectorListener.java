/*
 * On a tap, stores the position in ThemeSelector's selectedPosition, refreshes its adapter so the
 * rows rebind, then runs ThemeApplyRunnable on the UI thread.
 */
package com.dv.pv.activity;

import android.view.View;
import android.widget.AdapterView;

class ThemeSelectorListener implements AdapterView.OnItemClickListener {
    final ThemeSelector themeSelector;

    ThemeSelectorListener(ThemeSelector themeselector) {
        themeSelector = themeselector;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        themeSelector.selectedPosition = i;
        themeSelector.adapter.notifyDataSetChanged();
        themeSelector.runOnUiThread(new ThemeApplyRunnable(this));
    }
}
