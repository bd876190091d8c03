package com.zenrorex.mycardbilling;

/**
 * The store-point page: loads the "onlinePointUrl" extra as BillingPay does.
 */
public class StorePoint extends BillingPay {
	public StorePoint() {
		urlExtra = "onlinePointUrl";
	}
}
