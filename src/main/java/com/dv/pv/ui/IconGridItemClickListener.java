/*
 * Passes the tapped icon's position to the fragment's OnIconSelectedListener. The listener must be
 * set beforehand, since it is called without a null check.
 */
package com.dv.pv.ui;

import android.view.View;
import android.widget.AdapterView;

class IconGridItemClickListener implements AdapterView.OnItemClickListener {

    final IconGridFragment fragment;

    IconGridItemClickListener(IconGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.listener.onIconSelected(position);
    }
}
