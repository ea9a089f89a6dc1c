/*
 * Shows one or two cropped images passed in the launching intent's "info" bundle, and lets the
 * user keep them, share the first one or discard them. onCreate decodes the images from their file
 * paths into an ImageFragment. The SAVE_IMAGE flag is set by the save button or the back dialog
 * and carried across recreation through onSaveInstanceState. In onDestroy it decides whether the
 * image files are deleted when the activity finishes, and media scanner calls keep the gallery in
 * step with the files kept or removed.
 */
package com.seldenix.face;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

public class SaveActivity extends FragmentActivity {
	
	public static final String IMAGE_FRAGMENT="imageFragment";
	String[] bmpPath=null;
	Uri bmpUri=null;
	Bitmap[] mBitmaps = null;
	Bitmap[] mInitialBitmaps = null;
	private boolean SAVE_IMAGE=false;
	
	Bundle info=null;
	int no_images=0;
	@Override
    public void onCreate(Bundle icicle) {
	        onCreateSaveActivity(icicle);
    }
    /**
     * Called by onCreate and does the real super.onCreate, so that call must stay first here.
     */
    public void onCreateSaveActivity(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // A recreated screen keeps the user's save.
	        SAVE_IMAGE=savedInstanceState!=null && savedInstanceState.getBoolean("saveImage");
	        // Window features must be requested before setContentView, so these two lines stay
	        // above it.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.saveimage);	        
	        Intent parentIntent = getIntent();
	        mBitmaps= new Bitmap[2];
	        info=parentIntent.getBundleExtra("info");
	        if(info!=null)
	        {
	        	// CropImage puts the URIs as an array; the first is the one shared.
	        	bmpUri= (Uri)info.getParcelableArray("bmpUris")[0];
	        	bmpPath=info.getStringArray("bmpPath");
	        }
	        // After a recreation the fragment manager already holds the fragment under this tag,
	        // so the files are not decoded and the fragment is not added again.
	        ImageFragment imageFragment =(ImageFragment) getSupportFragmentManager().findFragmentByTag(IMAGE_FRAGMENT);
	        if(imageFragment==null)
	        {
	        	imageFragment=new ImageFragment();
	        	if(info!=null)
	        	{
	        		// bmpPath must hold at least two entries; decodeFile gives null when a file
	        		// cannot be decoded, and if that happens to the second one len stays 1.
	        		mBitmaps[0]= loadBmp(bmpPath[0]);
	        		mBitmaps[1]=loadBmp(bmpPath[1]);
	        		int len=1;
	        		if(mBitmaps[1]!=null)
	        			len=2;
	        		imageFragment.setBitmaps(mBitmaps,len);	
	        		
	        	}
	        	FragmentTransaction fragTrans=getSupportFragmentManager().beginTransaction();
	        	fragTrans.add(R.id.fragment_container, imageFragment,IMAGE_FRAGMENT);
				fragTrans.commit();
	        }
	 }
	  public Bitmap loadBmp(String filePath)
	 {
		 BitmapFactory.Options options = new BitmapFactory.Options();
		 return BitmapFactory.decodeFile(filePath,options);
	 } 
	
	 public void doClick(View target){
			// Get the pressed button ID
		 switch(target.getId()){
			// Only marks the images as kept and starts a scan of the storage root; the toast
			// appears at once without waiting for the scan, whose callback does nothing.
			case R.id.save:
				// Keep the images when the activity closes
				SAVE_IMAGE=true;
				// Ask the media scanner to scan the external storage directory
				MediaScannerConnection.scanFile(
						    this, 
						    new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null,
						    new MediaScannerConnection.OnScanCompletedListener() {
						        @Override
						        public void onScanCompleted(String path, Uri uri)
						        {
						        }
						    });
				Toast.makeText(this, "Image has been saved", Toast.LENGTH_LONG).show();
				
			break;
			case R.id.share:
				// Share the image using the bitmap URI
				shareImage(bmpUri);
			break;
			
		}
	}
		// Performs the share intent of the current image specified by a bitmap URI
		public void shareImage(Uri mBitmapUri)
		{
			// Initialize the share intent
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			// Specify the type as a JPEG image
			shareIntent.setType("image/jpeg");
			// bmpUri is the first URI from the info bundle, and it is null if no bundle came in.
			shareIntent.putExtra(Intent.EXTRA_STREAM, mBitmapUri);
			// Launch the chooser and share
			startActivityForResult(Intent.createChooser(shareIntent, "Share it"), 0);
		}
	
		
		protected void onDestroySaveActivity()
		{
			super.onDestroy();
			if(bmpPath!=null)
			{
				// Delete the image files unless the user chose to save them or the screen is only
				// being recreated, as on a rotation
				if(!SAVE_IMAGE && isFinishing())
				{
					// Only the first two paths are looked at, so bmpPath needs at least two
					// entries.
					for(int i=0;i<2;i++)
					{
					if(bmpPath[i]!=null)
					{
	                    File f = new File(bmpPath[i]);            
	                    		f.delete();                           
	                }
					}
				}
				// Scanning afterwards lets the media store drop deleted files or pick up kept
				// ones.
				scanPaths();
			}
		}
		@Override
	    public void onBackPressed ()
		{
			// Yes keeps the files and leaves. No leaves with the flag still false, so onDestroy
			// deletes the files. Cancel just closes the dialog and stays.
			if(!SAVE_IMAGE)
			{
				new AlertDialog.Builder(this)
			    .setTitle("Notice")
			    .setMessage("Save your image?")
			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	// Keep the images and add them to the user's photo gallery
			        			SAVE_IMAGE=true;
								scanPaths();
			        			dialog.dismiss();
			        			// SaveActivity.super reaches FragmentActivity's back handling and
			        			// skips this override, so the dialog is not shown again.
			        			SaveActivity.super.onBackPressed();
			        }
			    })
			    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			        }
			    }).setNeutralButton("No", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        		SaveActivity.super.onBackPressed();
							dialog.dismiss();
			        }
			    })
			        .show();
			}
			else
			{
				scanPaths();
				super.onBackPressed();
			}
		}
		
		/**
		 * Scans each stored path on its own. It expects bmpPath to be set, and the empty callbacks
		 * mean nothing waits for the results.
		 */
		public void scanPaths()
		{
			for(String path:bmpPath)
			{
				MediaScannerConnection.scanFile(
						    this, 
						    new String[] { path }, null,
						    new MediaScannerConnection.OnScanCompletedListener() {
						        @Override
						        public void onScanCompleted(String path, Uri uri) {
						            
						        }
						});
			}
		}

		/**
		 * This override and the lifecycle ones below only pass through to the superclass.
		 */
		@Override
	    public void onActivityResult(
				final int requestCode,final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	    }

		@Override
		public Dialog onCreateDialog(final int id) {
			return super.onCreateDialog(id);
		}

		@Override
		public Dialog onCreateDialog(final int id, final Bundle args) {
			return super.onCreateDialog(id,args);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The key must match the one read in onCreateSaveActivity.
			outState.putBoolean("saveImage", SAVE_IMAGE);
		}

		@Override
	    public void onDestroy() {
			onDestroySaveActivity();
		}
	    
		@Override
	    public void onPause() {
			super.onPause();

		}
	    
		@Override
	    public void onResume() {
			super.onResume();

		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}
}
