/*
 * Fetches JSON over HTTPS in the background and hands parsed categories or stickers to a listener.
 * startLoad checks connectivity, records the type and runs CategoryLoadTask. The task shows a
 * LoadingDialog, reads the whole body into one string, then dismisses the dialog and passes any
 * non-null text to handleResponse. handleResponse uses parseCategories when the stored type is
 * "Index" in any case, and parseStickers otherwise. listener, stickerType and loadingDialog are
 * shared by the loader and its inner task, so startLoad must set stickerType before handleResponse
 * reads it.
 */
package com.pelrario.gallery.sticker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrario.ghostinphotoprank.utils.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerLoader {
	/**
	 * Replaced by startLoad, by the task constructor and by handleResponse; the task reads it when
	 * it reports a failure.
	 */
	private StickerLoadListener listener;
	/**
	 * Created in the task's onPreExecute and dismissed in its onPostExecute.
	 */
	private LoadingDialog loadingDialog;
	private String stickerType;

	/**
	 * Holds the most recently started task.
	 */
	CategoryLoadTask task;
	
	/**
	 * Returns true only when an active network exists and reports connected; a null active network
	 * counts as offline.
	 */
	private boolean isNetworkAvailable(Context context) {  
	    ConnectivityManager connectivity = (ConnectivityManager)   
	            context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();  
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();  
	}
	
	/**
	 * startLoad calls onNoNetwork; the task calls onLoadFailed; handleResponse calls the two
	 * loaded callbacks.
	 */
	public interface StickerLoadListener{
		public void onLoadFailed();
		public void onNoNetwork();
		public void onCategoriesLoaded(ArrayList<StickerInfo> stickerInfoList);
		public void onStickersLoaded(String stickerType, ArrayList<StickerItem> stickerList);
	}
	
	/**
	 * Serves both category and sticker requests: it takes the URL and yields the response body, or
	 * null on any failure.
	 */
	public class CategoryLoadTask extends AsyncTask<String, Integer, String>{
		private Context context;

		public CategoryLoadTask(Context context, StickerLoadListener listener) {
			super();
			this.context = context;
			// Sets the outer loader's listener rather than a task field, so the loader and every
			// task it creates share one listener.
			StickerLoader.this.listener = listener;
		}

		@Override
		protected String doInBackground(String... uri) {
			try {
				HttpsURLConnection urlConnection=null;
				// Only uri[0] is used; a non-https URL makes the cast below throw, which ends in
				// the catch.
				URL url = new URL(uri[0]);
	            urlConnection = (HttpsURLConnection) url.openConnection();
	            
	            urlConnection.setRequestMethod("GET");
	            // Both timeouts are 95000 ms, which is 95 seconds.
	            urlConnection.setReadTimeout(95000);
	            urlConnection.setConnectTimeout(95000);
	            urlConnection.setDoInput(true);
	            urlConnection.setRequestProperty("Accept", "application/json");
	            urlConnection.setRequestProperty("X-Environment", "android");
	            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
	            
	            urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
	
	            urlConnection.connect();
	            
	            StringBuilder sb = new StringBuilder();
	            String line;
	            
	            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	            
	            // readLine drops line breaks, so lines are joined with no separator; the JSON
	            // parser does not need them.
	            while ((line = br.readLine()) != null)
	            {
	                sb.append(line);
	            }
	            
	            System.out.println("Builder string => " + sb.toString());
	            
	            return sb.toString();				
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an error status that makes getInputStream throw, reports
				// onLoadFailed and returns null.
				listener.onLoadFailed();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed whether or not the request succeeded.
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			
			// A null result means doInBackground already reported the failure, so nothing is
			// parsed.
			if(result!=null){
				handleResponse(context, listener, result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The context must be an Activity, or this cast throws.
			loadingDialog = new LoadingDialog((Activity) context);
		}
		
	}
	
	/**
	 * Without a top-level "base" the list stays empty; on a parse error it keeps the items added
	 * before the error.
	 */
	public static ArrayList<StickerInfo> parseCategories(String response){
		ArrayList<StickerInfo> categoryList = new ArrayList<StickerInfo>();
		try {
			JSONObject jObject = new JSONObject(response);
			if(jObject.has("base")){
				JSONArray categories = jObject.getJSONArray("categories");
				for(int i=0;i<categories.length();i++){
					JSONObject category = categories.getJSONObject(i);
					StickerInfo categoryItem = new StickerInfo();
					if(category.has("icon")){
						categoryItem.setImageSuffix(category.getString("icon"));
					}
					if(category.has("name")){
						categoryItem.setName(category.getString("name"));
					}
					if(category.has("url")){
						categoryItem.setJsonSuffix(category.getString("url"));
					}
					// A category with a url gets the shared top-level base as its prefix, stored
					// apart from its own url suffix.
					if(category.has("url")){
						categoryItem.setUrlPrefix(jObject.getString("base"));
					}
					if(category.has("imagebase1")){
						categoryItem.setReserved(category.getString("imagebase1"));
					}
					if(category.has("imagebase2")){
						categoryItem.setPlaceholder(category.getString("imagebase2"));
					}
					
					categoryList.add(categoryItem);
				}
			}
		} catch (Exception e) {
		}
		return categoryList;
	}
	
	/**
	 * Builds one StickerItem per "stickers" entry, with the same "base" check and error handling
	 * as parseCategories.
	 */
	private ArrayList<StickerItem> parseStickers(String response){
		ArrayList<StickerItem> stickersList = new ArrayList<StickerItem>();
		try {
			JSONObject jObject = new JSONObject(response);
			if(jObject.has("base")){
				JSONArray categories = jObject.getJSONArray("stickers");
				for(int i=0;i<categories.length();i++){
					JSONObject category = categories.getJSONObject(i);
					StickerItem stickerItem = new StickerItem();
					if(category.has("url")){
						// Plain concatenation with no separator added, so base "B/" and url
						// "x.png" give "B/x.png".
						stickerItem.setUrl(jObject.getString("base")+category.getString("url"));
					}
					// An entry without url is still added, with a null URL.
					stickersList.add(stickerItem);
				}
			}
		} catch (Exception e) {
		}
		return stickersList;
	}

	/**
	 * Offline, only onNoNetwork fires. Online, an empty url or type starts nothing, and no
	 * callback fires.
	 */
	public void startLoad(Context context, StickerLoadListener listener, String type, String urlStr){
		this.listener = listener;
		if(!isNetworkAvailable(context)){
			this.listener.onNoNetwork();
		}else{
			try {
				if(!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(type)){
					task = new CategoryLoadTask(context, listener);
					// Set before execute so that handleResponse reads this request's type when the
					// result arrives.
					stickerType = type;
					// Under AsyncTask rules, execute must be called on the main thread and runs
					// each task instance only once.
					task.execute(new String[]{urlStr});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void handleResponse(Context context, StickerLoadListener listener, String response){
		this.listener = listener;
		// The "Index" type lists categories; any other type lists a category's stickers.
		if(stickerType.equalsIgnoreCase("Index")){
			ArrayList<StickerInfo> categoryList = parseCategories(response);
			// An empty list, for example from JSON without "base", brings no callback at all.
			if(categoryList!=null && categoryList.size()>0){
				this.listener.onCategoriesLoaded(categoryList);
			}
		}else{
			ArrayList<StickerItem> stickerList = parseStickers(response);
			if(stickerList!=null && stickerList.size()>0){
				this.listener.onStickersLoaded(stickerType, stickerList);
			}
		}
	}
}
