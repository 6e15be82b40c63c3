/*
 * Holds one download record read from a JSON object, with getters for curl and downloadId.
 */
package ad.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo{
	String curl;
	String filePath;
	long startTime;
	long downloadId;
	
	JSONArray durlArray = null;
	JSONArray iurlArray = null;
	JSONArray aurlArray = null;
	
	String packageName;
	String title;

	/**
	 * A null obj leaves strings and arrays null and the longs at 0. The three url fields are JSON
	 * text parsed as arrays. If one fails to parse, the fields after it keep their defaults.
	 */
	public DownloadInfo(JSONObject obj) {

		if (obj != null) {
			curl = obj.optString("curl", "");
			filePath = obj.optString("filepath", "");
			startTime = obj.optLong("starttime", 0);
			downloadId = obj.optLong("downloadid", 0);
			try {
				durlArray = new JSONArray(obj.optString("durl", "[]"));
				iurlArray = new JSONArray(obj.optString("iurl", "[]"));
				aurlArray = new JSONArray(obj.optString("aurl", "[]"));
				packageName = obj.optString("package_name", "");
				title = obj.optString("title", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getCurl(){
		return curl;
	}
	
	public long getDownloadId(){
		return downloadId;
	}

}
