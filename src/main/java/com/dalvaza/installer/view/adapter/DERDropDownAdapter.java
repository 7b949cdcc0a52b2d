/*
 * Spinner drop-down adapter that serves its rows from the public items list rather than from
 * ArrayAdapter's own storage; while items is null it reports zero rows and returns null items.
 */
package com.dalvaza.installer.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public final class DERDropDownAdapter extends ArrayAdapter {

  public List<String> items;

  public Object getItem(int position) {

    return this.items != null ? this.items.get(position) : null;
  }

  public int getCount() {

    return this.items != null ? this.items.size() : 0;
  }

  public DERDropDownAdapter(Context context) {
    super(context, android.R.layout.simple_spinner_dropdown_item);
  }
}
