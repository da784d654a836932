package com.quavaren.wallaby.data;

import com.google.gson.annotations.SerializedName;

/**
 * The splash ad named by the config: its type picks an interstitial (ad_unit), a DFP video (link)
 * or the app's own ad, a video (video_link, with an optional web link button) or an image
 * (image_link, closed after timeout seconds when above 0).
 */
public class SplashAdSettings {

	private static final String TYPE_INTERSTITIAL = "interstitial";
	private static final String TYPE_DFP = "dfp";
	private static final String TYPE_QUAVAREN = "quavaren";

	@SerializedName("type")
	private String _type;
	@SerializedName("ad_unit")
	private String _adUnit;
	@SerializedName("link")
	private String _link;
	@SerializedName("video_link")
	private String _videoLink;
	@SerializedName("web_link")
	private String _webLink;
	@SerializedName("web_link_text")
	private String _webLinkText;
	@SerializedName("image_link")
	private String _imageLink;
	@SerializedName("timeout")
	private int _timeout;

	public boolean isInterstitial() {
		return TYPE_INTERSTITIAL.equals(_type);
	}

	public boolean isDfp() {
		return TYPE_DFP.equals(_type);
	}

	public boolean isQuavaren() {
		return TYPE_QUAVAREN.equals(_type);
	}

	public String getAdUnit() {
		return _adUnit;
	}

	public String getLink() {
		return _link;
	}

	public String getVideoLink() {
		return _videoLink;
	}

	public String getWebLink() {
		return _webLink;
	}

	public String getWebLinkText() {
		return _webLinkText;
	}

	public String getImageLink() {
		return _imageLink;
	}

	public int getTimeout() {
		return _timeout;
	}
}
