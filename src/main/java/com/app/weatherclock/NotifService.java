/*
 * Keeps an ongoing status-bar notification up to date. Its title is today's Persian (Shamsi) date
 * and its text is the current weather of the saved city, refreshed once a minute. Each start
 * command recreates a Handler and a Timer, and the timer task posts showNotif back to that
 * Handler, so the notification is built on the thread that ran onStartCommand. showNotif gets the
 * date parts from PersianDate, the readings and the hourly icon from WeatherClass, and the unit
 * choices from PrefClass. The static mHandler lets other components force a redraw (what 1) or
 * remove the notification (what 2), using the same notification id as onDestroy.
 */
package com.app.weatherclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class NotifService extends Service{


	/**
	 * Replaced on each showNotif call with the hourly list for the current hour.
	 */
	public ArrayList<HourData> hourlydata=new ArrayList<HourData>();

	/**
	 * Holds the latest readings: showNotif reads index 0 as temperature, 1 as wind speed and 2 as
	 * humidity expressed as a fraction.
	 */
	public ArrayList<String> current_info = new ArrayList<String>();

	public PrefClass pref=new PrefClass();
	public int i=1;

	NotificationManager manager;
	Notification myNotication;
	int notif;
	Timer timer;
	/**
	 * Static so other classes can message the running service; it is replaced on every start
	 * command, so only the newest handler is reachable.
	 */
	public static Handler mHandler;


	/**
	 * Returning null means clients cannot bind; the service is driven only through start commands
	 * and mHandler.
	 */
	public IBinder onBind(Intent intent) {

		return null;
	}



	/**
	 * START_STICKY asks the system to recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		initHandler();

		// Service callbacks run on the main thread, so this Handler lets the timer's background
		// thread hand each tick back to the main thread via post.
		final Handler handler = new Handler(); 
		// A new start replaces the timer of the previous one.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		// The first run waits the stored main_notif_delay in milliseconds, then repeats every
		// 60,000 ms. The notification status is checked on every tick, so a status of 0 stops
		// updates without cancelling the timer.
		timer.schedule(new TimerTask() {		

			@Override
			public void run() {
				handler.post(new Runnable() { 

					@Override 
					public void run() { 
						if (pref.getNotifStatus(NotifService.this)!=0) {
							showNotif();
						}

					} 
				} );
			} 
		}, pref.getSettingV2_int(NotifService.this, "main_notif_delay"),1000*60 );


		return START_STICKY;
	}




	public void showNotif() {
		try {
			// The instant is the same in any zone; the formatter's zone, set below to the user's
			// chosen time zone, decides which calendar day is produced.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			dateFormat.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(NotifService.this)));
			String sourcedate=dateFormat.format(cal.getTime());


			// sourcedate is in yyyy/MM/dd, the form every PersianDate getter parses. getShamsiday
			// drops leading zeros, so day 05 comes back as "5", which matches getCalIcon's keys.
			PersianDate nwdate=new PersianDate();
			String wn=String.valueOf(nwdate.getShamsiDayName(sourcedate));
			String md=String.valueOf(nwdate.getShamsiday(sourcedate));
			String mn=String.valueOf(nwdate.getShamsiMonth(sourcedate));
			String yr=String.valueOf(nwdate.getShamsiyear(sourcedate));
			final String share_date=wn+" "+md+" "+mn+" "+yr;		



			WeatherClass currentweather=new WeatherClass();
			ConversationClass cnv=new ConversationClass();

			String tmp="";
			String hum="";
			String speed="";
			String cityid=pref.getCurrentCity(NotifService.this);

			current_info=currentweather.getCurrentWeather(NotifService.this, cityid);



			// With no readings nothing is posted, so an existing notification keeps its previous
			// text.
			if (current_info!=null && !current_info.isEmpty()	&& pref!=null ){			

				if (pref.getUnit(NotifService.this)==1) {
					tmp=String.valueOf(cnv.toCelsius(current_info.get(0),NotifService.this)+" درجه سانتیگراد");
				}else{
					tmp=String.valueOf(cnv.toFahrenheit(current_info.get(0),NotifService.this)+" درجه فارنهایت");
				}
				if (pref.getSpeedUnit(NotifService.this)==1) {
					speed=String.valueOf(cnv.toKM(String.valueOf(current_info.get(1)))+" کیلومتر در ساعت");
				}else{
					speed=String.valueOf(cnv.toMile(String.valueOf(current_info.get(1)))+" مایل در ساعت");
				}



				// Humidity arrives as a fraction; for example 0.634 becomes round(63.4) = 63
				// followed by the Persian word for percent. A non-numeric value throws and is
				// caught below.
				hum=String.valueOf((Math.round(Double.parseDouble(current_info.get(2))*100))+" درصد");


				DateFormat dateFormat2 = new SimpleDateFormat("HH");
				dateFormat2.setTimeZone(TimeZone.getTimeZone(pref.getCurrentTimezone(NotifService.this)));	

				// This is the hour of day, 0 to 23, in the user's time zone, and it is passed on
				// to pick the hourly entry.
				int ctime=Integer.parseInt(dateFormat2.format(cal.getTime()));





				hourlydata=currentweather.getFirstHour(NotifService.this, cityid, ctime);
				// The status text uses the icon of the entry at index 1; a list with fewer than
				// two entries throws, is caught below, and no notification is posted.
				String icn=hourlydata.get(1).icon;
				String status= getStatus(icn);




				String weather=status+" و "+tmp;

				if (icn.equals("clear-day")) {
					icn="clear_day";
				}
				if (icn.equals("clear-night")) {
					icn="clear_night";
				}
				if (icn.equals("partly-cloudy-night")) {
					icn="partlycloudynight";
				}
				if (icn.equals("partly-cloudy-day")) {

				}


				// The small icon is a drawable named after the Shamsi day of month, so day 14
				// gives ic_digit_14; getIdentifier returns 0 when no drawable has that name.
				int resID = getResources().getIdentifier(getCalIcon(md) , "drawable", getPackageName());



				manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);



				CharSequence tickerText = "";
				CharSequence contentTitle = persianNumbers(share_date);
				CharSequence contentText = persianNumbers(weather);

				long when = System.currentTimeMillis();

				Intent notificationIntent = new Intent(NotifService.this.getApplicationContext(), HelloActivity.class);
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent across
				// refreshes, updating it instead of creating a new one each minute.
				PendingIntent contentIntent = PendingIntent.getActivity(NotifService.this.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification.Builder builder=new Notification.Builder(NotifService.this.getApplicationContext());

				builder.setAutoCancel(false);
				builder.setTicker(tickerText);
				builder.setContentTitle(contentTitle);
				builder.setContentText(contentText);
				builder.setSmallIcon(resID);
				builder.setContentIntent(contentIntent);
				// Ongoing and not auto-cancelling, so the user cannot swipe it away; it is removed
				// by a cancel with id 1109655, as in mHandler and onDestroy.
				builder.setOngoing(true);
				builder.build();

				int notif_id=1109655;

				// Posting again with the same id replaces the previous notification rather than
				// adding another.
				manager.notify(notif_id, builder.build());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Swaps each ASCII digit for its Persian digit glyph, so "12" becomes the Persian digits for
	 * one and two; all other characters are left unchanged.
	 */
	public String persianNumbers(String input) {

		String output =  input.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴")
				.replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");

		return output;
	}




	/**
	 * Maps a day-of-month string "1" to "31" to the drawable name ic_digit_N. Null or empty input
	 * gives ic_launcher, and any other text, such as a padded "05", is returned unchanged. Once md
	 * is rewritten it starts with "ic_", so no later comparison can match.
	 */
	public String getCalIcon(String md) {
		if (md==null || md.equals("")) {
			md="ic_launcher";
		}else{
			if (md.equals("1")) {
				md="ic_digit_1";
			}
			if (md.equals("2")) {
				md="ic_digit_2";
			}
			if (md.equals("3")) {
				md="ic_digit_3";
			}
			if (md.equals("4")) {
				md="ic_digit_4";
			}
			if (md.equals("5")) {
				md="ic_digit_5";
			}
			if (md.equals("6")) {
				md="ic_digit_6";
			}
			if (md.equals("7")) {
				md="ic_digit_7";
			}
			if (md.equals("8")) {
				md="ic_digit_8";
			}
			if (md.equals("9")) {
				md="ic_digit_9";
			}


			if (md.equals("10")) {
				md="ic_digit_10";
			}
			if (md.equals("11")) {
				md="ic_digit_11";
			}
			if (md.equals("12")) {
				md="ic_digit_12";
			}
			if (md.equals("13")) {
				md="ic_digit_13";
			}
			if (md.equals("14")) {
				md="ic_digit_14";
			}
			if (md.equals("15")) {
				md="ic_digit_15";
			}
			if (md.equals("16")) {
				md="ic_digit_16";
			}
			if (md.equals("17")) {
				md="ic_digit_17";
			}
			if (md.equals("18")) {
				md="ic_digit_18";
			}
			if (md.equals("19")) {
				md="ic_digit_19";
			}


			if (md.equals("20")) {
				md="ic_digit_20";
			}
			if (md.equals("21")) {
				md="ic_digit_21";
			}
			if (md.equals("22")) {
				md="ic_digit_22";
			}
			if (md.equals("23")) {
				md="ic_digit_23";
			}
			if (md.equals("24")) {
				md="ic_digit_24";
			}
			if (md.equals("25")) {
				md="ic_digit_25";
			}
			if (md.equals("26")) {
				md="ic_digit_26";
			}
			if (md.equals("27")) {
				md="ic_digit_27";
			}
			if (md.equals("28")) {
				md="ic_digit_28";
			}
			if (md.equals("29")) {
				md="ic_digit_29";
			}


			if (md.equals("30")) {
				md="ic_digit_30";
			}
			if (md.equals("31")) {
				md="ic_digit_31";
			}
		}

		return md;
	}



	/**
	 * Turns a weather icon key into a Persian description. Unknown keys fall back to the initial
	 * partly-cloudy label, which is also the text for both partly-cloudy keys.
	 */
	public String getStatus(String icn){
		String ret="نیمه ابری";
		if (icn.equals("clear-day")) {
			ret="آفتابی";
		}
		if (icn.equals("clear-night")) {
			ret="صاف";
		}
		if (icn.equals("rain")) {
			ret="بارانی";
		}
		if (icn.equals("snow")) {
			ret="برفی";
		}
		if (icn.equals("sleet")) {
			ret="برف و باران";
		}
		if (icn.equals("wind")) {
			ret="بادی";
		}
		if (icn.equals("fog")) {
			ret="مه";
		}
		if (icn.equals("cloudy")) {
			ret="ابری";
		}
		if (icn.equals("partly-cloudy-day")) {
			ret="نیمه ابری";
		}
		if (icn.equals("partly-cloudy-night")) {
			ret="نیمه ابری";
		}
		return ret;
	}






	private void initHandler()
	{
		// Bound to the thread that calls initHandler, which is the onStartCommand thread. what 1
		// rebuilds the notification at once. what 2 removes it but leaves the timer running, so
		// the next tick with notifications enabled posts it again.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {					
					case 1:
						showNotif();
						break;

					case 2:
						manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(1109655);
						break;
					default:					
						break;
				}

			}
		};
	}


	/**
	 * Cancelling here keeps the ongoing notification from outliving the service; the timer stops
	 * with it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer!=null)
			timer.cancel();
		if(manager!=null)
			manager.cancel(1109655);
	}



}
