package com.zalneria.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;

/**
 * One node of the device tree (directory, recorder, camera or recorder channel) around the SDK's
 * TFileListNode. Level, route and children count are filled by CommonData when it builds the list.
 */
public class PlayNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public TFileListNode node;
	public boolean isFavorite;
	public boolean isSelectToPlay;
	// Expanded in the device list.
	public boolean isExanble;

	// Depth in the tree, 0 for a top-level node.
	int level;
	// Names from the top-level ancestor down to this node, joined by "###".
	String route = "";
	/**
	 * Counts direct children only. BuildTree adds one per child.
	 */
	int childrenCount;

	public PlayNode(TFileListNode node) {
		this.node = node;
	}

	public String getDeviceId() {
		// Never returns null, so equals calls on the result are safe.
		return node.sDevId == null ? "" : node.sDevId;
	}

	public String getName() {
		return node.sNodeName == null ? "" : node.sNodeName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public boolean isSelectToPlay() {
		return isSelectToPlay;
	}

	public boolean IsDirectory() {
		return node.iNodeType == TFileListNode.NODE_DIRECTORY;
	}

	public boolean IsDvr() {
		return node.iNodeType == TFileListNode.NODE_DVR;
	}

	// A camera or a recorder's channel: the nodes that can be played.
	public boolean IsCamera() {
		return node.iNodeType == TFileListNode.NODE_DEVICE
				|| node.iNodeType == TFileListNode.NODE_CHANNEL;
	}

	public boolean isOnline() {
		// Any value other than 1 counts as offline.
		return node.ucIfOnline == 1;
	}

	// Only the value 1 counts as armed.
	public boolean isDefence() {
		return node.ucIfArming == 1;
	}

	public boolean isPtz() {
		return node.ucIfPtz == 1;
	}
}
