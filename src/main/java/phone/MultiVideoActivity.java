/*
 * Lists the videos of the pack held in PackItemSingleton and handles each row's play, delete,
 * download and favorite actions. onCreate calls init before reading the pack, because init binds
 * the header and list views that the next steps fill. Each row callback first calls
 * setVideoItemSelected, which stores the chosen VideoItem in a field. openVideo, the delete dialog
 * and the download and favorite helpers then read that field. setupAdapter builds a new
 * MultiVideoAdapter and sizes its images by screen density. It runs again after a deletion and
 * after the player returns cancelled.
 */
package phone;

import adapter.MultiVideoAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldedex.pepee.R;

import java.io.File;
import java.util.ArrayList;

import utils.PackItem;
import utils.PackItemSingleton;
import utils.SimpleActivity;
import utils.TrtPepeeTv;
import utils.VideoItem;

public class MultiVideoActivity extends SimpleActivity  {

	public ListView listView;
	public TextView multiVideoHeaderText;
	public ImageView multiVideoImage;
	public MultiVideoAdapter multiVideoAdapter;
	
	public ArrayList<VideoItem> videoItemArrayList;
	public PackItemSingleton packSingleton;
	public PackItem packItemSelected;
	public VideoItem videoItemSelected;
	
	
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_video);
		
		// The tablet layout applies only when the "tabletOrPhone" extra equals "tablet". The
		// container then fills its parent with a 25-pixel margin on every side.
		if ("tablet".equals(getIntent().getStringExtra("tabletOrPhone"))) {
			
			
			LinearLayout linearLayout=(LinearLayout) findViewById(R.id.multi_video_container);
			RelativeLayout.LayoutParams linearParam=new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			
			linearParam.setMargins(25,25,25,25);
			
			linearLayout.setLayoutParams(linearParam);
			
		}
		
		init();
		
		// The pack is read from the shared singleton rather than from the intent; its name fills
		// the header and its videoItemsArray backs the list and every position lookup.
		packSingleton=PackItemSingleton.getInstance();
		packItemSelected=packSingleton.getpackItem();
		
		multiVideoHeaderText.setText(packItemSelected.packPackName);
		
		
		videoItemArrayList=packItemSelected.videoItemsArray;
		
		setupAdapter();
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// player is a request code from the parent class. Only a cancelled return from that
		// request rebuilds the adapter; any other request or result is ignored.
		if (resultCode==RESULT_CANCELED && requestCode==player) {
			
			Log.d("BacKTO_CANCEL","PlayerActivity");
			setupAdapter();
			
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	    finish();
	    overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
		
		
	}
	
	
	public void init(){
		
		getActivity(this);
		// Hands this activity and the private "SharedPref" preferences to the parent class before
		// any view work.
		getSharedPreferences(getSharedPreferences("SharedPref", Context.MODE_PRIVATE));
		
		
		listView=(ListView) findViewById(R.id.multi_video_listview);

		multiVideoHeaderText=(TextView) findViewById(R.id.multi_video_header_text);
		multiVideoHeaderText.setTypeface(textFont);
		// setTextSize with a bare number uses scaled pixels, so 30 here means 30sp.
		multiVideoHeaderText.setTextSize(30);
		
		
	}
	
	/*
	 * Given listView selected index
	 */
public void listImageClick(int position) {
	
	setVideoItemSelected(position);

	openVideo();

}

/*
 * Given listView selected index
 */
public void  listDeleteBtnClick(int position) {
	
	// This only selects the row and asks for confirmation; the file is deleted in the dialog
	// button's handler.
	setVideoItemSelected(position);
	
	creatOneButtonDialog("Videoyu Silmek İstedeğinizden Emin misinz ?", "Tamam");

	
}

/*
 * Given listView selected index
 */
public void listDownloadBtnClick(int position) {
	
	if (isOnline()) {
		setVideoItemSelected(position);
		
		// Seconds since the epoch by integer division, e.g. 5250 ms becomes 5.
		long timeTick=System.currentTimeMillis()/1000;
		
		// Joins pack id, video id, stored session ID and timestamp with "|", e.g. "7|3|abc|5". A
		// missing session ID is concatenated as the text "null".
		String videoDownloadUrl=packItemSelected.packPackId+"|"+videoItemSelected.videoVideoId+"|"+prefs.getString("SessionID", null)+"|"+timeTick;
	
		videoDownload(root_sd, videoDownloadUrl, packItemSelected, videoItemSelected);
			
	}else {
		
		creatToast("İnternet Bağlantınız Bulunmamaktadır. Lütfen Bağlantınızı Kontrol Edip Tekrar Deneyiniz");
		
	}
	
	
}
	
	
/*
 * Given listView selected index
 */
public void listFavoriteBtnClick(int position,View v) {
	
	setVideoItemSelected(position);
	
	// findItem decides the direction. A pair that is not yet a favorite is added and its button
	// marked selected; otherwise it is removed and unselected, so repeated taps alternate.
	if (!findItem(packItemSelected, videoItemSelected)) 
		{	
			addFavoriteItem(packItemSelected, videoItemSelected);
			
			v.setSelected(true);
			
			creatToast("Video Favorilere eklenmiştir.");
			
			
		}else{
			showItem();
			removeFavoriteItem(packItemSelected, videoItemSelected);
			
			v.setSelected(false);
			
			creatToast("Video Favorilerden kaldırılmıştır.");
			
		}
	
	
	
}
	
	/*
	 * video item selected by user by click on list item in adapter
	 */
	public void setVideoItemSelected(int position)
	{
		// position is the adapter index and must lie inside videoItemArrayList, otherwise get
		// throws IndexOutOfBoundsException.
		videoItemSelected=videoItemArrayList.get(position);
		
	}
	
	
	/*
	 * asks the user to confirm deleting the selected video
	 * and deletes its file on confirmation
	 */
	public void creatOneButtonDialog(String text,String btnText)
	{
		
		final Dialog mDialog = new Dialog(mActivity,R.style.ThemeWithCorners);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view= mActivity.getLayoutInflater().inflate(R.layout.dialog_one_buttom_layot, null);
		
		TextView headerText=(TextView) view.findViewById(R.id.delete_onay_text);
		
		Button button=(Button) view.findViewById(R.id.btn_tamam);
		
		headerText.setText(text);
		headerText.setTypeface(textFont);
		headerText.setTextSize(20);
		
		
		button.setText(btnText);
		button.setTypeface(textFont);
		button.setTextSize(20);

		
		
		button.setOnClickListener(new View.OnClickListener() {
		
		
			@Override
			public void onClick(View v) {
				
				mDialog.dismiss();
				
				// Builds "<root_sd><cache folder>/PepeeVideo/P<packId>_V<videoId>.mp4", e.g. pack
				// 7, video 3 gives ".../PepeeVideo/P7_V3.mp4". File.delete returns false for a
				// missing file too, so that case shows the error toast and the list is not
				// rebuilt.
				File packFile=new File(root_sd+TrtPepeeTv.getCacheFolder()+File.separator+"PepeeVideo/P"+packItemSelected.packPackId+"_V"+videoItemSelected.videoVideoId+".mp4");
				if (packFile.delete()) {
					
					creatToast("Video başarıyla silinmiştir");
					
					setupAdapter();
					
								
				}else{
				
					creatToast("Video silme sırasında bir hata oluşmuştur");
				
				}	
				
			
				
			}
			
				
		});
		
		
	
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();

		
	}
	
	
	
	/*
	 * 
	 * open downloaded video in the player
	 */
	public void openVideo()
	{
		// When the file is absent, the message depends on purchase state. A pack with
		// packIsPurchased "false" and packIsfree "0" asks the user to buy; every other case asks
		// them to download.
		if (!videoFoundOnSdCard(root_sd, packItemSelected, videoItemSelected)) {
			
			if (packItemSelected.packIsPurchased.equals("false")) {
					
				if (packItemSelected.packIsfree.equals("0")) {
					
					creatToast("Lütfen önce videoyu alınız");
				}else {
					
					creatToast("Lütfen önce videoyu indiriniz");
				}
				
				
				
			}else {
				
				creatToast("Lütfen önce videoyu indiriniz");
				
			}
				
			
		}else {
			
			// Either SDK branch starts VideoPlayerActivity for result with request code player.
			// The "videoPath" extra uses the parent-class field videoName rather than the selected
			// item's ids.
			if (Build.VERSION.SDK_INT<14) {
				
				Intent intent=new Intent(this, VideoPlayerActivity.class);
				intent.putExtra("videoPath",root_sd+TrtPepeeTv.getCacheFolder()+File.separator+"PepeeVideo"+File.separator+videoName);
				startActivityForResult(intent, player);
				
				
			}else {
				
				Intent intent=new Intent(this, VideoPlayerActivity.class);
				intent.putExtra("videoPath",root_sd+TrtPepeeTv.getCacheFolder()+File.separator+"PepeeVideo"+File.separator+videoName);
				startActivityForResult(intent, player);
				
				
			}
			
			// Called after startActivityForResult so the player slides in from below while this
			// screen stays.
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
		}
		
		
	}
	
	/*
	 * create and config adapter for listView
	 */
	public void setupAdapter()
	{
		
		// Each call replaces the previous adapter and its state. parentActivity is assigned after
		// construction, and sizes are set before the list receives the adapter.
		multiVideoAdapter=new MultiVideoAdapter(this, videoItemArrayList,this,packItemSelected.packPackId);
		multiVideoAdapter.parentActivity=this;
		
		screenSize();
		
		listView.setAdapter(multiVideoAdapter);
		
	}
	/*
	 * set video image proper to screen density
	 */
	public void screenSize(){
		
		// getScreenDpi is compared against rising thresholds and the first match wins. For
		// example, 1.5 skips the first two checks and sets height 200 and width 300. Above 4.0 no
		// branch matches and no size is set.
		if (getScreenDpi()<=0.75) {
			
			
			multiVideoAdapter.setImageHeight(50);
			multiVideoAdapter.setImageWidth(100);
			
			
			
		}else if (getScreenDpi()<=1) {
			
			multiVideoAdapter.setImageHeight(150);
			multiVideoAdapter.setImageWidth(250);
			
			
			
			
		}else if (getScreenDpi()<=1.5) {
			
			multiVideoAdapter.setImageHeight(200);
			multiVideoAdapter.setImageWidth(300);
			
		}else if (getScreenDpi()<=2.0) {
			multiVideoAdapter.setImageHeight(300);
			multiVideoAdapter.setImageWidth(400);
			
		}else if (getScreenDpi()<=3.0) {
			multiVideoAdapter.setImageHeight(450);
			multiVideoAdapter.setImageWidth(550);
			
		}else if (getScreenDpi()<=4.0) {
			multiVideoAdapter.setImageHeight(500);
			multiVideoAdapter.setImageWidth(600);
			
			
		}
		
		}
		
	

}
