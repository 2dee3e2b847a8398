/*
 * Opens one user's channel page by passing a User extra, then checks that the page lists only that
 * channel's video titles and that the follow button switches between its two texts while adding
 * and removing the matching CollectionDao row.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserSelfChannelActTest {

	/**
	 * Only id and screen_name are set on the User; the titles asserted on come from the running
	 * server, keyed by the id.
	 */
	private static UserSelfChannelAct open(long id) {
		AppHost.startServer();
		User user = new User();
		user.id = id;
		user.screen_name = "channel " + id;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSelfChannelAct.class);
		intent.putExtra("user", user);
		return AppHost.start(UserSelfChannelAct.class, intent, 2000);
	}

	@Test
	public void aChannelListsItsVideosAndFollowsAndUnfollows() {
		UserSelfChannelAct sport = open(105);
		List<String> texts = AppHost.texts(sport.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("足球集锦") && texts.contains("联赛十佳进球") && texts.contains("门将神扑集锦"));
		assertFalse(texts.toString(), texts.contains("猫咪和镜子的对决"));
		TextView follow = (TextView) sport.findViewById(R.id.tv_collection);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		assertEquals("已关注", follow.getText().toString());
		// The follow row is keyed by the channel id and type 1002, so any check must pass both.
		assertTrue(CollectionDao.existsCollection(105, 1002));
		follow.performClick();
		assertEquals("关注", follow.getText().toString());
		assertFalse(CollectionDao.existsCollection(105, 1002));

		// Channel 106 shows its own videos and none of channel 105's, so the listing depends on
		// the user id.
		List<String> pets = AppHost.texts(open(106).getWindow().getDecorView());
		assertTrue(pets.toString(), pets.contains("动物趣事") && pets.contains("猫咪和镜子的对决"));
		assertFalse(pets.toString(), pets.contains("联赛十佳进球"));
	}
}
