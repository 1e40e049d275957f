package com.telraria.magicbox.reader.adapters;

import android.widget.BaseAdapter;

/**
 * The collaborations (nuclei) of a book in the My notes collaborations tab.
 */
public abstract class NucleiListAdapter extends BaseAdapter {
}
