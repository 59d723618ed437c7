package com.app.weatherclock;

import android.content.Context;

/**
 * Class for conversions of temperatures, distances, names, and texts to show to the client
 */
public class ConversationClass {

    PrefClass pref = new PrefClass();

    //Convert Fahrenheit to Celsius
    public int toCelsius(String value, Context cont){

        int value_int = 0;
        if(!(value == null || value.trim().equals(""))){
            try{
                Double val = Double.parseDouble(value);
                // The settings offset is added in Celsius, after the conversion.
                Double offset = Double.valueOf(pref.getSettingV2_int(cont, "to_celcius_added_value"));
                value_int = (int)Math.round(((val-32)*5/9) + offset);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        return value_int;
    }

    //Round a Fahrenheit value after adding the configured offset
    public int toFahrenheit(String value, Context cont){

        int value_int = 0;
        if(!(value == null || value.trim().equals(""))){
            try{
                // The offset is added before rounding, so with offset 0 "71.6" gives 72.
                Double val = Double.parseDouble(value) + pref.getSettingV2_int(cont, "to_fahrenheit_added_value");
                value_int = (int)Math.round(val);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        return value_int;
    }

    //Convert Miles to KM
    public int toKM(String value){

        int value_int = 0;
        if(!(value == null || value.trim().equals(""))){
            // Unlike the temperature methods, a bad number throws NumberFormatException here.
            Double val = Double.parseDouble(value);
            // The fraction is dropped before scaling, so "10.9" becomes 10, then 16.09, then 16.
            int temp_int = Math.round(val.intValue());
            value_int = (int)Math.round(temp_int*1.609344);
        }

        return value_int;
    }

    //Parse a mile value, dropping the fraction
    public int toMile(String value){

        int value_int = 0;
        if(!(value == null || value.trim().equals(""))){
            Double val = Double.parseDouble(value);
            // Truncates toward zero, so "4.7" gives 4 and "-4.7" gives -4.
            value_int = Math.round(val.intValue());
        }

        return value_int;
    }

    //Reshape Persian text when the reshape setting is on
    public String reshape(Context cont, String text) {

        PrefClass pref = new PrefClass();
        if(pref.getReshape(cont) == 0){
            // String.valueOf turns a null text into "null".
            return String.valueOf(text);
        }
        else {
            return String.valueOf(PersianReshape.reshape(text));
        }
    }

    //Correct city, town and village names by cutting them at the first Persian or Latin comma
    public String correctName(String cityName){

        if(cityName == null || cityName.equals("")){
            cityName = "نامشخص";
        }
        else{
            int index_fa, index_en;
            index_fa = cityName.indexOf("،");
            index_en = cityName.indexOf(",");

            // The Persian comma wins even when a Latin comma comes first. "Paris, France" gives
            // "Paris".
            if(index_fa != -1){
                cityName = cityName.substring(0, index_fa);
            }
            else if(index_en != -1){
                cityName = cityName.substring(0, index_en);
            }
        }

        return cityName;
    }
}
