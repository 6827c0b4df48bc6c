/*
 * Wraps the app's requests to a remote calling and texting service and turns the replies into
 * string arrays, result objects or rate lists, and also shows simple alert dialogs. Plain GET
 * endpoints go through getStringFromURL, form POSTs go through inline HttpClient code or
 * ApiRequest, and JSON POSTs go through makeRequest with getJsonObjectFromMap. Every URL first
 * passes through serviceUrl, so one system property can redirect all traffic. Text replies share
 * one layout: the part before the first "--EOF--" holds records separated by ';', and some methods
 * split a record further. A failed GET yields an array holding one empty string, while
 * getBalanceNew, getTransactionHistory and the JSON methods can return null.
 */
package com.talravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talravik.Entities.RetailRate;
import com.talravik.Entities.SimpleResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

	/**
	 * The system property "talravik.service.url" (e.g. http://127.0.0.1:8080), when set, takes the
	 * place of the service's scheme and host.
	 */
	private static String serviceUrl(String url) {
		String base = System.getProperty("talravik.service.url");
		return base == null ? url : url.replaceFirst("^https://(www\\.)?voip-service\\.example", base);
	}

	/**
	 * Fetches a GET reply by casting URL.getContent() to an InputStream and decoding it as UTF-8
	 * line by line. Any exception, including content that is not a stream, yields "", so callers
	 * never see null.
	 */
	private String getStringFromURL(String url) {
		String ret = "";
		try {
			InputStream is = (InputStream) new java.net.URL(serviceUrl(url)).getContent();
			if( is != null )
			{
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					while ((line = reader.readLine()) != null) {
						// Each line gets a "\n", so a nonempty reply always ends in a newline. For
						// example, "1;2;--EOF--" comes back as "1;2;--EOF--\n", and splitting on
						// "--EOF--" leaves a trailing "\n" section that callers ignore.
						sb.append(line).append("\n");
					}

				} finally {
					// The stream is closed even when reading fails. The read error still reaches
					// the outer catch, and ret stays "".
					is.close();
				}
				ret = sb.toString();
			}
		} catch (Exception e) {
			// the exception message may contain the request URL with credentials
			System.out.println("Exc=" + e.getClass().getName());
		}
		return ret;
	}

	/**
	 * Only strings of one or more digits match, because matches() must cover the whole input; ""
	 * and "+1" both give false. The pattern is compiled again on every call.
	 */
	public boolean isNumeric(String inputString) {
		String patternStr = "^\\d+$";
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(inputString);
		return m.matches();
	}

	public void ShowError(Activity act, String Error) {
		ShowMessage(act, "Error", Error);

	}

	/**
	 * Builds and shows the dialog at once, so it must run on act's UI thread. The Close listener
	 * is empty because a neutral button already dismisses the dialog.
	 */
	public void ShowMessage(Activity act, String Header, String Message) {

		new AlertDialog.Builder(act).setTitle(Header).setMessage(Message).setNeutralButton("Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
					}
				}).show();
	}

	/**
	 * Keeps the section before the first "--EOF--", then its first ';' record, then that record's
	 * ',' fields. For example, "a,b;c--EOF--\n" gives ["a","b"], and a failed request gives [""].
	 */
	public String[] getRates(String phoneNumber) {
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/GetRates.aspx?phn=%s",
						URLEncoder.encode(phoneNumber))).split(
						"--EOF--");
		String[] arr2 = arr1[0].split(";");
		String[] Rates = arr2[0].split(",");
		return Rates;
	}

	/**
	 * Posts a form and splits the first ';' record of the reply on ':' rather than ','. result
	 * stays null if anything inside the try throws, so callers must check for null.
	 */
	public String[] getBalanceNew(String uid, String AndroidID) {
		String[] result = null;

		HttpPost httppost = new HttpPost(serviceUrl("https://voip-service.example/SmartPhoneWebServices/n.aspx"));

		HttpClient httpclient = new DefaultHttpClient();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("a", "b"));
		nameValuePairs.add(new BasicNameValuePair("lgn", uid));
		nameValuePairs.add(new BasicNameValuePair("pwd", uid));
		nameValuePairs.add(new BasicNameValuePair("andId", AndroidID));
		nameValuePairs.add(new BasicNameValuePair("d", "4"));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			BufferedInputStream bis = new BufferedInputStream(is);
			// The buffer grows past its initial capacity of 20 as bytes are appended one at a
			// time, so the reply length is not limited.
			ByteArrayBuffer baf = new ByteArrayBuffer(20);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			// new String(byte[]) decodes with the platform default charset, unlike the UTF-8 used
			// by getStringFromURL.
			String bytesSent = new String(baf.toByteArray());

			String[] arr1 = bytesSent.split("--EOF--");
			String[] arr2 = arr1[0].split(";");
			result = arr2[0].split(":");

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Parses the reply the same way as getRates: first section, first ';' record, then ',' fields.
	 */
	public String[] getBalance(String login, String password) {
		// URLEncoder escapes '&' and '=' and turns spaces into '+', so a login or password cannot
		// break the query string.
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/GetBalance.aspx?lgn=%s&pwd=%s",
						URLEncoder.encode(login), URLEncoder.encode(password))).split("--EOF--");
		String[] arr2 = arr1[0].split(";");
		String[] balance = arr2[0].split(",");
		return balance;
	}

	/**
	 * Returns every ';' record of the first section without splitting it further. String.split
	 * drops trailing empty records, so "x;y;" gives ["x","y"].
	 */
	public String[] getCallHistory(String login, String password) {
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/CallHistory.aspx?lgn=%s&pwd=%s",
						URLEncoder.encode(login), URLEncoder.encode(password))).split("--EOF--");
		String[] callHistory = arr1[0].split(";");
		return callHistory;
	}

	/**
	 * Uses the same POST and byte-by-byte reading as getBalanceNew but returns all ';' records.
	 * Returns null when the request or the read throws.
	 */
	public String[] getTransactionHistory(String login, String password) {
		String[] result = null;

		HttpPost httppost = new HttpPost(serviceUrl("https://voip-service.example/SmartPhoneWebServices/n.aspx"));

		HttpClient httpclient = new DefaultHttpClient();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("a", "t"));
		nameValuePairs.add(new BasicNameValuePair("lgn", login));
		nameValuePairs.add(new BasicNameValuePair("pwd", password));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(20);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			String bytesSent = new String(baf.toByteArray());

			String[] arr1 = bytesSent.split("--EOF--");
			String[] arr2 = arr1[0].split(";");
			result = arr2;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The same first-section ';' split is used by the caller-ID, registration, redirect, reminder
	 * and country-rate methods below.
	 */
	public String[] getYourNumbers(String login, String password) {
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/GetCallerIDs.aspx?lgn=%s&pwd=%s",
						URLEncoder.encode(login), URLEncoder.encode(password))).split("--EOF--");
		String[] numbers = arr1[0].split(";");
		return numbers;
	}

	public String[] removeCallerID(String login, String password, String callerID) {
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/RemoveCallerID.aspx?lgn=%s&pwd=%s&cld=%s",
						URLEncoder.encode(login), URLEncoder.encode(password), URLEncoder.encode(callerID))).split("--EOF--");
		String[] numbers = arr1[0].split(";");
		return numbers;
	}

	public String[] addRegisterNumber(String login, String password, String callerID) {
		String[] arr1 = getStringFromURL(
				String
						.format("https://voip-service.example/SmartPhoneWebServices/AddCallerID.aspx?lgn=%s&pwd=%s&cld=%s",
								URLEncoder.encode(login), URLEncoder.encode(password), URLEncoder.encode(callerID))).split("--EOF--");
		String[] numbers = arr1[0].split(";");
		return numbers;
	}

	/**
	 * dt is always sent as 1, while the other four values are URL-encoded.
	 */
	public String[] registerAccount(String login, String password, String callerID, String uid) {
		String[] arr1 = getStringFromURL(
				String
						.format(
								"https://voip-service.example/SmartPhoneWebServices/RegisterNewAccount.aspx?lgn=%s&pwd=%s&phn=%s&dt=1&uid=%s",
								URLEncoder.encode(login), URLEncoder.encode(password), URLEncoder.encode(callerID),
								URLEncoder.encode(uid))).split("--EOF--");
		String[] result = arr1[0].split(";");
		return result;
	}

	public String[] addRedirectNumber(String login, String password, String DestinationPhoneNumber) {
		String[] arr1 = getStringFromURL(
				String
						.format(
								"https://voip-service.example/SmartPhoneWebServices/AddRedirectNumber.aspx?lgn=%s&pwd=%s&dst=%s",
								URLEncoder.encode(login), URLEncoder.encode(password),
								URLEncoder.encode(DestinationPhoneNumber))).split("--EOF--");
		String[] numbers = arr1[0].split(";");
		return numbers;
	}

	public String[] remindByEmail(String email) {
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/RemindPasswordEmail.aspx?email=%s",
						URLEncoder.encode(email))).split("--EOF--");
		String[] result = arr1[0].split(";");
		return result;
	}

	public String[] remindBySMS(String Provider, String CallerID) {
		String strCallerID = CallerID;
		// Drops one leading "1": "15551234567" becomes "5551234567", and "115..." loses only its
		// first digit. A null CallerID throws NullPointerException here, before any request is
		// made.
		if (strCallerID.startsWith("1"))
			strCallerID = strCallerID.substring(1);
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/RemindPasswordSMS.aspx?provider=%s&phn=%s",
						URLEncoder.encode(Provider), URLEncoder.encode(strCallerID))).split("--EOF--");
		String[] result = arr1[0].split(";");
		return result;
	}

	public String[] getRatesByCountry(String country) {
		String[] arr1 = getStringFromURL(
				String.format("https://voip-service.example/SmartPhoneWebServices/GetRatesByCountry.aspx?country=%s",
						URLEncoder.encode(country))).split("--EOF--");
		String[] rates = arr1[0].split(";");
		return rates;
	}

	/**
	 * Posts a form, records the status code and returns the whole body with the platform line
	 * separator after each line. Unlike the other helpers it lets exceptions propagate, and it
	 * returns the body for any status.
	 */
	private String ApiRequest(String URL, List<NameValuePair> CommandList, Integer HTTPCode) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(serviceUrl(URL));

		post.setEntity(new UrlEncodedFormEntity(CommandList));
		HttpParams params = new BasicHttpParams();
		// Turning off expect-continue sends the body together with the headers instead of waiting
		// for a 100 Continue reply first.
		params.setParameter("http.protocol.expect-continue", false);
		post.setParams(params);

		HttpResponse response = client.execute(post);
		HTTP_Status_Code = response.getStatusLine().getStatusCode();

		HttpEntity entity = response.getEntity();
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));

		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		while ((line = in.readLine()) != null) {
			sb.append(line + NL);
		}
		in.close();

		String result = sb.toString();
		return result;
	}

	public String[] inviteFriend(String FirstName, String LastName, String FriendsEmail, String login) {
		String ApiResponse;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("fname", FirstName));
		nameValuePairs.add(new BasicNameValuePair("lname", LastName));
		nameValuePairs.add(new BasicNameValuePair("friendEmail", FriendsEmail));
		nameValuePairs.add(new BasicNameValuePair("login", login));
		try {
			ApiResponse = ApiRequest("https://www.voip-service.example/SmartPhoneWebServices/InviteFriendRequest.aspx",
					nameValuePairs, HTTP_Status_Code);
		} catch (Exception e) {
			e.printStackTrace();
			// The substitute reply has no ';' or "--EOF--", so on failure the caller gets a
			// one-element array holding this message.
			ApiResponse = "Error:No Connection with the server!";
		}

		String[] result = ApiResponse.split("--EOF--")[0].split(";");
		return result;

	}

	/**
	 * Static, so all Helpers instances share it; it holds the status of the most recent ApiRequest
	 * response and is 0 until one completes.
	 */
	private static int HTTP_Status_Code = 0;

	/**
	 * Copies each map entry into a flat JSON object. Keys and values must be Strings, or the casts
	 * throw ClassCastException. A null value leaves its key out, because JSONObject.put with null
	 * removes the key.
	 */
	@SuppressWarnings("rawtypes")
	private static JSONObject getJsonObjectFromMap(Map params) throws JSONException {

		// all the passed parameters from the post request
		// iterator used to loop through all the parameters
		// passed in the post request
		Iterator iter = params.entrySet().iterator();

		// Stores JSON
		JSONObject holder = new JSONObject();

		// While there is another entry
		while (iter.hasNext()) {
			// gets an entry in the params
			Map.Entry pairs = (Map.Entry) iter.next();

			holder.put((String) pairs.getKey(), (String) pairs.getValue());

		}
		return holder;
	}

	/**
	 * Sends params as a JSON body and returns the reply text. BasicResponseHandler throws
	 * HttpResponseException for a status of 300 or more, so such replies reach the callers below
	 * as an exception, and they return null.
	 */
	@SuppressWarnings("rawtypes")
	private static String makeRequest(String path, Map params) throws Exception {
		// Making HTTP request
		// Creates a new HttpClient. This object will
		// access the internet for us
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// Creates the Post request to send to the url
		HttpPost httpost = new HttpPost(serviceUrl(path));

		// Converts the parameters to JSON
		JSONObject holder = Helpers.getJsonObjectFromMap(params);

		// Creates the entity which will hold the message
		StringEntity se = new StringEntity(holder.toString());

		// Sets the post request as the resulting string
		httpost.setEntity(se);
		// sets a request header so the page receving the request
		// will know what to do with it
		httpost.setHeader("Accept", "application/json");
		httpost.setHeader("Content-type", "application/json");

		// Handles what is returned from the page
		ResponseHandler responseHandler = new BasicResponseHandler();

		String responseBody = (String) httpclient.execute(httpost, responseHandler);
		return responseBody;

	}

	/**
	 * Returns null when the reply is empty or when the request or body parsing fails. "return" is
	 * read through toString, so both 1 and "1" parse, and "message" is optional. Because ret is
	 * created before "return" is read, a missing or non-integer "return" yields a SimpleResult
	 * with _return unset and no message instead of null.
	 */
	public SimpleResult isPhoneVerifiedForTexting(String Email) {
		SimpleResult ret = null;
		Map mp = new HashMap();
		mp.put("login", Email);
		try {
			String strResult = Helpers.makeRequest("https://www.voip-service.example/mumu/Texting.svc/isPhoneVerifiedForTexting",
					mp);
			if (strResult != null && strResult.length() > 0) {
				JSONObject obj1 = new JSONObject(strResult);
				ret = new SimpleResult();
				ret._return = Integer.parseInt(obj1.get("return").toString());
				if (obj1.has("message")) {
					ret.message = obj1.get("message").toString();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Handles the request and reply the same way as isPhoneVerifiedForTexting, with phone added to
	 * the body.
	 */
	public SimpleResult StartVerification(String Email, String phone) {
		SimpleResult ret = null;
		Map mp = new HashMap();
		mp.put("login", Email);
		mp.put("phone", phone);
		try {
			String strResult = Helpers.makeRequest("https://www.voip-service.example/mumu/Texting.svc/StartVerification", mp);
			if (strResult != null && strResult.length() > 0) {
				JSONObject obj1 = new JSONObject(strResult);
				ret = new SimpleResult();
				ret._return = Integer.parseInt(obj1.get("return").toString());
				if (obj1.has("message")) {
					ret.message = obj1.get("message").toString();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same handling again, with phone and verificationCode added to the body.
	 */
	public SimpleResult EndVerification(String Email, String phone, String verificationNumber) {
		SimpleResult ret = null;
		Map mp = new HashMap();
		mp.put("login", Email);
		mp.put("phone", phone);
		mp.put("verificationCode", verificationNumber);
		try {
			String strResult = Helpers.makeRequest("https://www.voip-service.example/mumu/Texting.svc/EndVerification", mp);
			if (strResult != null && strResult.length() > 0) {
				JSONObject obj1 = new JSONObject(strResult);
				ret = new SimpleResult();
				ret._return = Integer.parseInt(obj1.get("return").toString());
				if (obj1.has("message")) {
					ret.message = obj1.get("message").toString();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same handling, sending login, to and message as JSON fields.
	 */
	public SimpleResult SendSMS(String Email, String phoneTo, String message) {
		SimpleResult ret = null;
		Map mp = new HashMap();
		mp.put("login", Email);
		mp.put("to", phoneTo);
		mp.put("message", message);
		try {
			String strResult = Helpers.makeRequest("https://www.voip-service.example/mumu/Texting.svc/Send", mp);
			if (strResult != null && strResult.length() > 0) {
				JSONObject obj1 = new JSONObject(strResult);
				ret = new SimpleResult();
				ret._return = Integer.parseInt(obj1.get("return").toString());
				if (obj1.has("message")) {
					ret.message = obj1.get("message").toString();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/**
	 * Sends coef fixed at "1.0" and expects a JSON array of objects whose alias and rate are kept
	 * as strings. An empty array gives an empty list, and a failure before the list exists gives
	 * null. A bad element ends the loop, leaving the rates read before it.
	 */
	public List<RetailRate> getAllRatesByCountry(String Country) {
		List<RetailRate> ret = null;
		Map mp = new HashMap();
		mp.put("country", Country);
		mp.put("coef", "1.0");
		try {
			String strResult = Helpers.makeRequest("https://www.voip-service.example/mumu/Account.svc/getRatesByCountry", mp);
			if (strResult != null && strResult.length() > 0) {
				JSONArray jsonArray = new JSONArray(strResult);
				ret = new ArrayList<RetailRate>();
				for ( int i = 0; i < jsonArray.length(); i ++)
				{
					JSONObject obj1 = jsonArray.getJSONObject(i);
					RetailRate rate = new RetailRate();
					rate.Alias = obj1.get("alias").toString();
					rate.Rate = obj1.get("rate").toString();
					ret.add(rate);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}	
}
