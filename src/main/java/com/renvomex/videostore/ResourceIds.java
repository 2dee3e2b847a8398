package com.renvomex.videostore;

/**
 * 自定义控件读取的属性数组（属性声明在res/values/attrs.xml），数组下标即控件中TypedArray的下标。
 */
public final class ResourceIds {

	/** GifMovieView：0 gif资源，1 是否暂停 */
	public static final int[] GIF_MOVIE_VIEW_ATTRS = { R.attr.gif, R.attr.paused };

	public static final class Styleable {

		/** DownloadRoundProgressBar：0 背景色，1 背景宽度，2 进度色，3 进度宽度，4 是否显示图标，5 图标 */
		public static final int[] attrSet4 = { R.attr.bgColor, R.attr.bgWidth, R.attr.progressColor,
				R.attr.progressWidth, R.attr.showIcon, R.attr.icon };

		/** DownloadSpaceProgressBar：0 高度，1 背景色，2 进度色 */
		public static final int[] attrSet5 = { R.attr.barHeight, R.attr.bgColor, R.attr.progressColor };

		/** SeriesBorderView：0 aspectX，1 aspectY */
		public static final int[] attrSet16 = { R.attr.aspectX, R.attr.aspectY };
	}

}
