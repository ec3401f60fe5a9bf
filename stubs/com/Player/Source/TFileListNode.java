// Stand-in for the vendor SDK's com.Player.Source.TFileListNode: one node of the device tree.
package com.Player.Source;

public class TFileListNode implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public static final int NODE_DIRECTORY = 0, NODE_DEVICE = 1, NODE_DVR = 2, NODE_CHANNEL = 3;
	public int dwNodeId;
	/** 0 = top level */
	public int dwParentNodeId;
	/** 1 = armed */
	public byte ucIfArming;
	public String sNodeName;
	/** device id; "" for a directory, "<recorder id>_<n>" for a channel */
	public String sDevId;
	public int iNodeType;
	public byte ucIfOnline;
	public byte ucIfPtz;
}
