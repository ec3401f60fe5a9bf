// Stand-in for the vendor SDK's com.Player.Source.TDevNodeInfor: how a device node is reached.
package com.Player.Source;

public class TDevNodeInfor {
	public String sNodeName, pDevId, pDevUser, pDevPwd, pAddress;
	public int iConnMode, dwVendorId, devport, iChNo, streamtype, devicetype;
}
