/*
 * Shows a Street View panorama at the latitude and longitude passed in the launching intent, with
 * a button that closes the screen. The panorama is requested asynchronously on the first resume.
 * onStreetViewPanoramaReady stores it and moves it to that position, and later resumes only move
 * it again. When Street View reports no panorama at the spot, an alert is shown whose OK button
 * finishes the activity.
 */
package com.velvitor.pinpointm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetActivity extends FragmentActivity
					 implements OnStreetViewPanoramaReadyCallback
{
	private StreetViewPanorama 	streetView;
	private SupportStreetViewPanoramaFragment streetViewPanoramaFragment;
	private FragmentManager supportFragmentManager;
	private ImageButton btnExitStreetView;
	private LatLng latLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_street);
		
		btnExitStreetView = (ImageButton) findViewById(R.id.btnExitStreetView);
		
		btnExitStreetView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// Missing extras default to 0, giving the point at latitude 0, longitude 0.
		latLng = new LatLng(
				this.getIntent().getDoubleExtra("Latitude", 0), 
				this.getIntent().getDoubleExtra("Longitude", 0));
		supportFragmentManager = this.getSupportFragmentManager();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// streetView stays null until the ready callback, so a resume before it arrives requests
		// the panorama again; after that, resumes only re-centre the view.
		if (streetView == null)
			InitializeStreetView();
		else
			DoShowPanoramaView(latLng);
	}

	
	private void InitializeStreetView()
	{
		if (streetView == null)
		{
			streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment)
		               supportFragmentManager.findFragmentById(R.id.the_street);
		    streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
		}
	}
	
	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) 
	{
		// Stored so later resumes can reposition without asking for the panorama again.
		streetView = streetViewPanorama;
		streetView.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener()
		{
			@Override
			public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) 
			{
				// A null location means there is no panorama near the requested point.
				if (streetViewPanoramaLocation == null)
					DoShowNoPanoramaAvailable();
			}
		});
		DoShowPanoramaView(latLng);
	}

	
	private void DoShowPanoramaView (LatLng latLng)
	{
		// Camera is reset to level, facing north and unzoomed, then animated there over 1000 ms.
		StreetViewPanoramaCamera pCam = new StreetViewPanoramaCamera.Builder()
		.tilt(0)
		.bearing(0)
		.zoom(0)
		.build();
		
		streetView.setPosition(latLng);
		streetView.animateTo(pCam, 1000);
	}
	
	private void DoShowNoPanoramaAvailable()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (this);

        // set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.title_view_unavailable));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.label_streetview_unavailable))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.label_ok),new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                		StreetActivity.this.finish();
                    }
                  });

        // create alert dialog
        AlertDialog alert = alertDialogBuilder.create();

        // show the alert
        alert.show();
	}
	
}
