/*
 * Runs the whole publish flow from a tag page. A clip is first recorded into the GIF cache and the
 * database, and the tag page "美食" (id 13) is opened. The clip is then picked in that page's list
 * and submitted. On the publish screen the test checks the tag chips and the description counter,
 * then publishes. It reads the saved row to check the upload state and the tag ids, hands the
 * result back to the tag page, and reopens tag pages 13 and 11 to see the clip listed first.
 */
package com.renvomex.videostore.tenseconds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.TagAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TenSecondsAddActivityTest {

	/** A recorded clip of mine: its database row, three frames and its mp4 in the GIF cache. */
	private static void recordClip(String name) throws Exception {
		File dir = new File(PhotoEditUtil.gifCacheDir, name);
		dir.mkdirs();
		// The frames are files named 10, 11 and 12, so the cover name "10" set below is the first
		// frame's file.
		for (int i = 10; i < 13; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(i)));
			Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		FileOutputStream video = new FileOutputStream(new File(dir, name + ".mp4"));
		// The mp4 is 2048 zero bytes: the file only needs to exist beside the frames.
		video.write(new byte[2048]);
		video.close();
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		info.setPhotoType(3);
		info.setTime(System.currentTimeMillis());
		info.setGifShowImage("10");
		info.setVideoEpisodeCollected("夜宵");
		PhotoEditHelper.savePhoto(info);
	}

	/**
	 * Builds the intent the tag page reads, with tag_id and tag_name, and returns the activity
	 * that AppHost.start brings up.
	 */
	private static TagAct openTag(long id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagAct.class);
		intent.putExtra("tag_id", id);
		intent.putExtra("tag_name", name);
		return AppHost.start(TagAct.class, intent, 2000);
	}

	/**
	 * Walks each child of the flow layout and matches its tv_record_release_tag text exactly, so
	 * the name must include the leading '#'. It returns null when no chip matches, and callers
	 * that use the result then fail with a NullPointerException.
	 */
	private static TextView tag(ViewGroup flow, String name) {
		for (int i = 0; i < flow.getChildCount(); i++) {
			TextView text = (TextView) flow.getChildAt(i).findViewById(R.id.tv_record_release_tag);
			if (name.equals(text.getText().toString())) {
				return text;
			}
		}
		return null;
	}

	@Test
	public void aClipPublishedFromATagPageCarriesItsTagsToTheServer() throws Exception {
		AppHost.startServer();
		String name = "mine" + System.nanoTime();
		recordClip(name);
		TagAct food = openTag(13, "美食");
		food.findViewById(R.id.fab).performClick();
		AdapterView<?> mine = (AdapterView<?>) food.findViewById(R.id.hlv_view);
		food.findViewById(R.id.ten_seconds_submit).performClick();
		// nothing picked yet
		assertTrue(food.findViewById(R.id.rl_ten_add).getVisibility() == View.VISIBLE);
		AppHost.settle(300);
		// Picks row 0. The assertion on the file name below proves that this row is the clip
		// recorded here.
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		food.findViewById(R.id.ten_seconds_submit).performClick();
		TenSecondsAddActivity publish = (TenSecondsAddActivity) AppHost.followNext(1500);
		assertEquals(name, publish.photoInfo.getFileName());

		ViewGroup flow = (ViewGroup) publish.findViewById(R.id.flowlayout);
		// The publish screen offers three tag chips, and the tag page's own "#美食" is among them.
		assertEquals(3, flow.getChildCount());
		// the tag page's own tag comes checked and stays so
		TextView own = tag(flow, "#美食");
		assertTrue(own.isSelected());
		own.performClick();
		assertTrue(own.isSelected());
		tag(flow, "#萌宠").performClick();
		tag(flow, "#进球").performClick();
		// A second click undoes the first, so only "#美食" and "#萌宠" are selected when publishing.
		tag(flow, "#进球").performClick();
		assertFalse(tag(flow, "#进球").isSelected());
		((EditText) publish.findViewById(R.id.et_desc)).setText("深夜放毒");
		// "深夜放毒" is four characters, so the counter reads 4 of a 30 limit.
		assertEquals("4/30", ((TextView) publish.findViewById(R.id.tv_text_num)).getText().toString());
		publish.findViewById(R.id.actionbar_right).performClick();
		AppHost.settle(2500);

		PhotoInfo stored = PhotoEditHelper.getPhotoByFileName(name);
		assertEquals(1, stored.getIsUpload());
		assertFalse(stored.getServerUrl().isEmpty());
		List<Integer> tagIds = new ArrayList<Integer>();
		for (Object t : JSON.parseArray(stored.mTagInfo)) {
			tagIds.add(((com.alibaba.fastjson.JSONObject) t).getIntValue("id"));
		}
		// The stored JSON array is sorted first, so the check does not depend on its order. 萌宠 was
		// opened as id 11 and 美食 as id 13, which gives [11, 13].
		java.util.Collections.sort(tagIds);
		assertEquals("[11, 13]", tagIds.toString());

		// "返回" hands the published clip back to the tag page, which shows it first
		publish.successDialog.findViewById(R.id.tv_return).performClick();
		assertTrue(publish.isFinishing());
		// Robolectric does not deliver activity results by itself. The intent the tag page started
		// for a result is fetched, and the publish screen's result code and intent are fed back
		// through receiveResult.
		Intent asked = shadowOf(food).getNextStartedActivityForResult().intent;
		shadowOf(food).receiveResult(asked, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		assertEquals(name, food.photoDatas.get(0).getFileName());

		// Fresh tag pages for both selected tags list the clip first, with the description saved
		// as its title.
		TagAct again = openTag(13, "美食");
		assertEquals(name, again.photoDatas.get(0).getFileName());
		assertEquals("深夜放毒", again.photoDatas.get(0).mUserTitle);
		TagAct pets = openTag(11, "萌宠");
		assertEquals(name, pets.photoDatas.get(0).getFileName());
	}
}
