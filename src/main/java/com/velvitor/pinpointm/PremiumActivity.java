/*
 * Both buttons go through DoPurchase, and the only differences are the product ID stored and the
 * result key returned.
 */
package com.velvitor.pinpointm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.velvitor.pinpointm.sqlite.helper.DatabaseHelper;
import com.velvitor.pinpointm.sqlite.model.ThisDevice;

import stubbilling.Billing;

/**
 * Offers the premium plan and its trial through in-app billing. A paid product raises this
 * device to plan 1 and returns "PremiumPurchased" or "TrialActivated"; unpaid changes nothing.
 */
public class PremiumActivity extends ActionBarActivity {

	private TextView lblPremiumStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);

		lblPremiumStatus = (TextView) findViewById(R.id.lblPremiumStatus);

		findViewById(R.id.btnBuyPremium).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoPurchase("pinpointm.premium", "PremiumPurchased");
			}
		});
		findViewById(R.id.btnStartTrial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoPurchase("pinpointm.premium.trial", "TrialActivated");
			}
		});
	}

	private void DoPurchase(String productId, String resultExtra){
		// If Billing does not confirm payment, the screen stays open and neither the database nor
		// the result is touched.
		if(!Billing.purchase(productId)){
			lblPremiumStatus.setText(getString(R.string.label_purchase_not_paid));
			return;
		}

		DatabaseHelper db = new DatabaseHelper(this);
		ThisDevice thisDevice = db.getThisDevice();
		// The trial and the full purchase both set plan type 1, and only PurchasedPlan records
		// which product was bought.
		thisDevice.setDPlanType(1);
		thisDevice.setInAppPurchased(true);
		thisDevice.setPurchasedPlan(productId);
		db.updateThisDevice(thisDevice);
		db.close();

		Intent data = new Intent();
		data.putExtra(resultExtra, true);
		// The caller learns which product was bought from the key present, PremiumPurchased or
		// TrialActivated.
		setResult(RESULT_OK, data);
		finish();
	}
}
