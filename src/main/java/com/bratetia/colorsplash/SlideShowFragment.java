package com.bratetia.colorsplash;

import androidx.fragment.app.Fragment;

/**
 * The intro's slideshow destination: shows layout fragment_slide_show.
 */
public class SlideShowFragment extends Fragment {

    public SlideShowFragment() {
        // Passing the layout id lets Fragment inflate it without an onCreateView override.
        super(R.layout.fragment_slide_show);
    }
}
