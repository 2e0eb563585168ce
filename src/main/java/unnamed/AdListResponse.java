/*
 * Pairs a result code with a list of ads; the AdInfo response is optional and stays null until
 * setResponse is called.
 */
package unnamed;

import java.util.ArrayList;

public class AdListResponse {
	private int code;
	private ArrayList ads;
	private AdInfo response = null;

	public AdListResponse(int code, ArrayList ads) {
		this.code = code;
		this.ads = ads;
	}

	public ArrayList getAds() {
		return ads;
	}

	public void setResponse(AdInfo response) {
		this.response = response;
	}

	public int getCode() {
		return code;
	}

	public AdInfo getResponse() {
		return response;
	}
}
