/*
 * Stand-in for the country picker class of this name, not the real library: countries and dial
 * codes come from libphonenumber, names from java.util.Locale, and every country has the one
 * placeholder flag drawable.
 */
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quaravia.partner.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Country {
    private static List<Country> allCountries;

    final String code;
    final String name;
    final String dialCode;
    final int flag;

    private Country(String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
        this.dialCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        this.flag = R.drawable.flag_placeholder;
    }

    /** Every region libphonenumber knows, sorted by name; built once. */
    static synchronized List<Country> getAllCountries() {
        if (allCountries == null) {
            List<Country> list = new ArrayList<>();
            for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
                list.add(new Country(region));
            }
            Collator collator = Collator.getInstance();
            Collections.sort(list, (a, b) -> collator.compare(a.name, b.name));
            allCountries = Collections.unmodifiableList(list);
        }
        return allCountries;
    }

    /** The SIM card's country, or null without a SIM or for a country with no dial code. */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : getCountryByCode(telephony.getSimCountryIso());
    }

    /** The locale's country, or null if it has none or one with no dial code. */
    public static Country getCountryByLocale(Locale locale) {
        return getCountryByCode(locale.getCountry());
    }

    private static Country getCountryByCode(String code) {
        for (Country country : getAllCountries()) {
            if (country.code.equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }

    /** The dial code with a plus, e.g. "+1". */
    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }

    /** How the picker lists it, e.g. "Canada (+1)". */
    @Override
    public String toString() {
        return name + " (" + dialCode + ")";
    }
}
