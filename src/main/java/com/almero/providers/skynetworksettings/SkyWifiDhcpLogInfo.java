/*
 * Holds one log entry, with its id, time, MAC and IP address, plus a separate set of id, time and
 * MAC fields suffixed _bak. Each copy method returns a new object holding a subset of fields:
 * cloneSuccess and cloneFail copy the id, time and MAC but not the IP address, and cloneFailBak
 * copies only the _bak fields.
 */
package com.almero.providers.skynetworksettings;

public class SkyWifiDhcpLogInfo{
	public int mID;
	public long mTime;
	public String mMacAddress;
	public String mIpAddress;
	
	public int mID_bak;
	public long mTime_bak;
	public String mMacAddress_bak;
	
	public SkyWifiDhcpLogInfo cloneSuccess(){	
		SkyWifiDhcpLogInfo wifidhcploginfo = new SkyWifiDhcpLogInfo();
		
		wifidhcploginfo.mID = this.mID;
		wifidhcploginfo.mTime = this.mTime;
		wifidhcploginfo.mMacAddress = this.mMacAddress;
		
		return wifidhcploginfo;
	}
	
	public SkyWifiDhcpLogInfo cloneFail(){	
		SkyWifiDhcpLogInfo wifidhcploginfo = new SkyWifiDhcpLogInfo();
		
		wifidhcploginfo.mID = this.mID;
		wifidhcploginfo.mTime = this.mTime;
		wifidhcploginfo.mMacAddress = this.mMacAddress;
		
		return wifidhcploginfo;
	}

	public SkyWifiDhcpLogInfo cloneFailBak(){	
		SkyWifiDhcpLogInfo wifidhcploginfo = new SkyWifiDhcpLogInfo();
		
		wifidhcploginfo.mID_bak = this.mID_bak;
		wifidhcploginfo.mTime_bak = this.mTime_bak;
		wifidhcploginfo.mMacAddress_bak = this.mMacAddress_bak;
		
		return wifidhcploginfo;
	}
}
