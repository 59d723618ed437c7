/*
 * Holds one setting as a public key/value string pair, set by the two-argument constructor.
 */
package com.app.weatherclock;

public class SettingV2Data {

    public SettingV2Data() { }

    public SettingV2Data(String name, String value) {
        this.key = name;
        this.value = value;
    }

    public String key;
    public String value;
}
