/*
 * Parses weather, air-quality, route, notification and market JSON strings into lists or single
 * strings. Most result lists are instance fields that are never replaced, so each call on the same
 * object adds to what earlier calls left. getCurrentData with two arguments, getHourlyData and
 * getWeeklyData all write the shared hourly_info list. The hourly and daily parsers format each
 * entry's epoch-seconds "time" as an hour or day of month in the zone from
 * PrefClass.getCurrentTimezone, then compare it with the current or requested value.
 * JSONExceptions are caught and printed, which can leave results partly filled.
 */
package com.app.weatherclock;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep state: each parse method fills a list field and returns that same list object,
 * and the methods share jsonData.
 */
public class jsonClass {

	/**
	 * jsonData keeps the last string parsed by any method. Methods that return it set it to null
	 * after a caught JSONException.
	 */
	public String jsonData,jsonData2;
	/**
	 * Filled by getFirstWeek with three strings per day, in the order max temperature, min
	 * temperature, icon.
	 */
	public ArrayList<String> firstweek_data = new ArrayList<String>();
	/**
	 * Cleared and refilled for each candidate entry, so it holds the three or four values of the
	 * last entry written. Its size depends on which method wrote it last.
	 */
	public ArrayList<String> hourly_info = new ArrayList<String>();
	/**
	 * getFirstHour appends up to 12 HourData per call, either parsed entries or fixed fallback
	 * entries.
	 */
	public ArrayList<HourData> hourly_info_data = new ArrayList<HourData>();
	public ArrayList<String> weeklydata_temp = new ArrayList<String>();
	ArrayList<String> provinces = new ArrayList<String>();
	ArrayList<AqiData> stations = new ArrayList<AqiData>();
	ArrayList<AqiMapData> map_stations = new ArrayList<AqiMapData>();
	ArrayList<RouteData> route = new ArrayList<RouteData>();

	/**
	 * Treats each top-level key as a province whose value is an array of station objects. Each
	 * non-null station becomes an AqiMapData appended to map_stations. If any station lacks one of
	 * the five fields, getString throws and the whole walk ends, keeping the stations already
	 * added.
	 */
	public ArrayList<AqiMapData> getAQIMapStations(Context context,String stationsjson) {
		if (stationsjson != null)
		{
			try {
				JSONObject jsonObject = new JSONObject(stationsjson);
				Iterator<String> iterator = jsonObject.keys();
				if (iterator != null) {
					while (iterator.hasNext()) {
						String provinceKey = iterator.next();
						// getString returns the array's JSON text, which the next line parses
						// again as a JSONArray.
						String provinceStations = jsonObject.getString(provinceKey);
						JSONArray jsonArray = new JSONArray(provinceStations);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Null slots are skipped, so one empty entry does not end the
                            // province.
                            if (jsonArray.isNull(i)) {
                                continue;
                            }

                            JSONObject entry = jsonArray.getJSONObject(i);
                            AqiMapData item = new AqiMapData();
                            item.id = entry.getString("StationId");
                            item.name = entry.getString("StationName_Fa");
                            item.aqi = entry.getString("AQI");
                            item.lat = entry.getString("Latitude");
                            item.lng = entry.getString("Longitude");
                            map_stations.add(item);
                        }
					}

				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With null input nothing is parsed and the list comes back as it was (empty on a fresh
		// instance).
		return map_stations;
	}

	/**
	 * Collects only the top-level keys, one per province, in the order the keys() iterator yields
	 * them. Repeated calls on one instance append the keys again.
	 */
	public ArrayList<String> getAQIProvinces(Context context,String stationsjson) {
		if (stationsjson != null)
		{
			try {
				JSONObject jsonObject = new JSONObject(stationsjson);
				Iterator<String> iterator = jsonObject.keys();
				if (iterator != null) {
					while (iterator.hasNext()) {
						String provinceKey = iterator.next();
						provinces.add(provinceKey);
					}

				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return provinces;
	}

	/**
	 * Parses only the array under the given province key. If that key is missing, getString throws
	 * and the list is returned as it was.
	 */
	public ArrayList<AqiData> getAQIStations(Context context,String stationsjson,String province) {

		if (stationsjson != null && province != null)
		{
			try {
				JSONObject jsonObject = new JSONObject(stationsjson);
				String provinceStations = jsonObject.getString(province);
				JSONArray jsonArray = new JSONArray(provinceStations);

					for(int i = 0; i < jsonArray.length(); i++)
					{
						if(jsonArray.isNull(i))
						{
							continue;
						}

						JSONObject entry = jsonArray.getJSONObject(i);
						AqiData item = new AqiData();
						item.id = entry.getString("StationId");
						item.name = entry.getString("StationName_Fa");
						item.aqi = entry.getString("AQI");
						// Every station starts with alert false. Nothing in this method changes
						// it.
						item.alert = false;
						item.date = entry.getString("Date_Shamsi");
						item.lat = entry.getString("Latitude");
						item.lng = entry.getString("Longitude");
						stations.add(item);
					}

			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stations;
	}
	
	/**
	 * Element 0 of "route_data" is a summary: its distance_text goes into fa_name and its
	 * duration_text into wrt_initial_time_fa. Every later element is a route point with a nested
	 * "weather_data" object. A null element makes the method return null instead of the list. A
	 * JSONException returns the points read so far.
	 */
	public ArrayList<RouteData> getRouteData(Context context,String routedata) {

		try {
			JSONObject jsonObject = new JSONObject(routedata);
			jsonData = jsonObject.getString("route_data");
			JSONArray jsonArray = new JSONArray(jsonData);

			for(int i = 0; i < jsonArray.length(); i++)
			{
				if(jsonArray.isNull(i))
				{
					return null;
				}

				// Only index 0 is read as the summary shape. It has no id or coordinates.
				if (i==0)
				{
					JSONObject jsonarray_item = jsonArray.getJSONObject(i);
					RouteData item = new RouteData();
					item.fa_name = jsonarray_item.get("distance_text").toString();
					item.wrt_initial_time_fa = jsonarray_item.get("duration_text").toString();
					route.add(item);
				}
				else
				{
					JSONObject jsonarray_item = jsonArray.getJSONObject(i);
					RouteData item = new RouteData();
					// id must be an integer string. A NumberFormatException is not caught by this
					// method's handler and reaches the caller.
					item.id = Integer.parseInt(jsonarray_item.get("id").toString());
					item.fa_name = jsonarray_item.get("fa_name").toString();
					item.wrt_initial_time_fa = jsonarray_item.get("wrt_initial_time_fa").toString();
					item.end_lat = jsonarray_item.get("end_lat").toString();
					item.end_lng = jsonarray_item.get("end_lng").toString();
					item.point_human_time = jsonarray_item.get("point_human_time").toString();
					item.is_alert = false;
					// weather_data is looked up again for each field. If it is missing, the
					// JSONException stops the loop after the points already added.
					item.w_summary_fa = jsonarray_item.getJSONObject("weather_data").get("w_summary_fa").toString();
					item.w_icon = jsonarray_item.getJSONObject("weather_data").get("w_icon").toString();
					item.w_temperature = jsonarray_item.getJSONObject("weather_data").get("w_temperature").toString();
					item.w_humidity = jsonarray_item.getJSONObject("weather_data").get("w_humidity").toString();
					item.w_windSpeed = jsonarray_item.getJSONObject("weather_data").get("w_windSpeed").toString();
					route.add(item);
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return route;
	}
	
	/**
	 * Reads the stored city JSON through DatabaseClass.cityJson and returns its "timezone" field.
	 */
	public String getTimezone(Context context,String cityid)
	{
		String Tzone = null;
		try {
			DatabaseClass db = new DatabaseClass();
			// Tzone first holds the whole stored JSON text and is then overwritten with the
			// timezone value. A null from cityJson is returned as it is.
			Tzone = db.cityJson(context, cityid);
			// If cityJson's string is not valid JSON or lacks "timezone", the exception is caught
			// and null is returned, as when no forecast is stored.
			if(Tzone!=null)
			{
				JSONObject jsonObject = new JSONObject(Tzone);
				Tzone = jsonObject.getString("timezone");
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			Tzone = null;
		}
		return Tzone;
	}
	
	/**
	 * Returns one field of the "currently" object as text. getString turns numbers into strings,
	 * so 21.5 becomes "21.5". The result is also left in jsonData.
	 */
	public String getCurrentData(Context context,String weatherjson,String data)
	{
		try {		
			JSONObject jsonObject = new JSONObject(weatherjson);
			jsonData = jsonObject.getString("currently");
			
			JSONObject jsonObject2 = new JSONObject(jsonData);
			jsonData = jsonObject2.getString(data);
		}
		catch (JSONException e) {
			e.printStackTrace();
			jsonData = null;
		}
		// On failure, e.g. a key the "currently" object lacks, this returns null.
		return jsonData;
	}
	
	/**
	 * Searches the first 24 hourly entries for the one whose hour, in the current zone, equals the
	 * hour now. It returns hourly_info as temperature, windSpeed, humidity. If no hour matches,
	 * hourly_info keeps whatever it held before.
	 */
	public ArrayList<String> getCurrentData(Context context,String weatherjson)
	{
		try {
			PrefClass pref = new PrefClass();
			JSONObject jsonObject = new JSONObject(weatherjson);
			jsonData = jsonObject.getString("hourly");

			JSONObject jsonObject2 = new JSONObject(jsonData);
			jsonData = jsonObject2.getString("data");
			// The instant does not depend on the Calendar's zone, so only the formatter's zone
			// decides the hour. For example, 12:30 UTC in a UTC+3:30 zone formats as "16", giving
			// 16.
			Calendar timenow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat time = new SimpleDateFormat("HH");
			time.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(context)));
			int myctime = Integer.parseInt(time.format(timenow.getTime()));

			long timestamp;

			JSONArray jsonArray = new JSONArray(jsonData);

			boolean foundtime= false;

			if(foundtime==false)
			{
				for(int i = 0; i < 24; i++)
				{	
					if(!jsonArray.isNull(i))
					{
						JSONObject jsonarray_item = jsonArray.getJSONObject(i);
						jsonData = jsonarray_item.getString("time");
					}
					else
					{
						// A null slot gets a fixed fallback time string, so the hour comparison
						// still runs for that index.
						jsonData = "1302413019000";
					}
					timestamp = Long.parseLong(jsonData);
					// Times are read as seconds and scaled to milliseconds for Date. For example,
					// 1600000000 becomes 1600000000000 ms.
					Date date = new java.util.Date(timestamp*1000L);
					int ctime = Integer.parseInt(time.format(jsonClass.DateToCalendar(date).getTime()));

					// Only the hour is compared, so among the first 24 entries the first one with
					// that hour wins.
					if(ctime==myctime)
					{
						if(!jsonArray.isNull(i))
						{
							JSONObject tempData = jsonArray.getJSONObject(i);
							// All three fields are required. Otherwise zeros are written and the
							// loop keeps looking at later entries.
							if(tempData.has("temperature") && tempData.has("windSpeed") && tempData.has("humidity"))
							{
								hourly_info.clear();
								hourly_info.add(tempData.getString("temperature"));
								hourly_info.add(tempData.getString("windSpeed"));
								hourly_info.add(tempData.getString("humidity"));
								foundtime = true;
								break;
							}
							else
							{
								hourly_info.clear();
								hourly_info.add("0");
								hourly_info.add("0");
								hourly_info.add("0");
							}
						}
						else
						{
							hourly_info.clear();
							hourly_info.add("0");
							hourly_info.add("0");
							hourly_info.add("0");
						}	
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return hourly_info;
	}

	/**
	 * Works in two stages. It first finds index i of the current hour among the first 24 entries,
	 * then scans 24 entries from i for one whose hour equals time_now. It returns
	 * precipProbability, windSpeed, humidity and icon. Each entry that does not match overwrites
	 * hourly_info with "0","0","0","clear-day", so that row is the result when nothing matches.
	 */
	public ArrayList<String> getHourlyData(Context context,String weatherjson,int time_now)
    {
        PrefClass pref = new PrefClass();
        try {
			JSONObject jsonObject = new JSONObject(weatherjson);
			jsonData = jsonObject.getString("hourly");

			JSONObject jsonObject2 = new JSONObject(jsonData);
			jsonData = jsonObject2.getString("data");
			Calendar timenow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// Changing the Calendar's zone does not move the instant. The formatter's zone alone
			// gives myctime.
			timenow.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(context)));
			SimpleDateFormat time = new SimpleDateFormat("HH");
			time.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(context)));
			int myctime = Integer.parseInt(time.format(timenow.getTime()));

			long timestamp;

			JSONArray jsonArray = new JSONArray(jsonData);

			boolean foundtime = false;

			if(foundtime==false)
			{
				outer:
				for(int i = 0; i < 24; i++)
				{	
					if(!jsonArray.isNull(i))
					{
						JSONObject jsonarray_item = jsonArray.getJSONObject(i);
						jsonData = jsonarray_item.getString("time");
					}
					else
					{
						jsonData = "1302413019000";
					}
					timestamp = Long.parseLong(jsonData);
					Date date = new java.util.Date(timestamp*1000L);
					int ctime = Integer.parseInt(time.format(jsonClass.DateToCalendar(date).getTime()));
						
					if(ctime==myctime)
					{
						// For example, i=5 scans k=5..28. Index k may pass the array's end.
						// Android's JSONArray.isNull reports true there, so those slots write the
						// fallback row rather than throwing.
						for(int k = i; k < i+24; k++)
						{	
							if(!jsonArray.isNull(k))
							{
								JSONObject jsonarray_item = jsonArray.getJSONObject(k);
								if(jsonarray_item.has("time"))
								{
									jsonData2 = jsonarray_item.getString("time");
									timestamp = Long.parseLong(jsonData2);
									Date date2 = new java.util.Date(timestamp*1000L);
									int ctime2 = Integer.parseInt(time.format(jsonClass.DateToCalendar(date2).getTime()));
									// time_now is compared as an hour of 0 to 23 in the current
									// zone. Any other value can never match.
									if(ctime2 == time_now)
									{
										hourly_info.clear();
										// If precipProbability is missing, getString throws and
										// hourly_info keeps the fallback row written for the
										// previous k.
										hourly_info.add(jsonarray_item.getString("precipProbability"));
										hourly_info.add(jsonarray_item.getString("windSpeed"));
										hourly_info.add(jsonarray_item.getString("humidity"));
										hourly_info.add(jsonarray_item.getString("icon"));
										foundtime = true;
										// Leaves both loops so the matched row is not overwritten
										// by a later fallback.
										break outer;
									}
									else
									{
										hourly_info.clear();
										hourly_info.add("0");
										hourly_info.add("0");
										hourly_info.add("0");
										hourly_info.add("clear-day");
									}
								}
								else
								{
									hourly_info.clear();
									hourly_info.add("0");
									hourly_info.add("0");
									hourly_info.add("0");
									hourly_info.add("clear-day");
								}
							}
							else
							{
								hourly_info.clear();
								hourly_info.add("0");
								hourly_info.add("0");
								hourly_info.add("0");
								hourly_info.add("clear-day");
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return hourly_info;
    }

    /**
     * Finds, among the first 12 hourly entries, the one whose hour equals time_now and appends 12
     * HourData starting there. Entries lacking temperature or icon get fixed fallback values. The
     * flag is set through setUpdate: 0 after a match, and 1 when Current is still -1 at the end.
     */
    public ArrayList<HourData> getFirstHour(Context context,String weatherjson,int time_now)
	{
        PrefClass pref = new PrefClass();
        long timestamp;
		int Current = -1;
		try {
			JSONObject jsonObject = new JSONObject(weatherjson);
			jsonData = jsonObject.getString("hourly");

			JSONObject jsonObject2 = new JSONObject(jsonData);
			jsonData = jsonObject2.getString("data");

			JSONArray jsonArray = new JSONArray(jsonData);

			Calendar timenow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			DateFormat time = new SimpleDateFormat("HH");
			time.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(context)));

			for(int i = 0; i < 12; i++)
			{	
				if(!jsonArray.isNull(i))
				{
					JSONObject jsonarray_item = jsonArray.getJSONObject(i);
					jsonData = jsonarray_item.getString("time");
				}
				else
				{
					jsonData = "1302413019000";
				}
				timestamp = Long.parseLong(jsonData);
				Date date = new java.util.Date(timestamp*1000L);
				int ctime = Integer.parseInt(time.format(jsonClass.DateToCalendar(date).getTime()));
					
				if(ctime==time_now)
				{
					for(int k = i; k < i+12; k++)
					{	
						HourData tempData = new HourData();
						if(!jsonArray.isNull(k))
						{
							JSONObject jsonarray_item = jsonArray.getJSONObject(k);
							// getString("time") throws if the entry has no time, ending the method
							// through the catch below.
							if(jsonarray_item.has("temperature") && jsonarray_item.has("icon") && !jsonarray_item.getString("time").equals(""))
							{
								// Empty strings fall back to fixed values field by field, so one
								// entry can mix real and fallback data.
								if(jsonarray_item.getString("temperature")!=null && !jsonarray_item.getString("temperature").equals(""))
								{
									tempData.temp = jsonarray_item.getString("temperature");
								}
								else
								{
									tempData.temp = "32";
								}
								if(jsonarray_item.getString("icon") != null && !jsonarray_item.getString("icon").equals(""))
								{
									tempData.icon = jsonarray_item.getString("icon");
								}
								else
								{
									tempData.icon = "clear-day";
								}
								if(jsonarray_item.getString("time") != null && !jsonarray_item.getString("time").equals(""))
								{
									tempData.time = jsonarray_item.getString("time");
								}
								else
								{
									tempData.time = "1302413019000";
								}
								hourly_info_data.add(tempData);
							}
							else
							{
								tempData.temp = "32";
								tempData.icon = "clear-day";
								tempData.time = "1302413019000";
								hourly_info_data.add(tempData);
								Current = i;
							}
						}
						else
						{
							tempData.temp = "32";
							tempData.icon = "clear-day";
							tempData.time = "1302413019000";
							hourly_info_data.add(tempData);
							Current = i;
						}
					}
					// A match sets the flag to 0, records the index and stops the search, so only
					// one 12-entry window is appended.
					pref.setUpdate(context, 0);
					Current = i;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Current is still -1 when no entry matched and no fallback branch ran. In that case 12
		// fallback HourData are appended and the flag is set to 1.
		if(Current==-1)
		{
			pref.setUpdate(context, 1);
			for(int j = 0; j < 12; j++)
			{	
				HourData tempData = new HourData();
				tempData.temp = "32";
				tempData.icon = "clear-day";
				tempData.time = "1302413019000";
				hourly_info_data.add(tempData);
			}
		}
		return hourly_info_data;
	}
	
	/**
	 * Works like getFirstHour but by day of month. It looks at the first 7 daily entries, where
	 * time_now is the day of month from 1 to 31, and appends three strings per day for 7 days (21
	 * values). On a match the flag is set to 0. With no match it is set to 1 and fallback values
	 * are used.
	 */
	public ArrayList<String> getFirstWeek(Context context,String weatherjson, int time_now)
	{
        PrefClass pref = new PrefClass();
        long timestamp;
		int Current = -1;
		try {
			JSONObject jsonObject = new JSONObject(weatherjson);
			jsonData = jsonObject.getString("daily");

			JSONObject jsonObject2 = new JSONObject(jsonData);
			jsonData = jsonObject2.getString("data");

			JSONArray jsonArray = new JSONArray(jsonData);

			Calendar timenow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// "dd" formats the day of month, so entries are matched by day. For example, the 7th
			// gives 7, whatever the month.
			DateFormat time = new SimpleDateFormat("dd");
			time.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(context)));

			for(int i = 0; i < 7; i++)
			{	
				if(!jsonArray.isNull(i))
				{
					JSONObject jsonarray_item = jsonArray.getJSONObject(i);
					jsonData = jsonarray_item.getString("time");
				}
				else
				{
					jsonData = "1302413019000";
				}
				timestamp = Long.parseLong(jsonData);
				Date date = new java.util.Date(timestamp*1000L);
				int cdate = Integer.parseInt(time.format(jsonClass.DateToCalendar(date).getTime()));
					
				if(cdate==time_now)
				{
					for(int k = i; k < i+7; k++)
					{	
						if(!jsonArray.isNull(k))
						{
							JSONObject jsonarray_item = jsonArray.getJSONObject(k);
							// Every day adds three values (max, min, icon); an incomplete one adds
							// placeholders.
							if(jsonarray_item.has("temperatureMin") && jsonarray_item.has("temperatureMax") && jsonarray_item.has("icon"))
							{
								if(jsonarray_item.getString("temperatureMax")!=null && !jsonarray_item.getString("temperatureMax").equals(""))
								{
									// Values are normalised through Double, so "18" becomes "18.0"
									// and "18.46" stays "18.46". Non-numeric text throws
									// NumberFormatException, which is not caught by this method's
									// handler.
									firstweek_data.add(String.valueOf(Double.parseDouble(jsonarray_item.getString("temperatureMax"))));
								}
								else
								{
									firstweek_data.add("32");
								}
								if(jsonarray_item.getString("temperatureMin")!=null && !jsonarray_item.getString("temperatureMin").equals(""))
								{
									firstweek_data.add(String.valueOf(Double.parseDouble(jsonarray_item.getString("temperatureMin"))));
								}
								else
								{
									firstweek_data.add("32");
								}
								if(jsonarray_item.getString("icon") != null && !jsonarray_item.getString("icon").equals(""))
								{
									firstweek_data.add(jsonarray_item.getString("icon"));
								}
								else
								{
									// An empty icon is stored as "clear", while missing fields and
									// the no-match fill use "clear-day".
									firstweek_data.add("clear");
								}
							}
							else
							{
								firstweek_data.add("32");
								firstweek_data.add("32");
								firstweek_data.add("clear-day");
								Current = i;
							}
						}
						else
						{
							firstweek_data.add("32");
							firstweek_data.add("32");
							firstweek_data.add("clear-day");
							Current = i;
						}
					}
					pref.setUpdate(context, 0);
					Current = i;
					break;
				}
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(Current==-1)
		{
			pref.setUpdate(context, 1);
			// With no match, 21 values are appended, "32", "32" and the icon string, which is
			// three per day for 7 days.
			for(int j = 0; j < 21; j++)
			{	
				// j%3 equals 2 at j=2, 5, …, 20, which are the icon slots. The other slots get the
				// temperature placeholder.
				if(j%3!=2)
				{
					firstweek_data.add("32");
				}
				else
				{
					firstweek_data.add("clear-day");
				}
			}
		}
		return firstweek_data;
	}

	/**
	 * Follows the same two-stage search as getHourlyData, but by day of month over 8 daily
	 * entries. It locates today's entry, scans 8 days from there for day == time_now, and writes
	 * precipProbability, windSpeed, humidity and icon into the shared hourly_info.
	 */
	public ArrayList<String> getWeeklyData(Context context,String weatherjson,int time_now)
	{
        PrefClass pref = new PrefClass();
        long timestamp;
		try {
			JSONObject jsonObject = new JSONObject(weatherjson);
			jsonData = jsonObject.getString("daily");

			JSONObject jsonObject2 = new JSONObject(jsonData);
			jsonData = jsonObject2.getString("data");
			Calendar timenow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat time = new SimpleDateFormat("dd");
			time.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(context)));
			// myctime is today's day of month in the current zone. For example, the 7th gives 7.
			int myctime = Integer.parseInt(time.format(timenow.getTime()));

			JSONArray jsonArray = new JSONArray(jsonData);

			boolean foundtime= false;

			if(foundtime==false)
			{
				outer:
				for(int i = 0; i < 8; i++)
				{	
					if(!jsonArray.isNull(i))
					{
						JSONObject jsonarray_item = jsonArray.getJSONObject(i);
						jsonData = jsonarray_item.getString("time");
					}
					else
					{
						jsonData = "1302413019000";
					}
					timestamp = Long.parseLong(jsonData);
					Date date = new java.util.Date(timestamp*1000L);
					int ctime = Integer.parseInt(time.format(jsonClass.DateToCalendar(date).getTime()));
						
					if(ctime==myctime)
					{
						// k can run past the array's end. Those slots count as null and write the
						// fallback row.
						for(int k = i; k < i+8; k++)
						{	
							if(!jsonArray.isNull(k))
							{
								JSONObject jsonarray_item = jsonArray.getJSONObject(k);
								if(jsonarray_item.has("time"))
								{
									jsonData2 = jsonarray_item.getString("time");
									timestamp = Long.parseLong(jsonData2);
									Date date2 = new java.util.Date(timestamp*1000L);
									int ctime2 = Integer.parseInt(time.format(jsonClass.DateToCalendar(date2).getTime()));
									if(ctime2 == time_now)
									{
										hourly_info.clear();
										hourly_info.add(jsonarray_item.getString("precipProbability"));
										hourly_info.add(jsonarray_item.getString("windSpeed"));
										hourly_info.add(jsonarray_item.getString("humidity"));
										hourly_info.add(jsonarray_item.getString("icon"));
										foundtime = true;
										break outer;
									}
									else
									{
										hourly_info.clear();
										hourly_info.add("0");
										hourly_info.add("0");
										hourly_info.add("0");
										hourly_info.add("clear-day");
									}
								}
								else
								{
									hourly_info.clear();
									hourly_info.add("0");
									hourly_info.add("0");
									hourly_info.add("0");
									hourly_info.add("clear-day");
								}
							}
							else
							{
								hourly_info.clear();
								hourly_info.add("0");
								hourly_info.add("0");
								hourly_info.add("0");
								hourly_info.add("clear-day");
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hourly_info;
	}
	
	/**
	 * Wraps the Date in a default-zone Calendar. Callers only call getTime, which returns the same
	 * instant, so the zone here does not affect the formatted values.
	 */
	public static Calendar DateToCalendar(Date date)
	{ 
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
    /**
     * Returns one field of a notification object. The key "content" reads the "description" field,
     * and the other five keys read fields of the same name.
     */
    public String getNotifType(Context context,String notifdata,String key)
    {
    	try {
			JSONObject jsonObject = new JSONObject(notifdata);
			// The checks are independent ifs. An unknown key leaves jsonData unchanged and
			// returns its previous value, and a null key throws. A missing field gives "null".
			if(key.equals("id"))
			{
				jsonData = jsonObject.getString("id");
			}
			if(key.equals("type"))
			{
				jsonData = jsonObject.getString("type");
			}
			if(key.equals("title"))
			{
				jsonData = jsonObject.getString("title");
			}
			if(key.equals("content"))
			{
				jsonData = jsonObject.getString("description");
			}
            if(key.equals("maxver"))
            {
                jsonData = jsonObject.getString("maxver");
            }
            if(key.equals("minver"))
            {
                jsonData = jsonObject.getString("minver");
            }
		} 
		catch (JSONException e) {
			e.printStackTrace();
			jsonData = null;
		}
		// String.valueOf turns a null jsonData, left by the catch, into the text "null" rather
		// than a null reference.
		return String.valueOf(jsonData);
    }
    
    /**
     * Counts the top-level keys of the market object. Invalid JSON leaves the count at 0.
     */
    public int getMarketCount(Context context,String marketdata)
    {
    	int count = 0;
    	try {
    		JSONObject jsonObject = new JSONObject(marketdata);
    		count = jsonObject.length();
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
    	return count;
    }
    
    /**
     * For "expired" the list has one element. For any other key, that key's value is parsed as an
     * object and seven strings are added in the order id, sku, title, desc, type, amount, price,
     * so index 6 is price. A missing field stops parsing with only the fields read so far, and a
     * missing datat key gives an empty list.
     */
    public ArrayList<String> getMarketData(Context context,String marketdata,String datat)
    {
    	ArrayList<String> item = new ArrayList<String>();
    	try {
    		JSONObject jsonObject = new JSONObject(marketdata);
			jsonData = jsonObject.getString(datat);
			if(datat.equals("expired"))
			{
				jsonData = jsonObject.getString("expired");
				item.add(jsonData);
			}
			else
			{
				JSONObject jsonObject2 = new JSONObject(jsonData);
				jsonData = jsonObject2.getString("id");
				item.add(jsonData);
				
				jsonData = jsonObject2.getString("sku");
				item.add(jsonData);
				
				jsonData = jsonObject2.getString("title");
				item.add(jsonData);

				jsonData = jsonObject2.getString("desc");
				item.add(jsonData);
				
				jsonData = jsonObject2.getString("type");
				item.add(jsonData);
				
				jsonData = jsonObject2.getString("amount");
				item.add(jsonData);
				
				jsonData = jsonObject2.getString("price");
				item.add(jsonData);  
			}
		} 
    	catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
    }
    
}
