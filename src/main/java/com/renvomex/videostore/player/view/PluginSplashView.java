/*
 * Shows a swipeable splash of three full-bleed images and leaves for the home screen when the last
 * image is tapped. The view inflates its layout into itself and gives its pager an inner adapter
 * that builds one page per drawable id in splashImages. Each page waits for its image view's first
 * layout, records that size in the shared width and height fields, and then calls
 * setCroppedBackground, which reads those fields to scale the image to cover the view and crop the
 * excess.
 */
package com.renvomex.videostore.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SplashAct;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.utils.AdFetcher;
import com.renvomex.videostore.utils.ListUtils;

import java.util.ArrayList;

public class PluginSplashView extends LinearLayout {

  private ViewPager viewPager = null;

  private SplashAct activity;

  private ArrayList<Integer> splashImages = new ArrayList<Integer>();

  /**
   * Written by each page's layout callback just before setCroppedBackground reads them, so they
   * hold the size of the page laid out most recently.
   */
  int width ;
  int height;

  public PluginSplashView(Context context) {
    super(context);
    initViews(context);
  }

  public PluginSplashView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  private void initViews(Context context) {
    // The context must be a SplashAct or this cast throws; the activity is what the last page's
    // tap starts from and finishes.
    activity = (SplashAct)context;

    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Attaching to this view makes the layout's root part of this LinearLayout, so the pager is
    // found through it.
    View rootView = inflater.inflate(R.layout.plugin_splash_view, this,
        true);
    viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);

    splashImages.add(R.drawable.splash11);
    splashImages.add(R.drawable.splash22);
    splashImages.add(R.drawable.splash33);

    viewPager.setAdapter(new SplashPagerAdapter());
  }


  public final class SplashPagerAdapter extends PagerAdapter {

    @Override
    public final boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page's own root view as its key, so identity comparison is
      // enough to match a page.
      return view == object;
    }

    @Override
    public final int getCount() {
      return splashImages.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,
        Object object) {
      View view = (View)object;
      ViewPager vp = (ViewPager)container;
      vp.removeView(view);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      // Inflated without a parent and added to the pager at the end of this method.
      View view = inflater.inflate(R.layout.item_splash, null);
      final ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
      final int intValue = splashImages.get(position);
      // The image view has no size until it is laid out, so cropping is deferred to the first
      // global layout pass.
      imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
          // Removing the listener first makes the crop run once per page; the removal method was
          // renamed at Jelly Bean, hence the version branch.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          width  = imageView.getWidth();
          height = imageView.getHeight();
          
          setCroppedBackground(PluginSplashView.this, imageView, intValue);
        }
      });
      
      // Of the three pages, only the one at index 2, the last, gets a tap handler that leaves the
      // splash.
      if (position == 2) {
        imageView.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            Intent i = new Intent(activity, HomeActivity.class);
            activity.startActivity(i);
            activity.finish();
            
            activity.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_left_splash);
            
            AdFetcher adFetcher = new AdFetcher();
            adFetcher.fetch();
          }
        });
      }
      ((ViewPager)container).addView(view);

      return view;
    }
  }
  
  // Scales the image to cover the view and crops away the excess.
  private static void setCroppedBackground(PluginSplashView pluginSplashView, ImageView imageView, int res) {
    // With inScaled false the resource is decoded at its stored pixel size, without density
    // scaling.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = false;
    Bitmap bitmap = BitmapFactory.decodeResource(pluginSplashView.getResources(), res, options);
    BitmapDrawable drawable;
    int desiredWidth = pluginSplashView.width;
    int desiredHeight = pluginSplashView.height;
    int xBitmap = bitmap.getWidth();
    int yBitmap = bitmap.getHeight();
    // Aspect ratios are compared by cross-multiplying, which avoids division; if they match, the
    // bitmap is used as is and the drawable stretches to fit.
    if (xBitmap * desiredHeight == yBitmap * desiredWidth) {
      drawable = new BitmapDrawable(pluginSplashView.getResources(), bitmap);
    } else {
      int newWidth, newHeight;
      // Example: a 1080x1920 bitmap on a 720x1080 view gives 1166400 < 1382400, so the width is
      // fitted: newWidth 720, newHeight 1920*720/1080 = 1280.
      if (xBitmap * desiredHeight > yBitmap * desiredWidth) {
        newWidth = xBitmap * desiredHeight / yBitmap;
        newHeight = desiredHeight;
      } else {
        newWidth = desiredWidth;
        newHeight = yBitmap * desiredWidth / xBitmap;
      }
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
          newHeight, true);
 
      // createScaledBitmap can hand back the same object when no resize is needed, and recycling
      // it then would destroy the bitmap still in use.
      if (scaledBitmap != bitmap) {
        ListUtils.recycleBitmap(bitmap);
      }
  
      // Half the overflow is trimmed from each side to centre the crop. In the example above,
      // yPadding = (1280-1080)/2 = 100, so rows 100 to 1180 fill the view.
      int xPadding = (newWidth - desiredWidth) / 2;
      if (xPadding < 0) {
        xPadding = 0;
      }
  
      int yPadding = (newHeight - desiredHeight) / 2;
      if (yPadding < 0) {
        yPadding = 0;
      }
      
      Bitmap croppedBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
  
      Canvas canvas = new Canvas(croppedBitmap);
      canvas.drawBitmap(scaledBitmap,
          new Rect(xPadding, yPadding, newWidth - xPadding, newHeight - yPadding),
          new Rect(0, 0, desiredWidth, desiredHeight),
          null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
      ListUtils.recycleBitmap(scaledBitmap);
  
      drawable = new BitmapDrawable(pluginSplashView.getResources(), croppedBitmap);
    }
    imageView.setBackgroundDrawable(drawable);
    imageView.setVisibility(View.VISIBLE);
  }
}
