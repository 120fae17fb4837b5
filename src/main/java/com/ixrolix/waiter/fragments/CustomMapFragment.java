package com.ixrolix.waiter.fragments;

import com.google.android.gms.maps.MapFragment;

/**
 * The map of the address screen, declared in its layout under the id map.
 */
public class CustomMapFragment extends MapFragment {
}
