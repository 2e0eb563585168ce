/*
 * Delegates every query to the wrapped AdListResponse; hasCode tests the result code for equality
 * with the given value.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 广告列表
 */
public class AdListWrapper {
	private AdListResponse result;

	public AdListWrapper(AdListResponse result) {
		super();
		this.result = result;
	}
	
	public ArrayList getAds() {
		return result.getAds();
	}
	
	public boolean hasCode(int code) {
		return result.getCode() == code;
	}

	public AdInfo getResponse() {
		return result.getResponse();
	}
}
