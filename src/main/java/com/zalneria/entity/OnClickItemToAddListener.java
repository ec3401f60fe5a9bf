package com.zalneria.entity;

import java.util.List;

/**
 * Implemented by the screen that plays what the device lists pick.
 */
public interface OnClickItemToAddListener {

	// Play one tapped on-line node.
	void playItemNode(PlayNode node);

	// Play the nodes ticked in the selection bar.
	void playAllItemNode(List<PlayNode> nodes);
}
