/*
 * Serves place data from a td_city table in a prebuilt SQLite file that is copied from the
 * shaishufang.png asset into the app's database folder. The single instance is made on the first
 * getPlaceDataBase call. It checks a version marker file on external storage and deletes the local
 * file when the marker is missing or different, so the asset is copied again and the marker
 * rewritten. Each lookup method opens the file, queries by code or parent code, builds City
 * objects and closes it. saveSetedPosition uses these lookups to turn one location code into
 * province, city and district entries in the SETTING_Infos preferences.
 */
package com.quarivio.client.shaishufang.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.quarivio.client.shaishufang.vo.City;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PlaceDataBase {

	/**
	 * Holds the instance made from the first Context passed in; later calls ignore their argument.
	 */
	private static PlaceDataBase singlePlaceDataBase;

	private Context context;

	private static final String TABLE_NAME = "td_city";

	/** 查询city表时取出的列 */
	private static final String[] TABLE_CREATE = { "code", "name", "uppercode" };

	/** In the app's own database folder, wherever the system keeps it. */
	private String databaseFilename;

	/**
	 * Building the instance runs initDatabase, so the first getPlaceDataBase call does the file
	 * checks and may copy the asset.
	 */
	private PlaceDataBase(Context context) {
		super();
		this.context = context;
		databaseFilename = context.getDatabasePath("shaishufang.db").getPath();
		initDatabase(context);
	}
	public static PlaceDataBase getPlaceDataBase(Context con) {
		if (singlePlaceDataBase == null) {
			singlePlaceDataBase = new PlaceDataBase(con);
		}
		return singlePlaceDataBase;
	}

	/**
	 * 源数据库初始化方法
	 */
	public void initDatabase(Context context) {
		// When external storage is not mounted or the marker is not exactly the expected text, the
		// existing file is deleted here and replaced by the copy below.
		boolean ifVersionAvailable = readVersion();
		// 判断程序中是否已经存在同名数据库
		if (!ifVersionAvailable) {
			// 以同名文件覆盖
			if (new File(databaseFilename).exists()) {
				new File(databaseFilename).delete();
			}
		}
		
		File f = new File(databaseFilename).getParentFile();
		if (!f.exists()) {
			// mkdir creates one folder level only.
			f.mkdir();
		}
		File databaseFile = new File(databaseFilename);

		boolean success = databaseFile.exists();
		// 若目标数据库不存在
		if (!success) {

			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 获取输入流和输出流
				is = context.getAssets().open("shaishufang.png");

				fos = new FileOutputStream(databaseFilename);

				byte[] buffer = new byte[8192];

				int count = 0;

				// 将资源文件中的数据库文件写入到 /data/data/包名文件夹下
				if (is != null && fos != null) {
					// read returns -1 at the end of the asset, which ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
				// 关闭输入输出流
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				// The marker is written only after the copy finished without an exception, so a
				// failed copy is retried the next time initDatabase runs.
				saveVersion("3.0.1/20131129");
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}

	}
/**
 * 读取存在SD卡中的版本号，判断数据库的版本是否需要改变
 * @return
 */
	public static boolean readVersion() {
		// True only when the marker file's lines, joined without their line breaks, equal
		// 3.0.1/20131129; a missing file or a read error gives false.
		boolean result = false;
		StringBuffer mindStr = new StringBuffer();
		try {
			if (!Environment.getExternalStorageState(

			).equals(android.os.Environment.MEDIA_MOUNTED)) {

				return false;

			}

			File f = new File(Environment.getExternalStorageDirectory()

			+ "/shaishufang/cache/Version.txt");
			if (f.exists()) {
				// The file is decoded as gb2312; the marker text is ASCII, so this matches what
				// saveVersion writes.
				InputStream in = new BufferedInputStream(new FileInputStream(f));

				BufferedReader br = new BufferedReader(new InputStreamReader(in,

				"gb2312"));

				String tmp;

				while ((tmp = br.readLine()) != null) {
					mindStr.append(tmp);
				}
				br.close();

				in.close();
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		if (mindStr.toString().equals("3.0.1/20131129")) {
			result = true;
		}
		return result;
	}
	
	public static void saveVersion(String version) {
	
		try {
			if (Environment.getExternalStorageState(

			).equals(android.os.Environment.MEDIA_MOUNTED)) {
		
				// Overwrites the marker. If the shaishufang/cache folder does not exist the open
				// fails, the error is dropped and nothing is written.
				FileOutputStream outStream = new FileOutputStream(
						Environment.getExternalStorageDirectory()

								+ "/shaishufang/cache/Version.txt");

				outStream.write(version.getBytes());

				outStream.close();
		
			}
		
		} catch (FileNotFoundException e) {
	
		} catch (IOException e) {
	
		}
	
	}
	/**
	 * Returns every row whose uppercode equals the argument, or null when none match. An empty
	 * list comes back only when the file cannot be opened or the cursor is null.
	 */
	public ArrayList<City> getCitys(String upperCode) {
		ArrayList<City> list = null;

		ArrayList<City> all = new ArrayList<City>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		if (db != null && db.isOpen()) {
			// The column order code, name, uppercode is what getString(0), (1) and (2) below rely
			// on.
			Cursor cr = db.query(TABLE_NAME, TABLE_CREATE, "uppercode=?",
					new String[] { String.valueOf(upperCode) }, null, null, null);
			if (cr != null) {
				if (!cr.moveToFirst()) {
					cr.close();
					db.close();
					return list;
				}
				do {
					City temCity = new City();

					String temCode = cr.getString(0);
					temCity.setCode(temCode);

					String temName = cr.getString(1);
					temCity.setName(temName);

					String temUppercode = cr.getString(2);
					temCity.setUpperCode(temUppercode);

					all.add(temCity);

				} while (cr.moveToNext());

				cr.close();
			}
			db.close();
		}

		list = all;

		return list;
	}

	/**
	 * 根据code获得对应的City对象
	 * 
	 * @param code
	 * @return
	 */
	public City getCity(String code) {
		// Returns null when no row has this code, and the last row read when several do. If the
		// file is not open, an empty City comes back instead of null.
		City city = null;

		City all = new City();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		if (db != null && db.isOpen()) {
			Cursor cr = db.query(TABLE_NAME, TABLE_CREATE, "code=?",
					new String[] { String.valueOf(code) }, null, null, null);
			if (cr != null) {
				if (!cr.moveToFirst()) {
					cr.close();
					db.close();
					return city;
				}
				do {
					City temCity = new City();

					String temCode = cr.getString(0);
					temCity.setCode(temCode);

					String temName = cr.getString(1);
					temCity.setName(temName);

					String temUppercode = cr.getString(2);
					temCity.setUpperCode(temUppercode);

					all = temCity;

				} while (cr.moveToNext());

				cr.close();
			}
			db.close();
		}

		city = all;

		return city;
	}

	/**
	 * 根据上级code获取其第一个下级区县的City对象
	 * 
	 * @param code
	 * @return
	 */
	public City getFirstDistrict(String code) {

		City city = null;
		City all = new City();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		if (db != null && db.isOpen()) {
			// Sorted by code ascending, so the first row is the child with the smallest code.
			Cursor cr = db.query(TABLE_NAME, TABLE_CREATE, "uppercode=?",
					new String[] { String.valueOf(code) }, null, null, "code ASC");
			if (cr != null) {
				if (!cr.moveToFirst()) {
					cr.close();
					db.close();
					return city;
				}

				City temCity = new City();

				String temCode = cr.getString(0);
				temCity.setCode(temCode);

				String temName = cr.getString(1);
				temCity.setName(temName);

				String temUppercode = cr.getString(2);
				temCity.setUpperCode(temUppercode);

				all = temCity;

				cr.close();
			}
			db.close();
		}

		city = all;

		return city;
	}

	/**
	 * 直辖市专用，根据直辖市的code获取其第一个区县的city对象
	 * 
	 * @param code
	 * @return
	 */
	public City getDirectlyCityFirstDistrict(String code) {
		// Matches rows whose code starts with the first two characters of the given code and whose
		// uppercode is six characters long; for example, 11000 searches 11%. A code shorter than
		// two characters throws.
		String s = code.substring(0, 2);

		City city = null;
		City all = new City();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		if (db != null && db.isOpen()) {
			Cursor cr = db.query(TABLE_NAME, TABLE_CREATE, "code like ?"
					+ " AND length(uppercode)=6", new String[] { s + "%" },
					null, null, "code ASC");
			if (cr != null) {
				if (!cr.moveToFirst()) {
					cr.close();
					db.close();
					return null;
				}

				City temCity = new City();

				String temCode = cr.getString(0);
				temCity.setCode(temCode);

				String temName = cr.getString(1);
				temCity.setName(temName);

				String temUppercode = cr.getString(2);
				temCity.setUpperCode(temUppercode);

				all = temCity;

				cr.close();
			}
			db.close();
		}

		city = all;

		return city;
	}

	/**
	 * 直辖市专用，根据直辖市的code获取明细
	 * 
	 * @param upperCode
	 * @return
	 */
	public ArrayList<City> getDirectlyCitys(String upperCode) {
		// Uses the same filter as getDirectlyCityFirstDistrict but unsorted and keeping every row;
		// returns null when none match.
		String s = upperCode.substring(0, 2);

		ArrayList<City> list = null;

		ArrayList<City> all = new ArrayList<City>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		if (db != null && db.isOpen()) {
			Cursor cr = db.query(TABLE_NAME, TABLE_CREATE, "code like ?"
					+ " AND length(uppercode)=6", new String[] { s + "%" },
					null, null, null);
			if (cr != null) {
				if (!cr.moveToFirst()) {
					cr.close();
					db.close();
					return null;
				}
				do {
					City temCity = new City();

					String temCode = cr.getString(0);
					temCity.setCode(temCode);

					String temName = cr.getString(1);
					temCity.setName(temName);

					String temUppercode = cr.getString(2);
					temCity.setUpperCode(temUppercode);

					all.add(temCity);

				} while (cr.moveToNext());

				cr.close();
			}
			db.close();
		}

		list = all;

		return list;
	}

	/**
	 * 将ArrayList<City>转换成String[]
	 * 
	 * @param citys
	 * @return
	 */
	public static String[] cityObjectToArray(ArrayList<City> citys) {
		// A null list gives an empty array; names keep the list's order.
		String[] str = null;
		if (citys == null) {
			str = new String[0];
		} else {
			str = new String[citys.size()];
			for (int i = 0; i < str.length; i++) {
				str[i] = citys.get(i).getName();
			}
		}

		return str;
	}

	/**
	 * 判断输入code是否为直辖市
	 * 
	 * @param cityCode
	 * @return
	 */
	public static boolean ifDirectlyCity(String cityCode) {
		// Codes longer than five characters are cut to their first two characters plus 000 before
		// comparing, so 110105 becomes 11000 and matches. Codes of five or fewer characters are
		// compared as they are.
		boolean result = true;

		if (cityCode == null || "".equals(cityCode)) {
			return false;
		} else {
			String finalStr = cityCode;
			if (cityCode.length() > 5) {
				finalStr = cityCode.substring(0, 2) + "000";
			}

			String[] str = { "11000", "12000", "50000", "31000" };
			for (int i = 0; i < str.length; i++) {
				if (finalStr.equals(str[i])) {
					return result;
				}
			}
			return false;
		}
	}

	public void saveSetedPosition(String locationCode) {
		// Nothing is written when the code has no row.
		City loCity = getCity(locationCode);

		if (loCity != null) {
			String provinceCode = "";
			String provinceName = "";
			String cityCode = "";
			String cityName = "";
			String districtCode = "";
			String districtName = "";
			if (ifDirectlyCity(locationCode)) {
				// A six-character code is a district, and its province is found from its
				// two-character prefix plus 000. Any other length is taken as the province itself,
				// and its first district is picked.
				if (locationCode != null && locationCode.length() == 6) {
					City provin = getCity(locationCode.substring(0, 2) + "000");
					if (provin != null) {
						provinceCode = provin.getCode();
						provinceName = provin.getName();
					}
					City district = getCity(locationCode);
					if (district != null) {
						districtCode = district.getCode();
						districtName = district.getName();
					}
				} else {
					provinceCode = locationCode;
					provinceName = loCity.getName();
					City district = getDirectlyCityFirstDistrict(locationCode);
					if (district != null) {
						districtCode = district.getCode();
						districtName = district.getName();
					}
				}

			} else {
				// Otherwise the code is treated as a city: its parent row gives the province and
				// its lowest-coded child gives the district.
				String cityUpperCode = loCity.getUpperCode();
				City upCity = getCity(cityUpperCode);
				if (upCity != null) {
					provinceCode = upCity.getCode();
					provinceName = upCity.getName();
				}
				cityCode = locationCode;
				cityName = loCity.getName();
				City district = getFirstDistrict(locationCode);
				if (district != null) {
					districtCode = district.getCode();
					districtName = district.getName();
				}
			}
			
			// For these codes the no key is set to yes and the city keys are not written, so any
			// earlier city and city_name values remain.
			if (ifDirectlyCity(locationCode)) {
				context.getSharedPreferences(
						"SETTING_Infos",
						Context.MODE_PRIVATE).edit().putString("no", "yes")
						.putString("province", provinceCode)
						.putString("province_name",
								provinceName)
						.putString("district", districtCode)
						.putString("district_name",districtName).commit();
			} else {
				context.getSharedPreferences(
						"SETTING_Infos",
						Context.MODE_PRIVATE).edit().putString("no", "no")
						.putString("province", provinceCode)
						.putString("province_name",
								provinceName)
						.putString("city", cityCode)
						.putString("city_name", cityName)
						.putString("district", districtCode)
						.putString("district_name", districtName).commit();
			}
		}
	}
}
