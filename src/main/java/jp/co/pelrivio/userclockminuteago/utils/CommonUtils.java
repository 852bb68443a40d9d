/*
 * Saves and loads string settings in private SharedPreferences, builds and formats timestamps, and
 * reads and writes line-based text files. getDateTime produces the 14-character form that
 * getDispDateTime turns into a display string. fileReader and fileWriter both build their path as
 * directory plus "/" plus file name. The sharedPreferences field is overwritten by every save or
 * load call, so it holds whichever preference file was used last.
 */
package jp.co.pelrivio.userclockminuteago.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonUtils {
	private SharedPreferences  sharedPreferences = null;
	private final String FILE_SEPALOTOR = "/";	//区切り文字
	/**
	 * Platform line separator that fileWriter puts between lines.
	 */
	private final String KAIGYO_CODE = System.getProperty("line.separator"); //改行コード

	/***********************************
	 * 設定値をプリファレンスに保存
	 *
	 * @param prefName // プリファレンス名
	 * @param dataMap // 保存する設定値
	 **********************************/
	public void savePreferences(Context context, String prefName, Map<String, String> dataMap){
		sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Set<String> dataKeys = dataMap.keySet();
		// Only keys in dataMap are written; other keys already stored in the file are kept.
		for (String dataKey : dataKeys) {
			editor.putString(dataKey, dataMap.get(dataKey));
		}
		// commit writes synchronously; its success flag is ignored.
		editor.commit();
	}

	/***********************************
	 * プリファレンスから設定値を読み込む
	 *
	 * @param prefName // プリファレンス名
	 * @return 設定値
	 **********************************/
	public Map<String, String> loadPreferences(Context context, String prefName, Map<String, String> defaultMap){
		Map<String, String> strMap = new HashMap<String, String>();
		sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// The default map's keys decide what is returned, e.g. defaults {"a":"1"} with stored
		// a="5" and b="x" give {"a":"5"}.
		Set<String> dataKeys = defaultMap.keySet();
		for (String dataKey : dataKeys) {
			strMap.put(dataKey, sharedPreferences.getString(dataKey, defaultMap.get(dataKey)));
		}

		return strMap;
	}

	/**
	 * 現在日時を取得
	 */
	public String getDateTime() {
		// Uses the default time zone; the result has exactly 14 characters.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();

		return sdf.format(now);
	}

	/**
	 * 画面表示用日時文字列取得
	 */
	public String getDispDateTime(String strDate) {
		CheckUtils checkUtils = new CheckUtils();
		String strDispDate = strDate;

		// checkLength counts bytes, so only 14-byte input is reformatted, e.g. yyyyMMddHHmmss
		// becomes yyyy/MM/dd HH:mm:ss; null or other lengths come back unchanged.
		if (!checkUtils.isEmpty(strDate) && checkUtils.checkLength(strDate, 14, 14)) {
			StringBuilder sb = new StringBuilder(strDate.substring(0, 4));
			sb.append("/").append(strDate.substring(4, 6))
						  .append("/").append(strDate.substring(6, 8))
						  .append(" ").append(strDate.substring(8, 10))
						  .append(":").append(strDate.substring(10, 12))
						  .append(":").append(strDate.substring(12));

			strDispDate = sb.toString();
		}

		return strDispDate;
	}

	/**
	 * テキストファイルの読み込み
	 *
	 * @param pathToDir 参照ディレクトリ
	 * @param pathToFileName 参照ファイル名
	 * @return データリスト
	 */
	public List<String> fileReader(String pathToDir, String pathToFileName) throws Exception {
		List<String> dataList = new ArrayList<String>();
		BufferedReader br = null;

		// A directory ending in "/" yields a doubled separator.
		File file = new File(pathToDir + FILE_SEPALOTOR + pathToFileName);
		try {
			// ファイルを読み込み
			br = new BufferedReader(new FileReader(file));

			// 全データを取得
			String data = br.readLine();
			// readLine drops line terminators; an empty file gives an empty list.
			while (data != null) {
				dataList.add(data);
				data = br.readLine();
			}
		}
		catch (FileNotFoundException e){
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			// The reader is closed whether or not reading failed.
			try {
				if (br != null) {
					br.close();
				}
			}
			catch (IOException e) {
				throw e;
			}
		}

		return dataList;
	}

	/**
	 * テキストファイルへの出力
	 *
	 * @param pathToDir 出力先ディレクトリ
	 * @param pathToFileName 出力ファイル名
	 * @param dataList 出力データ
	 * @param append true→ファイル追記モード
	 */
	public void fileWriter(String pathToDir, String pathToFileName, List<String> dataList, boolean append) throws Exception {
		FileWriter fw = null;

		File file = new File(pathToDir + FILE_SEPALOTOR + pathToFileName);
		try {
			// With append false, an existing file is truncated first.
			fw = new FileWriter(file, append);
			for (int i = 0; i < dataList.size(); i++) {
				// No separator follows the last line, so the file doesn't end in a newline; an
				// empty list writes nothing.
				if (i == dataList.size() - 1) {
					fw.write(dataList.get(i));
				} else {
					fw.write(dataList.get(i) + KAIGYO_CODE);
				}
			}
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			try {
				if (fw != null) {
					fw.close();
				}
			}
			catch (IOException e) {
				throw e;
			}
		}
	}

}
