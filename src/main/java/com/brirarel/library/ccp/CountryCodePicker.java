/*
 * Extends Spinner with a country list built once in init. ISO codes and their English names are
 * sorted together by name, then split into two parallel lists whose indices match the spinner
 * positions. Selecting by code and reading back the name or the code both go through that shared
 * index.
 */
package com.brirarel.library.ccp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A drop-down of all ISO countries, listed by English name. The device's country is selected at
 * first, or the first entry when it is not in the list.
 */
public class CountryCodePicker extends Spinner {

    /**
     * codes.get(i) and names.get(i) describe the same country; both lists are filled only in init,
     * in the same order.
     */
    private final List<String> codes = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        List<String[]> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new String[]{code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)});
        }
        // Sorting the pairs, not the two lists separately, keeps each code beside its name.
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[1].compareToIgnoreCase(b[1]);
            }
        });
        for (String[] country : countries) {
            codes.add(country[0]);
            names.add(country[1]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        // An empty or unknown default country matches nothing, so the spinner keeps its first
        // entry.
        setCountryForNameCode(Locale.getDefault().getCountry());
    }

    /**
     * Selects the country with this ISO code, ignoring case. An unknown or empty code changes
     * nothing.
     */
    public void setCountryForNameCode(String nameCode) {
        if (nameCode == null) {
            return;
        }
        for (int i = 0; i < codes.size(); i++) {
            // The argument is trimmed and compared without case, so " in " selects the entry with
            // code IN.
            if (codes.get(i).equalsIgnoreCase(nameCode.trim())) {
                setSelection(i);
                return;
            }
        }
    }

    public String getSelectedCountryName() {
        int position = getSelectedItemPosition();
        // A negative position means nothing is selected, which gives an empty string.
        return position < 0 ? "" : names.get(position);
    }

    public String getSelectedCountryNameCode() {
        int position = getSelectedItemPosition();
        return position < 0 ? "" : codes.get(position).toUpperCase(Locale.ENGLISH);
    }
}
