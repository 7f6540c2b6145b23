/*
 * Lists the ad sizes with pixel width, height and the lowercase name sent to the ad API.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

public enum RAdSize {
	BANNER(320, 50, "banner"),
	LARGEBANNER(320, 100, "largebanner"),
	RECTANGLE(300, 250, "rectangle"),
	FULLSCREEN(300, 400, "fullscreen");

	/**
	 * Matches exact uppercase names only; null or any unmatched string, e.g. lowercase
	 * "fullscreen", yields BANNER.
	 */
	public static RAdSize fromValue(String value) {
		RAdSize size = BANNER;
		if (value != null) {
			if (value.equals("BANNER")) {
				size = BANNER;
			} else if (value.equals("LARGEBANNER")) {
				size = LARGEBANNER;
			} else if (value.equals("RECTANGLE")) {
				size = RECTANGLE;
			} else if (value.equals("FULLSCREEN") || value.equals("FULLCRESSN")) {
				size = FULLSCREEN;
			}
		}
		return size;
	}

	private int width;

	private int height;

	private String apiName;

	RAdSize(int width, int height, String apiName) {
		this.width = width;
		this.height = height;
		this.apiName = apiName;
	}

	public int getH() {
		return height;
	}

	public int getW() {
		return width;
	}

	public String toAPI() {
		return apiName;
	}

}
