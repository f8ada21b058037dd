package com.zalrinex.firstart.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the browse tests: the tabs' lists. */
public class Browse {
    /** MainActivity switched to the bottom tab; returns the new tab's view once its list's first load is in. */
    static View open(MainActivity a, int tab, int list) {
        // The current fragment is kept so the wait can tell the new tab's fragment from the one
        // shown before the click.
        Fragment before = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        a.findViewById(tab).performClick();
        TestUtil.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            // A non-null adapter marks the end of the list's first load.
            return f != before && f.getView() != null && ((ListView) f.getView().findViewById(list)).getAdapter() != null;
        });
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
    }

    /** Types text into the field and taps search. */
    static void search(View root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
        root.findViewById(R.id.btn_search).performClick();
    }

    /** The list's on-screen row at the list position (the header is position 0). */
    public static View row(ListView lv, int position) {
        // getChildAt counts only on-screen children, so the first visible position is subtracted.
        // A row that is off screen gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** The texts of one view id in every row the list's adapter makes. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // Header and footer positions are skipped, so only the adapter's data rows are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh view, so rows that are off screen
            // are read too.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }
}
