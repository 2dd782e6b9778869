/*
 * Turns numbers, dates and coordinates into display text for the ValueFormatter API, and keeps the
 * patterns and the spatial reference string in SharedPreferences. setApiImplContext must run
 * before any format, get or set method, since those reach prefs, which starts null. Each format
 * method first looks for its cached formatter. On a miss it reads the pattern with getOrPutString,
 * which writes the default on first use, then builds and caches the formatter. The setters go
 * through putString, which writes the new pattern and evicts the cached formatter so the next
 * format call rebuilds it.
 */
package com.eldatec.aars.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.ValueFormatter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats values with patterns stored in the "UserInterface" preferences. Each built format is
 * cached under the same key as its preference, so putString can drop exactly the entry it
 * changed.
 */
@MenuButtonInfo(api = ValueFormatter.class)
public class CoordinateFormatter implements ValueFormatter, ApiImplContextSetter {
    /**
     * Holds whichever formatter type each key builds (UnitPatternFormat, AreaFormat,
     * AzimuthFormat, SignedPatternFormat, DecimalFormat or SimpleDateFormat); every getter casts
     * by key, so a key must always map to one type.
     */
    public Map<String, Object> cache = new HashMap();
    /**
     * Null until setApiImplContext assigns it.
     */
    public SharedPreferences prefs = null;

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatNumber(double d) {
        UnitPatternFormat unitPatternFormat = (UnitPatternFormat) this.cache.get("FormatLength");
        if (unitPatternFormat == null) {
            // Length-type patterns go through createLengthFormat, which needs a comma: ",AAAAA"
            // splits into an empty prefix and the rest "AAAAA".
            unitPatternFormat = createLengthFormat(getOrPutString("FormatLength", ",AAAAA"));
            this.cache.put("FormatLength", unitPatternFormat);
        }
        // Negative values are formatted as their magnitude with a leading "-", so the pattern only
        // ever sees values >= 0; -2.5 becomes "-" plus the text for 2.5.
        return d >= 0.0d ? unitPatternFormat.format(d) : StringUtils4.newBuilder("-").append(unitPatternFormat.format(-d)).toString();
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatDateTime(Date date) {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) this.cache.get("FormatDateTime");
        if (simpleDateFormat == null) {
            // Locale.getDefault() is read once, when the formatter is built, and the formatter
            // stays cached until putString evicts this key.
            simpleDateFormat = new SimpleDateFormat(getOrPutString("FormatDateTime", "yyyy-MM-dd HH:mm:ss.S"), Locale.getDefault());
            this.cache.put("FormatDateTime", simpleDateFormat);
        }
        return simpleDateFormat.format(date);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatTime(Date date) {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) this.cache.get("FormatTime");
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat(getOrPutString("FormatTime", "HH:mm:ss.S"), Locale.getDefault());
            this.cache.put("FormatTime", simpleDateFormat);
        }
        return simpleDateFormat.format(date);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatCoordinate(double d) {
        UnitPatternFormat unitPatternFormat = (UnitPatternFormat) this.cache.get("FormatXyz");
        if (unitPatternFormat == null) {
            unitPatternFormat = createLengthFormat(getOrPutString("FormatXyz", ",mm.M 'm'"));
            this.cache.put("FormatXyz", unitPatternFormat);
        }
        return d >= 0.0d ? unitPatternFormat.format(d) : StringUtils4.newBuilder("-").append(unitPatternFormat.format(-d)).toString();
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatLongitude(double d) {
        // The sign passes through unchanged; SignedPatternFormat receives negative values as they
        // are, unlike the length and angle methods.
        return getLongitudeFormat().format(d);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatLength(double d) {
        UnitPatternFormat unitPatternFormat = (UnitPatternFormat) this.cache.get("FormatAccuracy");
        if (unitPatternFormat == null) {
            unitPatternFormat = createLengthFormat(getOrPutString("FormatAccuracy", ",mmm 'm'"));
            this.cache.put("FormatAccuracy", unitPatternFormat);
        }
        return d >= 0.0d ? unitPatternFormat.format(d) : StringUtils4.newBuilder("-").append(unitPatternFormat.format(-d)).toString();
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatArea(double d) {
        AreaFormat areaFormat = (AreaFormat) this.cache.get("FormatArea");
        if (areaFormat == null) {
            areaFormat = createAreaFormat(getOrPutString("FormatArea", ",mmm 'sq.m'"));
            this.cache.put("FormatArea", areaFormat);
        }
        // Math.abs drops the sign entirely, so -250 and 250 format alike.
        return areaFormat.format(Math.abs(d));
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatAltitude(double d) {
        UnitPatternFormat unitPatternFormat = (UnitPatternFormat) this.cache.get("FormatAltitude");
        if (unitPatternFormat == null) {
            unitPatternFormat = createLengthFormat(getOrPutString("FormatAltitude", ",mm.M 'm'"));
            this.cache.put("FormatAltitude", unitPatternFormat);
        }
        return d >= 0.0d ? unitPatternFormat.format(d) : StringUtils4.newBuilder("-").append(unitPatternFormat.format(-d)).toString();
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatAngle(double d) {
        AzimuthFormat azimuthFormat = (AzimuthFormat) this.cache.get("FormatAzimuth");
        if (azimuthFormat == null) {
            // The angle pattern has no prefix part, so it is built directly, without the comma
            // split of the create methods.
            azimuthFormat = new AzimuthFormat(getOrPutString("FormatAzimuth", "ddd.D"));
            this.cache.put("FormatAzimuth", azimuthFormat);
        }
        return d >= 0.0d ? azimuthFormat.format(d) : StringUtils4.newBuilder("-").append(azimuthFormat.format(-d)).toString();
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatSpeed(double d) {
        DecimalFormat decimalFormat = (DecimalFormat) this.cache.get("FormatSpeed");
        if (decimalFormat == null) {
            // DecimalFormat(String) takes the default locale's symbols at construction, and keeps
            // them while cached.
            decimalFormat = new DecimalFormat(getOrPutString("FormatSpeed", "0.0## 'm/s'"));
            this.cache.put("FormatSpeed", decimalFormat);
        }
        return d >= 0.0d ? decimalFormat.format(d) : StringUtils4.newBuilder("-").append(decimalFormat.format(-d)).toString();
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatLatitude(double d) {
        // Sign handling is left to SignedPatternFormat, as in formatLongitude.
        return getLatitudeFormat().format(d);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String getAreaPattern() {
        // Same "FormatArea" key that setAreaPattern writes and formatArea reads.
        return getOrPutString("FormatArea", ",mmm 'sq.m'");
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public void setLatitudePattern(String pattern) {
        // Changes the pattern behind getLatitudeFormat and therefore formatLatitude.
        putString("FormatLatitude", pattern);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public void setLongitudePattern(String pattern) {
        // Changes the pattern behind getLongitudeFormat and therefore formatLongitude.
        putString("FormatLongitude", pattern);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public void setAreaPattern(String pattern) {
        // Also evicts the cached AreaFormat, so the next formatArea rebuilds it from the new
        // pattern.
        putString("FormatArea", pattern);
    }

    /**
     * Builds the latitude formatter lazily and caches it; formatLatitude and setLatitudePattern
     * meet it through the "FormatLatitude" key.
     */
    public SignedPatternFormat getLatitudeFormat() {
        SignedPatternFormat signedPatternFormat = (SignedPatternFormat) this.cache.get("FormatLatitude");
        if (signedPatternFormat != null) {
            return signedPatternFormat;
        }
        SignedPatternFormat signedPatternFormat2 = new SignedPatternFormat(getOrPutString("FormatLatitude", "N,S,ddd:mm:ss.SSS"));
        this.cache.put("FormatLatitude", signedPatternFormat2);
        return signedPatternFormat2;
    }

    public SignedPatternFormat getLongitudeFormat() {
        SignedPatternFormat signedPatternFormat = (SignedPatternFormat) this.cache.get("FormatLongitude");
        if (signedPatternFormat != null) {
            return signedPatternFormat;
        }
        SignedPatternFormat signedPatternFormat2 = new SignedPatternFormat(getOrPutString("FormatLongitude", "E,W,ddd:mm:ss.SSS"));
        this.cache.put("FormatLongitude", signedPatternFormat2);
        return signedPatternFormat2;
    }

    public SharedPreferences getPreferences(Context context) {
        // Going through the application context means any Context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences("UserInterface", Context.MODE_PRIVATE);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) this.cache.get("FormatDate");
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat(getOrPutString("FormatDate", "yyyy-MM-dd"), Locale.getDefault());
            this.cache.put("FormatDate", simpleDateFormat);
        }
        return simpleDateFormat.format(date);
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public String getSpatialReference() {
        // Not cached: read from preferences on each call, with "EPSG:4326" written on first use.
        return getOrPutString("SpatialReference", "EPSG:4326");
    }

    @Override // com.apps.lifecycle.ValueFormatter
    public void setSpatialReference(String reference) {
        putString("SpatialReference", reference);
    }

    /**
     * Resolves a class through this class's loader. A null loader returns null, which in the
     * create methods raises an exception inside their try and so leads to the fallback format.
     */
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader classLoader = CoordinateFormatter.class.getClassLoader();
        if (classLoader != null) {
            return classLoader.loadClass(className);
        }
        return null;
    }

    /**
     * Returns the stored string for key, or stores defaultValue and returns it. A stored value of
     * another type makes getString throw ClassCastException; that value is removed and replaced by
     * the default.
     */
    public String getOrPutString(String key, String defaultValue) {
        String stored;
        try {
            // getString throws ClassCastException when the key holds a non-string value.
            stored = this.prefs.getString(key, null);
        } catch (ClassCastException unused) {
            this.prefs.edit().remove(key).apply();
            stored = null;
        }
        if (stored == null) {
            // The default is written back, so after first use the preferences hold every pattern
            // the formatter has read.
            this.prefs.edit().putString(key, defaultValue).apply();
        } else {
            defaultValue = stored;
        }
        return defaultValue;
    }

    /**
     * Stores value under key and evicts the cached format for that key. Nothing happens when the
     * value is unchanged or when both are null. A null value over an existing value reaches
     * Editor.putString(key, null), which SharedPreferences treats as removal.
     */
    public void putString(String key, String value) {
        try {
            // This read only decides whether to skip the write: an equal value, or null over an
            // absent key, changes nothing and leaves the cached formatter in place.
            String string = this.prefs.getString(key, null);
            if (string != null) {
                if (string.equals(value)) {
                    return;
                }
            } else if (value == null) {
                return;
            }
        } catch (Exception unused) {
            // A failed read, such as a non-string value under key, removes that entry before the
            // new string is written.
            this.prefs.edit().remove(key).apply();
        }
        this.prefs.edit().putString(key, value).apply();
        // Evicting after the write makes the next format call rebuild from the new pattern instead
        // of reusing the old formatter.
        removeFormat(key);
    }

    /**
     * Pattern is "prefix,rest", split at the first comma only. A non-empty prefix, lowercased,
     * names com.dranotix.sdk.ui.text.<prefix>.AreaFormat, built from rest. Any failure to load,
     * cast or construct it falls back to AreaFormat(rest). ",mmm 'sq.m'" gives an empty prefix and
     * rest "mmm 'sq.m'". A pattern without a comma throws IllegalArgumentException.
     */
    public AreaFormat createAreaFormat(String pattern) {
        AreaFormat areaFormat;
        int indexOf = pattern.indexOf(44);
        if (indexOf != -1) {
            String substring = pattern.substring(indexOf + 1);
            String lowerCase = pattern.substring(0, indexOf).toLowerCase(Locale.US);
            if (!"".equals(lowerCase)) {
                try {
                    Class<?> loadClass = loadClass("com.dranotix.sdk.ui.text." + lowerCase + ".AreaFormat");
                    areaFormat = (AreaFormat) loadClass.getConstructor(String.class).newInstance(substring);
                } catch (Exception unused) {
                    areaFormat = null;
                }
            } else {
                areaFormat = null;
            }
            return areaFormat == null ? new AreaFormat(substring) : areaFormat;
        }
        throw new IllegalArgumentException(pattern);
    }

    /**
     * Same prefix rule as createAreaFormat, but the loaded class is named …<prefix>.LengthFormat
     * and must be a UnitPatternFormat. ",mm.M 'm'" gives a plain UnitPatternFormat of "mm.M 'm'",
     * and a prefix whose class cannot be loaded also falls back to the plain one. A pattern with
     * no comma throws IllegalArgumentException carrying the pattern.
     */
    public UnitPatternFormat createLengthFormat(String pattern) {
        UnitPatternFormat unitPatternFormat;
        // 44 is the character code of ','.
        int indexOf = pattern.indexOf(44);
        if (indexOf != -1) {
            String substring = pattern.substring(indexOf + 1);
            // Locale.US keeps the lowercasing independent of the device language, so a prefix maps
            // to the same package name everywhere.
            String lowerCase = pattern.substring(0, indexOf).toLowerCase(Locale.US);
            if (!"".equals(lowerCase)) {
                try {
                    Class<?> loadClass = loadClass("com.dranotix.sdk.ui.text." + lowerCase + ".LengthFormat");
                    unitPatternFormat = (UnitPatternFormat) loadClass.getConstructor(String.class).newInstance(substring);
                } catch (Exception unused) {
                    unitPatternFormat = null;
                }
            } else {
                unitPatternFormat = null;
            }
            return unitPatternFormat == null ? new UnitPatternFormat(substring) : unitPatternFormat;
        }
        throw new IllegalArgumentException(pattern);
    }

    public void removeFormat(String key) {
        // Only the cache entry goes; the stored preference stays, so the next getter rebuilds from
        // it.
        this.cache.remove(key);
    }

    @Override // com.apps.lifecycle.ApiImplContextSetter
    public void setApiImplContext(ApiImplContext apiImplContext) {
        // Replaces prefs but keeps any cached formatters, so formatters built before this call are
        // not rebuilt from the new preferences.
        this.prefs = getPreferences(apiImplContext.getContext());
    }
}
