/*
 * Tracks up to four picked collage images in a fixed array of slots and toggles each one on or off
 * by file name.
 */
package com.renvomex.videostore.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ThePintuChooseUtil implements Serializable {

	private static final long serialVersionUID = 2L;
    /**
     * OUT_INDEX (999) means no slot; OUT_POSITION (1000) is the matching no-position value that
     * fetchImgPosition returns.
     */
    public static final int OUT_INDEX = 999;
    public static final int OUT_POSITION = 1000;
    private static final int LENGTH = 4;

    public int selTemplate = OUT_INDEX;// 目前正在编辑的模板

	private ThePintuChoose[] mPintuChoose;

	public ThePintuChooseUtil() {
		mPintuChoose = new ThePintuChoose[LENGTH];
	}

	/**
	 * 保存选择的合辑中的某张封面
	 * 
	 * @param fileName
	 *            选择的图片文件名
	 * @return 大于0 选中 ：要显示的位置(+1的原因是为了区别于不显示的position为0)
	 *         <p/>
	 *         小于0 未选中 ：绝对值-1为原选中的位置index
	 *         <p/>
	 *         =OUT_INDEX 未选中： 已选择4张
	 */
	public int saveThePintuChoose(String fileName) {
		// A name that is already picked toggles off; any other name takes the lowest free slot.
		// Example starting empty: saving a returns 1, saving b returns 2, saving a again returns
		// -1 and frees slot 0, and saving c then reuses slot 0 and returns 1. With four names
		// picked, a new name returns OUT_INDEX. An empty or null name never matches a slot, so it
		// takes the add path.
		int index = fetchImgIndex(fileName);
		if (index == OUT_INDEX) {// 当前为添加操作
			int length = fetchNextIndex();
			if (length != OUT_INDEX) {
				ThePintuChoose choose = new ThePintuChoose();
				choose.imgFileName = fileName;
				choose.index = length;
				choose.isChoose = true;
				mPintuChoose[choose.index] = choose;
				return choose.index + 1;
			}
		} else {// 当前为取消操作
			// The slot keeps its file name and is only flagged off, which is why fetchNextIndex
			// treats unchosen slots as free.
			mPintuChoose[index].isChoose = false;
			return -(index + 1);
		}
		return OUT_INDEX;
	}

	private int fetchNextIndex() {
		for (int i = 0; i < LENGTH; i++) {
			if (mPintuChoose[i] == null || !mPintuChoose[i].isChoose) {
				return i;
			}
		}
		return OUT_INDEX;
	}

    /** 当前已经选中的合辑中的图片个数 */
	public int fetchChooseCount() {
		int length = 0;
		for (int i = 0; i < LENGTH; i++) {
			if (mPintuChoose[i] != null && mPintuChoose[i].isChoose) {
				length++;
			}
		}
		return length;
	}

	/** 获取选中的合辑封面 */
	public ThePintuChoose[] fetchPintuChooses() {
		// Returns the internal array itself, so callers see slots that are null or flagged off,
		// and their changes alter this object's state.
		return this.mPintuChoose;
	}

	/**
	 * 获取选中的合辑封面中具体要显示位置： +1的具体位置
	 * 
	 * @param imgUrl
	 *            选中图片的文件名
	 */
	public int fetchImgPosition(String imgUrl) {
		int index = fetchImgIndex(imgUrl);
		return index == OUT_INDEX ? OUT_POSITION : index + 1;
	}

    /**
     * 根据文件名获取合辑封面选中的下标
     * @param fileName 选中图片的文件名
     * @return 合辑封面中的下标
     */
    public int fetchImgIndex(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return OUT_INDEX;
        }
        for (int i = 0; i < LENGTH; i++) {
            ThePintuChoose choose = mPintuChoose[i];
            if (choose != null && choose.isChoose
                    && fileName.equals(choose.imgFileName)) {
                return i;
            }
        }
        return OUT_INDEX;
    }
}
