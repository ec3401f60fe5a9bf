// Stand-in for the vendor SDK's com.Player.Source.TLoginParam: how the client identifies itself at login.
package com.Player.Source;

public class TLoginParam {
	public int iClientType;
	public String sDevModel, sDevVersion, sClientOwner, sClientCustomFlag, sClientLanguage;
}
