// Stand-in for the vendor SDK's com.Player.Source.TCameraParam: a camera's picture settings.
package com.Player.Source;

public class TCameraParam {
	/** 1 = picture flipped */
	public int iIfPictureFlip;
}
