package com.telraria.magicbox.homework.activities;

import android.support.v4.app.Fragment;

/**
 * The assignment portal.
 */
public class AssignmentFragment extends Fragment {
}
