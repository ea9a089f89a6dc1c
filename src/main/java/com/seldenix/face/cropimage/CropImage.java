/*
 * Loads up to two photos, finds faces in each, and places oval masks over them, or centred default
 * masks when too few faces are found. The user can tune the focused mask's brightness, contrast,
 * saturation, hue or angle with one shared slider, swap masked regions between masks, then save
 * composite PNGs and hand them to SaveActivity. currentImageIndex selects the slot used in the
 * parallel per-image arrays, and mScaleValue maps detector coordinates onto the display bitmap.
 * Images move from decode through startFaceDetection and mRunFaceDetection to masks, then to
 * onSwapClicked, and on save to saveDrawCrops and a background write job. Lifecycle overrides
 * forward to the *CropImage methods, which call super.
 */
package com.seldenix.face.cropimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.seldenix.face.Blurring;
import com.seldenix.face.MainActivity;
import com.seldenix.face.MirrorImage;
import com.seldenix.face.R;
import com.seldenix.face.SaveActivity;
import com.seldenix.face.dialog.DialogRegistry;
import com.seldenix.face.dialog.IDialogProtocol;
import com.seldenix.face.dialog.ManagedActivityDialog;
import com.seldenix.face.dialog.SettingsGenericPromptDialog;
import com.seldenix.face.dialogfragment.ErrorDialogFragment;
import com.seldenix.face.numberpicker.NumberPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImage extends CropImageBase implements OnClickListener {

    /**
     * Request code for SaveActivity; onActivityResultCropImage finishes this activity when that
     * request returns, whatever its result.
     */
    public static final int SAVE_ACTIVITY = 1000;

	// These are various options can be specified in the intent.
	private boolean mCircleCrop = false;
	/**
	 * Read from the intent extras in loadFromLocal (0 when absent); when both are non-zero,
	 * default masks take this ratio and HighlightView.setup is told the aspect is fixed.
	 */
	private int mAspectX, mAspectY;
	
	// These are indices
	int currentImageIndex;
	
	// The two images, saved version of the two
	private Bitmap[] mBitmaps;
	/**
	 * Full-size composites built by saveDrawCrops (original plus every mask overlay); the save job
	 * writes, recycles and nulls each one.
	 */
	private Bitmap[] swappedBitmaps;
    /**
     * Detector input for each slot; prepareBitmap replaces it with an RGB_565 copy because
     * android.media.FaceDetector only accepts that format.
     */
    private Bitmap[] faceBitmaps;
    
    // The two image views
	CropImageView[] mImageViews;
	/**
	 * Its children are in the same order as mImageViews, so setDisplayedChild(currentImageIndex)
	 * shows the active slot.
	 */
	ViewFlipper imageViewsFlipper;
	
	// The buttons showing the two images
	ImageView[] imageButton;
	
	// These are the paths to the images
	private String[] mImageSavePaths;
	/**
	 * When non-null, startFaceDetection takes its fullSizeBitmap in place of the current mBitmaps
	 * entry.
	 */
	private IImage mImage;

    /**
     * Length of every per-image array; (index + 1) % MAX_IMAGES gives the other slot.
     */
    public static final int MAX_IMAGES = 2;

    /**
     * Sentinels for showStorageToast: NO_STORAGE_ERROR triggers a storage-state check, while
     * CANNOT_STAT_ERROR, being below 1, gives the "Not enough space" toast.
     */
    public static final int NO_STORAGE_ERROR = -1;
    public static final int CANNOT_STAT_ERROR = -2;
	
	// These are URLs to the images
	private String[] mInitialImageSavePaths;
	/**
	 * Source URLs of web-loaded images, kept in raw form and passed to SaveActivity as
	 * "bmpInitUrl" only when slot 0 is set.
	 */
	private String[] mInitialImageSaveUrl;
	
	/**
	 * Built by setupPaint as a transparent, blurred, SRC_OUT stroke.
	 */
	Paint pTouch;
	/**
	 * Stays true until the first detection that finds at least one face; that run fixes NO_FACES
	 * to the number found.
	 */
	boolean START_FLAG = true;

    /**
     * Created during activity construction, so it posts to the main thread; background jobs use it
     * to hand UI work back.
     */
    private final Handler mHandler = new Handler();

	ViewGroup rootView;
    ImageLoader imageLoader;

    /**
     * Static target count of masks per image, shared by both slots and by every instance; the
     * masks dialog overwrites it.
     */
    public static int NO_FACES = 2;
 	
	private boolean mDoFaceDetection = true;
 	/**
 	 * Passed to BitmapManager on pause so decoding for these threads is cancelled.
 	 */
 	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
 	public boolean mMirror = false;

 	/**
 	 * Chooses what the slider edits; while null (before any tool button is clicked) slider changes
 	 * fall through to rotation.
 	 */
 	SliderState currentState;
	
	/**
	 * tagSwap alternates onSwapClicked between swapping crops (true) and restoring the original
	 * (false).
	 */
	boolean tagSwap = true, tagMirror = true;
	
	ImageView	brightnessButton;
	ImageView	contrastButton;
	ImageView	hueButton;
	ImageView	saturationButton;
	ImageView	rotateButton;

	ColorMatrix colorMatrix;
	
	/**
	 * The listener maps progress to value = 180 - progress, so progress 180 means 0.
	 */
	SeekBar angleSlider = null;
	
	/**
	 * Factor from faceBitmaps coordinates to mBitmaps coordinates: 4 / inSampleSize for file
	 * loads, 1 for web loads where both bitmaps are the same size.
	 */
	public float mScaleValue = 1F;
	/**
	 * Side of the most recent default mask, set in addDefaultMask; onSwapClicked compares crop
	 * widths to it to choose the fade margin, and it is 0 until a default mask has been added.
	 */
	int cropWidth;

    private static final int MASKS_DIALOG_ID = 1;

    /**
     * Registry of a dialog creation protocol.
     */
    private DialogRegistry dr = new DialogRegistry();

    /**
     * Prompt dialogs.
     */
    private SettingsGenericPromptDialog sgpd = new SettingsGenericPromptDialog(this, MASKS_DIALOG_ID, null, R.layout.dialog_masks);

    /**
     * Masks picker.
     */

    NumberPicker maskNumberPicker = null;
    Handler handlerUpdate = new Handler();

    /**
     * Allocates every per-image array before any view or load code touches them, wires the
     * controls, then loads the first image from the intent into slot 0.
     */
    public void onCreateCropImage(Bundle icicle) {
        super.onCreate(icicle);
        mBitmaps       = new Bitmap[MAX_IMAGES];
        swappedBitmaps = new Bitmap[MAX_IMAGES];
        faceBitmaps    = new Bitmap[MAX_IMAGES];

        mImageViews    = new CropImageView[MAX_IMAGES];

        imageLoader = ImageLoader.getInstance();

        imageButton   = new ImageView [MAX_IMAGES];

        mImageSavePaths = new String [MAX_IMAGES];
        mInitialImageSavePaths = new String [MAX_IMAGES];
        mInitialImageSaveUrl   = new String [MAX_IMAGES];

        // Both window requests come before setContentView, which the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.cropimage);

        StorageUtils.getCacheDirectory(this);

		brightnessButton   = (ImageView)findViewById(R.id.brightness);
		contrastButton     = (ImageView)findViewById(R.id.contrast);
		hueButton          = (ImageView)findViewById(R.id.hue);
		saturationButton   = (ImageView)findViewById(R.id.saturation);
		rotateButton       = (ImageView)findViewById(R.id.rotate);

        imageButton[0]     = (ImageView)findViewById(R.id.new_image1);
        imageButton[1]     = (ImageView)findViewById(R.id.new_image2);
		angleSlider        = (SeekBar)findViewById(R.id.angle_slider);

		mImageViews[0]     = (CropImageView)findViewById(R.id.image_view1);
        mImageViews[1]     = (CropImageView)findViewById(R.id.image_view2);
		imageViewsFlipper  = (ViewFlipper)findViewById(R.id.imageFlipper);

        setupPaint();

        // Shows a toast only when storage is missing, still being prepared, or estimated to hold
        // less than one picture.
        showStorageToast(this);

        try {
            for (CropImageView imageView : mImageViews) {

                // Looked up by reflection so the class still runs where View lacks setLayerType;
                // there the NoSuchMethodException branch leaves the default layer in place.
                final Method setLayerTypeMethod = imageView.getClass().getMethod("setLayerType",int.class, Paint.class);
                // A software layer, with no paint, is requested because hardware-accelerated
                // canvases do not draw BlurMaskFilter and, on older platforms, clipPath.
                setLayerTypeMethod.invoke(imageView, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (InvocationTargetException ex) {
            Logger.getLogger(CropImage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            // setLayerType is not available on this platform
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
		
		brightnessButton.setOnClickListener(this);
		contrastButton.setOnClickListener(this);
		hueButton.setOnClickListener(this);
		saturationButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		
		// This control runs the swap/restore toggle, not a rotation.
		findViewById(R.id.rotateLeft).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSwapClicked();
			}
		});
		
		findViewById(R.id.mirror).setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        onMirrorClicked();
		    }
	    });
		
		findViewById(R.id.masks).setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        showDialog(MASKS_DIALOG_ID);
		    }
	    });
		
		// One slider drives five properties: the new value goes to every focused mask of the
		// current image, as chosen by currentState.
		angleSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Mapping example: progress 90 becomes -(90 - 180) = 90, and progress 270 becomes
                // -90.
                int value = progress - 180;
                value = -value;
                if (currentState == SliderState.brightness)
                {
                    for (HighlightView view : mImageViews[currentImageIndex].mHighlightViews) 
                        if(view.hasFocus())
                        {
                                view.setBrightness(value);
                                mImageViews[currentImageIndex].invalidate();
                        }
                }
                else if (currentState == SliderState.contrast)
                {
                    for (HighlightView view : mImageViews[currentImageIndex].mHighlightViews) 
                        if(view.hasFocus())
                        {
                                view.setContrast(value);
                                mImageViews[currentImageIndex].invalidate();
                        }
                } else if (currentState == SliderState.saturation)
                {
                    for (HighlightView view : mImageViews[currentImageIndex].mHighlightViews) 
                        if(view.hasFocus())
                        {
                                view.setSaturation(value);
                                mImageViews[currentImageIndex].invalidate();
                        }
                } else if (currentState == SliderState.hue)
                {
                    for (HighlightView view : mImageViews[currentImageIndex].mHighlightViews) 
                        if(view.hasFocus())
                        {
                                view.setHue(value);
                                mImageViews[currentImageIndex].invalidate();
                        }
                } else
                {
                    // Reached for SliderState.rotate and also while currentState is still null.
                    onRotateClicked(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            } 
        });
		
		imageButton[0].setOnClickListener(this);
		imageButton[1].setOnClickListener(this);
		
		// setProgress only notifies on a real change, so moving to 0 and back forces two callbacks
		// and leaves the slider centred at value 0; with currentState still null both reach
		// onRotateClicked.
		angleSlider.setProgress(0);
		angleSlider.setProgress(180);
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});
	
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// A local "image-path" takes precedence over an "image-wrapper" list; with no extras
		// nothing is loaded.
		if (extras != null) {	
			if (extras.getString("image-path") != null) {
				loadFromLocal(extras);
                // getBitmap leaves the slot null when the file cannot be decoded, which triggers
                // the error dialog.
                if (mBitmaps[0] == null)
                    loadFailedError();
			} else if (extras.getParcelableArrayList("image-wrapper") != null) {
				accountMediaList = extras.<Bundle>getParcelableArrayList("image-wrapper");
                String url = accountMediaList.get(0).getString("url");
                // The raw URL is stored for SaveActivity; only the decoded form is passed to the
                // loader.
                mInitialImageSaveUrl[currentImageIndex] = url;

                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
				// On success the loaded bitmap goes into slot currentImageIndex (0 here) and the
				// first thumbnail; failure or cancel shows the error dialog.
				imageLoader.displayImage(url, mImageViews[currentImageIndex], new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loadFailedError();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
						loadFromImage(loadedBitmap, imageButton[0]);    
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
                        loadFailedError();
					}
				});
			}
        }

    }

    /**
     * Shows the load-failure dialog through the support fragment manager under the tag
     * "ErrorDialog".
     */
    public void loadFailedError() {
        ErrorDialogFragment err = new ErrorDialogFragment();
        err.show(getSupportFragmentManager(), "ErrorDialog");
    }

    /**
     * Web path: the detector copy is the same size as the display bitmap, so mScaleValue is reset
     * to 1; it is a mutable ARGB_8888 copy, converted to RGB_565 later by prepareBitmap.
     */
    public void loadFromImage(Bitmap bitmap, ImageView iv) {
        mBitmaps[currentImageIndex] = bitmap;
        mScaleValue = 1F;
        faceBitmaps[currentImageIndex] = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        iv.setImageBitmap(bitmap);
        startFaceDetection();
    }

    /**
     * getBitmap fills both the display and detector bitmaps for the current slot before the
     * thumbnail and detection use them.
     */
    public void loadFromLocal(Bundle extras) {
        getBitmap(extras.getString("image-path"));
        mAspectX = extras.getInt("aspectX");
        mAspectY = extras.getInt("aspectY");
        imageButton[0].setImageBitmap(mBitmaps[currentImageIndex]);
        mInitialImageSavePaths [currentImageIndex] = extras.getString("image-path");
        startFaceDetection();
    }

    /**
     * Clears every tool highlight, then highlights only the button for currentState.
     */
    public void showSlider() {
        clearButtons();
        if(angleSlider.getVisibility()==View.GONE)
            angleSlider.setVisibility(View.VISIBLE);
        updateButtons();
	}
    @Override
	public void hideSlider() {
		if(angleSlider.getVisibility() != View.GONE)
            angleSlider.setVisibility(View.GONE);
        clearButtons();
    }

    /**
     * The transparent colour with SRC_OUT and a 30-pixel normal blur gives a stroke that erases
     * with soft edges.
     */
    public void setupPaint() {
		pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
		pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		pTouch.setStyle(Style.STROKE);
		pTouch.setStrokeWidth(20);
		pTouch.setColor(Color.TRANSPARENT);
		pTouch.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
	}

	/**
	 * Drops every mask's swapped-in bitmap in the current image and sets its angle to 0; other
	 * per-mask settings are left as they are.
	 */
	public void resetView() {
		for (HighlightView hv : mImageViews[currentImageIndex].mHighlightViews) {
			if (hv.bitmap != null) {
				hv.bitmap.recycle();
				hv.bitmap = null;
			}
			hv.setRotateAngle(0.0);
		}
	}
	
    /**
     * Returns the ORIENTATION column of the first row for the URI, or -1 when the query returns no
     * rows; the cursor is closed in every case.
     */
    public static int getOrientation(Context context, Uri photoUri) {
    	Cursor cursor = context.getContentResolver().query(photoUri,
    			new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
    			null, null, null);
    	try {
    		if (cursor.moveToFirst())
    			return cursor.getInt(0);
    		return -1;
    	} finally {
    		cursor.close();
    	}
    }

	protected void onStartCropImage() {
		super.onStart();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_crop, menu);		 
		return true;
	}

	/**
	 * cw and ccw turn the current image 90 degrees either way; every item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.cw:
				rotateBmp(90);
				break;
			case R.id.ccw:
				rotateBmp(-90);
				 break;
		}

		return true;
	}

	/**
	 * Both the display and detector bitmaps turn by the same angle so mScaleValue stays valid;
	 * detection then runs directly on the calling thread and rebuilds the masks.
	 */
	public void rotateBmp(int angle) {
        mBitmaps[currentImageIndex] = Util.rotateImage(mBitmaps[currentImageIndex], angle);
        faceBitmaps[currentImageIndex] = Util.rotateImage(faceBitmaps[currentImageIndex], angle);
		RotateBitmap rotateBitmap = new RotateBitmap(mBitmaps[currentImageIndex]);
		mImageViews[currentImageIndex].setImageRotateBitmapResetBase(rotateBitmap, true);
		mImageViews[currentImageIndex].myRefresh();
        mRunFaceDetection.run();
	}

	/**
	 * Mirrors only the swapped-in bitmap of each focused mask; a focused mask with no bitmap is
	 * just redrawn. mMirror is true only during the loop.
	 */
	final void onMirrorClicked() {
		mMirror = true;
		for (HighlightView view : mImageViews[currentImageIndex].mHighlightViews) {
			if(view.hasFocus())
			{
				if (view.bitmap != null) {
					view.bitmap = MirrorImage.mirror(view.bitmap,2);
				}
				mImageViews[currentImageIndex].invalidate();
			}
		}
		mMirror = false;
	}

	/**
	 * Writes the bitmap as a PNG named after the current time in milliseconds, records its path in
	 * mImageSavePaths[imageNum] and returns a file URI; on an IOException the result is null and
	 * the recorded path is unchanged.
	 */
	Uri saveImagetoFolder(Bitmap bitmap, int imageNum) {
		
		Uri uri = null;
		String filename = String.valueOf(System.currentTimeMillis());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		
		String dir = Environment.getExternalStorageDirectory() + File.separator + "Face Swap" ;
		File saveDirectory = new File(dir);		
		if(!saveDirectory.isDirectory())
			saveDirectory.mkdir();		 
		
		File f = new File(dir + File.separator + filename + ".png");
		// The directory is scanned before the file exists; the file itself is scanned again once
		// written.
		scanPath(dir);
		
		//write the bytes in file
		FileOutputStream fo = null;
		try {
		    f.createNewFile();
		    fo = new FileOutputStream(f);
		    fo.write(bytes.toByteArray());
		    scanPath(f.getAbsolutePath());
		    uri = Uri.fromFile(f);
		    // Set only after a successful write, so a failed save keeps any earlier path for this
		    // slot.
		    mImageSavePaths[imageNum] = f.getAbsolutePath();
		} catch (IOException e) {
		    // the uri gathered so far is returned
		} finally {
		    if (fo != null) {
		        try {
		            fo.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
		return uri;
	}

	/**
	 * Two-pass decode: read only the bounds, then decode the display bitmap at a power-of-two
	 * sample size near 800 pixels on the long side, plus a detector copy at 1/4 size.
	 */
	@SuppressWarnings("deprecation")
	private void getBitmap(String path) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);

		int scale = 1;

		// Examples: long side 3000 gives log(800/3000)/log(0.5) = 1.91, rounded to 2, scale 4, 750
		// pixels; 1200 gives 0.58, rounded to 1, scale 2; 1000 gives 0.32, rounded to 0, scale 1,
		// so it is not reduced.
		if (o.outHeight > 800 || o.outWidth > 800) {
			scale = (int)Math.pow(2, (int) Math.round(Math.log(800 / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
        mBitmaps[currentImageIndex] = BitmapFactory.decodeFile(path, o2);
        o2.inSampleSize = 4;
        faceBitmaps[currentImageIndex] = BitmapFactory.decodeFile(path, o2);
        // The detector copy uses inSampleSize 4, so coordinates scale by 4 / scale: 1 for scale 4
        // and 4 for scale 1.
        mScaleValue = 4F / scale;
	}

	/**
	 * The view gets the bitmap right away; a background job with a progress dialog then swaps in a
	 * replacement bitmap if there is one and runs face detection off the main thread.
	 */
	private void startFaceDetection() {
		if (isFinishing())
			return;
		mImageViews[currentImageIndex].setImageBitmapResetBase(mBitmaps[currentImageIndex], true);
		Util.startBackgroundJob(this, null, "Please wait\u2026", new Runnable() {
            public void run() {
            	// The latch makes the worker wait until the posted UI update has finished, so
            	// detection reads the image matrix after any bitmap replacement and centring.
            	final CountDownLatch latch = new CountDownLatch(1);
            	final Bitmap b = (mImage != null) ? mImage.fullSizeBitmap(-1, 1024 * 1024) : mBitmaps[currentImageIndex];
                mHandler.post(new Runnable() {
                	public void run() {
                		synchronized (mBitmaps) {
                			// Replaces and recycles the slot's bitmap only when a different,
                			// non-null bitmap was obtained; with mImage null, b is the slot's own
                			// bitmap and nothing changes.
                			if (b != mBitmaps[currentImageIndex] && b != null) {
                				mImageViews[currentImageIndex].setImageBitmapResetBase(b, true);
                				mBitmaps[currentImageIndex].recycle();
                				mBitmaps[currentImageIndex] = b;
                			}
                			if (mImageViews[currentImageIndex].getScale() == 1F)
                				mImageViews[currentImageIndex].center(true, true);
                			latch.countDown();
                		}
                	}
                });
                try {
                	latch.await();
                } catch (InterruptedException e) {
                	// An interrupt while waiting is rethrown unchecked, so detection does not run.
                	throw new RuntimeException(e);
                }

                mRunFaceDetection.run();
            }

        }, mHandler);
	}

    /**
     * Detection runs on whatever thread calls run(), and the resulting masks are always built by a
     * task posted to the main thread; mNumFaces carries the count between those two parts.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;
        int mNumFaces;

        // Holds at most five faces, so no more than five face masks are placed.
        FaceDetector.Face[] mFaces = new FaceDetector.Face[5];

        // For each face, we create a HightlightView for it.
        private void handleFace(FaceDetector.Face f) {
            if (mBitmaps[currentImageIndex] == null) {
                finish();
            } else {
            PointF midPoint = new PointF();

            int r = ((int) (f.eyesDistance() * mScaleValue));
            f.getMidPoint(midPoint);

            midPoint.x *= mScaleValue;
            midPoint.y *= mScaleValue;

            int midX = (int) midPoint.x;
            int midY = (int) midPoint.y + (r / 2);

            int width = mBitmaps[currentImageIndex].getWidth();
            int height = mBitmaps[currentImageIndex].getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // grow the rect by the eye distance, then shrink it back inside the image
            RectF faceRect = new RectF(midX, midY, midX, midY);
                faceRect.inset(-r, -r);
                // Each clamp shrinks the rect by the same amount on all four sides, so it stays a
                // square about the same centre; a left edge at -20 becomes 0 and the other sides
                // move in by 20.
                if (faceRect.left < 0) {
                    faceRect.inset(-faceRect.left, -faceRect.left);
                }

                if (faceRect.top < 0) {
                    faceRect.inset(-faceRect.top, -faceRect.top);
                }

                if (faceRect.right > imageRect.right) {
                    faceRect.inset(faceRect.right - imageRect.right, faceRect.right - imageRect.right);
                }

                if (faceRect.bottom > imageRect.bottom) {
                    faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
                }

                HighlightView hv = new HighlightView(mImageViews[currentImageIndex]);
                hv.setup(mImageMatrix, imageRect, faceRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
                hv.setOval();
                mImageViews[currentImageIndex].add(hv);
            }
        }

        // Example: a 1000x600 bitmap with no aspect gets a 240x240 mask at (380, 180); with aspect
        // 4:3 its height becomes 180. Every default mask gets the same centred rect.
        public void addDefaultMask(){
        	int width = mBitmaps[currentImageIndex].getWidth();
            int height = mBitmaps[currentImageIndex].getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            cropWidth = Math.min( width,  height) * 2 / 5;
            int cropHeight = cropWidth;

            if (mAspectX != 0 && mAspectY != 0) {
                if (mAspectX > mAspectY) {
                    cropHeight = cropWidth * mAspectY / mAspectX;
                } else {
                	cropWidth = cropHeight * mAspectX / mAspectY;
                }
            }
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            HighlightView hv = new HighlightView(mImageViews[currentImageIndex]);
            hv.setup(mImageMatrix, imageRect, cropRect, false, mAspectX != 0 && mAspectY != 0);
            hv.setOval();
            // Only default masks set INDEX; face masks keep their initial value.
            hv.INDEX =1 ;
            mImageViews[currentImageIndex].add(hv);
        }

        // Draws the detector bitmap with dithering into a new RGB_565 bitmap of the same size;
        // returns null only when the display bitmap is missing.
        private Bitmap prepareBitmap() {
            if (mBitmaps[currentImageIndex] == null) {
                return null;
            }
            int width  = faceBitmaps[currentImageIndex].getWidth();
            int height = faceBitmaps[currentImageIndex].getHeight();

            Bitmap face = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas();
            canvas.setBitmap(face);
            Paint dither = new Paint();
            dither.setDither(true);
            canvas.drawBitmap(faceBitmaps[currentImageIndex], 0, 0, dither);
            return face;
        }

        public void run() {
            if (mBitmaps[currentImageIndex] == null) {
                finish();
            } else {
                mImageMatrix = mImageViews[currentImageIndex].getImageMatrix();

                faceBitmaps[currentImageIndex] = prepareBitmap();

                // If detection is skipped, mNumFaces keeps the count from the previous run.
                if (faceBitmaps[currentImageIndex] != null && mDoFaceDetection) {
                    FaceDetector detector = new FaceDetector(faceBitmaps[currentImageIndex].getWidth(), faceBitmaps[currentImageIndex].getHeight(),
                            mFaces.length);
                    mNumFaces = detector.findFaces(faceBitmaps[currentImageIndex], mFaces);
                }

                mHandler.post(new Runnable() {
                    public void run() {
                        if (mBitmaps[currentImageIndex] == null) {
                            finish();
                        } else {
                            // Old masks are removed first, so each run rebuilds the slot's masks
                            // from scratch.
                            mImageViews[currentImageIndex].mHighlightViews.clear();

                            mWaitingToPick = false;

                            if (mNumFaces >= 1) {
                                int i;

                                // If the first run finds no faces, NO_FACES stays at its default
                                // and START_FLAG stays true.
                                if (START_FLAG) {
                                    NO_FACES = mNumFaces;
                                    START_FLAG = false;
                                }

                                // Example: NO_FACES 2 and one face found gives one face mask plus
                                // one default; three found gives two face masks, and the padding
                                // loop below does not run because its bound is negative.
                                for (i = 0; i < mNumFaces && i < NO_FACES; i++) {
                                    FaceDetector.Face face = mFaces[i];
                                    handleFace(face);
                                }

                                for (i= 0; i< NO_FACES - mNumFaces; i++) {
                                    addDefaultMask();
                                }
                            } else {
                                // No face found: default masks only
                                for (int i=0; i < NO_FACES; i++)
                                    addDefaultMask();
                            }

                            mImageViews[currentImageIndex].invalidate();
                            mImageViews[currentImageIndex].zoomMin();
                        }
                    }
                });
            }
        }
    };

	/**
	 * Sets the given angle on every focused mask of the current image and redraws.
	 */
	final void onRotateClicked(int progress) {
		for (HighlightView view : mImageViews[currentImageIndex].mHighlightViews) 
			if(view.hasFocus())
			{
				view.setRotateAngle(progress);
				mImageViews[currentImageIndex].invalidate();
			}
	}

	/**
	 * Alternates between copying each mask's region into a partner mask and restoring the image.
	 * Sources are always read from mBitmaps, which swaps never change, so earlier copies do not
	 * affect later ones.
	 */
	final void onSwapClicked() {
		// The first thing we need to do is to check if at least one mask exists
		if (mImageViews[currentImageIndex].mHighlightViews.isEmpty())
			return;
		int totalViews = mImageViews[currentImageIndex].mHighlightViews.size() +
						 mImageViews[(currentImageIndex + 1) % MAX_IMAGES].mHighlightViews.size();
		if (mImageViews[currentImageIndex].mHighlightViews.size() > 0)
		{
			if(tagSwap)
			{
				for (int j=0; j < totalViews; j++) {
				HighlightView crop1;
				HighlightView crop2;
				// This is using for loop to keep looping through images and corresponding masks.
				// This code assumes that either one mask is drawn in each frame,
				// or number of masks is the same between two frames.
                    int nextImageIndex = currentImageIndex;
                    int currImageIndex = currentImageIndex;
                    // Two images: the first loop passes copy current-image masks into the other
                    // image's masks at the same index (modulo its count), the later passes copy
                    // the other way. With 2 masks each, j 0-1 fill the other image's masks 0-1,
                    // and j 2-3 fill the current image's masks 0-1.
                    if (mBitmaps[1] != null) {
                        if (j >= mImageViews[currentImageIndex].mHighlightViews.size())
                            currImageIndex = (currentImageIndex + 1) % MAX_IMAGES;
                        else
                            nextImageIndex = (currentImageIndex + 1) % MAX_IMAGES;
                        int j1 = j % mImageViews[currImageIndex].mHighlightViews.size();
                        int k = j % mImageViews[nextImageIndex].mHighlightViews.size();
                        crop1 = mImageViews[currImageIndex].mHighlightViews.get(j1);
                        crop2 = mImageViews[nextImageIndex].mHighlightViews.get(k);
                    } else { // One image, iterate through its views
                        // One image: each mask's region goes to the next mask and the last goes to
                        // mask 0; with masks 0 and 1 they trade contents.
                        int j1 = 0;
                        int k1 = 0;
                        if (j < mImageViews[currentImageIndex].mHighlightViews.size() - 1) {
                            j1 = j;
                            k1 = j+1;
                        } else {
                            j1 = mImageViews[currImageIndex].mHighlightViews.size() - 1;
                            k1 = 0;
                        }

                        crop1 = mImageViews[currentImageIndex].mHighlightViews.get(j1);
                        crop2 = mImageViews[currentImageIndex].mHighlightViews.get(k1);
                    }

					// The rect is used as the source rect of drawBitmap on mBitmaps, so it is
					// taken in that bitmap's pixels.
					Rect r1 = crop1.getCropRect();
					int width1 = r1.width();
					int height1 = r1.height();

					// An oval mask needs ARGB_8888 so the area outside the path can be cleared to
					// transparent; RGB_565 has no alpha.
					Bitmap.Config config = Bitmap.Config.RGB_565;
					if(crop1.isOval())
						config = Bitmap.Config.ARGB_8888;
					//Set correct The width height as crop
					Bitmap croppedImage1 = Bitmap.createBitmap(width1, height1, config);
			
					Canvas canvas = new Canvas(croppedImage1);
					Rect dstRect = new Rect(0, 0, width1, height1);
					// crop1.effectsPaint is applied while copying, so the source mask's paint
					// affects the pixels that are moved.
					canvas.drawBitmap(mBitmaps[currImageIndex], r1, dstRect, crop1.effectsPaint);					
					
					Path p1 = crop1.getCropPath();					
			        Canvas c = new Canvas(croppedImage1);
			        // Clearing with a DIFFERENCE clip erases everything outside the crop path.
			        c.clipPath(p1, Region.Op.DIFFERENCE);
			        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			        
			        
			        // Fade margin as a share of the crop width, compared against the default mask
			        // width: with cropWidth 240, a 200-pixel crop gets 0.09, 100 gets 0.08, 50
			        // gets 0.07, 25 gets 0.06. Tablets always get 0.10, and so does every crop
			        // while cropWidth is 0.
			        double alpha  = 0.10;
			        
			        if (croppedImage1.getWidth() < cropWidth)
			        	alpha = 0.09;
			        if (croppedImage1.getWidth() < cropWidth/2)
			        	alpha = 0.08;
			        if (croppedImage1.getWidth() < cropWidth/4)
			        	alpha = 0.07;
			        if (croppedImage1.getWidth() < cropWidth/8)
			        	alpha = 0.06;			        	
			        if (MainActivity.isTabletDevice(this)) 
			        	alpha = 0.10;
			        
			        
			        int padding = (int) (croppedImage1.getWidth() * alpha);
			        // The pixel count is then read as dp, so on a density-2 screen a 20-pixel
			        // margin becomes 40 pixels.
			        padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
			        //Add Safe Area
			        croppedImage1 = Blurring.fadeMargins(croppedImage1,p1, padding);
					
					// The faded crop becomes the destination mask's overlay bitmap.
					crop2.setBitmap(croppedImage1);
					mImageViews[currImageIndex].invalidate();
					mImageViews[currImageIndex].zoomMin();
				}
				tagSwap = false;
			}
			
			else if (tagSwap == false)
			{
				// Restore path: overlays are dropped and the original bitmap is set again; the
				// next press swaps again.
				resetView();
				mImageViews[currentImageIndex].setImageBitmapResetBase(mBitmaps[currentImageIndex], true);
				mImageViews[currentImageIndex].zoomMin();
				tagSwap= true;
			}
		}
	}

	/**
	 * For each slot that has a bitmap and masks, builds a full-size copy and draws every overlay
	 * into its crop rect, rotated about the rect's centre with the mask's paint; other slots keep
	 * whatever swappedBitmaps already held.
	 */
	private void saveDrawCrops() {
        for (int i = 0; i < MAX_IMAGES; i ++) {
            if (mBitmaps[i] != null && mImageViews[i].mHighlightViews.size() > 0) {

                // getConfig can return null for some bitmap formats, so ARGB_8888 is used then.
                swappedBitmaps[i] = Bitmap.createBitmap(mBitmaps[i].getWidth(), mBitmaps[i].getHeight(), mBitmaps[i].getConfig() == null ? Bitmap.Config.ARGB_8888 : mBitmaps[i].getConfig());
                Canvas canvas = new Canvas(swappedBitmaps[i]);
                canvas.drawBitmap(mBitmaps[i], new Matrix(), null);
                for (HighlightView view : mImageViews[i].mHighlightViews) {
                    if (view.bitmap != null) {
                        // save/restore keeps each mask's rotation from applying to the next
                        // overlay.
                        canvas.save();
                        canvas.rotate(view.getRotateAngle(), view.getCropRect().centerX(),view.getCropRect().centerY());
                        canvas.drawBitmap(view.bitmap, null, view.getCropRect(), view.effectsPaint);
                        canvas.restore();
                        mImageViews[i].invalidate();
                    }
                }
            }
        }
    }

	/**
	 * The mSaving check stops a second tap from starting another save; composites are built on the
	 * calling thread before the background job writes them.
	 */
	final void onSaveClicked() {
        if (mSaving)
            return;
        //this is where the save screen is called
        saveDrawCrops();
        mSaving = true;

        Util.startBackgroundJob(this, null, "Please wait...", new Runnable() {
            public void run() {
                Uri[] bmpUri = new Uri[MAX_IMAGES];

                // Slots without a composite keep a null URI in bmpUri; mImageSavePaths may still
                // hold a path from an earlier save.
                for (int i= 0; i < MAX_IMAGES; i++)
                    if (swappedBitmaps[i] != null) {
                        bmpUri[i] = saveImagetoFolder(swappedBitmaps[i], i);
                        swappedBitmaps[i].recycle();
                        swappedBitmaps[i] = null;
                    } else {
                        swappedBitmaps[i] = null;
                    }

            	Intent intent = new Intent(CropImage.this, SaveActivity.class);
                Bundle bundle = new Bundle();

            	bundle.putStringArray("bmpPath",mImageSavePaths);
                bundle.putParcelableArray("bmpUris", bmpUri);

                // Source paths and URLs go to SaveActivity only when slot 0 has one.
                if (mInitialImageSavePaths [0] != null) {
                    bundle.putStringArray("bmpInitPath",mInitialImageSavePaths);
                }
                if (mInitialImageSaveUrl [0] != null) {
                    bundle.putStringArray("bmpInitUrl",mInitialImageSaveUrl);
                }
                intent.putExtra("info",bundle);
                startActivityForResult(intent, SAVE_ACTIVITY);
            }

		}, mHandler);
	}

    /**
     * Return from SaveActivity finishes this activity; other results reach the superclass and the
     * switch only when RESULT_OK.
     */
    protected void onActivityResultCropImage(int requestCode, int resultCode, Intent data) {
        if (requestCode == SAVE_ACTIVITY)
            finish();

        if (resultCode != RESULT_OK) return;

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case MainActivity.PICK_FROM_CAMERA:
                if (mImageCaptureUri != null) {
                    imageButton[currentImageIndex].setImageBitmap(mBitmaps[currentImageIndex]);
                }
                break;

            case PICK_FROM_WEB:
                // The web pick always goes into the next slot, using the first URL in
                // accountMediaList.
                currentImageIndex++;
                String url = accountMediaList.get(0).getString("url");
                mInitialImageSaveUrl[currentImageIndex] = url;

                imageLoader.displayImage(url, mImageViews[currentImageIndex], new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Slot 1 stays empty for the next pick.
                        currentImageIndex--;
                        loadFailedError();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                        // The second thumbnail and the flipper show the new slot once it has
                        // loaded.
                        loadFromImage(loadedBitmap, imageButton[1]);
                        imageViewsFlipper.setDisplayedChild(currentImageIndex);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancelling also moves the index back to the first slot.
                        currentImageIndex--;
                        loadFailedError();
                    }
                });
                break;
        }
    }

	/**
	 * Cancels bitmap decoding for the threads registered in mDecodingThreads.
	 */
	protected void onPauseCropImage() {
		super.onPause();
		BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);
	}

	/**
	 * Recycles only the detector bitmaps; the display bitmaps are left as they are.
	 */
	protected void onDestroyCropImage() {
		super.onDestroy();
		for (int i =0; i < MAX_IMAGES; i++)
			if (faceBitmaps[i] != null) {
				faceBitmaps[i].recycle();
				faceBitmaps[i] = null;
			}
	}

	/**
	 * See if external storage is available for writing.
	 */
	@SuppressWarnings("deprecation")
	public static void showStorageToast(Activity activity) {
	    // Estimates the remaining space and passes it on, so the toast logic below decides the
	    // message.
	    showStorageToast(activity, calculatePicturesRemaining());
	}
	    
	/**
	 * See if external storage is available for writing.
	 */
	@SuppressWarnings("deprecation")
	public static void showStorageToast(Activity activity, int remaining) {
	    // remaining of 0 or below, including CANNOT_STAT_ERROR (-2), shows "Not enough space";
	    // NO_STORAGE_ERROR instead checks whether the card is still being prepared; any positive
	    // count shows nothing.
	    String noStorageText = null;
	    
	    if (remaining == NO_STORAGE_ERROR) {
	        String state = Environment.getExternalStorageState();
	        
	        if (Environment.MEDIA_CHECKING.equals(state)) {
	            noStorageText = "Preparing card";
	        } else {
	            noStorageText = "No storage card";
	        }
	    } else if (remaining < 1) {
	        noStorageText = "Not enough space";
	    }
	    
	    if (noStorageText != null) {
	        Toast.makeText(activity, noStorageText, Toast.LENGTH_LONG).show();
	    }
	}
	    
	/**
	 * Approximate number of pictures that can be taken.
	 */
	@SuppressWarnings("deprecation")
	public static int calculatePicturesRemaining() {
	    try {
	        /*
	         * We can't assume the available data is only used for
	         * pictures.
	         */
	        String storageDirectory =
	                Environment.getExternalStorageDirectory().toString();
	        StatFs stat = new StatFs(storageDirectory);
	        // Counts pictures of 400000 bytes each: 100000 free blocks of 4096 bytes is
	        // 409,600,000 bytes, or 1024. The product is taken as float so large volumes do not
	        // overflow int.
	        float remaining = ((float) stat.getAvailableBlocks()
	                * (float) stat.getBlockSize()) / 400000F;
	        return (int) remaining;
	    } catch (Exception ex) {
	        // if we can't stat the filesystem then we don't know how many
	        // pictures are remaining.  it might be zero but just leave it
	        // blank since we really don't know.
	        return CANNOT_STAT_ERROR;
	    }
	}

    @Override
    public void registerDialog(IDialogProtocol idp) {
        // Hands the protocol to the registry that later builds and prepares the dialog by id.
        dr.registerDialog(idp);
    }

    protected Dialog onCreateDialogCropImage(int id, Bundle args) {
        // createViews runs only when the dialog is first built. updateStats runs each time it is
        // shown and relies on the maskNumberPicker field set there.
        Dialog d = dr.create(id);

        if (id == MASKS_DIALOG_ID) {
            createViews();
        }

        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The registry prepares the dialog first; the masks dialog then shows the current image's
        // mask count.
        dr.prepare(dialog, id);

        if (id == MASKS_DIALOG_ID) {
            updateStats();
        }
    }

    @Override
    public void dialogFinished(ManagedActivityDialog dialog, int buttonId) {

    }

    @Override
    public void registerDialogs() {
        // Registers the masks prompt dialog under MASKS_DIALOG_ID.
        registerDialog(sgpd);
    }

    private void updateStats() {
        // Reads the mask count of whichever image is current when the dialog is shown.
        maskNumberPicker.setCurrent(mImageViews[currentImageIndex].mHighlightViews.size());
    }

    private void createViews() {
        View view = sgpd.getPromptView();
        // Create the NumberPicker for the masks dialog.
        maskNumberPicker = (NumberPicker) view.findViewById(R.id.mask_number);

        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(MASKS_DIALOG_ID);
            }
        });

        // Set stores the chosen count in the static NO_FACES, so the other image also uses it on
        // its next detection, then reruns detection on the main thread to rebuild this image's
        // masks.
        view.findViewById(R.id.set).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NO_FACES = maskNumberPicker.getCurrent();
                mImageViews[currentImageIndex].myRefresh();
            	mRunFaceDetection.run();
                dismissDialog(MASKS_DIALOG_ID);
            }
        });
    }
	
	@Override
	public void onBackPressed() {
	    // Only "Yes" performs the normal back action; "No" just closes the prompt.
	    new AlertDialog.Builder(this).
	        setTitle("Notice").
	        setMessage("Are you sure you want to go back?")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {                    
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                CropImage.super.onBackPressed();
	            }
	        })
	        .setNeutralButton("No", new DialogInterface.OnClickListener() {                    
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        }).show();
	}
	
	/**
	 * A null currentState falls into the last branch and highlights the rotate button.
	 */
	public void updateButtons(){
        if(currentState == SliderState.brightness)
             brightnessButton.setBackgroundResource(R.drawable.menu_bt_bg);
        else if(currentState == SliderState.contrast)
             contrastButton.setBackgroundResource(R.drawable.menu_bt_bg);
        else if(currentState == SliderState.saturation)
            saturationButton.setBackgroundResource(R.drawable.menu_bt_bg);
        else if(currentState == SliderState.hue)
            hueButton.setBackgroundResource(R.drawable.menu_bt_bg);
        else
            rotateButton.setBackgroundResource(R.drawable.menu_bt_bg);
    }
	
	public void clearButtons()
	{
		brightnessButton.setBackgroundResource(R.drawable.selector_menu);
        contrastButton.setBackgroundResource(R.drawable.selector_menu);
        hueButton.setBackgroundResource(R.drawable.selector_menu);
        saturationButton.setBackgroundResource(R.drawable.selector_menu);
        rotateButton.setBackgroundResource(R.drawable.selector_menu);
	}
	
	/**
	 * Each tool button sets currentState before showSlider so the right button is highlighted. The
	 * first thumbnail switches only once a second image exists; the second one asks for an image
	 * while slot 1 is empty, otherwise switches to it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.brightness:
	            currentState = SliderState.brightness;
	            showSlider();
	            break;
	        case R.id.contrast:
	            currentState = SliderState.contrast;
	            showSlider();
	            break;
	        case R.id.hue:
	            currentState = SliderState.hue;
	            showSlider();
	            break;
	        case R.id.saturation:
	            currentState = SliderState.saturation;
	            showSlider();
	            break;
	        case R.id.rotate:
	            currentState = SliderState.rotate;
	            showSlider();
	            break;
	        case R.id.new_image1:
            if (mBitmaps[1] != null)
	            changeImage (0);
	            break;
	        case R.id.new_image2:
            if (mBitmaps [1] == null)
                showDialog(true);
            else
                changeImage(1);
	            break;
		 }
	}

	private void changeImage(int i) {
		// Every handler acts on currentImageIndex, so changing it redirects the slider, swap,
		// mirror and dialog to this slot.
		currentImageIndex = i;
		imageViewsFlipper.setDisplayedChild(currentImageIndex);
	}

	@Override
	protected void useData(Uri imageUri, String path) {
		if (path != null)
        {
			currentImageIndex ++;
            getBitmap(path);
			startFaceDetection();
			imageViewsFlipper.setDisplayedChild(currentImageIndex);
			imageButton[currentImageIndex].setImageBitmap(mBitmaps[currentImageIndex]);
		}
	}

	public void scanPath(String path)
    {
		// Asks the media scanner to index the path; the completion callback does nothing.
		MediaScannerConnection.scanFile(this, new String[] { path }, null,
		new MediaScannerConnection.OnScanCompletedListener() {
		    // for callback purposes
		    public void onScanCompleted(String path, Uri uri) {}
		});
	}
	
	/**
	 * Tool modes for the shared slider; rotate is also the fallback in the listener and in
	 * updateButtons.
	 */
	enum SliderState {
       rotate, 
       brightness, 
       contrast, 
       saturation,
       hue
    };
    public static void loadBannerAd(Activity activity) {
        // Fills the banner WebView with a transparent page that loads a remote script, so
        // JavaScript must be enabled.
        WebView wv = (WebView) activity.findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        String data = "<html><body style=\"margin:0;padding:0;\"><center><script type=\"text/javascript\" src=\"https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID\"></script></center></body></html>";
        wv.loadData(data, "text/html", "utf-8"); 
    }

    public static void loadFullScreenAd(Activity activity) {
    }

    /**
     * Draws the watermark in each composite's bottom-right corner. The region starts at 90% height
     * and 60% width (70% when landscape); the drawable is scaled by the larger fit ratio and
     * anchored to the corner. Example: a 1000x800 canvas with a 200x100 drawable gives ratios 1.5
     * and 0.8, so bounds (700, 650, 1000, 800).
     */
    private void drawWaterMark() {
        for (int i = 0; i< MAX_IMAGES; i++) {

            if (swappedBitmaps[i] != null) {

                Bitmap swappedBitmap = swappedBitmaps[i];
                Canvas canvas = new Canvas(swappedBitmap);

                Drawable d = getResources().getDrawable(R.drawable.watermark);

                float startH = (float) (canvas.getHeight() * .90);
                float startW = (float) (canvas.getWidth() * .60);
                if (canvas.getHeight() < canvas.getWidth())	//Landscape mood
                {
                    startW = (float) (canvas.getWidth() * .70);
                }

                float largestWidth = canvas.getWidth() - startW;
                float largestHeight = canvas.getHeight() - startH;

                float percentageH = largestHeight/d.getMinimumHeight();
                float percentageW =  largestWidth/d.getMinimumWidth() ;
                float percentage = percentageW;
                if (percentageH >= percentageW){
                    percentage = percentageH;
                }
                float newStartH = canvas.getHeight() - (d.getMinimumHeight()*percentage);
                float newStartW = canvas.getWidth() - (d.getMinimumWidth()*percentage) ;

                d.setBounds((int)newStartW,(int)newStartH,canvas.getWidth(),canvas.getHeight());
                d.draw(canvas);
                mImageViews[i].invalidate();
            }
        }
    }

    public void onAdAlreadyCompleted() {
    }

    public void onAdCached() {

    }

    public void onAdClicked() {

    }

    public void onAdClosed() {

    }

    public void onAdCompleted() {

    }

    public void onAdFailed() {

    }

    public void onAdLoaded() {

    }

    public void onAdPaused() {

    }

    public void onAdProgress() {

    }

    public void onAdResumed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All result handling goes through onActivityResultCropImage, which decides whether the
        // superclass sees it.
        onActivityResultCropImage(requestCode, resultCode, data);
    }    

	@Override
	public void onCreate(Bundle bundle) {      
        // onCreateCropImage calls super.onCreate itself; the other lifecycle overrides below rely
        // on the same pattern.
        onCreateCropImage(bundle);
	}

    @Override
    public Dialog onCreateDialog(int id) {
        // The one-argument form goes straight to the superclass; only the Bundle form reaches
        // onCreateDialogCropImage and the masks view setup.
        return super.onCreateDialog(id);
    }

    @Override
	public Dialog onCreateDialog(int id, Bundle args) {
        return onCreateDialogCropImage(id, args);
	}

	@Override
	public void onDestroy() {
        onDestroyCropImage();
	}

	@Override
	public void onPause() {
        onPauseCropImage();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
        onStartCropImage();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
