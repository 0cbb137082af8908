/*
 * Shows the card payment page in a WebView by posting a URL-encoded form to a fixed payment
 * endpoint, then watches page URLs to learn the outcome. Before loading, onCreate sets a cancelled
 * result and writes null under "ısPurchasedPack", so leaving early reports a cancel. A URL
 * containing "error" stops loading and shows a dialog that finishes the activity. One containing
 * "success" starts JsonParserUserPurchasedPack, which stores the purchase flag and finishes this
 * activity with RESULT_OK. A progress dialog covers each page from its first loaded resource until
 * the page finishes.
 */
package phone;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedex.pepee.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

import parser.JsonParserUserPurchasedPack;

import utils.BuyUtils;
import utils.SimpleActivity;

public class PaymentActivity extends SimpleActivity {


public WebView sanalPos;
private BuyUtils postUtils;
public ProgressDialog progressDialog;
private  String URL_STRING="https://sanalposprov.garanti.com.tr/servlet/gt3dengine";
private Intent intent;
public JsonParserUserPurchasedPack jsonParserUserPurchasedPack;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@Override
public void onCreate(Bundle savedInstanceState) {

	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	StrictMode.setThreadPolicy(policy);
	
	
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.payment);
    
    intent=getIntent();
 
    // Default result; only JsonParserUserPurchasedPack replaces it with RESULT_OK when it finishes
    // the activity.
    setResult(RESULT_CANCELED);
    
    // Runs before prefs is used on the next lines, as it hands the "SharedPref" preferences to the
    // parent class.
    initView();
    
	SharedPreferences.Editor editor =prefs.edit();
	editor.putString("ısPurchasedPack", null);
    editor.commit();
  
    
    sanalPos=(WebView) findViewById(R.id.sanal_post);
    
    sanalPos.getSettings().setJavaScriptEnabled(true);
    
    
    try {
		// paramsData returns the form body as text, which is converted to UTF-8 bytes and sent as
		// the POST body. An IOException while building it skips postUrl, so the WebView gets no
		// page.
		sanalPos.postUrl(URL_STRING, EncodingUtils.getBytes(paramsData(), "UTF-8"));
		
		
	} catch (IOException e) {
		e.printStackTrace();
	}
    
   
	    sanalPos.setWebViewClient(new WebViewClient() {
	    	
	    	// Cleared on every page start and set when a page finishes with the dialog showing.
	    	// Together with the null check, this shows one dialog on the first resource of each
	    	// page.
	    	boolean pageOpen=false;
	    	
			public void onLoadResource(WebView view, String url) {
	        	
	        	if (pageOpen==false && progressDialog==null) {
					
	        		progressDialog=new ProgressDialog(PaymentActivity.this);
	    			progressDialog.setMessage("Alım Sayfası yükleniyor");
	    			progressDialog.show();
					
				}
	        }
	        
	        public void onPageFinished(WebView view, String url) {
                       try{
                              // If a page finishes before any resource created the dialog,
                              // progressDialog is null and the exception is caught and printed.
                              if (progressDialog.isShowing()) {
                                         progressDialog.dismiss();
                                         progressDialog = null;
                                         pageOpen=true;
                                                } 
                                } catch(Exception exception){
                                           exception.printStackTrace();
                                }
            }
	        
	        
	      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

	      // Cancelling the handler stops the load on any certificate error instead of proceeding.
	      handler.cancel() ;
	      
	              }


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				pageOpen=false;
				
				
				// The outcome comes only from URL substrings. A URL holding both "error" and
				// "success" takes the error branch, because that test runs first.
				if (url.contains("error")) {
					
					view.stopLoading();
					
					Log.d("urlError ",url);
					
					
					
					creatOneButtonDialog("Alım sırasında bir hatayla karşılaşıldı. Lütfen Mağaza Ekranına Dönmek İçin Tamama Basınız.", "TAMAM");
					setResult(RESULT_CANCELED);
					

				}else if (url.contains("success")) {
					

					Log.d("urlSuccess ",url);
				    
					jsonParserUserPurchasedPack=new JsonParserUserPurchasedPack(PaymentActivity.this, prefs);
					// The argument is "<buyItemPackId extra>|<SessionID>", e.g. "12|abc"; a
					// missing extra or session ID appears as "null". The task reads it as
					// params[0].
					jsonParserUserPurchasedPack.execute(intent.getStringExtra("buyItemPackId")+"|"+prefs.getString("SessionID", null));
					
				}
				else {
					
					Log.d("urlOther ",url);
	
				}
				
			}
		
	});
    
}

public String paramsData() throws IOException{
	
	postUtils=new BuyUtils();
	
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
	// Every value comes from BuyUtils except the customer email, which is read from the
	// preferences key "accountEmail". The pairs appear in the body in the order they are added.
	nameValuePairs.add(new BasicNameValuePair("mobilind", postUtils.mobilind));
	nameValuePairs.add(new BasicNameValuePair("secure3dsecuritylevel", postUtils.secure3dsecuritylevel));
	nameValuePairs.add(new BasicNameValuePair("mode", postUtils.mode));
	nameValuePairs.add(new BasicNameValuePair("apiversion", postUtils.apiversion));
	nameValuePairs.add(new BasicNameValuePair("terminalprovuserid", postUtils.terminalprovuserid));
	nameValuePairs.add(new BasicNameValuePair("terminaluserid", postUtils.terminaluserid));
	nameValuePairs.add(new BasicNameValuePair("terminalid", postUtils.terminalid));
	nameValuePairs.add(new BasicNameValuePair("terminalmerchantid", postUtils.terminalmerchantid));
	nameValuePairs.add(new BasicNameValuePair("orderid", postUtils.orderid));
	nameValuePairs.add(new BasicNameValuePair("customeremailaddress", prefs.getString("accountEmail", null)));
	nameValuePairs.add(new BasicNameValuePair("customeripaddress", postUtils.customeripaddress));
	nameValuePairs.add(new BasicNameValuePair("txntype", postUtils.txntype));
	nameValuePairs.add(new BasicNameValuePair("txnamount", postUtils.txnamount));
	nameValuePairs.add(new BasicNameValuePair("txncurrencycode", postUtils.txncurrencycode));
	nameValuePairs.add(new BasicNameValuePair("companyname", postUtils.companyname));
	nameValuePairs.add(new BasicNameValuePair("txninstallmentcount", postUtils.txninstallmentcount));
	nameValuePairs.add(new BasicNameValuePair("successurl", postUtils.successurl));
	nameValuePairs.add(new BasicNameValuePair("errorurl", postUtils.errorurl));
	nameValuePairs.add(new BasicNameValuePair("secure3dhash", postUtils.secure3dhash));
	nameValuePairs.add(new BasicNameValuePair("lang", postUtils.lang));
	nameValuePairs.add(new BasicNameValuePair("txntimestamp", postUtils.txntimestamp));
	nameValuePairs.add(new BasicNameValuePair("refreshtime", postUtils.refreshtime));
	
	
	// the request is never sent; it only serves to build the URL-encoded form body
	HttpPost httppost=new HttpPost(URL_STRING);
	
	 UrlEncodedFormEntity encodedItem =new UrlEncodedFormEntity(nameValuePairs);
	
	 httppost.setEntity(encodedItem);
	
	// Reads the encoded entity back as text, giving a body such as "mobilind=a&mode=b" with each
	// name and value URL-encoded and joined by "&".
	String responseBody =EntityUtils.toString(httppost.getEntity());
		
	return responseBody;
	
}

public void initView()
{

	getSharedPreferences(getSharedPreferences("SharedPref", Context.MODE_PRIVATE));
	getActivity(this);

}

@Override
public void onBackPressed() {
	super.onBackPressed();
	
    finish();
    // Set right after finishing so this screen slides out upward while the one below stays.
    overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	
	
}



@Override
protected void onDestroy() {
	super.onDestroy();
}

/**
 * The button dismisses the dialog and finishes the activity with the slide-out animation, keeping
 * the cancelled result set earlier. Back or a touch outside only closes the dialog and leaves the
 * activity open.
 */
public void creatOneButtonDialog(String decs,String btnText)
{
	
	final Dialog mDialog = new Dialog(mActivity,R.style.ThemeWithCorners);
	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	View view= mActivity.getLayoutInflater().inflate(R.layout.dialog_one_buttom_layot, null);
	
	TextView desc=(TextView) view.findViewById(R.id.delete_onay_text);
	
	Button button=(Button) view.findViewById(R.id.btn_tamam);
	
	desc.setText(decs);
	desc.setTypeface(textFont);
	desc.setTextSize(20);
	
	button.setText(btnText);
	button.setTypeface(textFont);
	button.setTextSize(20);
	
	
	
	
	
	button.setOnClickListener(new View.OnClickListener() {
	
	
		@Override
		public void onClick(View v) {
			
			mDialog.dismiss();
			finish();
			overridePendingTransition(R.anim.stay, R.anim.slide_out_up);

		}
		
			
	});
	

	mDialog.setContentView(view);
	mDialog.setCancelable(true);
	mDialog.setCanceledOnTouchOutside(true);
	mDialog.show();

	
}


}
