/*
 * Pager adapter that shows one zoomable, full-screen image per FileInfo. Each image loads
 * asynchronously through the application's shared Universal Image Loader, with memory and disk
 * caching. Each page is inflated in instantiateItem, added to the pager and returned as its own
 * key, so isViewFromObject compares by equality and destroyItem simply removes that view. A
 * spinner shows while a load runs, and a tap on any image finishes the hosting activity.
 */
package com.melnotra.videoscope.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melnotra.videoscope.MyApplication;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.photoview.PhotoView;
import com.melnotra.videoscope.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class ShowBigImageAdapter extends PagerAdapter {

	private Activity context;
	private ArrayList<FileInfo> infos;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	public ShowBigImageAdapter(Activity context, ArrayList<FileInfo> infos) {
		super();
		this.context = context;
		this.infos = infos;
		this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader = MyApplication.getInstance().getImageLoader();

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_loading) // 在地址为空的时候显示的图片
				.showImageOnFail(R.drawable.pic_loading) // 图片显示失败的图片
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisk(true) // 要不要将其缓存到本地
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) // 降低图片质量以节省内存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 缩放类型
				.resetViewBeforeLoading(true) // 显示之前还原view状态(visibility等等)
				.build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, which gives zero pages.
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.show_bit_image_item, view, false);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.img_detail);
		TextView image_size = (TextView) imageLayout.findViewById(R.id.image_size);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
		
		String imagePath;
		if (infos.get(position).getFileType() == 2) {
			imagePath = ("file://" + infos.get(position).getThumbPath());
			image_size.setText("67k");
		} else {
			imagePath = ("file://" + infos.get(position).getFilePath());
			image_size.setText(infos.get(position).getLengh());
		}
		imageLoader.displayImage(imagePath, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// loading is declared final so these callbacks, which can run after
				// instantiateItem has returned, can still reach it.
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loading.setVisibility(View.GONE);
			}
		});
		// The attacher adds pinch and tap handling to the PhotoView. Its tap listener is the only
		// way out of the pager that this adapter offers.
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnViewTapListener(new PhotoTapListener());
		view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageLayout;
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {
			context.finish();
		}

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key object.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null, together with the empty restoreState, means no pager state survives
		// recreation, and pages are rebuilt from infos.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
