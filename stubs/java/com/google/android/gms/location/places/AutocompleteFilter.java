// Stand-in for Google Play services Places: which kind of place the picker offers.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final int TYPE_FILTER_CITIES = 5;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
