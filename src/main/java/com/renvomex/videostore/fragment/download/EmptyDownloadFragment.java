/*
 * Base download fragment whose hasContent always reports that there is no content.
 */
package com.renvomex.videostore.fragment.download;

import com.renvomex.videostore.fragment.BaseVideoFragment;

public class EmptyDownloadFragment extends BaseVideoFragment implements ContentCheck {

	@Override
	public boolean hasContent() {
		return false;
	}

}
