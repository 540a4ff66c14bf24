/*
 * Shows a modal-style dialog over a half-transparent grey backdrop. Optional text sits on top, one
 * or two ad slots sit in a scroll area, and up to two text buttons sit underneath. Ad slot
 * parameters come from Intent extras. Text, colors and backgrounds come from the object returned
 * by AdstirInterstitial.getStaticInterstitial(). Built-in nine-patch images fill in any background
 * that object leaves null. Each way of leaving (backdrop tap, back key, either button) calls
 * finish() and then, if the shared object and its dialog listener exist, exactly one listener
 * callback.
 */
package com.jalreza.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.icon.IconView;
import com.jalreza.webview.AdstirWebView;

/**
 * The whole view tree is built once in onCreate from the fields below, so later changes to these
 * fields do not affect what is already on screen.
 */
public class AdstirInterstitialActivity extends Activity {
	/**
	 * Shared interstitial read in onCreate; it may be null, so every listener call first checks it
	 * and its dialog listener.
	 */
	private AdstirInterstitial inter;
	 
	/**
	 * Web view slot parameters from the Intent; the slot is built only when mediaWv is non-null
	 * and spotWv is non-zero, and width/height are in dp.
	 */
	private String mediaWv = null;
	private int spotWv = 0;
	private int widthWv = 0;
	private int heightWv = 0;
	
	/**
	 * Icon slot parameters from the Intent; the slot is built only when mediaIcon is non-null and
	 * spotIcon is non-zero.
	 */
	private String mediaIcon = null;
	private int spotIcon = 0;
	
	/**
	 * Grey at alpha 128 of 255, so the screen behind shows through at about half strength.
	 */
	private static final int ACTIVITY_BACK = Color.argb(128, 177, 177, 177);
	/**
	 * Styling defaults; non-null texts and backgrounds from the shared interstitial replace them,
	 * and a null text means that element is left out entirely.
	 */
	private String dialogText = null;
	private int dialogTextColor = Color.WHITE;
	private Drawable dialogBackground = null;
	
	private String negativeButtonText = null;
	private int negativeButtonTextColor = Color.WHITE;
	private Drawable negativeButtonBackground = null;
	
	private String positiveButtonText = null;
	private int positiveButtonTextColor = Color.WHITE;
	private Drawable positiveButtonBackground = null;
	
	/**
	 * Sizes and margins below are all converted as dp with TypedValue.applyDimension, so they
	 * scale with screen density.
	 */
	private static final int TEXTSIZE = 20;
	private static final int TEXTBOTTOM = 5;
	private static final int TEXTLEFT = 10;
	private static final int WEBVIEWBOTTOM = 10;
	private static final int ICONBOTTOM = 10;
	private static final int ICONWIDTH = 320;
	private static final int ICONHEIGHT = 78;
	/**
	 * Delay in milliseconds passed to postDelayed, after which a spinner removes itself even if no
	 * ad callback has arrived.
	 */
	private static final int KURUKURUTIME = 10000;
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Missing int extras fall back to 0, which later disables the matching ad slot.
		Intent intent = getIntent();
		if(intent!=null){
			mediaWv = intent.getStringExtra("mediaWv");
			spotWv = intent.getIntExtra("spotWv", 0);
			widthWv = intent.getIntExtra("widthWv", 0);
			heightWv = intent.getIntExtra("heightWv", 0);
			
			mediaIcon = intent.getStringExtra("mediaIcon");
			spotIcon = intent.getIntExtra("spotIcon", 0);
		}
		
		// Texts and backgrounds are copied only when non-null so the defaults survive, while the
		// three colors are always taken from the shared object.
		inter = AdstirInterstitial.getStaticInterstitial();
		if(inter!=null){
			if(inter.getDialogText()!=null){
				dialogText = inter.getDialogText();
			}
			dialogTextColor = inter.getDialogTextColor();
			if(inter.getDialogBackground()!=null){
				dialogBackground = inter.getDialogBackground();
			}
			
			if(inter.getNegativeButtonText()!=null){
				negativeButtonText = inter.getNegativeButtonText();
			}
			negativeButtonTextColor = inter.getNegativeButtonTextColor();
			if(inter.getNegativeButtonBackground()!=null){
				negativeButtonBackground = inter.getNegativeButtonBackground();
			}
			
			if(inter.getPositiveButtonText()!=null){
				positiveButtonText = inter.getPositiveButtonText();
			}
			positiveButtonTextColor = inter.getPositiveButtonTextColor();
			if(inter.getPositiveButtonBackground()!=null){
				positiveButtonBackground = inter.getPositiveButtonBackground();
			}
		}
		
		final Context activity = this;
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		// Both window changes must happen before setContentView at the end of this method, because
		// requestWindowFeature is rejected once content has been set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The fallback background pads only its top edge; for example, 10 dp at density 1.5
		// becomes 15 px of top padding and 0 on the other sides.
		if(dialogBackground==null){
			Bitmap bmp = BitmapFactory.decodeByteArray(imgBack2Byte, 0, imgBack2Byte.length);
			NinePatchDrawable drawable = new NinePatchDrawable(getResources(),bmp,bmp.getNinePatchChunk(),new Rect(0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgBack2Padding, metrics),0,0),null);
			
			dialogBackground = drawable;
		}
		
		// One drawable is built for whichever button lacks its own background; the positive button
		// gets its own copy, so each button sets the bounds of its own background.
		if(negativeButtonBackground==null || positiveButtonBackground==null){
			// The button fallback pads all four sides by imgBack3Padding dp, which is 10 px on
			// each side at density 2.0.
			Bitmap bmp = BitmapFactory.decodeByteArray(imgBack3Byte, 0, imgBack3Byte.length);
			NinePatchDrawable drawable = new NinePatchDrawable(getResources(),bmp,bmp.getNinePatchChunk(),new Rect((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgBack3Padding, metrics),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgBack3Padding, metrics),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgBack3Padding, metrics),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgBack3Padding, metrics)),null);
			
			if(negativeButtonBackground==null){
				negativeButtonBackground = drawable;
			}
			if(positiveButtonBackground==null){
				positiveButtonBackground = drawable.getConstantState().newDrawable(getResources());
			}
		}
		
		// The root fills the window; its own click listener catches taps that land on the backdrop
		// outside the dialog.
		FrameLayout layout = new FrameLayout(activity){
			{
				setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				setBackgroundColor(ACTIVITY_BACK);
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A backdrop tap counts as a cancel, just like the back key.
						finish();
						if(inter!=null && inter.getDialoglistener()!=null){
							inter.getDialoglistener().onCancel();
						}
					}
				});
				addView(new LinearLayout(activity){
					{
						// Dialog width is the larger of ICONWIDTH and widthWv, in dp; for example,
						// widthWv 300 gives 320 dp, which is 640 px at density 2.0, and widthWv 0
						// also gives 320 dp.
						setLayoutParams(new FrameLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (ICONWIDTH > widthWv)? ICONWIDTH : widthWv, metrics), LayoutParams.WRAP_CONTENT){{
							gravity = Gravity.CENTER;
						}});
						setOrientation(LinearLayout.VERTICAL);
						setBackgroundDrawable(dialogBackground);
						
						// The empty listener makes the dialog consume its own taps, so touches
						// inside it never reach the backdrop's cancel listener.
						setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {}
						});
						
						if(dialogText!=null){
							addView(new TextView(activity){
								{
									setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT){{
										setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXTLEFT, metrics), 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXTBOTTOM, metrics));
									}});
									setText(dialogText);
									setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE);
									setTextColor(dialogTextColor);
								}
							});
						}
						
						addView(new ScrollView(activity){
							{
								// Weight 1 lets the scroll area give up height when the dialog is
								// taller than the screen, so the text and button row keep their
								// measured size and the ads scroll instead.
								setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT){{weight = 1;}});
								addView(new LinearLayout(activity){
									{
										setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
										setOrientation(LinearLayout.VERTICAL);
										if(mediaWv!=null && spotWv!=0){
											addView(new FrameLayout(activity){
												{
													// The slot is fixed at widthWv by heightWv dp,
													// centered, with WEBVIEWBOTTOM dp below it.
													setLayoutParams(new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthWv, metrics), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightWv, metrics)){{gravity = Gravity.CENTER;setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WEBVIEWBOTTOM, metrics));}});
													
													// The spinner is added first, so the web view added
													// next is drawn over it in this FrameLayout; nothing
													// here calls stop on it, so only its timer removes
													// it.
													final KurukuruTimerView kurukuru = new KurukuruTimerView(activity, KURUKURUTIME){{setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));}};
													addView(kurukuru);
													
													AdstirWebView wv = new AdstirWebView(activity, mediaWv, spotWv, 0L);
													wv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
													addView(wv);
												}
											});
										}
										if(mediaIcon!=null && spotIcon!=0){
											addView(new FrameLayout(activity){
												{
													// The icon slot is always ICONWIDTH by ICONHEIGHT
													// dp, regardless of the web view size.
													setLayoutParams(new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICONWIDTH, metrics), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICONHEIGHT, metrics)){{gravity = Gravity.CENTER;setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICONBOTTOM, metrics));}});
													
													final KurukuruTimerView kurukuru = new KurukuruTimerView(activity, KURUKURUTIME){{setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));}};
													addView(kurukuru);
													
													IconView icon = new IconView(activity, mediaIcon, spotIcon, 4);
													icon.setInterval(0L);
													icon.setCenter(true);
													icon.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
													// Receiving, failing and erroring all stop the
													// spinner; stop is safe to call after the timer has
													// already fired, because the removal runs only once.
													icon.setListener(new AdListener() {
														@Override
														public void onReceived(BaseAdView baseAdView) {
															kurukuru.stop();
														}
														@Override
														public void onFailed(BaseAdView baseAdView) {
															kurukuru.stop();
														}
														@Override
														public void onError(BaseAdView baseAdView, AdErrorCode errorCode) {
															kurukuru.stop();
														}
													});
													
													addView(icon);
												}
											});
										}
									}
								});
							}
						});
						
						addView(new LinearLayout(activity){
							{
								setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
								setOrientation(LinearLayout.HORIZONTAL);
								addView(new FrameLayout(activity){
									{
										// Each button sits in a zero-width, weight-1 cell, so the
										// two cells split the row evenly; when one button's text
										// is null its cell stays empty and the other button keeps
										// its half.
										setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
										if(negativeButtonText!=null){
											addView(new TextView(activity){
												{
													setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
													setText(negativeButtonText);
													setTextColor(negativeButtonTextColor);
													setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE);
													setBackgroundDrawable(negativeButtonBackground);
													setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View arg0) {
															// The activity finishes before the callback runs, so
															// a listener that opens another screen does so after
															// this dialog has been told to close.
															finish();
															if(inter!=null && inter.getDialoglistener()!=null){
																inter.getDialoglistener().onNegativeButtonClick();
															}
														}
													});
												}
											});
										}
									}
								});
								addView(new FrameLayout(activity){
									{
										setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
										if(positiveButtonText!=null){
											addView(new TextView(activity){
												{
													setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
													setText(positiveButtonText);
													setTextColor(positiveButtonTextColor);
													setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE);
													setBackgroundDrawable(positiveButtonBackground);
													setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View arg0) {
															finish();
															if(inter!=null && inter.getDialoglistener()!=null){
																inter.getDialoglistener().onPositiveButtonClick();
															}
														}
													});
												}
											});
										}
									}
								});
							}
						});
					}
				});
			}
		};
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		// The back key follows the backdrop path and reports onCancel, rather than leaving the
		// activity without telling the listener.
		finish();
		if(inter!=null && inter.getDialoglistener()!=null){
			inter.getDialoglistener().onCancel();
		}
	}
	
	/**
	 * Wraps a centered indeterminate ProgressBar that clears itself either after stopTime
	 * milliseconds or when stop() is called, whichever comes first.
	 */
	private static class KurukuruTimerView extends FrameLayout{
		private Runnable kurukuruDelete = new Runnable() {
			// This one-shot flag makes the second of timer and stop() return immediately; both
			// paths are posted to the view's UI thread, so they never run at the same time.
			private boolean remove = false;
			@Override
			public void run() {
				try{
					if(remove){
						return;
					}
					remove = true;
					// Removing the children takes the ProgressBar away, which reveals or leaves
					// empty the space behind the ad view; any exception here is ignored.
					removeAllViews();
				}catch(Exception ex){}
			}
		};
		public KurukuruTimerView(Context activity, int stopTime) {
			super(activity);
			addView(new ProgressBar(activity, null, android.R.attr.progressBarStyle){
				{
					setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
			});
			
			// The delayed post starts in the constructor, so the timeout clock begins when the
			// view is created, not when it is attached or shown.
			postDelayed(kurukuruDelete, stopTime);
		}
		public void stop(){
			// The removal is posted rather than run directly, so an ad callback arriving on
			// another thread still changes views only on the UI thread.
			post(kurukuruDelete);
		}
	}
	
	/**
	 * These bytes are decoded with BitmapFactory, and the nine-patch chunk of the result is passed
	 * to NinePatchDrawable as the default dialog background.
	 */
	private static final byte[] imgBack2Byte = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 40, 0, 0, 0, 60, 8, 6, 0, 0, 0, 20, -71, -8, -32, 0, 0, 0, 84, 110, 112, 84, 99, 0, 2, 2, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 19, 0, 0, 0, 19, 0, 0, 0, 19, 0, 0, 0, 39, 0, 0, 0, 0, 0, 0, 0, 19, 0, 0, 0, 21, 0, 0, 0, 19, 0, 0, 0, 21, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 127, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, -72, 111, -88, -96, 0, 0, 1, -71, 73, 68, 65, 84, 104, -34, -19, -103, -67, 106, 2, 81, 16, 70, -113, 87, 65, 33, 40, -120, 22, 17, -63, -40, 37, -115, 72, 16, 107, -63, -62, 34, 47, -32, 51, -90, 75, -107, 34, -99, 88, -118, -92, 16, 65, -80, 17, 27, 109, 68, 80, 18, -108, 52, 105, 102, -61, -86, -21, -33, -78, -18, 14, -31, -98, -46, -67, -22, -63, 97, -57, -103, 111, 99, -8, -89, 4, -108, -127, 2, -112, 3, -46, 64, 82, -82, 109, -127, 53, -80, 0, 102, -64, 4, -104, -6, -7, -110, -40, -107, -25, -77, 64, 13, -88, 0, -103, 43, -33, -69, 2, 6, 64, 31, 88, 6, 45, 120, 7, 52, -128, 58, -63, -48, 3, 58, -64, 87, 16, -126, -49, 64, 11, 72, 17, 44, 27, -32, 3, -8, 60, 117, 40, 126, -26, 67, 94, -128, 38, -112, 32, 120, 18, -64, -93, 84, 103, -20, 71, -80, 13, 84, -71, 61, 69, -32, 30, 24, 94, 35, -40, 6, -98, 8, -113, -4, 49, -55, -8, -111, -78, 86, 9, -97, -68, 87, -71, -29, 30, 55, 68, -109, -24, 40, 74, 59, -102, 59, 47, -104, -67, 86, -46, 34, 122, 90, -30, 114, 32, -40, -72, 65, 43, -15, 67, 74, 92, 118, 4, -77, 1, 54, -31, 32, -88, -117, -45, -97, 96, 13, 125, -44, -36, -126, 21, -123, -126, 21, 71, -80, -28, -29, -113, 63, 12, 50, 64, -55, -56, -56, -92, -107, -78, -111, 121, 78, 43, 5, 35, -61, -90, 86, 114, 70, 38, 97, -83, -92, -115, 107, 76, -41, 72, -46, -96, 28, 35, 11, -114, 86, -74, 70, -74, 47, -83, -84, -115, -84, -122, 90, 89, 24, -39, 91, -75, 50, 51, -78, 84, 107, 101, 98, 100, -29, 95, 41, -108, 91, 1, 83, -89, -51, 12, 20, 10, 14, -36, -29, 86, 95, -95, 96, -33, 45, -72, -108, 56, 66, 11, 61, 113, -38, -39, 73, 58, 18, 71, 68, -51, 70, 92, 14, -42, -50, 31, -32, 91, -30, -120, 40, 121, -57, 21, -43, -19, -17, -59, 115, 89, -7, -118, 17, -106, -74, 123, 46, 89, 24, 75, 12, -111, 15, 89, 110, 4, -68, 93, 18, 125, 32, 25, 73, -104, -110, 35, -32, -43, -21, -62, -87, 116, 107, 24, 82, -71, 123, 94, -65, -36, 37, -126, 78, -71, 87, -64, 3, -63, 103, -124, 27, -71, 33, -70, -89, 14, -3, -117, 8, -40, -115, -38, 16, -35, -117, 80, 30, 67, 88, 44, 22, -117, -59, 98, -79, 88, 44, 22, 75, -108, -4, 2, 27, 51, 82, -75, 75, 46, -79, -24, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	/**
	 * Top padding, in dp, for the default dialog background.
	 */
	private static final int imgBack2Padding = 10;
	
	/**
	 * These bytes are decoded the same way and become the default background for any button that
	 * lacks one.
	 */
	private static final byte[] imgBack3Byte = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 12, 0, 0, 0, 12, 8, 6, 0, 0, 0, 86, 117, 92, -25, 0, 0, 0, 84, 110, 112, 84, 99, 0, 2, 2, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 7, 0, 0, 0, 5, 0, 0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, -1, 50, 50, 50, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, -45, 36, 104, -46, 0, 0, 0, -83, 73, 68, 65, 84, 40, -49, -107, -110, -69, 13, -62, 80, 12, 69, -49, 123, -75, 119, -96, 75, 67, 29, -40, -124, 13, 34, 47, 0, 83, 48, -127, -107, 13, -40, 36, 73, 77, -13, -26, 120, -44, -105, 38, 65, -31, 87, -28, 72, 46, -84, 107, -53, 95, 88, 33, -23, 44, 105, -108, -12, -104, 109, -108, 116, -26, 19, 73, 59, 73, -125, -2, 51, 72, -38, 1, -92, 57, 97, 0, 14, -91, 20, 34, -126, 105, -102, 0, 104, -37, 22, 119, -89, 105, 26, -128, 49, -91, 116, 76, 115, -55, 107, 41, -123, -82, -21, -88, -75, -66, 85, 55, 51, -6, -66, 95, -110, 46, 25, 56, 1, 68, -60, 87, 48, 64, -83, -107, -120, 88, -36, 83, 6, -10, -64, -85, -115, 95, -84, -76, 125, 102, 35, 25, -72, 47, 3, -2, 99, -91, -35, 51, 112, 3, 112, 119, -52, -20, 43, -40, -52, 112, -9, -59, -67, 109, 94, -21, -26, -61, -79, -11, 53, -98, -33, -117, -73, 127, -55, -109, 33, 49, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	/**
	 * Padding on every side, in dp, for the default button background.
	 */
	private static final int imgBack3Padding = 5;
}
