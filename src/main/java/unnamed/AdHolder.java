/*
 * Tracks one ad slot: its slot number, priority, lifecycle state code and the ad object from
 * whichever source supplied it, plus the AdInfo response. Setters store values as given with no
 * checks, and the isState methods compare the stored code against the constants.
 */
package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdHolder {
	/**
	 * State codes; 6 is not defined, and a new holder starts at 0, which matches none of these, so
	 * every isState method returns false until setState is called.
	 */
	public static final int STATE_OUT_NORMAL = 1;
	public static final int STATE_OUT_STATIC = 2;
	public static final int STATE_LOOP_IN = 3;
	public static final int STATE_IN_NORMAL = 4;
	public static final int STATE_RELEASED = 5;
	public static final int STATE_LOOP_ERROR = 7;
	
	/**
	 * Plain stored values; no method here compares or orders holders by slot or priority.
	 */
	private int slot;
	private int priority;
	private int state;
	
	private NativeAd facebookAd;
	private SourceAd source;
	private OfflineAd network;
	private NativeAppInstallAd installAd;
	private NativeContentAd contentAd;
	private AdItem adItem;

	/**
	 * Stays null unless setResponse is called.
	 */
	private AdInfo response;
	
	public void setSlot(int slot) {
		this.slot = slot;
	}
	
	public void setFacebookAd(NativeAd facebookAd) {
		this.facebookAd = facebookAd;
	}

	public void setInstallAd(NativeAppInstallAd installAd) {
		this.installAd = installAd;
	}

	public void setContentAd(NativeContentAd contentAd) {
		this.contentAd = contentAd;
	}

	
	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}
	
	public void setSource(SourceAd source) {
		this.source = source;
	}
	
	public void setNetwork(OfflineAd network) {
		this.network = network;
	}
	
	public void setResponse(AdInfo response) {
		this.response = response;
	}

	public boolean isStateOne() {
		return this.state == STATE_OUT_NORMAL;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isStateTwo() {
		return this.state == STATE_OUT_STATIC;
	}
	
	/**
	 * Accepts any int; a value outside the constants makes all isState checks return false.
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	public boolean isStateThree() {
		return this.state == STATE_LOOP_IN;
	}

	public boolean isStateFour() {
		return this.state == STATE_IN_NORMAL;
	}

	public boolean isStateFive() {
		return this.state == STATE_RELEASED;
	}

	public boolean isStateSeven() {
		return this.state == STATE_LOOP_ERROR;
	}

	public int getSlot() {
		return slot;
	}
	
	public int getPriority() {
		return priority;
	}

	public int getState() {
		return state;
	}

	public NativeAd getFacebookAd() {
		return facebookAd;
	}
	
	public SourceAd getSource() {
		return source;
	}
	
	public OfflineAd getNetwork() {
		return network;
	}
	
	public NativeAppInstallAd getInstallAd() {
		return installAd;
	}
	
	public NativeContentAd getContentAd() {
		return contentAd;
	}
	
	public AdInfo getResponse() {
		return response;
	}
	
	public AdItem getAdItem() {
		return adItem;
	}
}
