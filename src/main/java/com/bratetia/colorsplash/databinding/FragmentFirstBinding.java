/*
 * Inflates fragment_first without attaching it, adds the root to the parent itself when asked, and
 * exposes the root and the next button for the fragment to wire up.
 */
package com.bratetia.colorsplash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratetia.colorsplash.R;

/**
 * View binding of layout fragment_first, written by hand: its root and the next button.
 */
public final class FragmentFirstBinding {

    private final View rootView;
    public final Button nextButton;

    private FragmentFirstBinding(View rootView, Button nextButton) {
        this.rootView = rootView;
        this.nextButton = nextButton;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentFirstBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach false, inflate returns the layout's own root rather than the parent, which
        // the binding has to hold. Attaching is then done by hand.
        View root = inflater.inflate(R.layout.fragment_first, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentFirstBinding(root, (Button) root.findViewById(R.id.next_button));
    }
}
