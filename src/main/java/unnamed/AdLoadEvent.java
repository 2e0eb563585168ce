/*
 * Carries the outcome of one ad request: the request type and network passed in, and the AdBundle
 * list, which is null when loading failed.
 */
package unnamed;

import java.util.List;

/**
 * 广告加载事件
 */
public class AdLoadEvent {
	List ads;
	private int requestType;
	private int adNetwork;

	public AdLoadEvent(int requestType, int adNetwork, List ads) {
		super();
		this.requestType = requestType;
		this.adNetwork = adNetwork;
		this.ads = ads;
	}
	
	public List getAds() {
		return ads;
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public int getAdNetwork() {
		return adNetwork;
	}

}
