/*
 * Keeps the app's local data in one private SQLite database named weatherdb: a seeded province and
 * city table, the user's saved locations, notifications, a single purchase record and air-alert
 * station ids. Methods that touch the database open a handle with openOrCreateDatabase for that
 * call and close it before returning, so no connection is kept between calls. createDatabase must
 * run before the rest, since only the airalert table is created anywhere else. Most methods
 * synchronize on the instance, and a few also take the static lock around one query. The list
 * getters fill public instance fields and return those same list objects, so callers share that
 * state.
 */
package com.app.weatherclock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances keep no open connection; their state is the result lists, cityWeatherJson and a
 * PrefClass. synchronized(this) only excludes callers of the same instance, so two instances can
 * run statements on weatherdb at the same time. The static lock is the one guard shared by all
 * instances, and it covers only a few queries and the current-city read in deleteLocation.
 */
public class DatabaseClass {
	
	/**
	 * Static, so every instance shares it, and non-fair because of the false argument. checkNotif,
	 * checkCity and checkNatCity hold it only while rawQuery returns a cursor, and deleteLocation
	 * holds it while reading the current city from pref. It is released before any cursor is
	 * walked. Being reentrant, a thread that already holds it can take it again without blocking.
	 */
	public static Lock lock = new ReentrantLock(false);
	
	/**
	 * Buffer for getcityinfo: each call appends latitude then longitude, and this class never
	 * clears it, so after two calls it holds four strings with the first pair still at index 0 and
	 * 1.
	 */
	public ArrayList<String> info = new ArrayList<String>();
	/**
	 * Filled by getLocations with saved city ids; this class never clears it, so a caller reusing
	 * one instance gets the earlier ids again at the front.
	 */
	public ArrayList<String> locations = new ArrayList<String>();
	/**
	 * Filled by getProvinces with ids of parent-0 rows; like the other buffers it only grows
	 * within one instance.
	 */
	public ArrayList<String> provinces = new ArrayList<String>();
	/**
	 * Filled by getCity; calling getCity(1) and then getCity(2) on one instance returns a list
	 * that holds both provinces' city ids.
	 */
	public ArrayList<String> cities = new ArrayList<String>();
	/**
	 * Filled by getNotifs with nids as text, highest first within each call; entries from earlier
	 * calls stay ahead of newer ones.
	 */
	public ArrayList<String> notifs = new ArrayList<String>();


	/**
	 * Last weather value read by cityJson after it has passed through pref.decodejson; it keeps
	 * that value until the next cityJson call that finds the city.
	 */
	public String cityWeatherJson;
	/**
	 * Per-instance PrefClass, used for the current city in deleteLocation and for decodejson in
	 * cityJson.
	 */
	public PrefClass pref = new PrefClass();
	
	/**
	 * Purchase fields in column order email, phone, sku, time, orderid, token, arg1, arg2, arg3,
	 * written by getPurchase; the completed flag is not included.
	 */
	public ArrayList<String> purchase = new ArrayList<String>();

	/**
	 * Builds the schema and seeds it. The tables use IF NOT EXISTS, but the inserts have no
	 * existence check, so this expects a fresh database or one emptied by dropDatabase. Calling it
	 * again adds a second copy of every seed row, and the exact-one-match checks such as
	 * checkNatCity then return false for seeded ids. No transaction is opened, so each statement
	 * commits on its own and a failure partway leaves the earlier rows in place.
	 */
	public void createDatabase(Context cont) {
		// MODE_PRIVATE keeps the file to this app, and the null factory selects the default cursor
		// factory. All opens in this class use this same name, so they all see these tables.
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		try {
			// city holds both provinces and cities. id is TEXT, so the integer literals in the
			// seeds are stored as text, and later lookups bind or quote the id as a string. parent
			// is 0 for a province and the province id for a city. weather starts NULL and only
			// updateCity fills it. id has no key or unique constraint, so uniqueness rests on the
			// seed data and on addNewCity checking before it inserts.
			db.execSQL("CREATE TABLE IF NOT EXISTS city(id TEXT "+ ",parent INTEGER,wupdate INTEGER, latitude TEXT,longitude TEXT,offset REAL,weather TEXT,cityname TEXT);");
			// locations is the user's saved list. id INTEGER PRIMARY KEY aliases the rowid, so
			// inserts that give only cityid get an id assigned by SQLite. cityid is TEXT and is
			// matched as a string by checkCity and deleteLocation.
			db.execSQL("CREATE TABLE IF NOT EXISTS locations(id INTEGER PRIMARY KEY,cityid TEXT);");
			// Each notifs row carries an integer nid, a type string (getNotifs lists only the type
			// text), nvisited as 0 or 1 for read state, and a title and body. nid has no unique
			// constraint.
			db.execSQL("CREATE TABLE IF NOT EXISTS notifs(nid INTEGER,ntype text,nvisited INTEGER,ntitle text,ndesc text);");
			// purchase is used as a one-row table. The insert that follows seeds a single row of
			// empty strings with completed 0. setPurchase and setPurchaseCompleted update without
			// a WHERE clause, and getPurchase reads the first row.
			db.execSQL("CREATE TABLE IF NOT EXISTS purchase(email text,phone text,sku text,time text,orderid text,token text,arg1 text,arg2 text,arg3 text, completed int);");
			// airalert holds station ids only and gets no seed rows. checkAirAlert also creates
			// it, and dropDatabase leaves it in place, so its rows survive a drop and recreate
			// cycle.
			db.execSQL("CREATE TABLE IF NOT EXISTS airalert(stationid int);");
			// ------ Default Data ----------------------------------------------------------     
			db.execSQL("INSERT INTO purchase(email,phone,sku,time,orderid,token,arg1,arg2,arg3,completed) VALUES('','','','','','','','','','0');");
			//------------------------------- Default Notifications
			db.execSQL("INSERT INTO notifs(nid,ntype,nvisited,ntitle,ndesc) VALUES(0,'text',0,'سلام!','سلام، به نرم افزار هواشناس خوش آمدید. امیدواریم بتوانیم با دریافت بازخوردهای شما این نرم افزار را روز به روز بهبود ببخشیم و باعث رضایت شما کاربران ارجمند شویم. لازم به ذکر است که نیاز است تا اطلاعات آب و هوا را مرتب به روز رسانی نمایید تا تجربه خوبی هنگام استفاده از آن داشته باشید. هواشناس به صورت اتوماتیک اطلاعات جدید آب و هوا را دریافت خواهد کرد و این عملیات در پشت صحنه و حتی بدون باز بودن پنجره نرم افزار اتفاق خواهد افتاد. اما اگر به هر دلیلی این عملیات انجام نشد می توانید به صورت دستی اینکار را با مراجعه به منوی کشویی نرم افزار انجام دهید. هواشناس دارای امکانات متعددی است که برخی از آنان را می توانید در بخش فروشگاه مشاهده نمایید. لطفا در صورت بروز هر گونه مشکلی فقط از طریق فرم تماس با ما پیغام خود را برای ما ارسال نمایید و اطمینان داشته باشید که به زودی با شما تماس خواهیم گرفت.');");
			//------------------------------- Default City and Provinces
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(1,0,0,'38.0797','46.3002',4.5,'آذربایجان شرقی');");
			// Province rows: ids 1 to 31 (the row above and the thirty that follow) all have
			// parent 0, wupdate 0 and offset 4.5, which is what getProvinces selects with parent=0
			// LIMIT 31. Province 1 uses the same coordinates as city 32 below, 38.0797 and
			// 46.3002.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2,0,0,'37.5370','45.0716',4.5,'آذربایجان غربی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3,0,0,'38.2445','48.2955',4.5,'اردبیل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(4,0,0,'32.6509','51.6839',4.5,'اصفهان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(5,0,0,'35.7153','51.1117',4.5,'البرز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(6,0,0,'33.0529','46.9462',4.5,'ایلام');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(7,0,0,'28.9702','50.8429',4.5,'بوشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(8,0,0,'34.6440','50.8910',4.5,'تهران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(9,0,0,'32.3311','50.8502',4.5,'چهارمحال و بختیاری');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(10,0,0,'32.8833','59.2116',4.5,'خراسان جنوبی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(11,0,0,'32.8833','59.2116',4.5,'خراسان رضوی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(12,0,0,'37.1111','58.4981',4.5,'خراسان شمالی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(13,0,0,'31.3369','48.6752',4.5,'خوزستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(14,0,0,'36.6681','48.4845',4.5,'زنجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(15,0,0,'35.8550','54.4593',4.5,'سمنان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(16,0,0,'30.9667','61.6833',4.5,'سیستان و بلوچستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(17,0,0,'29.5910','52.5306',4.5,'فارس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(18,0,0,'36.2732','50.0061',4.5,'قزوین');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(19,0,0,'34.6165','51.0068',4.5,'قم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(20,0,0,'35.3177','46.9959',4.5,'کردستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(21,0,0,'30.2766','57.0636',4.5,'کرمان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(22,0,0,'34.3094','47.0545',4.5,'کرمانشاه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(23,0,0,'30.2100','50.9050',4.5,'کهگیلویه و بویراحمد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(24,0,0,'36.8281','54.4392',4.5,'گلستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(25,0,0,'37.2725','49.5931',4.5,'گیلان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(26,0,0,'33.4837','48.3493',4.5,'لرستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(27,0,0,'36.5634','53.0537',4.5,'مازندران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(28,0,0,'34.0879','49.6836',4.5,'مرکزی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(29,0,0,'27.1890','56.2835',4.5,'هرمزگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(30,0,0,'34.7896','48.5126',4.5,'همدان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(31,0,0,'31.9054','54.3512',4.5,'یزد');");
			
			//------------------------------- Default Cities
			//------------------------------- آذربایجان شرقی=1
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(32,1,0,'38.0797','46.3002',4.5,'تبریز');");
			// In the city rows wupdate is either 0 or another city's id. Here 33 points at 32 and
			// repeats 32's latitude and longitude. No query in this class reads wupdate after
			// seeding.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(33,1,32,'38.0797','46.3002',4.5,'اهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(34,1,0,'37.3808','46.2426',4.5,'بناب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(35,1,0,'37.4546','47.6867',4.5,'بستان آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(36,1,32,'38.0797','46.3002',4.5,'هریس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(37,1,34,'37.3808','46.2426',4.5,'هشترود');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(38,1,32,'38.0797','46.3002',4.5,'کلیبر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(39,1,32,'38.0797','46.3002',4.5,'مرند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(40,1,35,'37.4546','47.6867',4.5,'میانه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(41,1,34,'37.3808','46.2426',4.5,'مراغه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(42,1,35,'37.4546','47.6867',4.5,'سراب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(43,1,32,'38.0797','46.3002',4.5,'شبستر');");
					// Ids need not follow the running sequence: 391, 392, 321 and 322 sit with
					// parent 1 next to 32 to 43. Because id is TEXT without a key, all that
					// matters is that each id is unique across the whole table.
					db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(391,1,32,'38.0797','46.3002',4.5,'جلفا');");
							db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(392,1,32,'38.0797','46.3002',4.5,'ورزقان');");
					db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(321,1,32,'38.0797','46.3002',4.5,'اسکو');");
					db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(322,1,32,'38.0797','46.3002',4.5,'آذرشهر');");
			
			
			
			//------------------------------- آذربایجان غربی=2
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(44,2,0,'37.5370','45.0716',4.5,'اروميه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(45,2,44,'37.5370','45.0716',4.5,'اشنويه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(46,2,0,'36.5219','46.2150',4.5,'بوکان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(47,2,44,'37.5370','45.0716',4.5,'پيرانشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(48,2,46,'36.5219','46.2150',4.5,'تکاب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(49,2,0,'38.5620','45.0442',4.5,'چالدران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(50,2,49,'38.5620','45.0442',4.5,'خوي');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(51,2,46,'36.5219','46.2150',4.5,'سردشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(52,2,44,'37.5370','45.0716',4.5,'سلماس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(53,2,46,'36.5219','46.2150',4.5,'شاهين دژ');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(54,2,49,'38.5620','45.0442',4.5,'ماکو');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(55,2,46,'36.5219','46.2150',4.5,'مهاباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(56,2,44,'37.5370','45.0716',4.5,'مياندوآب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(57,2,44,'37.5370','45.0716',4.5,'نقده');");
			
			//------------------------------- اردبيل=3
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(58,3,0,'38.2445','48.2955',4.5,'اردبيل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(59,3,0,'39.3706','48.3674',4.5,'بيله سوار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(60,3,0,'39.6402','47.9202',4.5,'پارس آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(61,3,58,'38.2445','48.2955',4.5,'خلخال');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(62,3,58,'38.2445','48.2955',4.5,'کوثر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(63,3,59,'38.2445','48.2955',4.5,'گرمي');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(64,3,58,'38.2445','47.7361',4.5,'مشگين شهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(65,3,58,'38.2445','48.2955',4.5,'نمين');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(66,3,0,'38.0065','47.8981',4.5,'نير');");
			//------------------------------- اصفهان=4
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(67,4,0,'32.6509','51.6839',4.5,'اصفهان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(68,4,0,'34.0602','51.4872',4.5,'آران و بيد گل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(69,4,68,'34.0602','51.4872',4.5,'اردستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(70,4,67,'32.6509','51.6839',4.5,'برخوار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(71,4,67,'32.6509','51.6839',4.5,'شاهین\u200cشهر و میمه');");
			// This name starts with a space, and it is stored, and returned by getCityName,
			// exactly as written, space included.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(73,4,67,'32.6509','51.6839',4.5,' تيران و کرون');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(74,4,67,'32.6509','51.6839',4.5,'چادگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(75,4,0,'32.7123','51.5669',4.5,'خميني شهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(76,4,0,'33.2138','50.3143',4.5,'خوانسار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(77,4,78,'32.6509','51.6839',4.5,'سميرم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(78,4,0,'32.0098','51.8636',4.5,'شهرضا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(79,4,67,'32.6509','51.6839',4.5,'دهاقان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(80,4,67,'32.6509','51.6839',4.5,'فريدن');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(81,4,0,'32.9401','50.1425',4.5,'فريدونشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(82,4,67,'32.6509','51.6839',4.5,'فلاورجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(83,4,0,'33.9836','51.4475',4.5,'کاشان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(84,4,0,'33.4572','50.2843',4.5,'گلپايگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(85,4,67,'32.6509','51.6839',4.5,'لنجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(86,4,67,'32.6509','51.6839',4.5,'مبارکه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(87,4,67,'32.6509','51.6839',4.5,'نائين');");
			// 881 and 882 stand in place of 88; together with the unused 72, the ids in this block
			// are still unique, which is the only property the lookups rely on.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(881,4,67,'32.6509','51.6839',4.5,'نجف آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(882,4,68,'34.0602','51.4872',4.5,'نطنز');");
			//------------------------------- البرز=5
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(89,5,0,'35.7153','51.1117',4.5,'کرج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(90,5,89,'35.7153','51.1117',4.5,'ساوجبلاغ');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(91,5,89,'35.7153','51.1117',4.5,'نظرآباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(92,5,89,'35.7153','51.1117',4.5,'طالقان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(93,5,89,'35.7153','51.1117',4.5,'اشتهارد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(94,5,89,'35.7153','51.1117',4.5,'فردیس');");
			//------------------------------- ایلام=6
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(95,6,0,'33.0529','46.9462',4.5,'ايلام');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(96,6,0,'32.9266','47.4975',4.5,'آبدانان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(97,6,95,'33.0529','46.9462',4.5,'ايوان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(98,6,96,'32.9266','47.4975',4.5,'دره شهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(99,6,96,'32.9266','47.4975',4.5,'دهلران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(100,6,95,'33.0529','46.9462',4.5,'سرابله');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(101,6,95,'33.0529','46.9462',4.5,'مهران');");
			//------------------------------- بوشهر=7
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(102,7,0,'28.9702','50.8429',4.5,'بوشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(103,7,0,'30.2100','50.9050',4.5,'بندر دیلم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(104,7,103,'30.2100','50.9050',4.5,'بندر گناوه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(105,7,102,'28.9702','50.8429',4.5,'بندر ریگ');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(106,7,102,'28.9702','50.8429',4.5,'بندر دیر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(107,7,0,'28.5048','53.5620',4.5,'بندر کنگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(108,7,102,'28.9702','50.8429',4.5,'برازجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(109,7,107,'28.5048','53.5620',4.5,'جم توحید');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(110,7,102,'28.9702','50.8429',4.5,'جزیره خارک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(111,7,102,'28.9702','50.8429',4.5,'اهرم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(112,7,102,'28.9702','50.8429',4.5,'خور موج');");
			//------------------------------- تهران=8
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(113,8,0,'34.6440','50.8910',4.5,'تهران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(114,8,0,'28.9702','50.8429',4.5,'اسلامشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(115,8,0,'35.7153','51.1117',4.5,'شهریار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(116,8,115,'35.7153','51.1117',4.5,'رباط کریم');");
			// 1131 is a child of province 8 with wupdate 113 and 113's coordinates; like the other
			// four-digit ids it only has to be unique in the table.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(1131,8,113,'34.6440','50.8910',4.5,'ری');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(117,8,114,'28.9702','50.8429',4.5,'ورامین');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(118,8,114,'28.9702','50.8429',4.5,'پاکدشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(119,8,0,'35.8550','54.4593',4.5,'دماوند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(120,8,119,'35.8550','54.4593',4.5,'فیروز کوه');");
			//------------------------------- چهارمحال و بختیاری=9
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(121,9,0,'32.3311','50.8502',4.5,'شهرکرد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(122,9,0,'30.7891','50.5517',4.5,'اردل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(123,9,0,'32.0098','51.8636',4.5,'بروجن');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(124,9,121,'32.3311','50.8502',4.5,'فارسان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(125,9,0,'32.3796','48.4032',4.5,'کوهرنگ');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(126,9,122,'30.7891','50.5517',4.5,'لردگان');");
			//------------------------------- خراسان جنوبی=10
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(127,10,0,'32.8833','59.2116',4.5,'بيرجند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(128,10,127,'32.8833','59.2116',4.5,'درميان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(129,10,127,'32.8833','59.2116',4.5,'سربيشه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(130,10,127,'32.8833','59.2116',4.5,'نهبندان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(131,10,127,'32.8833','59.2116',4.5,'قائنات');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(132,10,127,'32.8833','59.2116',4.5,'سرايان');");
			//------------------------------- خراسان رضوی=11
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(133,11,0,'32.8833','59.2116',4.5,'مشهد');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(134,11,0,'36.2163','57.6651',4.5,'بردسکن');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(135,11,133,'32.8833','59.2116',4.5,'تايباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(136,11,133,'32.8833','59.2116',4.5,'تربت جام');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(137,11,133,'32.8833','59.2116',4.5,'تربت حيدريه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(138,11,133,'32.8833','59.2116',4.5,'مه ولات');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(139,11,0,'37.1111','58.4981',4.5,'چناران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(140,11,133,'32.8833','59.2116',4.5,'خواف');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(141,11,139,'37.1111','58.4981',4.5,'درگز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(142,11,133,'32.8833','59.2116',4.5,'رشتخوار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(143,11,134,'36.2163','57.6651',4.5,'سبزوار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(144,11,133,'32.8833','59.2116',4.5,'سرخس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(145,11,133,'32.8833','59.2116',4.5,'فردوس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(146,11,133,'32.8833','59.2116',4.5,'فريمان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(147,11,139,'37.1111','58.4981',4.5,'قوچان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(148,11,134,'36.2163','57.6651',4.5,'کاشمر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(149,11,133,'32.8833','59.2116',4.5,'خليل آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(150,11,133,'32.8833','59.2116',4.5,'گناباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(151,11,133,'32.8833','59.2116',4.5,'کلات');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(152,11,133,'32.8833','59.2116',4.5,'نيشابور');");
			//------------------------------- خراسان شمالی=12
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(153,12,0,'37.1111','58.4981',4.5,'بجنورد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(154,12,0,'36.2163','57.6651',4.5,'جاجرم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(155,12,0,'37.4780','57.3238',4.5,'شيروان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(156,12,154,'36.2163','57.6651',4.5,'اسفراين');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(157,12,155,'37.4780','57.3238',4.5,'مانه وسملقان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(158,12,154,'36.2163','57.6651',4.5,'فاروج');");
			//------------------------------- خوزستان=13
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(159,13,0,'31.3369','48.6752',4.5,'اهواز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(160,13,0,'30.3272','48.3093',4.5,'آبادان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(161,13,159,'31.3369','48.6752',4.5,'اميديه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(162,13,0,'32.3796','48.4032',4.5,'انديمشک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(163,13,159,'31.3369','48.6752',4.5,'ايذه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(164,13,159,'31.3369','48.6752',4.5,'باغ ملک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(165,13,0,'30.2100','50.9050',4.5,'بهبهان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(166,13,159,'31.3369','48.6752',4.5,'بندرماشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(167,13,160,'30.3272','48.3093',4.5,'خرمشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(168,13,162,'32.3796','48.4032',4.5,'دزفول');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(169,13,159,'31.3369','48.6752',4.5,'دشت آزادگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(170,13,159,'31.3369','48.6752',4.5,'رامهرمز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(171,13,159,'31.3369','48.6752',4.5,'رامشير');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(172,13,160,'30.3272','48.3093',4.5,'شادگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(173,13,162,'32.3796','48.4032',4.5,'شوش');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(174,13,162,'32.3796','48.4032',4.5,'شوشتر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(175,13,159,'31.3369','48.6752',4.5,'گتوند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(176,13,159,'31.3369','48.6752',4.5,'مسجد سليمان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(177,13,159,'31.3369','48.6752',4.5,'لالي');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(178,13,160,'30.3272','48.3093',4.5,'هنديجان');");
			//------------------------------- زنجان=14
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(179,14,0,'36.6681','48.4845',4.5,'زنجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(180,14,179,'36.6681','48.4845',4.5,'ابهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(181,14,179,'36.6681','48.4845',4.5,'ايجرود');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(182,14,179,'36.6681','48.4845',4.5,'خدابنده');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(183,14,179,'36.6681','48.4845',4.5,'خرمدره');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(184,14,179,'36.6681','48.4845',4.5,'طارم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(185,14,0,'35.9708','45.9126',4.5,'ماه نشان');");
			//------------------------------- سمنان=15
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(186,15,0,'35.8550','54.4593',4.5,'سمنان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(187,15,0,'36.4212','54.9622',4.5,'دامغان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(188,15,187,'36.4212','54.9622',4.5,'شاهرود');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(189,15,186,'35.8550','54.4593',4.5,'گرمسار');");
			//------------------------------- سیستان و بلوچستان=16
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(190,16,0,'30.9667','61.6833',4.5,'زاهدان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(191,16,190,'30.9667','61.6833',4.5,'ايرانشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(192,16,0,'25.2981','60.6297',4.5,'چابهار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(193,16,190,'30.9667','61.6833',4.5,'کنارک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(194,16,0,'27.3590','62.3424',4.5,'خاش');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(195,16,0,'31.0590','61.5919',4.5,'زابل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(196,16,190,'30.9667','61.6833',4.5,'زهک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(197,16,194,'27.3590','62.3424',4.5,'سراوان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(198,16,190,'30.9667','61.6833',4.5,'سرباز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(199,16,194,'27.3590','62.3424',4.5,'نيک شهر');");
			//------------------------------- فارس=17
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(200,17,0,'29.5910','52.5306',4.5,'شيراز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(201,17,200,'29.5910','52.5306',4.5,'آباده');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(202,17,200,'29.5910','52.5306',4.5,'ارسنجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(203,17,0,'28.5048','53.5620',4.5,'استهبان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(204,17,200,'29.5910','52.5306',4.5,'اقليد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(205,17,200,'29.5910','52.5306',4.5,'بوانات');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(206,17,203,'28.5048','53.5620',4.5,'جهرم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(207,17,200,'29.5910','52.5306',4.5,'خرم بيد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(208,17,0,'28.6272','54.7042',4.5,'داراب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(209,17,208,'28.6272','54.7042',4.5,'زرين دشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(210,17,200,'29.5910','52.5306',4.5,'سپيدان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2001,17,200,'29.5910','52.5306',4.5,'سروستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(211,17,200,'29.5910','52.5306',4.5,'فراشبند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(212,17,203,'28.5048','53.5620',4.5,'فسا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(213,17,200,'29.5910','52.5306',4.5,'فيروزآباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(214,17,203,'28.5048','53.5620',4.5,'قير و کارزين');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(215,17,0,'29.6261','51.6692',4.5,'کازرون');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(216,17,203,'28.5048','53.5620',4.5,'لارستان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(217,17,203,'28.5048','53.5620',4.5,'خنج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(218,17,203,'28.5048','53.5620',4.5,'لامرد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(219,17,203,'28.5048','53.5620',4.5,'مهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(220,17,200,'29.5910','52.5306',4.5,'مرودشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(221,17,200,'29.5910','52.5306',4.5,'پاسارگاد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(222,17,200,'29.5910','52.5306',4.5,'ممسني');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(223,17,208,'28.6272','54.7042',4.5,'ني ريز');");
			//------------------------------- قزوین=18
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(224,18,0,'36.2732','50.0061',4.5,'قزوين');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(225,18,224,'36.2732','50.0061',4.5,'آبيک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(226,18,224,'36.2732','50.0061',4.5,'بوئين زهرا');");
			// After this row, province 19 gets a single city row, 229, so getCity(19) returns one
			// id; id 228 is not used.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(227,18,0,'36.0010','49.7293',4.5,'تاکستان');");
			//------------------------------- قم=19
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(229,19,0,'34.6165','51.0068',4.5,'قم');");
			//------------------------------- کردستان=20
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(230,20,0,'35.3177','46.9959',4.5,'سنندج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(231,20,0,'35.9708','45.9126',4.5,'بانه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(232,20,230,'35.3177','46.9959',4.5,'بيجار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(233,20,231,'35.9708','45.9126',4.5,'ديواندره');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(234,20,230,'35.3177','46.9959',4.5,'سروآباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(235,20,231,'35.9708','45.9126',4.5,'سقز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(236,20,230,'35.3177','46.9959',4.5,'قروه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(237,20,230,'35.3177','46.9959',4.5,'کامياران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(238,20,230,'35.3177','46.9959',4.5,'مريوان');");
			//------------------------------- کرمان=21
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(239,21,0,'30.2766','57.0636',4.5,'کرمان');");
			// 2441 is inserted after 239, yet it is the wupdate of 241, 244, 248 and 249 below.
			// Nothing enforces that a wupdate id exists, so insert order within this block does
			// not matter.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2441,21,0,'29.4536','55.6789',4.5,'انار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(240,21,0,'28.6653','57.7383',4.5,'بافت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(241,21,2441,'29.4536','55.6789',4.5,'بردسير');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(242,21,0,'29.1110','58.3583',4.5,'بم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(243,21,240,'28.6653','57.7383',4.5,'جيرفت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(244,21,2441,'29.4536','55.6789',4.5,'رفسنجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(245,21,239,'30.2766','57.0636',4.5,'راور');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(246,21,239,'30.2766','57.0636',4.5,'زرند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(247,21,239,'30.2766','57.0636',4.5,'کوهبنان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(248,21,2441,'29.4536','55.6789',4.5,'سيرجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(249,21,2441,'29.4536','55.6789',4.5,'شهربابک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(250,21,240,'28.6653','57.7383',4.5,'عنبرآباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(251,21,240,'28.6653','57.7383',4.5,'کهنوج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(252,21,240,'28.6653','57.7383',4.5,'رودبارجنوب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(253,21,240,'28.6653','57.7383',4.5,'قلعه گنج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2421,21,242,'29.1110','58.3583',4.5,'فهرج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2422,21,242,'29.1110','58.3583',4.5,'ریگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(254,21,240,'28.6653','57.7383',4.5,'منوجان');");
			//------------------------------- کرمانشاه=22
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(255,22,0,'34.3094','47.0545',4.5,'کرمانشاه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(256,22,0,'31.1627','52.6525',4.5,'اسلام آباد غرب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(257,22,255,'34.3094','47.0545',4.5,'دالاهو');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(258,22,0,'30.8977','52.0047',4.5,'پاوه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2581,22,258,'30.8977','52.0047',4.5,'تازه آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(259,22,255,'34.3094','47.0545',4.5,'ثلاث باباجاني');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(260,22,255,'34.3094','47.0545',4.5,'جوانرود');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(261,22,255,'34.3094','47.0545',4.5,'روانسر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(262,22,258,'30.8977','52.0047',4.5,'سرپل ذهاب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(263,22,255,'34.3094','47.0545',4.5,'سنقر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(264,22,255,'34.3094','47.0545',4.5,'صحنه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(265,22,258,'30.8977','52.0047',4.5,'قصرشيرين');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(266,22,255,'34.3094','47.0545',4.5,'کرمانشاه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(267,22,255,'34.3094','47.0545',4.5,'کنگاور');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(268,22,258,'30.8977','52.0047',4.5,'گيلانغرب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(269,22,255,'34.3094','47.0545',4.5,'هرسين');");
			//------------------------------- کهگیلویه و بویراحمد=23
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(270,23,0,'30.2100','50.9050',4.5,'یاسوج');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(271,23,0,'30.7891','50.5517',4.5,'دهدشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(272,23,270,'30.2100','50.9050',4.5,'گچساران');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(273,23,270,'30.2100','50.9050',4.5,'بهمئی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(274,23,0,'32.4207','53.6824',4.5,'دنا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2721,23,270,'30.2100','50.9050',4.5,'دوگنبدان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(275,23,270,'30.2100','50.9050',4.5,'بويراحمد');");
			//------------------------------- گلستان=24
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(276,24,0,'36.8281','54.4392',4.5,'گرگان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(277,24,276,'36.8281','54.4392',4.5,'آزادشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(278,24,276,'36.8281','54.4392',4.5,'آق قلا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(279,24,0,'36.7944','53.9840',4.5,'بندرگز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(280,24,279,'36.7944','53.9840',4.5,'بندر ترکمن');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(281,24,276,'36.8281','54.4392',4.5,'راميان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(282,24,276,'36.8281','54.4392',4.5,'علي آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(283,24,0,'36.3833','54.1900',4.5,'کردکوی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(284,24,0,'37.2235','55.3706',4.5,'کلاله');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(285,24,284,'37.2235','55.3706',4.5,'گنبد کاووس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(286,24,284,'37.2235','55.3706',4.5,'مينودشت');");
			// 2861 has parent 24 and wupdate 0, so it is not tied to another city in this
			// province.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2861,24,0,'37.4780','57.3238',4.5,'مراوه تپه');");
			//------------------------------- گیلان=25
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(287,25,0,'37.2725','49.5931',4.5,'رشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(289,25,0,'38.4342','48.7846',4.5,'آستارا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(290,25,287,'37.2725','49.5931',4.5,'آستانه اشرفيه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(291,25,287,'37.2725','49.5931',4.5,'املش');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(292,25,289,'38.4342','48.7846',4.5,'بندرانزلي');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(293,25,289,'38.4342','48.7846',4.5,'رضوانشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(294,25,287,'37.2725','49.5931',4.5,'رودبار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(295,25,287,'37.2725','49.5931',4.5,'رودسر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(296,25,287,'37.2725','49.5931',4.5,'سياهکل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(297,25,287,'37.2725','49.5931',4.5,'شفت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(298,25,289,'38.4342','48.7846',4.5,'صومعه سرا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(299,25,287,'37.2725','49.5931',4.5,'فومن');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(300,25,289,'38.4342','48.7846',4.5,'طالش');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(301,25,287,'37.2725','49.5931',4.5,'لنگرود');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(302,25,287,'37.2725','49.5931',4.5,'لاهيجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(303,25,289,'38.4342','48.7846',4.5,'ماسال');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(2871,25,287,'37.2725','49.5931',4.5,'منجیل');");
			//------------------------------- لرستان=26
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(304,26,0,'33.4837','48.3493',4.5,'خرم آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(305,26,0,'33.3980','49.6948',4.5,'ازنا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3051,26,304,'33.4837','48.3493',4.5,'الشتر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(306,26,305,'33.3980','49.6948',4.5,'اليگودرز');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(307,26,0,'32.4207','53.6824',4.5,'بروجرد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(308,26,305,'33.0180','47.3344',4.5,'پلدختر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(309,26,305,'33.3980','49.6948',4.5,'دورود');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(310,26,304,'33.4837','48.3493',4.5,'دلفان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(311,26,304,'33.4837','48.3493',4.5,'سلسله');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(312,26,305,'33.0180','47.3344',4.5,'کوهدشت');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3121,26,0,'34.3094','47.0545',4.5,'نورآباد');");
			//------------------------------- مازندران=27
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(313,27,0,'36.5634','53.0537',4.5,'ساری');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(314,27,0,'36.4696','52.3640',4.5,'آمل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(315,27,0,'36.5458','52.6763',4.5,'بابل');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(316,27,315,'36.5458','52.6763',4.5,'بابلسر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(317,27,313,'36.5634','53.0537',4.5,'بهشهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(318,27,313,'36.5634','53.0537',4.5,'گلوگاه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(319,27,0,'36.8195','50.8719',4.5,'تنکابن');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(320,27,313,'36.5634','53.0537',4.5,'جويبار');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3211,27,314,'36.4696','52.3640',4.5,'چالوس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3221,27,0,'36.9086','50.6647',4.5,'رامسر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(323,27,313,'36.5634','53.0537',4.5,'سوادکوه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(325,27,315,'36.5458','52.6763',4.5,'قائم شهر');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(326,27,315,'36.5458','52.6763',4.5,'محمود آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(327,27,313,'36.5634','53.0537',4.5,'نکا');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(328,27,314,'36.4696','52.3640',4.5,'نور');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(329,27,314,'36.4696','52.3640',4.5,'نوشهر');");
			//------------------------------- مرکزی=28
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(330,28,0,'34.0879','49.6836',4.5,'اراک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(331,28,330,'34.0879','49.6836',4.5,'آشتيان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(332,28,330,'34.0879','49.6836',4.5,'تفرش');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(333,28,0,'33.9836','51.4475',4.5,'خمين');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(334,28,333,'33.9836','51.4475',4.5,'دليجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(335,28,0,'35.7153','51.1117',4.5,'زرنديه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(336,28,0,'35.7153','51.1117',4.5,'ساوه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(337,28,330,'34.0879','49.6836',4.5,'شازند');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(338,28,330,'34.0879','49.6836',4.5,'کميجان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(339,28,333,'33.9836','51.4475',4.5,'محلات');");
			//------------------------------- هرمزگان=29
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(340,29,0,'27.1890','56.2835',4.5,'بندرعباس');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(341,29,0,'25.8879','55.0352',4.5,'ابوموسی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(342,29,340,'27.1890','56.2835',4.5,'بندر خمير');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(343,29,340,'27.1890','56.2835',4.5,'بستک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(344,29,340,'27.1890','56.2835',4.5,'بندرلنگه');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(345,29,340,'27.1890','56.2835',4.5,'گاوبندی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(346,29,340,'27.1890','56.2835',4.5,'بندر جاسک');");
			// 3411 and 3412 take wupdate 341 and repeat its coordinates 25.8879 and 55.0352.
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3411,29,341,'25.8879','55.0352',4.5,'تنب بزرگ');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3412,29,341,'25.8879','55.0352',4.5,'تنب کوچک');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(347,29,0,'28.4428','52.6678',4.5,'حاجی آباد');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(348,29,340,'27.1890','56.2835',4.5,'رودان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(349,29,340,'27.1890','56.2835',4.5,'قشم');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(350,29,340,'27.1890','56.2835',4.5,'ميناب');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(351,29,0,'25.9092','54.5464',4.5,'کیش');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(352,29,340,'27.1890','56.2835',4.5,'لاوان');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(353,29,340,'27.1890','56.2835',4.5,'هندورابی');");
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(354,29,340,'27.1890','56.2835',4.5,'پارسیان');");
			//------------------------------- همدان=30
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(355,30,0,'34.7896','48.5126',4.5,'همدان');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(356,30,355,'34.7896','48.5126',4.5,'اسد آباد');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(357,30,355,'34.7896','48.5126',4.5,'بهار');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(358,30,0,'34.2888','48.8213',4.5,'تويسرکان');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(359,30,355,'34.7896','48.5126',4.5,'رزن');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(360,30,355,'34.7896','48.5126',4.5,'کبودرآهنگ');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(361,30,358,'34.2888','48.8213',4.5,'ملاير');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(362,30,358,'34.2888','48.8213',4.5,'نهاوند');");	
			//------------------------------- یزد=31
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(363,31,0,'31.9054','54.3512',4.5,'یزد');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(3631,31,363,'31.9054','54.3512',4.5,'ابرکوه');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(364,31,363,'31.9054','54.3512',4.5,'اردکان');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(365,31,363,'31.9054','54.3512',4.5,'بافق');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(366,31,363,'31.9054','54.3512',4.5,'تفت');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(367,31,363,'31.9054','54.3512',4.5,'خاتم');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(368,31,0,'33.5958','56.9244',4.5,'طبس');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(369,31,363,'31.9054','54.3512',4.5,'صدوق');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(370,31,363,'31.9054','54.3512',4.5,'مهريز');");	
			db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(371,31,363,'31.9054','54.3512',4.5,'ميبد');");	
		} finally {
			// Runs whether or not a statement threw. An exception still reaches the caller after
			// the close, and rows inserted before it stay committed.
			db.close();
		}
	}
	
	/**
	 * Drops city, locations, notifs and purchase but not airalert, so stored station ids survive.
	 * Afterwards, queries on the dropped tables throw until createDatabase runs again.
	 * createDatabase then reseeds all defaults, including the empty purchase row and the welcome
	 * notification.
	 */
	public void dropDatabase(Context cont) {
		// The monitor serializes this only against this instance's other synchronized methods;
		// createDatabase and several writers below never take it.
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			try {
				db.execSQL("DROP TABLE IF EXISTS city");
				db.execSQL("DROP TABLE IF EXISTS locations");
				db.execSQL("DROP TABLE IF EXISTS notifs");
				db.execSQL("DROP TABLE IF EXISTS purchase");
				} 
			finally {
				db.close();
			}
		}
	}

	/**
	 * Overwrites the purchase record with the given fields and sets completed=1. The UPDATE has no
	 * WHERE, so it rewrites every row. With the single seeded row that is the one record. With an
	 * empty table nothing is written and no error is raised. Each argument goes through
	 * String.valueOf, so a null is stored as the four-letter text null, not SQL NULL.
	 */
	public void setPurchase(final Context cont,final String email,final String phone,final String sku,final String time,final String orderid,final String token,final String arg1,final String arg2,final String arg3) {
		synchronized (this) {
			SQLiteDatabase db = null;
            db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
            try
            {
            	// Values are bound in the order of the SET list, so quotes or other SQL characters
            	// in an email or token are stored literally. completed is the literal 1 that
            	// checkPurchase looks for.
            	db.execSQL("UPDATE purchase SET email=?, phone=?, sku=?, time=?, orderid=? ,token=?,arg1=?,arg2=?,arg3=?,completed=1 ",
            			new Object[]{String.valueOf(email), String.valueOf(phone), String.valueOf(sku), String.valueOf(time), String.valueOf(orderid), String.valueOf(token), String.valueOf(arg1), String.valueOf(arg2), String.valueOf(arg3)});
            }
			finally {
				db.close();
			}
		}
	}	

	
	/**
	 * Reads the first purchase row into the purchase field and returns that field itself. The list
	 * is cleared only when a row exists. With an empty table the earlier contents come back
	 * unchanged, which on a new instance is an empty list.
	 */
	public ArrayList<String> getPurchase(Context cont) {
		synchronized (this) {
			SQLiteDatabase db = null;
			db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = db.rawQuery("Select * from purchase", null);
			try {
				// The return value of moveToFirst is not used; getCount decides whether the cursor
				// can be read.
				cur.moveToFirst();
				if(cur.getCount() != 0) {
					purchase.clear();
					// String.valueOf turns a SQL NULL column into the text null. After seeding
					// this yields nine empty strings. After setPurchase it yields the stored
					// values, index 0 email through index 8 arg3.
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("email"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("phone"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("sku"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("time"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("orderid"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("token"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("arg1"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("arg2"))));
					purchase.add(String.valueOf(cur.getString(cur.getColumnIndex("arg3"))));
				}
			} finally {
				cur.close();
				db.close();
			}
		    return purchase;
		}
	}	
	
	/**
	 * True only when exactly one row has completed=1. With the seeded single row, that means
	 * setPurchase has run and setPurchaseCompleted has not run since. Zero matching rows, or two
	 * rows both marked, give false.
	 */
	public boolean checkPurchase(Context cont) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = db.rawQuery("SELECT email FROM purchase WHERE completed=1", null);
			cur.moveToFirst();
			boolean of = false;
			if(cur.getCount()==1) {
				of = true;
			    db.close();
			    cur.close();
			} else {
				db.close();
				cur.close();
			}
		    return of;
		}
	}
	
	/**
	 * Sets completed to 0 on every purchase row and leaves the other columns as they were. After
	 * this, checkPurchase returns false while getPurchase still returns the stored email, sku and
	 * the rest. Unlike its neighbours, it does not synchronize on the instance.
	 */
	public void setPurchaseCompleted(Context cont) {
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		db.execSQL("UPDATE purchase SET completed=0");
		db.close();
	}
	
	/**
	 * True only when exactly one airalert row has this station id.
	 */
	public boolean checkAirAlert(Context cont,String station) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			// Creates the table if it is missing, so the check also works on a database where
			// createDatabase never made airalert; otherwise IF NOT EXISTS makes this a no-op.
			db.execSQL("CREATE TABLE IF NOT EXISTS airalert(stationid int);");
			// The station is bound as text, and SQLite applies the column's integer affinity in
			// the comparison, so "12" matches a stored 12. A null argument becomes the text null
			// through String.valueOf, and that matches no stored integer.
			Cursor cur = db.rawQuery("SELECT stationid FROM airalert WHERE stationid=?", new String[]{String.valueOf(station)});
			cur.moveToFirst();
			boolean found = false;
			if(cur.getCount()==1) {
				found = true;
			    db.close();
			    cur.close();
			} else {
				db.close();
				cur.close();
			}
		    return found;
		}
	}	
	
	/**
	 * Inserts the station id only when checkAirAlert finds none. This keeps one row per station,
	 * so checkAirAlert's exactly-one test holds after an add. The nested call reenters this
	 * instance's monitor, which Java allows for the same thread. It opens and closes its own
	 * handle while this one is open.
	 */
	public void addAirAlert(final Context cont,final String stationid) {
		synchronized (this) {
			SQLiteDatabase db = null;
			db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			if(!checkAirAlert(cont,stationid)) {
			    // The text value is stored under integer affinity, so "12" lands as the integer 12
			    // and matches later lookups.
			    db.execSQL("INSERT INTO airalert(stationid) VALUES(?);", new Object[]{String.valueOf(stationid)});
			    db.close();
			} else {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes the rows for the station only when checkAirAlert reports exactly one. Otherwise the
	 * handle is just closed, so a station not in the table is a no-op. With two copies of a
	 * station the check is false, and nothing is deleted.
	 */
	public void deleteAirAlert(final Context cont,final String stationid) {
		synchronized (this) {
			SQLiteDatabase db = null;
			db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			if(checkAirAlert(cont,stationid)) {
			    db.execSQL("DELETE FROM airalert Where stationid=?", new Object[]{String.valueOf(stationid)});
			    db.close();
			} else {
				db.close();
			}
		}
	}
	
	/**
	 * Adds a city id to the user's saved locations unless checkCity already finds it, so repeated
	 * calls for one id leave a single row. The id is not checked against the city table here.
	 */
	public void addCity(final Context cont, final String cityid) {
		synchronized (this) {
			SQLiteDatabase db = null;
			db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			if(!checkCity(cont,cityid)) {
			    // Only cityid is supplied; the INTEGER PRIMARY KEY id gets the next rowid from
			    // SQLite.
			    db.execSQL("INSERT INTO locations(cityid) VALUES(?);", new Object[]{String.valueOf(cityid)});
			    db.close();
			} else {
				db.close();
			}
		}
	}

	
	/**
	 * Adds a city that is not in the seed data to the city table, unless checkNatCity already
	 * finds its id. It does not add the city to locations; addCity does that. After inserting a
	 * row, it records an analytics event through Havashenas. When Google Play services report
	 * SUCCESS, it also subscribes to the Firebase Cloud Messaging topic named by the city id.
	 */
	public void addNewCity(final Context cont, final String cityid,final String cityname) {
		synchronized (this) {
			SQLiteDatabase db = null;
			db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			if(!checkNatCity(cont,cityid)) {
			    // New rows use parent 1111222, which is neither 0 nor a province id from 1 to 31,
			    // so getProvinces and getCity for any province leave them out. Coordinates and
			    // offset are fixed values shared by all added cities. The name is cut to 17
			    // characters plus three dots: a 20-character name is stored as its first 17
			    // characters followed by ..., also 20 long, while a name of 17 or fewer is kept
			    // whole. A null name throws from length() before anything is inserted.
			    db.execSQL("INSERT INTO city(id,parent,wupdate,latitude,longitude,offset,cityname) VALUES(?,1111222,0,'38.0797','46.3002',4.5,?);",
			    		new Object[]{String.valueOf(cityid), (cityname.length() > 17 ? (cityname.substring(0, 17)+"...") : cityname)});
			    // The handle is closed before the tracking and subscription calls, so neither of
			    // them runs with the database open.
			    db.close();
			    // Records a Places_Activity event through the Havashenas singleton; this is
			    // reached only when a row was actually inserted.
			    Havashenas.getInstance().trackEvent("Places_Activity","New City Added","");
			    final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
	    		// When Play services are missing or need an update, the result is not SUCCESS and
	    		// the subscription is skipped, but the city row stays inserted.
	    		final int resultCode = api.isGooglePlayServicesAvailable(cont.getApplicationContext());
	    		if(resultCode == ConnectionResult.SUCCESS) {
		    		// The topic name is the city id exactly as passed; deleteLocation unsubscribes
		    		// using its locid string, so the two must match for the pair to cancel out.
		    		FirebaseMessaging.getInstance().subscribeToTopic(cityid);
	    		}
			} else {
				db.close();
			}
		}
	}	
	
	/**
	 * Returns the nid of the row at position count-1 of a SELECT with no ORDER BY. For example,
	 * with 5 rows the query is LIMIT 1 OFFSET 4. On an empty table lastIndex is -1, no row comes back and
	 * the result is 0. The seeded notification also has nid 0, so a caller cannot tell the two
	 * cases apart.
	 */
	public int get_last_notif_no(final Context cont) {
		synchronized (this) {
	    	// get_notif_count runs first with its own handle and closes it before this method
	    	// opens one. It is not synchronized itself and runs here under this instance's
	    	// monitor.
	    	final Long lastIndex = get_notif_count(cont) - 1;
			int notif = 0;
			SQLiteDatabase db = null;
	        db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			// The offset is a number computed from the count, so no caller text enters this SQL.
			Cursor cur = db.rawQuery("Select nid from notifs limit 1 offset "+lastIndex, null);
			try {
			    cur.moveToFirst();
			    if(cur.getCount() != 0) {
			    	// getInt reads the INTEGER nid directly. With only the seeded welcome row, the
			    	// count is 1, the offset is 0 and the result is that row's nid, 0.
			    	notif = cur.getInt(cur.getColumnIndex("nid"));
			    }
			} finally {
				cur.close();
				db.close();
			}
			return notif;
		}
    }
	
	/**
	 * Counts every notifs row, read or unread and of any type, using a compiled COUNT(*) whose
	 * simpleQueryForLong returns the single value. Right after createDatabase the result is 1, the
	 * welcome notification. It does not synchronize on the instance.
	 */
	public long get_notif_count(Context cont) {
        long count = 0;
        SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
        try{
        	String sql = "SELECT COUNT(*) FROM notifs";
            SQLiteStatement statement = db.compileStatement(sql);
            count = statement.simpleQueryForLong();
        } finally{
        	db.close();
        }
        return count;
    }
	
	/**
	 * Appends a notification with nvisited 0, so getNotifStatus reports it unread until
	 * setNotifReaded runs. No duplicate check is made on nid. Callers that want one row per nid
	 * need checkNotif first, and it returns false once two rows share an nid.
	 */
	public void addNotif(Context cont,int nid,String ntype,String ntitle,String ndesc) {
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		try {
		    // nid is an int, so concatenating it cannot bring SQL text into the statement. The
		    // three strings are bound, and String.valueOf stores a null one as the text null.
		    db.execSQL("INSERT INTO notifs(nid,ntype,nvisited,ntitle,ndesc) VALUES("+nid+",?,0,?,?)",
		    		new Object[]{String.valueOf(ntype), String.valueOf(ntitle), String.valueOf(ndesc)});
		} finally {
			db.close();
		}
	}

	/**
	 * Returns true only when exactly one row has this nid. The lock is held only while rawQuery
	 * returns the cursor; moveToFirst and getCount run after it is released.
	 */
	public boolean checkNotif(Context cont,String notifid) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = null;
			lock.lock();
			try {
				// notifid is bound as text and compared under nid's integer affinity, so "5"
				// matches nid 5.
				cur = db.rawQuery("SELECT nid FROM notifs WHERE nid=?", new String[]{String.valueOf(notifid)});
			} finally {
				lock.unlock();
			}
			cur.moveToFirst();
			boolean found = false;
			if(cur.getCount()==1) {
				found = true;
			    db.close();
			    cur.close();
			} else {
				db.close();
				cur.close();
			}
		    return found;
		}
	}
	
	/**
	 * True only when exactly one locations row has this cityid; addCity and cityJson both branch
	 * on this answer. As in checkNotif, the static lock covers only the rawQuery call.
	 */
	public boolean checkCity(Context cont, String cityid) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = null;
			lock.lock();
			try {
				// cityid is TEXT, so the match is by text: "32" matches a stored "32", but "032"
				// does not.
				cur = db.rawQuery("SELECT cityid FROM locations WHERE cityid=?", new String[]{String.valueOf(cityid)});
			} finally {
				lock.unlock();
			}
			cur.moveToFirst();
			boolean found = false;
			if(cur.getCount()==1) {
				found = true;
			    db.close();
			    cur.close();
			} else {
				db.close();
				cur.close();
			}
		    return found;
		}
	}
	
	/**
	 * Looks in the city table, covering seeded rows and addNewCity rows alike, not in the saved
	 * locations. With the seed loaded once, each seeded id appears once and gives true.
	 */
	public boolean checkNatCity(Context cont, String cityid) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = null;
			lock.lock();
			try {
				// city.id has TEXT affinity, so the seeded 32 was stored as "32", and a lookup
				// with "32" matches it.
				cur = db.rawQuery("SELECT id FROM city WHERE id=?", new String[]{String.valueOf(cityid)});
			} finally {
				lock.unlock();
			}
			cur.moveToFirst();
			boolean found = false;
			if(cur.getCount()==1) {
				found = true;
			    db.close();
			    cur.close();
			} else {
				db.close();
				cur.close();
			}
		    return found;
		}
	}
		
	/**
	 * Appends the ids of rows with parent 0 to the provinces field and returns that list. After
	 * one createDatabase these are the 31 seeded ids 1 to 31. LIMIT 31 caps the result at 31 rows
	 * even if the seed ran twice. The list is not cleared here, so a second call on the same
	 * instance returns 62 entries.
	 */
	public ArrayList<String> getProvinces(Context cont) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = db.rawQuery("SELECT id FROM city WHERE parent=0 LIMIT 31", null);
			try {
			    cur.moveToFirst();
			    // The isAfterLast loop also handles an empty result: on an empty cursor
			    // isAfterLast is already true after moveToFirst, so the body never runs.
			    while (cur.isAfterLast() == false) {
			        provinces.add(cur.getString(cur.getColumnIndex("id")));
			        cur.moveToNext();
			    }
			} finally {
				cur.close();
				db.close();
			}
		    return provinces;
		}
	}
	
	/**
	 * Appends every saved cityid to the locations field in whatever order the table returns them,
	 * since there is no ORDER BY, and returns the field itself, with earlier contents still in
	 * front.
	 */
	public ArrayList<String> getLocations(Context cont) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = db.rawQuery("Select cityid from locations", null);
			try {
			    cur.moveToFirst();
			    while (cur.isAfterLast() == false) {
			        locations.add(cur.getString(cur.getColumnIndex("cityid")));
			        cur.moveToNext();
			    }
			} finally {
				cur.close();
				db.close();
			}
		    return locations;
		}
	}	
	
	/**
	 * Removes a saved city unless it is the current city held in preferences; in that case it
	 * returns false and deletes nothing. Otherwise it deletes every locations row with this id and
	 * records an analytics event. When Play services report SUCCESS, it also unsubscribes from the
	 * topic named by the id. It then returns true, including when no row matched.
	 */
	public Boolean deleteLocation(final Context cont,final String locid) {
		synchronized (this) {
			SQLiteDatabase db = null;
            db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
            String default_loc = null;
			lock.lock();
            try {
            	// String.valueOf turns the preference value into a string, whatever its type, so
            	// the equals check below is a comparison of text against text.
            	default_loc = String.valueOf(pref.getCurrentCity(cont));
            } finally {
            	lock.unlock();
            }
            if(default_loc.equals(String.valueOf(locid)))
            {
            	db.close();
            	return false;
            } else {
            	db.execSQL("DELETE FROM locations Where cityid=?", new Object[]{String.valueOf(locid)});
            	// The handle is closed before the analytics and unsubscribe calls; the locations
            	// row is already gone by then, even if those later calls throw.
            	db.close();
        	    Havashenas.getInstance().trackEvent("Places_Activity","City Deleted","");
        	    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        	    int resultCode = api.isGooglePlayServicesAvailable(cont.getApplicationContext());
        	    if(resultCode == ConnectionResult.SUCCESS) {
            		FirebaseMessaging.getInstance().unsubscribeFromTopic(locid);
        	    }
            }
            return true;
		}
	}
	
	/**
	 * Returns the cityname for an id. If opening the database or running the query throws, the
	 * exception is printed and swallowed and the result is an empty string. An id with no row
	 * gives an empty cursor, and getString on it throws after the finally block has closed the
	 * cursor and the database.
	 */
	public String getCityName(Context cont,String cityid) {
		synchronized (this) {
		    String cityname = "";
			Cursor cur = null;
			SQLiteDatabase db = null;
	        try {
	            db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			    cur = db.rawQuery("Select cityname from city where id=?", new String[]{String.valueOf(cityid)});
	        } catch(Exception e) { e.printStackTrace(); }
			try {
			    // The null check covers the failed-query path, where cur was never assigned.
			    // moveToFirst is needed because a new cursor sits before its first row.
			    if(cur!=null) { cur.moveToFirst(); cityname = cur.getString(cur.getColumnIndex("cityname")); }
			} finally {
				if(cur != null) {
					cur.close();
				}
				if(db != null) {
					db.close();
				}
			}
			return cityname;
		}
	}
	
	/**
	 * Returns the offset column as text. The seeds and addNewCity store the REAL value 4.5 for
	 * every city, so the result for any of those ids is "4.5". An unknown id makes getString throw
	 * on the empty cursor, after finally has closed both the cursor and the database.
	 */
	public String getCityTimeZone(Context cont,String id) {
		synchronized (this) {
			String timezone = "";
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = db.rawQuery("Select offset from city WHERE id=?", new String[]{String.valueOf(id)});
			try {
			    cur.moveToFirst();
			    timezone = cur.getString(cur.getColumnIndex("offset")); 
			} finally {
				cur.close();
				db.close();
			}
			return timezone;
		}
	}	
	
	/**
	 * Appends the ids of every row whose parent equals provinceid to the cities field and returns
	 * it. For example, getCity(1) adds the sixteen seeded ids 32 to 43, 391, 392, 321 and 322.
	 * getCity(0) returns the province ids instead. Rows from addNewCity appear only for 1111222.
	 * provinceid is an int concatenated into the SQL, so parent is compared numerically without
	 * quoting.
	 */
	public ArrayList<String> getCity(Context cont,int provinceid) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			Cursor cur = db.rawQuery("Select id from city WHERE parent="+provinceid, null);
			try {
			    cur.moveToFirst();
			    while (cur.isAfterLast() == false) {
			        cities.add(cur.getString(cur.getColumnIndex("id")));
			        cur.moveToNext();
			    }
			} finally {
				cur.close();
				db.close();
			}
		    return cities;
		}
	}
	
	/**
	 * Sets nvisited to 1 on every row with this nid, so getNotifStatus then returns true; an nid
	 * with no row changes nothing. The int is concatenated directly, and the method does not
	 * synchronize on the instance.
	 */
	public void setNotifReaded(Context cont,int notifid) {
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		db.execSQL("UPDATE notifs SET nvisited=1 WHERE nid="+notifid);
		db.close();
	}	
	
	
	/**
	 * Reads nvisited of the first row with this nid as text. "0" means unread and returns false;
	 * any other value, such as "1" after setNotifReaded, returns true. An nid with no row leaves
	 * the cursor empty, and getString throws once finally has closed it.
	 */
	public boolean getNotifStatus(Context cont,int notifid) {
		boolean read = false;
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		Cursor cur = db.rawQuery("SELECT nvisited FROM notifs WHERE nid="+notifid, null);
		try {
			cur.moveToFirst();
			// getString on the INTEGER column yields "0" or "1"; both addNotif and the seed write
			// 0 when a row is created.
			if(cur.getString(cur.getColumnIndex("nvisited")).equals("0")) {
				read = false;
			} else {
				read = true;
			}
		} finally {
			cur.close();
			db.close();
		}
		return read;
	}
	
	/**
	 * Returns ntitle of the first row with this nid; when nids repeat, SQLite decides which row
	 * comes first. An unknown nid throws from getString on the empty cursor.
	 */
	public String getNotifTitle(Context cont,int notifid) {
		String notiftitle = "";
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		Cursor cur = db.rawQuery("Select ntitle from notifs where nid="+notifid, null);
		try {
		    cur.moveToFirst();
		    notiftitle = cur.getString(cur.getColumnIndex("ntitle"));
		} finally {
			cur.close();
			db.close();
		}
		return notiftitle;
	}	
	
	/**
	 * Same shape as getNotifTitle but reads ndesc. For nid 0 after seeding it returns the welcome
	 * text inserted by createDatabase.
	 */
	public String getNotifContent(Context cont,int notifid) {
		String notifcontent = "";
		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
		Cursor cur = db.rawQuery("Select ndesc from notifs where nid="+notifid, null);
		try {
		    cur.moveToFirst();
		    notifcontent = cur.getString(cur.getColumnIndex("ndesc"));
		} finally {
			cur.close();
			db.close();
		}
		return notifcontent;
	}	
	
	/**
	 * Appends the nids of text-type notifications to the notifs field, highest nid first, and
	 * returns the field. The seeded welcome row has nid 0, so it comes last unless a negative nid
	 * is added. Rows of any other ntype are left out, although get_notif_count still counts them.
	 */
	public ArrayList<String> getNotifs(Context cont) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			// nid is INTEGER, so DESC orders numerically and puts 10 before 9, which a text sort
			// would reverse. getString then hands each nid back as text such as "10".
			Cursor cur = db.rawQuery("Select nid from notifs WHERE ntype='text' order by nid DESC", null);
			try {
			    cur.moveToFirst();
			    while (cur.isAfterLast() == false) { notifs.add(cur.getString(cur.getColumnIndex("nid"))); cur.moveToNext(); }
			} finally {
				cur.close();
				db.close();
			}
		    return notifs;
		}
	}
	
	/**
	 * Appends latitude and then longitude for one city to the info field and returns it.
	 * getcityinfo(32) on a fresh instance gives ["38.0797", "46.3002"], the strings stored by the
	 * seed. An unknown id throws from getString on the empty cursor.
	 */
	public ArrayList<String> getcityinfo(Context cont,int cityid) {
		synchronized (this) {
			SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			// The int id is wrapped in quotes so it compares as text against the TEXT id column,
			// which matches how the seeds were stored.
			Cursor cur = db.rawQuery("Select latitude,longitude from city where id='"+cityid+"'", null);
			try {
			    cur.moveToFirst();
			    info.add(cur.getString(cur.getColumnIndex("latitude")));
			    info.add(cur.getString(cur.getColumnIndex("longitude")));
			} finally {
				cur.close();
				db.close();
			}
		    return info;
		}
	}
	
	/**
	 * Returns weather text for a city only when checkCity finds it in the saved locations; any
	 * other id returns null without reading the city table. The stored value goes through
	 * pref.decodejson, is kept in cityWeatherJson and is returned. Until updateCity has written
	 * the city, the weather column is NULL, and getString passes null to decodejson.
	 */
	public String cityJson(Context cont,String cityid) {
		synchronized (this) {
	    	// checkCity reenters this instance's monitor and takes the static lock itself; it
	    	// opens and closes its own handle before this method opens one.
	    	if(checkCity(cont,cityid)) {
	    		SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
	    		Cursor cur = db.rawQuery("Select weather from city where id=?", new String[]{String.valueOf(cityid)});
	    		try {
	    			cur.moveToFirst();
	    			cityWeatherJson = cur.getString(cur.getColumnIndex("weather"));
	    		} finally {
	    			cur.close();
	    			db.close();
	    		}
				// Decoding happens after the cursor and database are closed, so decodejson runs
				// with no handle open.
				cityWeatherJson = pref.decodejson(cityWeatherJson);
				return cityWeatherJson;
	    	}
	    	return null;
	    }
	}	
	
	/**
	 * Stores raw weather text in the city row for this id; nothing happens when either argument is
	 * null. The value is written as given, and cityJson passes it through pref.decodejson when
	 * reading. An id with no row updates nothing and raises no error.
	 */
	public void updateCity(Context cont,String cityid,String weatherdata) {
		synchronized (this) {
			if(weatherdata!=null)
			{
				if(cityid!=null)
				{
					SQLiteDatabase db = cont.openOrCreateDatabase("weatherdb",Context.MODE_PRIVATE, null);
			        try {
			            // Both values are bound, so the weather text can contain quotes or other
			            // SQL characters without changing the statement.
			            db.execSQL("UPDATE city SET weather=? WHERE id=?", new Object[]{weatherdata, cityid});
			        } catch (SQLiteDiskIOException e) {
			        	e.printStackTrace();
			        	db.close();
			        } catch (SQLiteFullException e) {
						// When storage is full, a long toast with a fixed message is shown on the
						// given context before the trace is printed. Other SQLite exceptions pass
						// to the caller after finally closes the handle.
						Toast.makeText(cont,"خطا: حافظه پر است", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						db.close();
					} finally {
			            // Also runs after either catch block, so on those two paths close is
			            // reached a second time.
			            db.close();
			        }
				}
			}
		}
	}
}
