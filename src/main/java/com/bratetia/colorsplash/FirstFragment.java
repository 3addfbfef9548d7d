/*
 * First screen of a navigation graph. It inflates its layout through view binding and moves to the
 * slide-show destination when the next button is tapped. The binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.bratetia.colorsplash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.bratetia.colorsplash.databinding.FragmentFirstBinding;

public class FirstFragment extends Fragment {

    private FragmentFirstBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentFirstBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The action id must exist in the graph hosting this fragment, or navigate throws at tap
        // time.
        binding.nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavHostFragment.findNavController(FirstFragment.this)
                                .navigate(R.id.action_firstFragment_to_slideShowFragment);
                    }
                }
        );

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared because the fragment can outlive its view. Keeping the binding would hold on to
        // the destroyed view hierarchy.
        binding = null;
    }
}
