/*
 * Inflates fragment_empty without attaching it (attachToRoot is false), leaving the fragment
 * manager to add the returned view to the container.
 */
package com.zenroro.club.sv.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.wealove.chat.R;

public class EmptyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_empty, container, false);
		return rootView;
	}
}
