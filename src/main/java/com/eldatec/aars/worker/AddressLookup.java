/*
 * Converts a latitude and longitude into text lines using Android's Geocoder, asking for up to
 * five matching addresses. It flattens every address line of every result into one list of
 * strings, and lines after the first in each address are prefixed with that address's locality
 * fields.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressLookup {
    public Context context;

    public AddressLookup(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when the geocoder finds nothing. If an IOException occurs, it returns
     * whatever lines were gathered before the failure.
     */
    public List<String> getAddresses(double lat, double lon) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses;
        List<String> lines = new ArrayList<>();
        try {
            addresses = geocoder.getFromLocation(lat, lon, 5);
            if (addresses == null) {
                return lines;
            }
            for (Address address : addresses) {
                // The bound is inclusive because getMaxAddressLineIndex is the last valid index.
                // An address with no lines reports -1, so the loop body is skipped.
                for (int index = 0; index <= address.getMaxAddressLineIndex(); ++index) {
                    StringBuilder line = new StringBuilder();
                    if (index != 0) {
                        line.append(address.getCountryName()).append("_").append(address.getAdminArea()).append("_").append(address.getLocality()).append("_").append(address.getSubLocality()).append("_").append(address.getThoroughfare()).append("_");
                    }
                    line.append(address.getAddressLine(index));
                    lines.add(line.toString());
                }
            }
        } catch (IOException e) {
            // The failure is only printed, so callers cannot tell a network error from an empty
            // result.
            e.printStackTrace();
        }
        return lines;
    }
}
