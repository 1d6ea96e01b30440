/*
 * Collects a name, email and password, checks them locally, and creates an account on the server
 * through a background task. Validation stops at the first bad field and shows an inline error
 * there; only when all fields pass does it start CreateAccountAsync. The task captures the field
 * values on the UI thread and sends them as JSON in a '/newacc' request via ServerRequest. On
 * success it swaps the form for a confirmation message and records the account in the
 * 'NewAccPrefs' preferences, and that stored flag lets later visits leave with RESULT_OK.
 */
package com.velvitor.pinpointm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitor.pinpointm.util.AppUtils;

import org.json.JSONObject;

public class SignInActivity extends ActionBarActivity{
	
	private ProgressDialog ProgDiag;
	private EditText txteMail;
	private EditText txtPass;
	private EditText txtName;
	private TextView lblAccCreated;
	
	private LinearLayout messageLayout;
	private RelativeLayout dataLayout;
	/**
	 * True once an account exists; it is read from preferences on start and set after a successful
	 * creation, and it decides whether Back returns RESULT_OK.
	 */
	private boolean accountCreated = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Get preferences to see if the user has an account.
		SharedPreferences accPrefs = getSharedPreferences("NewAccPrefs", MODE_PRIVATE);
		accountCreated = accPrefs.getBoolean("AccCreated", false);
		
		// Set up the Sign In Form
		dataLayout = (RelativeLayout) findViewById(R.id.DataLayout);
		messageLayout = (LinearLayout) findViewById(R.id.MessageLayout);
		// The confirmation panel stays hidden until an account is created.
		messageLayout.setVisibility(View.GONE);
				
		txtName = (EditText) findViewById(R.id.txtName);
		txteMail = (EditText) findViewById(R.id.txteMail);
		txtPass = (EditText) findViewById(R.id.txtPassword);
		lblAccCreated = (TextView) findViewById(R.id.label_account_created);
		
		Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
		Button btnAddDevice = (Button) findViewById(R.id.btnAddDevice);
		
		
		// Create Account Button
		btnSignIn.setOnClickListener(new View.OnClickListener()
		{						
			@Override
			public void onClick(View v)
			{
				// Validate Name, eMail and Password fields and create a new account
				ValidateData();
			}
        });
		
		// Add Device Button
		btnAddDevice.setOnClickListener(new View.OnClickListener()
		{						
			@Override
			public void onClick(View v)
			{
				// Go to the Add device screen
				Intent retIntent = new Intent();
			    // Returns RESULT_OK with an empty intent so the caller can move on to adding a
			    // device, whether or not an account was created here.
			    setResult(RESULT_OK, retIntent);
				finish();
			}
        });	
	}
	
	@Override
    public void onBackPressed() 
    {
     // With an account, the result is set to RESULT_OK before finishing; otherwise
     // super.onBackPressed leaves with whatever result is already set.
     if (accountCreated)
     { 
         Intent retIntent = new Intent();
         setResult(RESULT_OK, retIntent);
         finish();
     }
        super.onBackPressed();
    }
	
	private void ValidateData()
	{
		if (txtName.getText().toString().trim().equals(""))
			txtName.setError(getResources().getString(R.string.label_required_field));
		else
		{
			// Validate eMail
			txteMail.setText(txteMail.getText().toString().trim().replace(" ", ""));
			if (txteMail.getText().toString().trim().equals(""))
				txteMail.setError(getResources().getString(R.string.label_required_field));
			else
			{
				if (AppUtils.isEmailValid(txteMail.getText().toString()) == false)
					txteMail.setError(getResources().getString(R.string.label_invalid_email));
				else  
				{
					// Validate Password
					if (txtPass.getText().toString().trim().equals(""))
						txtPass.setError(getResources().getString(R.string.label_required_field));
					else
					{						
						// All data has been set correctly. Communicate with the server to create the new account
						new CreateAccountAsync(this).execute();									
					}															
				}
			}
		}
	}
	
	
	
	/** 
	 *  Creates a new account on the server in the background.
	 */
	class CreateAccountAsync extends AsyncTask<Void, Void, Boolean>	
	{
		final Context mContext;
		String taskError = "";
		String accID;
		/**
		 * These copies of the form values are filled in onPreExecute on the UI thread, because
		 * doInBackground runs off that thread and must not touch the views.
		 */
		String accName = "";
		String accEmail = "";
		String accPass = "";
		 
		public CreateAccountAsync(Context context)
		{   
			mContext=context;				
		}
		
		@Override
		protected void onPreExecute()
		{
            super.onPreExecute();
            taskError = "";
            
            ProgDiag = new ProgressDialog(mContext);
            ProgDiag.setTitle(getResources().getString(R.string.label_creating_account));
            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
	        ProgDiag.show();
	        
	        // Spaces are removed from the name sent to the server, while the saved preference only
	        // trims it.
	        accName = txtName.getText().toString().trim().replace(" ", "");
        	accEmail = txteMail.getText().toString().trim();
        	accPass = txtPass.getText().toString().trim();
        }
				
		@Override    
		protected Boolean doInBackground(Void... params)
		{		
			String accData;			
			
			try 
			{				
				// Save the account data in Json format
				JSONObject jData = new JSONObject();
				
	        	jData.put("name", accName );
	        	jData.put("email", accEmail);
	        	jData.put("contra", accPass);
	        	jData.put("language", AppUtils.GetCurrentLanguage());
	        	jData.put("country", AppUtils.GetCurrentCountry(mContext));  	        	
	        	
	        	accData = jData.toString();	        	  
			}
			catch(Exception e)
			{
				taskError = e.toString();
				return false;				
			}
			
			// The request is '/newacc <length> <json>', where length is the character count of the
			// JSON; a 60-character JSON gives '/newacc 60 {...}'.
			String req = "/newacc " + accData.length() + " " + accData;
			// Get the data
			ServerRequest sr = new ServerRequest(mContext, req);
			// The return value of send is ignored; success is judged only by hasError, and the
			// response body is taken as the new account id.
			sr.send();
			String res = sr.getResponse();
			
			if (sr.hasError())
			{
				// Underscores in server error text are shown as spaces in the alert.
				taskError = sr.getError().replace("_", " ");
				return false;
			}				
			else
			{
				accID = res;
				return true;
			}			
		}
				
		@Override
		protected void onPostExecute(final Boolean retCode)
		{
			super.onPostExecute(retCode);
			// Dismisses the dialog created in onPreExecute before either outcome is shown.
			ProgDiag.dismiss();
			
			if (retCode == false)
			{
				// Show failure
				AppUtils.ShowSimpleAlert(mContext, 
										 getResources().getString(R.string.label_account_error), 
										 getResources().getString(R.string.label_account_not_created_error) + " " + taskError, 
										 getResources().getString(R.string.label_ok));
			}
			else
			{
				String okMsg = getResources().getString(R.string.label_account_created);
				// The resource string carries {NAME} and {EMAIL} placeholders, which are filled
				// from the current field text.
				okMsg = okMsg.replace("{NAME}", txtName.getText());
				okMsg	= okMsg.replace("{EMAIL}", txteMail.getText());
		
				lblAccCreated.setText(okMsg);
				
				dataLayout.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				
				// Save Preferences							
				SharedPreferences newAccPrefs = getSharedPreferences("NewAccPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = newAccPrefs.edit();
				editor.putBoolean("AccCreated", true);
				editor.putString("AccEmail", txteMail.getText().toString().trim());
				editor.putString("AccName", txtName.getText().toString().trim());
				// commit writes synchronously; the saved AccCreated flag is what onCreate reads on
				// a later visit.
				editor.commit();	
				
				accountCreated = true;
			}
		}
	}
}
